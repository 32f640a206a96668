package tv.zalvetra.console.api.store;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

/**
 * Simple response wrapper for store sections
 */
public class StoreSectionResponse implements ResponseParser<StoreSection> {
    StoreSection section;

    public StoreSectionResponse() {
    }

    /**
     * Get the store section object
     * 
     * @return the parsed store section
     */
    public StoreSection getSection() {
        return section;
    }

    @Override
    public void parseJson(JSONObject response) throws JSONException {
        // Unlike the other responses, the whole response object is the section, with no wrapping
        // key.
        section = new StoreSection(response);
    }

    @Override
    public StoreSection getResult() {
        // Null until parseJson has succeeded.
        return getSection();
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // No bundle parsing
    }
}
