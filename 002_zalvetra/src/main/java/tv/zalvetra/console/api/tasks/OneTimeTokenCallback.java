/*
 * Receives the one-time token from the first request of the card flow. On success it starts a new
 * SendTokenThread, so the blocking post to the payment server runs off the callback's thread.
 * Errors and completion go straight to the responder as failure and cancel, ending the flow there.
 */
package tv.zalvetra.console.api.tasks;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;

class OneTimeTokenCallback extends ApiCallback<OneTimeToken> {
    final AddCreditCardTask addCardTask;

    OneTimeTokenCallback(final AddCreditCardTask task) {
        addCardTask = task;
    }

    @Override
    public void onSuccess(OneTimeToken token) {
        // Each token gets its own thread, which calls addCardTask.sendRequest with it.
        new SendTokenThread(this, token).start();
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        try {
            Log.e(AddCreditCardTask.TAG, "Failure getting one time token: " + errorMessage);
            addCardTask.responder.onFailure(errorCode, errorMessage, optionalData);
        } catch (RemoteException e) {
            Log.e(AddCreditCardTask.TAG, "Error informing account requester of failure.", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            Log.e(AddCreditCardTask.TAG, "Cancelled getting one time token");
            // Completion without a token ends the flow as a cancel; no later step runs.
            addCardTask.responder.onCancel();
        } catch (RemoteException e) {
            Log.e(AddCreditCardTask.TAG, "Error informing account requester of cancel.", e);
        }
    }
}
