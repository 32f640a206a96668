/*
 * Sign-in screen shown by the authenticator. onCreate shows a custom dialog and attaches listeners
 * that call submitLogin or showForgotPassword, or dismiss the dialog. submitLogin starts one
 * LoginTask, which uses this activity's dialog and accountManager fields and, on success, calls
 * finishWithAccount to return the account name and type to AccountManager. Dismissing the dialog
 * reports a cancelled result through AuthenticatorDismissListener. getResources can substitute
 * pseudo-localized resources for every lookup.
 */
package tv.zalvetra.accountmanager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.zalvetra.R;
import tv.zalvetra.console.api.ActivityHelper;
import tv.zalvetra.console.ui.AlertDialogBuilder;
import tv.zalvetra.console.ui.PseudoLocalizedResources;
import tv.zalvetra.console.widgets.OuyaEditText;

/**
 * Shows UI to enter username/password for OUYA account
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    /**
     * Set in onCreate; onResume reads it and LoginTask uses it on its background thread.
     */
    AccountManager accountManager;

    // Login task run to submit username/password
    LoginTask loginTask = null;

    /**
     * Kept so onResume, submitLogin and LoginTask can find views in the dialog, and so onDestroy
     * can dismiss it.
     */
    Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_authenticator);
        LayoutInflater inflater = getLayoutInflater();
        View overlay = PseudoLocalizedResources.inflate(inflater, R.layout.dialog_sign_in);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setCustomView(overlay);
        Dialog dialog = builder.show();
        // Any dismissal, whether from Cancel or from onDestroy, reaches this listener, which sets
        // a cancelled result and finishes.
        dialog.setOnDismissListener(new AuthenticatorDismissListener(this));
        overlay.findViewById(R.id.sign_in).setOnClickListener(new SignInClickListener(this));

        overlay.findViewById(R.id.forgot_password).setOnClickListener(new ForgotPasswordClickListener(this));
        overlay.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, dialog));

        // store for later
        this.dialog = dialog;
        // onResume reads this field, so it must be assigned here in onCreate.
        accountManager = AccountManager.get(this);
        ActivityHelper.initialize(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // pre-fill the username field with the existing account's name
        Account[] oldAccounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (null != oldAccounts && oldAccounts.length > 0) {
            TextView username = (TextView) dialog.findViewById(R.id.username_field);
            username.setText(oldAccounts[0].name);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != dialog) {
            // Dismisses the dialog so it does not outlive the activity's window.
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Submit the entered username and password in a LoginTask
     */
    final void submitLogin() {
        // Both buttons are disabled before the task starts, so a second click cannot submit again;
        // handleResult enables them again after a failure.
        dialog.findViewById(R.id.sign_in).setEnabled(false);
        dialog.findViewById(R.id.cancel).setEnabled(false);
        String username = ((OuyaEditText) dialog.findViewById(R.id.username_field)).getText().toString();
        String password = ((OuyaEditText) dialog.findViewById(R.id.password_field)).getText().toString();
        // Guards against two logins running at once.
        if (null == loginTask) {
            loginTask = new LoginTask(this, username, password);
            loginTask.execute((Void) null);
        }
    }

    /**
     * Show forgot password dialog
     */
    final void showForgotPassword() {
        new AlertDialogBuilder(this).setTitle(R.string.forgot_password_title)
                .setMessage(R.string.forgot_password_message).setPositiveButton(android.R.string.ok, null).create()
                .show();
    }

    /**
     * Send result for login request
     */
    final void finishWithAccount(String username) {
        // setAccountAuthenticatorResult hands these extras to the waiting AccountManager caller
        // when the activity finishes; only the name and type are included, no token.
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "tv.zalvetra.account.v1");
        setAccountAuthenticatorResult(result.getExtras());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public Resources getResources() {
        Resources resources;
        // The wrapper is created lazily once and reused for every later call while
        // pseudo-localization stays enabled.
        if (PseudoLocalizedResources.isEnabled()) {
            if (null == wrappedResources) {
                wrappedResources = new PseudoLocalizedResources(this, super.getResources());
            }
            resources = wrappedResources;
        } else {
            resources = super.getResources();
        }
        return resources;
    }

    Resources wrappedResources;
}
