/*
 * Handles the result of an AccountManager token lookup for an AuthenticatedRequest and decides the
 * next step. A token is stored on the wrapped request and added as a header, and the request is
 * then sent through RequestDispatcher.executeRequest. A re-auth intent, a server error code or an
 * unrecognised response is reported to the request's RetryingCallback instead. Exceptions are
 * mapped to error codes, except cancellation, which only completes the callback.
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
import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.console.http.ApiRequest;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {

    final AuthenticatedRequest request;

    AuthTokenCallback(AuthenticatedRequest request) {
        this.request = request;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle accountResponse = future.getResult();

            //got reauth intent
            if (accountResponse.containsKey(AccountManager.KEY_INTENT)) {
                Bundle intentExtras = new Bundle();
                intentExtras.putParcelable(
                        AccountManager.KEY_INTENT, accountResponse.getParcelable(AccountManager.KEY_INTENT));
                // Code 2001 sent through onError makes RetryingCallback start reauthentication;
                // the intent travels along in the extras under the same key.
                request.callback.onError(2001, request.reauthMessage, intentExtras);

                //got auth token
            } else if (accountResponse.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                String authToken = accountResponse.getString(AccountManager.KEY_AUTHTOKEN);
                // The token is kept on the request as well as in the header so
                // RetryingCallback.reauthenticate can later read it through getToken and
                // invalidate it.
                request.request.setToken(authToken);
                request.request.addHeader("X-Token", authToken);

                // The TokenAware field is cast to ApiRequest here; a request object that is not an
                // ApiRequest throws ClassCastException, which the final catch reports as 2001.
                RequestDispatcher.executeRequest(
                        request.context, (ApiRequest) request.request, request.responseClass, request.extras, request.callback );

                //got error code
            } else if (accountResponse.containsKey("tv.zalvetra.server.errorcode")) {
                Map<String, String[]> parms = new HashMap<String, String[]>();
                int errorCode = accountResponse.getInt("tv.zalvetra.server.errorcode");
                String message = "Unknown error";
                if (accountResponse.containsKey("tv.zalvetra.server.errormessage")) {
                    message = accountResponse.getString("tv.zalvetra.server.errormessage");
                }
                if (accountResponse.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                    // The account name goes under EMAIL_ADDRESS, wrapped in a one-element array to
                    // fit the Map<String, String[]> parameter type.
                    parms.put(
                            "EMAIL_ADDRESS",
                            new String[]{accountResponse.getString(AccountManager.KEY_ACCOUNT_NAME)});
                }
                request.callback.fail(errorCode, message, parms);

            } else {
                Log.e(RequestDispatcher.TAG, "Unhandled authentication condition");
                // Reached when the bundle has none of intent, token or server error code.
                request.callback.fail(2001, "");
            }

        } catch (OperationCanceledException e) {
            Log.e(RequestDispatcher.TAG, "Operation cancelled", e);
            // A cancelled lookup is not treated as a failure: the caller only receives onComplete.
            request.callback.onComplete();

        } catch (IOException e) {
            Log.e(RequestDispatcher.TAG, "IO Problem", e);
            // IO problems are reported as 3002, separate from the 2001 used for authentication
            // failures.
            request.callback.fail(3002, e.getMessage());

        } catch (AuthenticatorException e) {
            Log.e(RequestDispatcher.TAG, "Authentication problem", e);
            request.callback.fail(2001, e.getMessage());

        } catch ( Exception e ) {
            Log.e(RequestDispatcher.TAG, "Error attempting to talk to server", e);
            request.callback.fail(2001, e.getMessage());
        }
    }
}
