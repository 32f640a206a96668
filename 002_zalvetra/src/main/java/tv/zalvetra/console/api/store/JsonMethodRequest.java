package tv.zalvetra.console.api.store;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.http.AuthPostRequest;

/**
 * A generic API request constructed from JSON strings
 *
 */
public class JsonMethodRequest extends AuthPostRequest {
    private static final String TAG = JsonMethodRequest.class.getSimpleName();

    protected JSONObject json;

    /**
     * Construct a JSON request from a request object and parameter key/value pairs
     * 
     * @param request JSON request object
     * @param params JSON params object (only top level string parameters are supported)
     */
    public JsonMethodRequest(final String request, final String params) {
        try {
            json = new JSONObject(request);
            JSONObject paramsObj = new JSONObject(params);
            for (Iterator<String> iter = paramsObj.keys(); iter.hasNext();) {
                final String key = iter.next();
                final String val = paramsObj.getString(key);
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
