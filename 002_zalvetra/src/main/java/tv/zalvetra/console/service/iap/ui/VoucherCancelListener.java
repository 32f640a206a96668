/*
 * Handles the negative button of the wallet-switch prompt by restoring the voucher form, if the
 * dialog is still attached.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;

class VoucherCancelListener implements DialogInterface.OnClickListener {
    final VoucherDialogFragment dialog;

    VoucherCancelListener(final VoucherDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.dialog.getActivity() != null) {
            this.dialog.showContent();
        }
    }
}
