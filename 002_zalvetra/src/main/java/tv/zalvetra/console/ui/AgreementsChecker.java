/*
 * Turns the integer code and Bundle delivered to a ResultReceiver into AgreementCallback calls.
 * Code 1 parses the bundle's "extra_json_data" string as JSON and reports acceptance, or reports
 * an error if parsing throws JSONException. Code 0 reports a decline, and any other code is
 * ignored.
 */
package tv.zalvetra.console.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the receiver that turns the agreements flow's result into AgreementCallback calls.
 */
public class AgreementsChecker {

    public static class AgreementAcceptedReceiver extends ResultReceiver {

        private AgreementCallback callback;

        protected AgreementAcceptedReceiver(AgreementCallback callback) {
            // Passing a null Handler makes ResultReceiver run onReceiveResult directly on the
            // thread that sends the result, so the callback methods also run on that thread rather
            // than on a looper of this receiver's choosing.
            super((Handler) null);
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 1: accepted, with the JSON data in the bundle; 0: declined
            if (resultCode == 1) {
                try {
                    notifyAccepted(new JSONObject(resultData.getString("extra_json_data")));
                } catch (JSONException e) {
                    Log.e("AgreementsChecker", "Error parsing JSON response", e);
                    notifyError();
                }
            } else if (resultCode == 0) {
                notifyDeclined();
            }
        }

        /**
         * All three notify helpers guard against a null callback, so a receiver built without one
         * consumes results silently.
         */
        private void notifyAccepted(final JSONObject responseData) {
            if (callback != null) {
                callback.notifyAccepted(responseData);
            }
        }

        private void notifyDeclined() {
            if (callback != null) {
                callback.notifyDeclined();
            }
        }

        private void notifyError() {
            if (callback != null) {
                callback.notifyError();
            }
        }
    }
}
