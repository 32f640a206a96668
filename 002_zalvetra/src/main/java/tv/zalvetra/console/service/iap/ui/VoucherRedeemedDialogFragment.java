/*
 * Confirms a redeemed wallet voucher. It shows the voucher amount, the new balance and the product
 * price, all formatted in the currency of the PRODUCT extra from the activity intent. The continue
 * button uses the base class's purchase listener, and cancelling calls cancelPurchase.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.R;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.config.LocaleUtils;

public class VoucherRedeemedDialogFragment extends PurchaseDialogFragment {

    /**
     * Set only through the constructor, not through fragment arguments.
     */
    private Double amount, newBalance;

    public VoucherRedeemedDialogFragment(double amount, double newBalance) {
        super();
        this.amount = amount;
        this.newBalance = newBalance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_voucher_redeemed, null, false);

        Product product = getActivity().getIntent().getParcelableExtra("PRODUCT");
        String currency = product.getCurrencyCode();

        TextView voucherValue = (TextView) dialogView.findViewById(R.id.code_value);
        // All three values use the product's currency code, including the voucher amount and
        // balance that come from the server reply.
        voucherValue.setText(LocaleUtils.formatCurrency(currency, amount));
        TextView newBalanceValue = (TextView) dialogView.findViewById(R.id.new_balance);
        newBalanceValue.setText(LocaleUtils.formatCurrency(currency, newBalance));
        TextView productPrice = (TextView) dialogView.findViewById(R.id.product_price);
        productPrice.setText(LocaleUtils.formatCurrency(currency, product.getPrice()));
        dialogView.findViewById(R.id.continue_with_purchase).setOnClickListener(createPurchaseListener());

        return dialogView;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        cancelPurchase();
    }
}
