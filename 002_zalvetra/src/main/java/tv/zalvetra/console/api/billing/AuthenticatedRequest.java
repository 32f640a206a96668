/*
 * Wraps a TokenAware request as a ServerTask that RequestDispatcher queues on its
 * ConnectionManager. When run, it registers itself with its RetryingCallback, takes the first
 * account of the fixed type, and asks AccountManager for a token without prompting the user;
 * AuthTokenCallback receives the result. The fields are package-visible so AuthTokenCallback and
 * RetryingCallback can read the request, parser class, extras, callback and reauth message.
 */
package tv.zalvetra.console.api.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.R;
import tv.zalvetra.connection.ServerTask;
import tv.zalvetra.console.api.ResponseParser;
import tv.zalvetra.console.http.TokenAware;

class AuthenticatedRequest<C> implements ServerTask {

    TokenAware request;
    Class<? extends ResponseParser<C>> responseClass;
    Bundle extras;
    RetryingCallback<C> callback;
    final Context context;

    private AccountManager accountManager;
    private String noAccountMessage;
    String reauthMessage;

    AuthenticatedRequest(Context context,
                         TokenAware request,
                         Class<? extends ResponseParser<C>> responseClass,
                         Bundle extras,
                         RetryingCallback<C> callback) {
        this.request = request;
        this.responseClass = responseClass;
        this.extras = extras;
        this.callback = callback;
        this.context = context;
        accountManager = AccountManager.get(context);
        noAccountMessage = context.getResources().getText(R.string.no_account).toString();
        reauthMessage = context.getText(R.string.user_asked_to_reauthenticate).toString();
    }

    @Override
    public void run() {
        // Registering first lets reauthentication and key regeneration re-queue this same task and
        // read its token if an error comes back.
        callback.setRequest(this);
        Account[] available = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (available == null || available.length == 0) {
            // The account list is checked again because accounts can disappear between dispatch
            // and the queue running this task.
            callback.fail(2000, noAccountMessage);
        } else {
            accountManager.getAuthToken(
                available[0],
                "tv.zalvetra.account.v1",
                Bundle.EMPTY,
                false, //don't ask for user reauth yet
                new AuthTokenCallback(this),
                null);
        }

    }

    @Override
    public boolean isReady() {
        // The task reports itself ready only once the wrapped request reports encrypted content.
        return request.hasEncryptedContent();
    }

    String getToken() {
        return request.getToken();
    }

}
