/*
 * Cancel button handler that only dismisses the dialog; the dismiss listener then reports
 * cancellation and finishes the activity.
 */
package tv.zalvetra.accountmanager;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final AuthenticatorActivity activity;

    final Dialog dialog;

    CancelClickListener(AuthenticatorActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
