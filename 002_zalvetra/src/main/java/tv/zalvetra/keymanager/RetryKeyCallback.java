/*
 * Wraps the caller's listener for one key generation attempt. It counts down retries and keeps
 * KeyManager's generating flag and key pair in line with the outcome.
 */
package tv.zalvetra.keymanager;

import android.content.Context;
import android.util.Log;

import java.security.GeneralSecurityException;

class RetryKeyCallback implements KeyCallback {
    final Context context;
    final KeyManager owner;
    final KeyCallback listener;
    final int retriesLeft;

    RetryKeyCallback(KeyManager owner, KeyCallback listener, int retriesLeft, Context context) {
        this.owner = owner;
        this.listener = listener;
        this.retriesLeft = retriesLeft;
        this.context = context;
    }

    @Override
    public void onComplete() {
        // Cleared before notifying, so crypto calls that wait on the flag go ahead once the key is
        // registered.
        this.owner.generating = false;
        this.listener.onComplete();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Cleared first, and generateKey sets it again when retrying. After the last attempt, or
        // if regeneration throws, the pair is dropped so a later request starts over.
        this.owner.generating = false;
        try {
            if (this.retriesLeft > 0) {
                this.owner.generateKey(this.context, this.listener, this.retriesLeft - 1);
                return;
            }
        } catch (GeneralSecurityException e) {
            Log.e("KeyManager", "Problem retrying key reporting", e);
        }
        this.owner.keyPair = null;
        this.listener.onError(errorCode, errorMessage);
    }
}
