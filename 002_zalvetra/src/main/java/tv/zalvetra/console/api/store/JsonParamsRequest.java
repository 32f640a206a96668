package tv.zalvetra.console.api.store;

import android.util.Log;

import java.util.Iterator;
import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.http.AuthGetRequest;

/**
 * A generic API request constructed from a JSON string
 *
 */
public class JsonParamsRequest extends AuthGetRequest {
    private static final String TAG = JsonParamsRequest.class.getSimpleName();

    protected JSONObject json;

    /**
     * Construct a JSON request from a path and URL key/value pairs
     * 
     * @param string JSON object (only top level string parameters are supported)
     */
    public JsonParamsRequest(final String string) {
        try {
            json = new JSONObject(string);
        } catch (JSONException e) {
            json = new JSONObject();
            Log.e(TAG, "Unable to deserialize request string", e);
        }
    }

    @Override
    public String getUrlPath() {
        return json.optString("path");
    }

    /**
     * Every top-level key except path becomes a URL parameter on top of the base map and replaces
     * a base entry with the same key. If reading a value throws, the remaining keys are skipped,
     * but entries already put stay.
     */
    @Override
    public SortedMap<String, String> getUrlParameters() {
        SortedMap<String, String> result = super.getUrlParameters();
        try {
            for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                final String key = iter.next();
                if (!key.equals("path")) {
                    result.put(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error extracting GET parameters", e);
        }
        return result;
    }

}
