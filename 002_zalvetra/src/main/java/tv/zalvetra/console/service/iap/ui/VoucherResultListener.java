/*
 * Interprets the server reply to a voucher redemption. On success it closes the voucher dialog and
 * parses the JSON. A reply without a product credits the wallet and shows
 * VoucherRedeemedDialogFragment; a reply with a product shows ProductVoucherFragment with the full
 * JSON. On failure, code 2030 opens the wallet-switch prompt. Any other code shows a toast and
 * restores the form.
 */
package tv.zalvetra.console.service.iap.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.R;
import tv.zalvetra.console.api.ResultCallback;

class VoucherResultListener implements ResultCallback<String> {
    final VoucherDialogFragment dialog;

    VoucherResultListener(final VoucherDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        handleRedeemResponse(result);
    }

    public void handleRedeemResponse(String json) {
        if (dialog.getActivity() != null) {
            // The voucher dialog is dismissed before parsing, so a JSONException leaves no voucher
            // dialog open and is only logged.
            dialog.dismiss();
            try {
                JSONObject obj = new JSONObject(json);
                JSONObject res = obj.getJSONObject("result");
                // optDouble yields NaN and optString yields "" for missing keys. The "amount"
                // value is passed as the constructor's amount, which is shown as the voucher
                // value.
                double oldBalance = res.optDouble("amount");
                double newBalance = res.optDouble("balance");
                String product = res.optString("product");
                String game = res.optString("game");

                DialogFragment frag;
                // An absent product gives "", which selects the wallet-credit dialog.
                if (product == null || product.isEmpty()) {
                    frag = new VoucherRedeemedDialogFragment(oldBalance, newBalance);
                } else {
                    frag = new ProductVoucherFragment(json, product, game);
                }

                frag.show(dialog.getFragmentManager(), "dialog");
            } catch (JSONException e) {
                Log.e("VoucherDialogFragment", e.toString());
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorTitle, Bundle errorMessages) {
        if (dialog.getActivity() != null) {
            if (errorCode == 2030) {
                // Only the first element of each of the "from", "to" and "balance" arrays is used.
                // The balance text is parsed as a double, so "0" selects the empty-wallet message.
                dialog.showWalletSwitchPrompt(
                        errorMessages.getStringArray("from")[0],
                        errorMessages.getStringArray("to")[0],
                        Double.parseDouble(errorMessages.getStringArray("balance")[0]));
            } else {
                // Codes 2028 and 2032 replace the server's title with local text. Other codes
                // toast the server's title unchanged.
                if (errorCode == 2028) {
                    errorTitle = dialog.getString(R.string.voucher_redemption_failed);
                } else if (errorCode == 2032) {
                    errorTitle = dialog.getString(R.string.voucher_incorrect_product);
                }
                Toast.makeText(dialog.getActivity(), errorTitle, Toast.LENGTH_SHORT).show();

                dialog.showContent();
            }
        }
    }

    @Override
    public void onCancel() {
        if (dialog.getActivity() != null) {
            dialog.showContent();
        }
    }
}
