/*
 * Relays the outcome of the public key upload to the listener held by the originating
 * AuthTokenCallback, and skips it when it is null.
 */
package tv.zalvetra.keymanager;

import android.os.Bundle;

import tv.zalvetra.console.api.ApiCallback;

class KeyRegistrationCallback extends ApiCallback<Void> {
    final AuthTokenCallback authCallback;

    KeyRegistrationCallback(AuthTokenCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onSuccess(Void result) {
        if (this.authCallback.listener != null) {
            this.authCallback.listener.onComplete();
        }
    }

    @Override
    public void onError(int status, String message, Bundle errorBundle) {
        // Only status and message are passed on; errorBundle is not forwarded.
        if (this.authCallback.listener != null) {
            this.authCallback.listener.onError(status, message);
        }
    }

    @Override
    public void onComplete() {
        fail(9001, "");
    }
}
