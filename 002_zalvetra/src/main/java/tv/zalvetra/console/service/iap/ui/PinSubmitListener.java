package tv.zalvetra.console.service.iap.ui;

import android.view.View;

import tv.zalvetra.R;
import tv.zalvetra.accountmanager.AccountService;

/**
 * Checks the entered PIN and advances to the purchase confirmation on success.
 */
class PinSubmitListener implements View.OnClickListener {
    final PinCheckDialogFragment dialog;

    PinSubmitListener(final PinCheckDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String pin = dialog.pinField.getText().toString();

        // The length check short-circuits, so the stored hash is compared only for exactly 4
        // characters. For example, "123" is rejected without a lookup.
        if (pin.length() == 4 && AccountService.checkPinHash(dialog.getActivity(), "username", pin)) {
            dialog.dismiss();
            new PurchaseConfirmationFragment().show(dialog.getFragmentManager(), "dialog");
        } else {
            // A wrong PIN clears the field and shows an error, leaving the dialog open for another
            // try.
            dialog.pinField.setText("");
            dialog.pinField.setError(dialog.getString(R.string.incorrect_pin));
        }
    }
}
