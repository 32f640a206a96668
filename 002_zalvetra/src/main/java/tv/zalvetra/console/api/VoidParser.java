/*
 * Parser for replies with no useful content: both parse methods ignore their input, and getResult
 * always returns null.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONObject;

public class VoidParser implements ResponseParser<Void> {

    @Override
    public Void getResult() {
        return getEmpty();
    }

    @Override
    public void parseBundle(Bundle bundle) {

    }

    @Override
    public void parseJson(JSONObject json) {

    }

    public Void getEmpty() {
        return null;
    }

}
