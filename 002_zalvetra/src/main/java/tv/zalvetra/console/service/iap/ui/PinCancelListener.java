package tv.zalvetra.console.service.iap.ui;

import android.view.View;

/**
 * Forwards clicks on the PIN dialog's cancel button to cancelPurchase, the same path used when the
 * dialog is cancelled.
 */
class PinCancelListener implements View.OnClickListener {
    final PinCheckDialogFragment dialog;

    PinCancelListener(final PinCheckDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancelPurchase();
    }
}
