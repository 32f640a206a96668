/*
 * Turns a service reply, Bundle or JSON, into a result read through getResult.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParser<T> {
    void parseBundle(Bundle bundle);
    void parseJson(JSONObject json) throws JSONException;
    T getResult();
}
