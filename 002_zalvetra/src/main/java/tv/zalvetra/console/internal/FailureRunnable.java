/*
 * Task that holds a failure's code, message and optional Bundle until ResultDispatcher's
 * main-looper Handler runs it, then passes them to the callback's onFailure.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;

/* package */ class FailureRunnable implements Runnable {


    FailureRunnable(ResultDispatcher owner, int errorCode, String errorMessage, Bundle optionalData) {

                super();
                this.owner = owner;
                this.errorCode = errorCode;
                this.errorMessage = errorMessage;
                this.optionalData = optionalData;
    }

    @Override
    public void run() {

                // The callback is read from the owner when the task runs, not when it is
                // constructed.
                owner.callback.onFailure(errorCode, errorMessage, optionalData);
    }
    final int errorCode;
    final String errorMessage;
    final Bundle optionalData;
    final ResultDispatcher owner;
}
