/*
 * Adapts an ApiCallback that yields AppDetails into calls on an AppDetailsListener, so a result,
 * an error or completion is forwarded to that listener. Each forward can throw RemoteException; it
 * is logged under the given tag and swallowed, so a failure to reach the listener never reaches
 * whatever drives this callback.
 */
package tv.zalvetra.console.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.internal.AppDetailsListener;

public final class AppDetailsCallback extends ApiCallback<AppDetails> {
    private final String tag;
    private final AppDetailsListener listener;

    public AppDetailsCallback(String tag, AppDetailsListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(AppDetails app) {
        try {
            listener.onSuccess(app);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(int errorNum, String errorMessage, Bundle details) {
        try {
            listener.onFailure(errorNum, errorMessage, details);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    /**
     * Completion is relayed to the listener as onCancel.
     */
    @Override
    public void onComplete() {
        try {
            listener.onCancel();
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
