/*
 * Click handler that opens the forgot-password message through
 * AuthenticatorActivity.showForgotPassword.
 */
package tv.zalvetra.accountmanager;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    final AuthenticatorActivity activity;

    ForgotPasswordClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showForgotPassword();
    }

}
