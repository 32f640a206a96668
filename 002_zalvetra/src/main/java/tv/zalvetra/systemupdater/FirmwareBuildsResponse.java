/*
 * Keeps the firmware builds reply as raw JSON text, which getResult returns unchanged; bundle
 * input is ignored, so the result stays null unless parseJson ran.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;

import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

public class FirmwareBuildsResponse implements ResponseParser<String> {
    String json;

    @Override
    public void parseJson(JSONObject json) {
        this.json = json.toString();
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    @Override
    public String getResult() {
        return getJson();
    }

    public String getJson() {
        return this.json;
    }
}
