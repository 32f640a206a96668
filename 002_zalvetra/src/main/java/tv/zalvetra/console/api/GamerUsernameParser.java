/*
 * Extracts console.gamerUsername from a JSON reply. Bundle replies are ignored, and getResult is
 * null until parsing succeeds.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GamerUsernameParser implements ResponseParser<String> {

    String username;

    @Override
    public String getResult() {
        return getUsername();
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // A missing console object or username field throws JSONException rather than leaving a
        // null.
        JSONObject jsonConsole = json.getJSONObject("console");
        username = jsonConsole.getString("gamerUsername");
    }

}
