/*
 * Reads the required "error" object of a JSON error body into a ServerError, and throws
 * JSONException if that object is absent.
 */
package tv.zalvetra.console.api;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorResponse {

	ServerError error;

	ErrorResponse(final JSONObject json) throws JSONException {
		parse(json);
	}

	void parse(final JSONObject json) throws JSONException {
		final JSONObject jsonError = json.getJSONObject("error");
		error = new ServerError(jsonError);
	}

}
