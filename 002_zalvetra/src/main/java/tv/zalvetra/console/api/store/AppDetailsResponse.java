package tv.zalvetra.console.api.store;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

/**
 * Simple response wrapper for App Details responses
 */
public class AppDetailsResponse implements ResponseParser<AppDetails> {
    AppDetails details;

    public AppDetailsResponse() {
    }

    /**
     * Get the app details
     * 
     * @return app details for the specified app
     */
    public AppDetails getDetails() {
        return details;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // Details sit under the app key. If it is missing, JSONException is thrown and details
        // keeps its previous value, which is null on a fresh parser.
        details = new AppDetails(json.getJSONObject("app"));
    }

    @Override
    public AppDetails getResult() {
        // Null until parseJson has succeeded.
        return getDetails();
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // No bundle parsing
    }
}
