/*
 * Parses the token request's reply into a OneTimeToken. Only parseJson produces a token;
 * parseBundle leaves the field untouched, so getResult returns null unless parseJson has run.
 */
package tv.zalvetra.console.api.tasks;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

public class AddCreditCardResult implements ResponseParser<OneTimeToken> {
    OneTimeToken token;
    @Override
    public OneTimeToken getResult() {
        return getToken();
    }

    @Override
    public void parseBundle(Bundle data) {
        // no op
    }

    public OneTimeToken getToken() {
        return token;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        token = new OneTimeToken(json);
    }
}
