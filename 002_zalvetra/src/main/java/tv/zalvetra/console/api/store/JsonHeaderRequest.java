package tv.zalvetra.console.api.store;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.http.AuthenticatedRequest;

/**
 * A generic API request constructed from JSON strings
 *
 */
public class JsonHeaderRequest extends AuthenticatedRequest {
    private static final String TAG2 = JsonHeaderRequest.class.getSimpleName();

    protected JSONObject json;

    /**
     * Construct a JSON request from a request object and header key/value pairs
     * 
     * @param request JSON request object
     * @param props JSON headers object (only top level string parameters are supported)
     */
    public JsonHeaderRequest(final String request, final String props) {
        try {
            json = new JSONObject(request);
            JSONObject propsObj = new JSONObject(props);
            for (Iterator<String> iter = propsObj.keys(); iter.hasNext();) {
                final String key = iter.next();
                final String val = propsObj.getString(key);
                addHeader(key, val);
            }
        } catch (JSONException e) {
            json = new JSONObject();
            Log.e(TAG2, "Unable to deserialize request string", e);
        }
    }

    @Override
    public String getUrlPath() {
        // optString gives the empty string when there is no path key.
        return json.optString("path");
    }
}
