/*
 * Click listener for the failure dialog's redeem-code button: it closes that dialog and shows a
 * VoucherDialogFragment under the tag "dialog" on the same fragment manager.
 */
package tv.zalvetra.console.service.iap.ui;

import android.view.View;

class RedeemCodeClickListener implements View.OnClickListener {
    final PurchaseFailedDialogFragment fragment;

    RedeemCodeClickListener(PurchaseFailedDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        VoucherDialogFragment voucher = new VoucherDialogFragment();
        voucher.show(fragment.getFragmentManager(), "dialog");
    }
}
