/*
 * Bridges the HTTP layer's callback interface to the API-level ApiCallback. A successful body
 * becomes a JSON object and goes to a new ResponseParser, which takes the request's extras bundle
 * first and then the JSON; its result is passed to onSuccess. Failure responses are turned into an
 * error code and message, based on the status code and the body. A static flag gates debug
 * logging: it is read from Config when the class loads, and a registered DebugFlagUpdater
 * refreshes it on later config changes.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.http.ApiResponse;

public class ApiResponseHandler<C> implements tv.zalvetra.console.http.ApiCallback {

	private static final String TAG = ApiResponseHandler.class.getSimpleName();
	
	/**
	 * Package-visible so DebugFlagUpdater can overwrite it whenever the configuration changes.
	 */
	static boolean debugEnabled = false;
	
    private Class<? extends ResponseParser<C>> responseType;
    private Bundle extras;
	private ApiCallback<C> callback;
	
	static {
		Config.addObserver(new DebugFlagUpdater());
		debugEnabled = Config.isDebug();
	}
	
	public ApiResponseHandler(final ApiCallback<C> callback, final Class<? extends ResponseParser<C>> type, final Bundle extras) {
		this.callback = callback;
        this.responseType = type;
        this.extras = extras;
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onResult(final ApiResponse response) {
		if (debugEnabled) {
		    Log.d(TAG, "received success response");
		}
		
		final String body = response.getBody().trim();
		
		final ResponseParser<C> parser;
		try {
		    final JSONObject json;
			// An empty or whitespace-only body becomes an empty JSON object instead of raising
			// JSONException, so the parser still runs.
			if (!body.isEmpty()) {
		        json = new JSONObject(body);
			} else {
			    json = new JSONObject();
			}
		    // The parser class needs an accessible no-argument constructor; if it lacks one,
		    // newInstance throws and the caller sees code 3002.
		    parser = responseType.newInstance();
	        parser.parseBundle(extras);
	        parser.parseJson(json);
		} catch (InstantiationException e) {
	        Log.e(TAG, "error parsing response", e);
	        callback.fail(3002, "Error parsing response from server: " + e.getMessage());
			return;
		} catch (IllegalAccessException e) {
	        Log.e(TAG, "error parsing response", e);
	        callback.fail(3002, "Error parsing response from server: " + e.getMessage());
			return;
		} catch (JSONException e) {
	        Log.e(TAG, "error parsing response [" + body + "]", e);
	        callback.fail(3002, "Error parsing response from server: " + e.getMessage());
			return;
		}
		
		// Kept apart from the parsing try block, so an exception thrown inside the caller's
		// onSuccess is reported as 3004, not as a parse error.
		try {	    
		    callback.onSuccess(parser.getResult());
		} catch (Exception e) {
			Log.e(TAG, "error calling onSuccess", e);
			callback.fail(3004,
					e.getClass().getCanonicalName() + ": " + e.getMessage());
		}
	}
	
	@Override
	public final void onError(final ApiResponse response) {
		final String errorJson = response.getBody();
		JSONObject json;
		
		try {  
			Log.e(TAG, "Got failure response with message: " + errorJson);

			ErrorResponse error;
			// Checks run in order: an empty body keeps the HTTP status as the code, status -1
			// passes the raw body on, and any 5xx status such as 503 becomes 3005. Only other
			// bodies are parsed as an error object.
			if (errorJson.length() == 0) {
			    callback.fail(response.getStatusCode(), "");
			} else if (response.getStatusCode() == -1) {
				// status -1: pass the raw body through unparsed
				callback.fail(response.getStatusCode(), errorJson);
			} else if (response.getStatusCode() / 100 == 5) {
				// handle server errors (5xx) as a special case
				callback.fail(3005, "Server encountered an error.");
			} else {
				json = new JSONObject(errorJson);
				error = new ErrorResponse(json);
				callback.fail(error.error.code, error.error.message, error.error.data);
			}
		} catch (JSONException e) {
			Log.e(TAG, "error parsing failure response", e);
			// A non-JSON body containing the maintenance page title maps to 3005; any other body
			// that cannot be parsed maps to 3002.
			if (errorJson.toLowerCase().contains("<title>offline for maintenance</title>")) {
				callback.fail(3005, "Server is offline.");
			} else {
                callback.fail(3002, "Error parsing response from server");
			}
		}
	}
	
}
