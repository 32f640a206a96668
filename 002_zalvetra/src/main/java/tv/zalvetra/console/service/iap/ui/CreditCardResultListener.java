/*
 * Handles the result of adding a credit card in CreditCardDialogFragment. Success reloads card
 * info through the dialog. Failure drops the activity's CREDIT_CARD_INFO extra, chooses an error
 * message and restores the form. Cancel restores the form with no message. Every branch first
 * checks that the dialog is still attached to an activity.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tv.zalvetra.R;
import tv.zalvetra.console.api.ResultCallback;

class CreditCardResultListener implements ResultCallback<Void> {
    final CreditCardDialogFragment dialog;

    CreditCardResultListener(final CreditCardDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Void result) {
        handleSuccess(result);
    }

    public void handleSuccess(final Void result) {
        if (dialog.getActivity() != null) {
            dialog.loadCreditCardInfo();
        }
    }

    @Override
    public void onFailure(int errorCode, String e, Bundle optionalData) {
        if (dialog.getActivity() != null) {
            Intent intent = dialog.getActivity().getIntent();
            // The CREDIT_CARD_INFO extra is removed from the activity's intent so that card info
            // is no longer carried there after a failed submission.
            intent.removeExtra("CREDIT_CARD_INFO");

            dialog.setCancelable(true);

            String errorMessage = dialog.getString(R.string.credit_card_error_submit);

            // Code 2025 also moves focus to the zip field; 2013 only changes the message. Other
            // codes keep the generic submit error.
            if (errorCode == 2025) {
                dialog.zipField.requestFocus();
                errorMessage = dialog.getString(R.string.ouya_error_2025);
            } else if (errorCode == 2013) {
                errorMessage = dialog.getString(R.string.ouya_error_2013);
            }

            // Server-supplied messages override the code-based text and are joined with newlines.
            // For example, ["Card declined", "Try another"] becomes "Card declined\nTry another".
            if (optionalData != null && optionalData.containsKey("error_message")) {
                String[] errorMessages = optionalData.getStringArray("error_message");
                if (errorMessages != null && errorMessages.length > 0) {
                    StringBuilder messages = new StringBuilder(errorMessages[0]);
                    for (int i = 1; i < errorMessages.length; i++) {
                        messages.append('\n').append(errorMessages[i]);
                    }
                    errorMessage = messages.toString();
                }
            }

            dialog.errorText.setText(errorMessage);
            dialog.errorText.setVisibility(View.VISIBLE);
            dialog.content.setVisibility(View.VISIBLE);
            dialog.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel() {
        if (dialog.getActivity() != null) {
            dialog.setCancelable(true);

            dialog.errorText.setText("");
            dialog.errorText.setVisibility(View.GONE);
            dialog.content.setVisibility(View.VISIBLE);
            dialog.progress.setVisibility(View.GONE);
        }
    }
}
