/*
 * Lets the user redeem a voucher code during a purchase. The submit button calls
 * redeemVoucher(false), which sends the code to UserGateway.redeemVoucher and shows the processing
 * view. VoucherResultListener handles the reply. A 2030 error opens showWalletSwitchPrompt: OK
 * retries with allowWalletSwitch set to true, and Cancel returns to the form. The form and
 * processing views are switched together with cancelability, and cancelling the dialog opens
 * PurchaseFailedDialogFragment.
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
import tv.zalvetra.console.internal.StringCallbackListener;
import tv.zalvetra.console.service.StringCallback;
import tv.zalvetra.console.ui.AlertDialogBuilder;
import tv.zalvetra.console.widgets.OuyaButton;

public class VoucherDialogFragment extends PurchaseDialogFragment {
    protected TextView errorView;
    protected OuyaButton submitButton;
    protected EditText codeField;
    protected View contentLayout;
    protected View processingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_voucher, null, false);

        codeField = (EditText) dialogView.findViewById(R.id.voucher_code);
        errorView = (TextView) dialogView.findViewById(R.id.error);
        submitButton = (OuyaButton) dialogView.findViewById(R.id.submit_button);
        contentLayout = dialogView.findViewById(R.id.content_layout);
        processingLayout = dialogView.findViewById(R.id.processing_layout);

        codeField.addTextChangedListener(new VoucherCodeTextWatcher(this));

        submitButton.setOnClickListener(new VoucherSubmitClickListener(this));

        return dialogView;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        new PurchaseFailedDialogFragment().show(getActivity().getFragmentManager(), "dialog");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    protected void redeemVoucher(boolean allowWalletSwitch) {
        // Em dash characters are removed from the code before sending. A code that is empty after
        // stripping is ignored without any feedback.
        String code = codeField.getText().toString().replaceAll("\u2014", "");
        if (code.length() == 0) {
            return;
        }

        errorView.setText("");
        // INVISIBLE rather than GONE keeps the error view's space, so the layout does not shift.
        errorView.setVisibility(View.INVISIBLE);

        showProcessing();

        // The result passes through StringCallback, then StringCallbackListener, then
        // VoucherResultListener, which updates this dialog. purchasable and gameId come from the
        // base class.
        ResultCallback voucherResultListener = new VoucherResultListener(this);
        StringCallbackListener listener = new StringCallbackListener(voucherResultListener);
        StringCallback callback = new StringCallback("VoucherDialogFragment.StringListenerWrapper", listener);
        UserGateway.getInstance().redeemVoucher(getActivity(), code, purchasable.getIdentifier(), gameId, allowWalletSwitch, callback);
    }

    /**
     * A positive old balance uses the message naming both wallets. A zero or negative balance uses
     * the shorter message naming only the target wallet.
     */
    final void showWalletSwitchPrompt(final String fromWallet, final String toWallet, final Double oldBalance) {
        String message;
        if (oldBalance > 0.0) {
            message = String.format(
                getString(R.string.wallet_switch_prompt),
                fromWallet,
                toWallet);
        } else {
            message = String.format(
                getString(R.string.wallet_switch_prompt_empty),
                toWallet);
        }

        new AlertDialogBuilder(getActivity())
            .setMessage(message)
            .setNegativeButton(R.string.cancel, new VoucherCancelListener(this))
            .setPositiveButton(R.string.ok, new VoucherConfirmListener(this))
            .show();
    }

    /**
     * The form is shown only while the dialog can be cancelled; showProcessing reverses both.
     */
    protected void showContent() {
        processingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        setCancelable(true);
    }

    protected void showProcessing() {
        processingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        setCancelable(false);
    }
}
