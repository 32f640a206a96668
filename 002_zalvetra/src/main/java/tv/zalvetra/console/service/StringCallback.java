/*
 * Passes a String result from an ApiCallback to a StringListener: success goes to onSuccess,
 * errors to onFailure, completion to onCancel. Each method does nothing when the listener is null,
 * and a RemoteException during the forward is logged with the tag instead of propagating.
 */
package tv.zalvetra.console.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.internal.StringListener;

/**
 * Unlike AppDetailsCallback and AppListCallback, this class is not final and can be subclassed.
 */
public class StringCallback extends ApiCallback<String> {
    private final String tag;
    private final StringListener listener;

    public StringCallback(String tag, StringListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String token) {
        try {
            if(listener != null) {
                listener.onSuccess(token);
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

    /**
     * Completion reaches the listener as onCancel, the same mapping AppDetailsCallback and
     * VoidCallback use.
     */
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
