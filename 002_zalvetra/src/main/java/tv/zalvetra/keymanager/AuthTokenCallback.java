/*
 * Receives the account manager's auth token result and, once a token is present, uploads the
 * freshly generated public key with the account's username and password. Failures reach the
 * listener as error codes: 2001 for a missing token or an authenticator failure, 3002 for I/O and
 * 2000 for cancellation. KeyRegistrationCallback then reports the upload's outcome through this
 * object's listener.
 */
package tv.zalvetra.keymanager;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import tv.zalvetra.console.api.VoidParser;
import tv.zalvetra.console.api.billing.RequestDispatcher;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {
    final Context context;
    final String accountName;
    final String password;
    final KeyManager owner;
    final String publicKeyPem;
    final KeyCallback listener;

    AuthTokenCallback(KeyManager owner, KeyCallback listener, String accountName, String password, String publicKeyPem, Context context) {
        this.owner = owner;
        this.listener = listener;
        this.accountName = accountName;
        this.password = password;
        this.publicKeyPem = publicKeyPem;
        this.context = context;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle bnd = future.getResult();
            // Only the presence of the authtoken key is checked; the token value is not read here.
            if (bnd == null || !bnd.containsKey("authtoken")) {
                // With a null listener, failures are dropped silently, but the upload still never
                // starts without a token.
                if (this.listener != null) {
                    this.listener.onError(2001, "Could not get authentication token.");
                    return;
                }
                return;
            }
        } catch (AuthenticatorException e) {
            Log.e("KeyManager", "Problem getting auth token", e);
            if (this.listener != null) {
                this.listener.onError(2001, e.getMessage());
                return;
            }
            return;
        } catch (IOException e2) {
            Log.e("KeyManager", "Problem getting auth token", e2);
            if (this.listener != null) {
                this.listener.onError(3002, e2.getMessage());
                return;
            }
            return;
        } catch (OperationCanceledException e3) {
            Log.e("KeyManager", "Problem getting auth token", e3);
            if (this.listener != null) {
                this.listener.onError(2000, e3.getMessage());
                return;
            }
            return;
        }
        // Reached only when the bundle held a token. The PEM key registration is answered through
        // KeyRegistrationCallback, which is given this object.
        RequestDispatcher.executeAuthenticatedRequest(this.context, new RegisterKeyRequest(this.accountName, this.password, this.publicKeyPem), VoidParser.class, new KeyRegistrationCallback(this));
    }
}
