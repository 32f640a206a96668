/*
 * Click listener for the confirmation dialog's purchase button: it closes that dialog and shows
 * the processing dialog, whose view creation starts the purchase request.
 */
package tv.zalvetra.console.service.iap.ui;

import android.view.View;

class ConfirmPurchaseClickListener implements View.OnClickListener {
    final PurchaseConfirmationFragment fragment;

    ConfirmPurchaseClickListener(PurchaseConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        PurchaseProcessingDialogFragment purchaseProcessing = new PurchaseProcessingDialogFragment();
        purchaseProcessing.show(fragment.getFragmentManager(), "dialog");
    }

}
