/*
 * Sign-in button handler that hands off to AuthenticatorActivity.submitLogin, which starts the
 * login task.
 */
package tv.zalvetra.accountmanager;

import android.view.View;

class SignInClickListener implements View.OnClickListener {

    final AuthenticatorActivity activity;

    SignInClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitLogin();
    }
}
