/*
 * Forwards the outcome of a String API request to an IUpdateInformationListener: success goes to
 * onResult, error to onError and onComplete to onCancelled. With a null listener each outcome is
 * dropped. A RemoteException from the listener is logged under the given tag and not rethrown, so
 * a failed delivery does not reach the API code.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;

public class UpdateInformationRelay extends ApiCallback<String> {
    /**
     * Log tag supplied by the caller, used only for delivery failures.
     */
    private final String tag;
    private final IUpdateInformationListener listener;

    public UpdateInformationRelay(String tag, IUpdateInformationListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String signedData) {
        try {
            if (listener != null) {
                listener.onResult(signedData);
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(int responseCode, String errorMessage, Bundle optionalData) {
        try {
            if (listener != null) {
                listener.onError(responseCode, errorMessage, optionalData);
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            if (listener != null) {
                // The API's completion callback is reported to the listener as a cancellation.
                listener.onCancelled();
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
