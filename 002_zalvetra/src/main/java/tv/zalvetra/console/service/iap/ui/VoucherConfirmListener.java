package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;

/**
 * Handles the positive button of the wallet-switch prompt by retrying the redemption with the
 * wallet switch allowed.
 */
class VoucherConfirmListener implements DialogInterface.OnClickListener {
    final VoucherDialogFragment dialog;

    VoucherConfirmListener(final VoucherDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.redeemVoucher(true);
    }
}
