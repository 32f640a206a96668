package tv.zalvetra.console.api.store;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.http.AuthPutRequest;

/**
 * A generic API request constructed from JSON strings
 *
 */
public class JsonBodyRequest extends AuthPutRequest {
    private static final String TAG = JsonBodyRequest.class.getSimpleName();

    protected JSONObject json;

    /**
     * Construct a JSON request from a request object and parameter key/value pairs
     * 
     * @param request JSON request object
     * @param headers JSON params object (only top level string parameters are supported)
     */
    public JsonBodyRequest(final String request, final String headers) {
        try {
            json = new JSONObject(request);
            JSONObject headersObj = new JSONObject(headers);
            for (Iterator<String> iter = headersObj.keys(); iter.hasNext();) {
                final String key = iter.next();
                final String val = headersObj.getString(key);
                addParameter(key, val);
            }
        } catch (JSONException e) {
            json = new JSONObject();
            Log.e(TAG, "Unable to deserialize request string", e);
        }
    }

    @Override
    public String getUrlPath() {
        // Returns the empty string when the request JSON has no path key.
        return json.optString("path");
    }
}
