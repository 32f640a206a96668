package tv.zalvetra.console.service.iap.ui;

import android.view.View;

/**
 * Forwards submit-button clicks to redeemVoucher with the wallet switch not yet allowed.
 */
class VoucherSubmitClickListener implements View.OnClickListener {
    final VoucherDialogFragment dialog;

    VoucherSubmitClickListener(final VoucherDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.redeemVoucher(false);
    }
}
