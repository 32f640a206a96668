/*
 * Dismiss handler for the sign-in dialog that reports cancellation and closes
 * AuthenticatorActivity.
 */
package tv.zalvetra.accountmanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class AuthenticatorDismissListener implements DialogInterface.OnDismissListener {

    final AuthenticatorActivity activity;

    AuthenticatorDismissListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // report the sign-in as cancelled
        Intent result = new Intent();
        // A new Intent has no extras, so getExtras returns null and the authenticator result
        // becomes null, which AccountAuthenticatorActivity reports to AccountManager as cancelled.
        activity.setAccountAuthenticatorResult(result.getExtras());
        activity.setResult(Activity.RESULT_CANCELED, result);
        activity.finish();
    }

}
