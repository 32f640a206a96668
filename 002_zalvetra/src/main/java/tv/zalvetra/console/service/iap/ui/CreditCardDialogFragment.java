/*
 * Shows a credit card entry dialog during a purchase and submits the card through
 * UserGateway.addCreditCard. The form starts hidden behind a progress view until UserInfoListener
 * stores the user's uuid and reveals it. The submit button calls submitCard through
 * CreditCardSubmitListener. submitCard validates the fields, switches back to the progress view,
 * and makes the dialog non-cancelable. CreditCardResultListener then restores the form or reloads
 * card info. Cancelling, or a payment update, opens PurchaseFailedDialogFragment.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.zalvetra.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.UserGateway;
import tv.zalvetra.console.api.UserInfoHelper;
import tv.zalvetra.console.internal.VoidCallbackListener;

public class CreditCardDialogFragment extends PurchaseDialogFragment {
    protected View content;
    protected View progress;
    protected EditText nameField;
    protected EditText numberField;
    protected EditText cvnField;
    protected EditText zipField;
    protected EditText monthField;
    protected EditText yearField;
    protected TextView errorText;
    protected View submitButton;

    protected boolean processing = false;
    /**
     * Filled by UserInfoListener on success. submitCard sends it as the user id, so it stays null
     * if the user info request failed.
     */
    protected String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_credit_card, null, false);
        dialogView.getContext();

        content = dialogView.findViewById(R.id.content);
        progress = dialogView.findViewById(R.id.progress);
        submitButton = dialogView.findViewById(R.id.submit_button);
        errorText = (TextView) dialogView.findViewById(R.id.error);
        nameField = (EditText) dialogView.findViewById(R.id.name_field);
        numberField = (EditText) dialogView.findViewById(R.id.number_field);
        cvnField = (EditText) dialogView.findViewById(R.id.cvn_field);
        zipField = (EditText) dialogView.findViewById(R.id.zip_field);
        monthField = (EditText) dialogView.findViewById(R.id.month_field);
        yearField = (EditText) dialogView.findViewById(R.id.year_field);

        // The form stays hidden until user info arrives, so the card cannot be submitted before
        // userId is known.
        content.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(new CreditCardSubmitListener(this));

        // Runs asynchronously. UserInfoListener checks getActivity() before touching the views,
        // because the fragment may already be detached when the result arrives.
        UserInfoHelper.loadUserInfo(getActivity(), new UserInfoListener(this));

        nameField.requestFocus();

        return dialogView;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the card entry shows the purchase-failed dialog from the activity's fragment
        // manager.
        new PurchaseFailedDialogFragment().show(getActivity().getFragmentManager(), "dialog");
    }

    @Override
    public void onPaymentUpdated() {
        dismiss();
        new PurchaseFailedDialogFragment().show(getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Fields are checked in a fixed order and the first problem wins: empty fields, then month
     * range, then year, then the card number checksum. The zip field is not in the required list,
     * so it may be left empty.
     */
    protected boolean validateFields() {
        final EditText[] fields = new EditText[] {
                nameField, numberField, monthField, yearField, cvnField
        };

        for(final EditText field : fields) {
            if (field.getText().length() == 0) {
                showError(R.string.please_complete_all_fields);
                field.requestFocus();
                return false;
            }
        }

        // These conversions run only after the emptiness loop, so neither field is empty at this
        // point.
        Integer month = Integer.valueOf(monthField.getText().toString());
        Integer year = Integer.valueOf(yearField.getText().toString());

        if ((month < 1) || (month > 12)) {
            showError(R.string.invalid_expiry_month_entered);
            monthField.requestFocus();
            return false;
        } else if (year < 13) {
            showError(R.string.invalid_expiry_year_entered);
            yearField.requestFocus();
            return false;
        } else if (!passesLuhnCheck()) {
            showError(R.string.invalid_card_number_entered);
            numberField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Implements the Luhn checksum. Digits are read from the right; each one at an odd index is
     * doubled, and its decimal text is appended, so a two-digit product contributes the sum of its
     * digits. For "59": i=0 gives 9, and i=1 gives 5×2=10 appended as "10". The text "910" sums to
     * 10, so the number passes.
     */
    private boolean passesLuhnCheck() {
        String cardNumber = numberField.getText().toString();

        StringBuilder cardNumberOnly = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++) {
            // Index i counts characters from the end of the text, including any non-digit
            // characters that are skipped.
            int value = cardNumber.charAt(cardNumber.length() - i - 1);
            if (value < '0' || value > '9') {
                continue;
            }

            // Subtract '0' to get digit / value.
            value -= '0';

            // If i is odd then double.
            if (i % 2 == 1) {
                value *= 2;
            }
            // Appending the number as text, rather than adding it, is what splits a doubled value
            // such as 14 into 1 and 4 for the sum below.
            cardNumberOnly.append(value);
        }

        String cardNumberOnlyString = cardNumberOnly.toString();
        int total = 0;
        for (int i = 0; i < cardNumberOnlyString.length(); i++) {
            int value = cardNumberOnlyString.charAt(i) - '0';
            total += value;
        }
        // Empty input gives a total of 0, which passes, but the emptiness check in validateFields
        // runs first.
        return (total % 10) == 0;
    }

    private void showError(int errorId) {
        errorText.setText(errorId);
        errorText.setVisibility(View.VISIBLE);
    }

    protected void submitCard() {
        if (!validateFields()) { return; }

        String name = nameField.getText().toString();
        String number = numberField.getText().toString();
        String cvn = cvnField.getText().toString();
        String month = monthField.getText().toString();
        // Completes the two-digit year to four digits, so "25" becomes "2025".
        String year = "20" + yearField.getText().toString();
        String zip = zipField.getText().toString();

        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        errorText.setText("");
        // The dialog cannot be dismissed while the request is in flight. CreditCardResultListener
        // makes it cancelable again on failure or cancel.
        setCancelable(false);

        ResultCallback callback = new CreditCardResultListener(this);
        VoidCallbackListener listener = new VoidCallbackListener(callback);

        UserGateway.getInstance().addCreditCard(getActivity(), name, userId, number, cvn, month, year, zip, listener);
    }
}
