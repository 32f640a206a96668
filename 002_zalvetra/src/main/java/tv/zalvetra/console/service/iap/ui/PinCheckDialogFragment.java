/*
 * Asks for a PIN before a purchase continues. It inflates the PIN layout and wires the submit
 * button to PinSubmitListener and the cancel button to PinCancelListener. Cancelling by either the
 * button or the dialog's own cancel routes to cancelPurchase. PinSubmitListener moves on to the
 * purchase confirmation when the PIN matches.
 */
package tv.zalvetra.console.service.iap.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.zalvetra.R;

public class PinCheckDialogFragment extends PurchaseDialogFragment {
    protected EditText pinField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setStyle takes effect only if called before the dialog is created, so it is applied in
        // onAttach.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_OuyaDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_pin_check, null, false);

        pinField = (EditText) dialogView.findViewById(R.id.pin_code);

        dialogView.findViewById(R.id.submit_button).setOnClickListener(new PinSubmitListener(this));
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new PinCancelListener(this));

        return dialogView;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        cancelPurchase();
    }
}
