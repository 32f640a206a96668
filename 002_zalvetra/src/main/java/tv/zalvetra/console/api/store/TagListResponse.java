package tv.zalvetra.console.api.store;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

/**
 * Simple response wrapper for Tag List responses
 */
public class TagListResponse implements ResponseParser<List<Tag>> {
    List<Tag> tags;

    public TagListResponse() {
    }

    /**
     * Get the tag descriptions
     * 
     * @return A list of tag descriptions
     */
    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Expects a top-level tags array; if it is missing, the parse throws before tags is replaced.
     * An empty array gives an empty list. A bad element aborts the loop and leaves tags partly
     * filled, in server order.
     */
    @Override
    public void parseJson(JSONObject json) throws JSONException {
        JSONArray jsonTags = json.getJSONArray("tags");
        tags = new ArrayList<Tag>(jsonTags.length());
        for (int i = 0; i < jsonTags.length(); i++) {
            tags.add(new Tag(jsonTags.getJSONObject(i)));
        }
    }

    @Override
    public List<Tag> getResult() {
        // Null until parseJson has reached the list assignment.
        return getTags();
    }

    @Override
    public void parseBundle(Bundle bundle) {
        // No bundle parsing
    }
}
