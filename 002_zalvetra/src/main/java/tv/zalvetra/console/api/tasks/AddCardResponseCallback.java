/*
 * Relays the outcome of the last card-adding step to the AddCreditCardTask's remote responder:
 * success, failure or cancel. That step is the request that forwards the payment server's reply to
 * the API server. Each relay is wrapped so that a RemoteException thrown by the responder is only
 * logged and never propagates.
 */
package tv.zalvetra.console.api.tasks;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.CreditCardInfo;

class AddCardResponseCallback extends ApiCallback<CreditCardInfo> {
    /**
     * The owning task, used only to reach its responder; the task creates this callback in
     * sendResponse.
     */
    final AddCreditCardTask addCardTask;

    AddCardResponseCallback(final AddCreditCardTask task) {
        addCardTask = task;
    }

    @Override
    public void onSuccess(CreditCardInfo result) {
        try {
            // The parsed CreditCardInfo is not passed on; the responder only ever receives the
            // fixed text "Success".
            addCardTask.responder.onSuccess("Success");
        } catch (RemoteException e) {
            Log.e(AddCreditCardTask.TAG, "Error informing account requester of success.", e);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        try {
            Log.e(AddCreditCardTask.TAG, "Failure sending response: " + errorMessage);
            addCardTask.responder.onFailure(errorCode, errorMessage, optionalData);
        } catch (RemoteException e) {
            Log.e(AddCreditCardTask.TAG, "Error informing account requester of failure.", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            // Completion without a result is reported to the requester as a cancel, not as a
            // success or failure.
            Log.e(AddCreditCardTask.TAG, "Cancelled sending response.");
            addCardTask.responder.onCancel();
        } catch (RemoteException e) {
            Log.e(AddCreditCardTask.TAG, "Error informing account requester of cancel.", e);
        }
    }
}
