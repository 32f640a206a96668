/*
 * Click listener for the failure dialog's card button: it closes that dialog and shows a
 * CreditCardDialogFragment under the tag "dialog" on the same fragment manager.
 */
package tv.zalvetra.console.service.iap.ui;

import android.view.View;

class UpdateCreditCardClickListener implements View.OnClickListener {
    final PurchaseFailedDialogFragment fragment;

    UpdateCreditCardClickListener(PurchaseFailedDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        CreditCardDialogFragment creditCard = new CreditCardDialogFragment();
        creditCard.show(fragment.getFragmentManager(), "dialog");
    }
}
