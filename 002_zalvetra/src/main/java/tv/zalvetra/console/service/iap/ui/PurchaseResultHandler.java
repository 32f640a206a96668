/*
 * Turns the purchase response into the string given to KeyCallback: the product object inside a
 * purchase field, or the whole JSON when that field is absent; e.g.
 * {"purchase":{"product":{"id":1}}} yields {"id":1}. Bundles are ignored, and getResult is null
 * until parseJson runs.
 */
package tv.zalvetra.console.service.iap.ui;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;

public class PurchaseResultHandler implements ResponseParser<String> {
    String productJson;

    @Override
    public String getResult() {
         return getProductJson();
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    public String getProductJson() {
        return productJson;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json.has("purchase")) {
            productJson = ((JSONObject)json.get("purchase")).getJSONObject("product").toString();
        } else {
            productJson = json.toString();
        }
    }
}
