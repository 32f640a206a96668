/*
 * Translates the result of an AccountManager request into calls on a VoidListener, then tells the
 * bootstrap to finish once handling is done. A result counts as success only when its bundle
 * carries a non-empty account name. I/O and authenticator errors become failures with distinct
 * codes, and a cancelled operation becomes a cancel.
 */
package tv.zalvetra.accountmanager;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import tv.zalvetra.console.internal.VoidListener;

class AccountCallback implements AccountManagerCallback<Bundle> {

    final AuthenticatorBootstrap bootstrap;
    private VoidListener requester;

    AccountCallback(final AuthenticatorBootstrap bootstrap, final VoidListener requester) {
        this.bootstrap = bootstrap;
        this.requester = requester;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle bundle = future.getResult();
            // A bundle with no account name, or an empty one, reaches neither success nor failure.
            // The requester then gets no callback at all, though finish still runs.
            if (bundle.containsKey(AccountManager.KEY_ACCOUNT_NAME) && !bundle.getString(AccountManager.KEY_ACCOUNT_NAME).isEmpty()) {
                try {
                    requester.onSuccess(null);
                } catch (RemoteException e) {
                    Log.e("OUYAAUTHBS", "Error informing account requester of success.", e);
                }
            }
        } catch (OperationCanceledException exception) {
            try {
                requester.onCancel();
            } catch (RemoteException e) {
                Log.e("OUYAAUTHBS", "Error informing account requester of cancellation.", e);
            }
        } catch (IOException exception) {
            try {
                // IOException is reported with code 3003 and AuthenticatorException with 2001, so
                // the requester can tell the two apart; the message is the exception's own.
                requester.onFailure(3003, exception.getMessage(), Bundle.EMPTY);
            } catch (RemoteException e) {
                Log.e("OUYAAUTHBS", "Error informing account requester of failure.", e);
            }
        } catch (AuthenticatorException exception) {
            try {
                requester.onFailure(2001, exception.getMessage(), Bundle.EMPTY);
            } catch (RemoteException e) {
                Log.e("OUYAAUTHBS", "Error informing account requester of failure.", e);
            }
        }

        // Reached after success, cancellation and both failure cases, since each catch handles its
        // own RemoteException instead of rethrowing.
        bootstrap.finish();
    }
}
