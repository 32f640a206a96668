package tv.zalvetra.console.api.tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object contains the information needed to pass on to the billing
 * server in order to send credit card information
 */
class OneTimeToken {
    String redirectUrl;
    String oneTimeToken;

    public OneTimeToken(final JSONObject json) throws JSONException {
        parseResponse(json);
    }

    /**
     * Both keys are required, and getString throws JSONException when either one is absent.
     */
    public void parseResponse(final JSONObject json) throws JSONException {
        redirectUrl = json.getString("redirect_url");
        oneTimeToken = json.getString("one_time_token");
    }
}
