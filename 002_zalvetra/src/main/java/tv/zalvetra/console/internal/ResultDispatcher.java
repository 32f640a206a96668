/*
 * Moves callback delivery to the main thread. Each notify method wraps its arguments in a Runnable
 * and posts it to a Handler on the main Looper, so the ResultCallback runs there instead of on
 * whatever thread called notify.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tv.zalvetra.console.api.ResultCallback;

public class ResultDispatcher<T> {
    /**
     * This field is package-private so the posted runnables can read it when they run.
     */
    ResultCallback<T> callback;

    public ResultDispatcher(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void notifySuccess(final T result) {
        new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this, result));
    }

    public void notifyFailure(final int errorCode, final String errorMessage,
                                 final Bundle optionalData) {
        new Handler(Looper.getMainLooper()).post(new FailureRunnable(this, errorCode, errorMessage, optionalData));
    }

    public void notifyCancel() {
        new Handler(Looper.getMainLooper()).post(new CancelRunnable(this));
    }
}
