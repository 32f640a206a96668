/*
 * Handles the result of the prompting token request started by RetryingCallback.reauthenticate. A
 * returned token re-queues the original AuthenticatedRequest, which fetches the token again
 * through AuthTokenCallback. Cancellation completes the caller quietly; an IO error whose message
 * starts with "Http error: 5" becomes 3005; every other outcome, including a response without a
 * token, ends as a 2001 error.
 */
package tv.zalvetra.console.api.billing;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import tv.zalvetra.R;

class ReauthCallback implements AccountManagerCallback<Bundle> {

    final RetryingCallback retryCallback;
    final Bundle extras;

    ReauthCallback(RetryingCallback retryCallback, Bundle extras) {
        this.retryCallback = retryCallback;
        this.extras = extras;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle authResponse = future.getResult();
            if (authResponse.get(AccountManager.KEY_AUTHTOKEN) != null) {
                // The same task is re-queued rather than the token used directly, so the whole run
                // and token fetch repeat.
                RequestDispatcher.requestQueue.connect(retryCallback.context, retryCallback.request);
                return;
            }

        } catch (OperationCanceledException e) {
            Log.e(RequestDispatcher.TAG, "Operation cancelled", e);
            retryCallback.callback.onComplete();
            return;
        } catch (IOException e) {
            Log.e(RequestDispatcher.TAG, "IO Problem", e);
            if (e.getMessage().startsWith("Http error: 5")) {
                //server problem
                retryCallback.callback.onError(3005, e.getMessage(), extras);
                return;
            }
        } catch (AuthenticatorException e) {
            Log.e(RequestDispatcher.TAG, "Authentication problem", e);
        }
        // Errors go to the caller's callback, not back through RetryingCallback.onError, so a
        // second 2001 here does not start another reauthentication.
        retryCallback.callback.onError(2001, retryCallback.context.getString(R.string.no_auth_token), extras);
    }
    
}
