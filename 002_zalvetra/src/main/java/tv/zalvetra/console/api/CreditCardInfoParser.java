/*
 * Turns a reply into a CreditCardInfo built from the whole JSON object. Bundle replies are
 * ignored, and getResult stays null until parseJson succeeds.
 */
package tv.zalvetra.console.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardInfoParser implements ResponseParser<CreditCardInfo> {

    CreditCardInfo creditCard;

    @Override
    public CreditCardInfo getResult() {
        return getCreditCard();
    }

    @Override
    public void parseBundle(Bundle bundle) {
    }

    public CreditCardInfo getCreditCard() {
        return creditCard;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        creditCard = new CreditCardInfo(json);
    }

}
