/*
 * AbstractAccountAuthenticator for the account type. addAccount, and any getAuthToken call that
 * cannot produce a token, return an intent for AuthenticatorActivity carrying the AccountManager
 * response, so the platform shows the sign-in screen and the activity reports back. getAuthToken
 * first tries the stored password through AccountHelper.requestAuthToken and records the outcome
 * in the account's "email_valid" user data. Confirming credentials and editing properties throw,
 * hasFeatures always answers false, and no token label or credential update is offered.
 */
package tv.zalvetra.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import tv.zalvetra.R;

/**
 * Account authenticator for OUYA accounts
 */
public class OuyaAccountAuthenticator extends AbstractAccountAuthenticator {
    
    /**
     * Kept for resource lookups, AccountManager access and launching activities.
     */
    public OuyaAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }
    
    /* (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#confirmCredentials(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, android.os.Bundle)
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Throws on every call.
        throw new java.lang.UnsupportedOperationException();
    }
    
    /* (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#editProperties(android.accounts.AccountAuthenticatorResponse, java.lang.String)
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new java.lang.UnsupportedOperationException();
    }
    
    /* (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#addAccount(android.accounts.AccountAuthenticatorResponse, java.lang.String, java.lang.String, java.lang.String[], android.os.Bundle)
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // No account is created here; AuthenticatorActivity does that and returns its result
        // through the response stored in the intent.
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
    
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Reports false whatever features are asked for.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
    
    /* (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#getAuthToken(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String, android.os.Bundle)
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // Outcomes: a wrong token type gives an error-message bundle, and a non-empty token gives
        // the name, type and token. Code 2010 gives the server's code, message and account name,
        // with no token or intent. An unresolved host or a socket timeout throws
        // NetworkErrorException. Everything else, including no stored password, an empty token,
        // 2001 and other errors, adds a sign-in intent to options and returns options.
        Bundle result = null;
        // Request a fresh token with the stored password; if that fails,
        // return an intent for AuthenticatorActivity

        if (!authTokenType.equals("tv.zalvetra.account.v1")) {
            // Only the account type string is accepted as a token type; anything else yields an
            // error bundle without contacting the server.
            result = new Bundle();
            CharSequence errorMessage = context.getText(R.string.unsupported_token_type);
            // Falls back to a fixed English text when the resource lookup gives null.
            if (errorMessage != null) {
                result.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage.toString());
            } else {
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid Token Type");
            }
        } else {
            AccountManager mgr = AccountManager.get(context);
            // Null when no password is stored, which skips the server call and goes straight to
            // the sign-in intent.
            String password = mgr.getPassword(account);
            result = new Bundle();
            if (password != null) {
                try {
                    String authToken = AccountHelper.requestAuthToken(context, account.name, password);
                    // An empty token is treated like no token and falls through to the sign-in
                    // intent.
                    if (authToken != null && !authToken.isEmpty()) {
                        // User data values are strings, so the flag is stored as "true" or
                        // "false".
                        mgr.setUserData(account, "email_valid", Boolean.toString(true));
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "tv.zalvetra.account.v1");
                        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                        return result;

                    }
                } catch (AuthException e) {
                    // Code 2010 marks email_valid false and returns at once with the server's code
                    // and message under custom keys and no intent.
                    if (e.errorCode == 2010) {
                        mgr.setUserData(account, "email_valid", Boolean.toString(false));
                        result.putInt("tv.zalvetra.server.errorcode", e.errorCode);
                        result.putString("tv.zalvetra.server.errormessage", e.errorMessage);
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        return result;
                    } else if (e.errorCode == 2001) {
                        // skip if OOBE is already in front
                        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Only the topmost task is checked; when its top activity belongs to the
                        // tv.zalvetra.oobe package, nothing is launched. In both cases the method
                        // continues to return the sign-in intent.
                        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                        if (taskList.get(0).topActivity.getPackageName().equals("tv.zalvetra.oobe") == false) {
                            // launch OOBE
                            Intent intent = new Intent();
                            intent.setClassName("tv.zalvetra.oobe", "tv.zalvetra.oobe.OOBEController");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // NEW_TASK is required because the context here is a service, not an
                            // activity; CLEAR_TOP reuses an existing instance of the controller in
                            // its task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("tv.zalvetra.oobe.override_starting_stage", 5);
                            context.startActivity(intent);
                        }
                    }
                } catch (IOException e) {
                    // A message starting with "Unable to resolve host " is rethrown with the same
                    // text, and a timeout is rethrown with the connection_error string; other IO
                    // errors are only logged and fall through to the sign-in intent.
                    if (null != e.getMessage() && e.getMessage().startsWith("Unable to resolve host ")) {
                        throw new NetworkErrorException(e.getMessage());
                    }
                    if (e instanceof SocketTimeoutException) {
                        throw new NetworkErrorException(context.getString(R.string.connection_error));
                    }
                    Log.e("OUYA_Authenticator", "Problem attempting to authenticate user with server", e);
                }
            }
            
            Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.putExtra("USERNAME", account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            // the sign-in intent is returned in the caller's options bundle
            options.putParcelable(AccountManager.KEY_INTENT, intent);
            // The caller's options bundle itself is returned with the intent added, so options
            // must be non-null on this path.
            result = options;
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No label is provided for any token type.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
    private Context context;
}
