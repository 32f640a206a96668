/*
 * Runs the sign-in for AuthenticatorActivity in the background. onPreExecute hides the error
 * label. doInBackground requests a token and stores the account and the token. onPostExecute then
 * either finishes the activity or restores the dialog with an error. The task reads and writes the
 * activity's dialog, accountManager and loginTask fields, and errorMessage carries a failure text
 * from the background thread to handleResult.
 */
package tv.zalvetra.accountmanager;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.IOException;

import javax.net.ssl.SSLException;

import tv.zalvetra.R;
import tv.zalvetra.console.api.UserInfoHelper;
import tv.zalvetra.console.api.UserUuidCache;

class LoginTask extends AsyncTask<Void, Void, String> {

    final AuthenticatorActivity activity;

    private final String username;

    private final String password;

    /**
     * Written on the background thread and read in handleResult; it stays null for AuthException,
     * so the label then keeps its existing text.
     */
    private String errorMessage;

    LoginTask(AuthenticatorActivity activity, String username, String password) {
        super();
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Hides any label left over from an earlier failed attempt.
        activity.dialog.findViewById(R.id.authentication_failed_label).setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(Void... params) {
        return doLogin(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * Returns the token on success, otherwise null. An existing account with the same name gets
     * its password updated; otherwise createAccount replaces every account of the type.
     * AuthException 2010 still creates the account but returns null. Other AuthException codes,
     * including 2001 for an HTTP 401, leave errorMessage null. A null token from requestAuthToken
     * is still stored and then returned as null.
     */
    protected String doLogin(Void... params) {
        String authToken = null;
        try {
            authToken = AccountHelper.requestAuthToken(activity, username, password);
            Account[] accounts = activity.accountManager.getAccountsByType("tv.zalvetra.account.v1");
            Account account = null;
            // Matches by exact, case-sensitive name, so "A@x" and "a@x" count as different
            // accounts.
            for (Account a : accounts) {
                if (a.name.equals(username)) {
                    account = a;
                    break;
                }
            }
            if (account == null) {
                // Only support one account on device
                account = createAccount();
            } else
                activity.accountManager.setPassword(account, password);
            activity.accountManager.setAuthToken(account,
                    "tv.zalvetra.account.v1", authToken);
        } catch (AuthException e) {
            if (e.errorCode == 2010) {
                //will show UI when back in the UI thread
                createAccount();
                authToken = null;
            }
        } catch (SSLException e) {
            errorMessage = activity.getResources().getString(R.string.dropped_connection_to_host_short);
        } catch (IOException e) {
            Log.e("OUYA_Authenticator", "Problem getting auth token", e);
            // The network_error_occurred resource must contain a format slot for the exception
            // message.
            errorMessage = String.format(activity.getResources().getString(R.string.network_error_occurred), e.getMessage());
        } catch (NetworkErrorException e) {
            Log.e("OUYA_Authenticator", "Network error getting auth token", e);
            errorMessage = String.format(activity.getResources().getString(R.string.network_error_occurred), e.getMessage());
        }
        return authToken;
    }

    /**
     * Replaces every account of the type with one named after the username, starting with empty
     * user data, and clears UserUuidCache so nothing cached for a previous account remains.
     */
    private Account createAccount() {
        // only one account per device is supported
        Account account = new Account(username, "tv.zalvetra.account.v1");
        AccountHelper.replaceAccount(activity.accountManager, account, password,
                UserInfoHelper.createEmptyBundle());
        new UserUuidCache(activity).clear();
        return account;
    }

    /**
     * Runs on the UI thread. On failure it clears loginTask so another submit is allowed and
     * enables both buttons again. It empties and focuses the password field with the keyboard
     * forced open, and shows the error label.
     */
    protected void handleResult(String authToken) {
        if (authToken != null) {
            // successful login
            activity.finishWithAccount(username);
        } else {
            activity.loginTask = null;
            activity.dialog.findViewById(R.id.sign_in).setEnabled(true);
            activity.dialog.findViewById(R.id.cancel).setEnabled(true);
            TextView passwordField = (TextView) activity.dialog.findViewById(R.id.password_field);
            passwordField.requestFocus();
            passwordField.setText("");
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordField, InputMethodManager.SHOW_FORCED);
            if (errorMessage != null) {
                // A message containing the user-facing unresolved-host text is swapped for the
                // short version.
                if (errorMessage.contains(activity.getResources().getString(R.string.unable_to_resolve_host_user_facing))) {
                    // switch to the short message
                    errorMessage = activity.getResources().getString(R.string.unable_to_resolve_host_short);
                }
                ((TextView) activity.dialog.findViewById(R.id.authentication_failed_label)).setText(errorMessage);
            }
            activity.dialog.findViewById(R.id.authentication_failed_label)
                    .setVisibility(View.VISIBLE);

            // Layout is requested again because the label's text and visibility have just changed.
            activity.dialog.findViewById(R.id.sign_in).requestLayout();
            activity.dialog.findViewById(R.id.authentication_failed_label).requestLayout();
        }
    }
}
