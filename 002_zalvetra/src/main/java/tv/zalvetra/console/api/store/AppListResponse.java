package tv.zalvetra.console.api.store;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

/**
 * Simple response wrapper for App List responses
 */
public class AppListResponse implements ResponseParser<List<AppDescription>> {
    List<AppDescription> apps;

    public AppListResponse() {
    }

    /**
     * Get the app descriptions
     * 
     * @return A list of app descriptions, one per application
     */
    public List<AppDescription> getApps() {
        return apps;
    }

    /**
     * Expects a top-level apps array; if it is missing, the parse throws before apps is replaced.
     * An empty array gives an empty list. A bad element aborts the loop and leaves apps partly
     * filled.
     */
    @Override
    public void parseJson(JSONObject json) throws JSONException {
        JSONArray jsonApps = json.getJSONArray("apps");
        apps = new ArrayList<AppDescription>(jsonApps.length());
        for (int i = 0; i < jsonApps.length(); i++) {
            // Server order is kept; entries are not sorted or deduplicated.
            apps.add(new AppDescription(jsonApps.getJSONObject(i)));
        }
    }

    @Override
    public List<AppDescription> getResult() {
        // Null until parseJson has reached the list assignment.
        return getApps();
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // No bundle parsing
    }
}
