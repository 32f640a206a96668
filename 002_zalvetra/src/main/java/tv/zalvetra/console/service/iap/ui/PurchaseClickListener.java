/*
 * Click listener used for purchase and retry buttons: it closes its dialog and shows the
 * processing dialog, which starts the purchase request when its view is created.
 */
package tv.zalvetra.console.service.iap.ui;

import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
    final PurchaseDialogFragment fragment;

    PurchaseClickListener(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        PurchaseProcessingDialogFragment purchaseProcessing =
            new PurchaseProcessingDialogFragment();
        purchaseProcessing.show(fragment.getFragmentManager(), "dialog");
    }
}
