/*
 * Forwards the outcome of a request that returns no value to a VoidListener, so the listener
 * learns only of success, of failure with its error number, message and details, or of completion
 * as onCancel. Every forward is skipped when the listener is null, and a RemoteException is logged
 * with the tag and swallowed.
 */
package tv.zalvetra.console.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.internal.VoidListener;

public class VoidCallback extends ApiCallback<Void> {
    private final String tag;
    private final VoidListener listener;

    public VoidCallback(String tag, VoidListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void response) {
        try {
            if(listener != null) {
                // A Void response can only be null, so null is passed directly.
                listener.onSuccess(null);
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(int errorNum, String errorMessage, Bundle details) {
        try {
            if(listener != null) {
                listener.onFailure(errorNum, errorMessage, details);
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            if(listener != null) {
                listener.onCancel();
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
