/*
 * Adapts a ResultCallback to the Binder listener interface: the stub base class receives the
 * calls, and each one is handed to a single ResultDispatcher made in the constructor, with
 * errorCode, message and optionalData passed on as they came.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDetails;

/**
 * Passes each listener callback unchanged to the ResultDispatcher built around the given
 * ResultCallback.
 */
public class AppDetailsCallbackListener extends AppDetailsListenerStub {

    private ResultDispatcher<AppDetails> delegate;

    /**
     * One dispatcher per listener, so all three callbacks reach the same callback object.
     */
    public AppDetailsCallbackListener(ResultCallback<AppDetails> callback) {
        delegate = new ResultDispatcher<AppDetails>(callback);
    }

    @Override
    public void onSuccess(AppDetails result) {
        delegate.notifySuccess(result);
    }

    @Override
    public void onFailure(int errorCode, String message, Bundle optionalData) {
        delegate.notifyFailure(errorCode, message, optionalData);
    }

    @Override
    public void onCancel() {
        delegate.notifyCancel();
    }

}
