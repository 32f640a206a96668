/*
 * Receives the outcome of key regeneration started by RetryingCallback: success marks keys as
 * regenerated, so a later 9000 error goes to the caller, and re-queues the original authenticated
 * request; failure goes straight to the caller's callback.
 */
package tv.zalvetra.console.api.billing;

import tv.zalvetra.keymanager.KeyCallback;

class KeyPairCallback implements KeyCallback {

    final RetryingCallback retryCallback;

    KeyPairCallback(RetryingCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onComplete() {
        retryCallback.keysRegenerated = true;

        // resend the request now that new keys exist
        RequestDispatcher.requestQueue.connect(retryCallback.context, retryCallback.request);
    }

    @Override
    public void onError(int errorCode, String errorDetail) {
        retryCallback.callback.fail(errorCode, errorDetail);
    }

}
