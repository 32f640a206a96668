/*
 * Extracts gamer.uuid from a JSON reply. Bundle replies are ignored, getResult is null before
 * parsing, and a missing gamer object or uuid throws JSONException.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GamerUuidParser implements ResponseParser<String> {

    String uuid;

    @Override
    public String getResult() {
        return getUuid();
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        JSONObject jsonGamer = json.getJSONObject("gamer");
        uuid = jsonGamer.getString("uuid");
    }

}
