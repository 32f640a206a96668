package tv.zalvetra.console.service.iap.ui;

import android.view.View;

/**
 * Forwards submit-button clicks to CreditCardDialogFragment.submitCard, which performs validation
 * and submission.
 */
class CreditCardSubmitListener implements View.OnClickListener {
    final CreditCardDialogFragment dialog;

    CreditCardSubmitListener(final CreditCardDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.submitCard();
    }
}
