/*
 * Keeps a JSON reply as its serialized string so callers get the raw body. Bundle replies are
 * ignored, and getResult is null before parseJson.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONObject;

public class JsonStringParser implements ResponseParser<String> {

    private String json;

    @Override
    public String getResult() {
        return getJson();
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    public String getJson() {
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        this.json = json.toString();
    }

}
