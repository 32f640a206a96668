/*
 * Forwards the outcome of a request for a list of AppDescription to an AppDescriptionListListener:
 * the list goes to onSuccess, the error number, message and details go to onFailure, and
 * completion goes to onCancel. A RemoteException from any forward is logged with the tag and
 * dropped, so delivery failures stay inside this class.
 */
package tv.zalvetra.console.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.internal.AppDescriptionListListener;

public final class AppListCallback extends ApiCallback<List<AppDescription>> {
    private final String tag;
    private final AppDescriptionListListener listener;

    public AppListCallback(String tag, AppDescriptionListListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<AppDescription> app) {
        try {
            // The list is handed on as received, so an empty or null list reaches the listener as
            // it is.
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

    @Override
    public void onComplete() {
        try {
            listener.onCancel();
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
