/*
 * Failure dialog that lets the user retry, cancel, enter or update a card, or redeem a code. It
 * reads the product and any stored credit card from the activity's intent, shows the purchase
 * amount and the card balance in the product's currency, and switches between a no-card layout and
 * one that names the stored card.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.R;
import tv.zalvetra.console.api.CreditCardInfo;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.config.LocaleUtils;
import tv.zalvetra.console.widgets.OuyaButton;

public class PurchaseFailedDialogFragment extends PurchaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_purchase_failed, null, false);

        root.findViewById(R.id.retry_purchase).setOnClickListener(createPurchaseListener());
        root.findViewById(R.id.cancel_purchase).setOnClickListener(createCancelListener());

        root.findViewById(R.id.update_credit_card_button).setOnClickListener(
                new UpdateCreditCardClickListener(this));

        root.findViewById(R.id.redeem_code).setOnClickListener(
                new RedeemCodeClickListener(this));

        CreditCardInfo oldCreditCardInfo = (CreditCardInfo) getActivity().getIntent()
                .getParcelableExtra("CREDIT_CARD_INFO");
        // PRODUCT must already be in the intent, as showProduct puts it there; product is used
        // below without a check.
        Product product = (Product) getActivity().getIntent().getParcelableExtra("PRODUCT");

        ((TextView) root.findViewById(R.id.this_purchase_amount_msg)).setText(LocaleUtils
                .formatCurrency(product.getCurrencyCode(), product.getPrice()));
        // Without stored card info the balance field keeps its layout text.
        if (oldCreditCardInfo != null) {
            ((TextView) root.findViewById(R.id.current_balance_amount_msg)).setText(LocaleUtils
                    .formatCurrency(product.getCurrencyCode(), oldCreditCardInfo.getBalance()));
        }

        // Card info that lacks either the card type or the last four digits counts as no card.
        if ((oldCreditCardInfo == null)
                || (oldCreditCardInfo.getCardType() == null) || (oldCreditCardInfo.getLastFourDigits() == null)) {
            ((TextView) root.findViewById(R.id.payment_failed_msg))
                    .setText(R.string.payment_failed_no_cc);

            ((OuyaButton) root.findViewById(R.id.update_credit_card_button))
                    .setText(R.string.enter_credit_or_debit_card);

            View credit_card_text_view = root.findViewById(R.id.update_credit_card_text);
            // INVISIBLE hides the text but keeps its space in the layout.
            credit_card_text_view.setVisibility(View.INVISIBLE);

            ((TextView) root.findViewById(R.id.credit_card_number)).setText("");
        } else {

            ((OuyaButton) root.findViewById(R.id.update_credit_card_button)).setText("");
            View credit_card_text_view = root.findViewById(R.id.update_credit_card_text);
            credit_card_text_view.setVisibility(View.VISIBLE);

            String cardname = oldCreditCardInfo.getCardType();

            String cardinternal = oldCreditCardInfo.getLastFourDigits();
            // For example type "visa" and digits "1234" give "VISA XXXX-1234".
            cardname = cardname.toUpperCase() + " XXXX-" + cardinternal;
            ((TextView) root.findViewById(R.id.credit_card_number)).setText(cardname);

            // The retry button is made visible only when a card is on file.
            root.findViewById(R.id.retry_purchase).setVisibility(View.VISIBLE);

        }

        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelPurchase();
    }
}
