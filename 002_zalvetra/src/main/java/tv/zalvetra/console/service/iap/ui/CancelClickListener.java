/*
 * Click listener that ends the purchase flow of its dialog by calling cancelPurchase, which
 * reports cancellation and finishes the activity.
 */
package tv.zalvetra.console.service.iap.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PurchaseDialogFragment fragment;

    CancelClickListener(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelPurchase();
    }
}
