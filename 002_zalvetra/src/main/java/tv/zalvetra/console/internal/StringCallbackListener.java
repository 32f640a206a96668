/*
 * Adapts a ResultCallback<String> to the StringListener binder interface: each incoming call is
 * handed to a ResultDispatcher, which replays it on the main thread.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

public class StringCallbackListener extends StringListenerStub {

    public StringCallbackListener (ResultCallback<String> callback) {
        dispatcher = new ResultDispatcher<String>(callback);
    }


    @Override
    public void onSuccess(String result) {
        // This returns immediately; the callback sees the string later, once the main looper runs
        // the posted task.
        dispatcher.notifySuccess(result);
    }


    @Override
    public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
        dispatcher.notifyFailure(errorCode, errorMessage, optionalData);
    }


    @Override
    public void onCancel() {
        dispatcher.notifyCancel();
    }

    private ResultDispatcher<String> dispatcher;
}
