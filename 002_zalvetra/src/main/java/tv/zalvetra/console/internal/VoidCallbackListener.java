/*
 * Adapts a ResultCallback<Void> to the VoidListener binder interface, forwarding each call to a
 * ResultDispatcher that delivers it on the main thread.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

public class VoidCallbackListener extends VoidListenerStub {
    public VoidCallbackListener (ResultCallback<Void> callback) {
        dispatcher = new ResultDispatcher<Void>(callback);
    }

    @Override
    public void onSuccess(String receiptKey) {
        // The receiptKey from the remote side is dropped; onSuccess receives null, the only value
        // a Void can hold.
        dispatcher.notifySuccess(null);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
        dispatcher.notifyFailure(errorCode, errorMessage, optionalData);
    }

    @Override
    public void onCancel() {
        dispatcher.notifyCancel();
    }


    private ResultDispatcher<Void> dispatcher;
}
