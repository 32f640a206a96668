/*
 * Sits between the authenticated request machinery and the caller's callback. Success and
 * completion pass straight through. Error 1000 or 2001 invalidates the request's token and asks
 * for a new one with user prompting allowed, continuing in ReauthCallback. Error 9000 regenerates
 * keys through KeyManagerInitializer and KeyPairCallback, which re-queues the request; a 9000
 * after regeneration, and every other code, goes to the caller.
 */
package tv.zalvetra.console.api.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;


import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.keymanager.KeyManagerInitializer;

final class RetryingCallback<C> extends ApiCallback<C> {

    /**
     * Set by AuthenticatedRequest.run; reauthentication and retries need it to be set before any
     * error arrives.
     */
    AuthenticatedRequest<C> request;
    /**
     * Only KeyPairCallback sets this, after keys were regenerated successfully.
     */
    boolean keysRegenerated = false;
    Context context;
    ApiCallback<C> callback;

    RetryingCallback( Context context, ApiCallback<C> callback ) {
        this.context = context;
        this.callback = callback;
    }

    void setRequest(AuthenticatedRequest<C> request) {
        this.request = request;
    }

    @Override
    public void onSuccess(C newValue) {
        callback.onSuccess(newValue);
    }

    @Override
    public void onError(int errorCode, String message, Bundle extras) {
        if (errorCode == 1000 || errorCode == 2001) {
            reauthenticate(extras);

        } else if (errorCode == 9000 && !keysRegenerated) {
            generateKeys();

        } else if (errorCode == 9000) {
            Log.wtf("KEYZ", "Why new keys again???");
            callback.onError(errorCode, message, extras);
        } else {
            callback.onError(errorCode, message, extras);
        }
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }

    private void reauthenticate(Bundle extras) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] available = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        // The old token is invalidated first, so getAuthToken does not just return the cached
        // token that was rejected.
        accountManager.invalidateAuthToken("tv.zalvetra.account.v1", request.getToken());
        // Uses the first account; this path assumes an account still exists, as it did when the
        // request was dispatched.
        accountManager.getAuthToken(
            available[0],
            "tv.zalvetra.account.v1",
            Bundle.EMPTY,
            true,
            new ReauthCallback(this, extras),
            null);
    }

    private void generateKeys() {
        Log.d("KEYZ", "generating new keypair...");
        KeyManagerInitializer.init(context, new KeyPairCallback(this));
    }

}
