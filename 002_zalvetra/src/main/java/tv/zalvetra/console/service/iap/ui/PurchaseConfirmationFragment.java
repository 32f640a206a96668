/*
 * First dialog of the purchase flow: it shows a progress view until the product is known, then the
 * price message and, for a subscription, extra details. The product comes from the intent's
 * PRODUCT extra or from a product list request, and is only loaded after AccountCheckTask finds or
 * creates an account. showProduct writes the product back to the intent, where later dialogs such
 * as the failure dialog read it.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.zalvetra.R;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ProductType;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.config.LocaleUtils;

public class PurchaseConfirmationFragment extends PurchaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_purchase_confirmation, null, false);

        root.findViewById(R.id.purchase_button).setOnClickListener(createPurchaseListener());
        root.findViewById(R.id.cancel_button).setOnClickListener(createCancelListener());

        // check to see if the Ouya account exists
        AccountCheckTask accountCheckTask = new AccountCheckTask(this);
        accountCheckTask.execute();

        // This replaces the listener set above; both kinds dismiss this dialog and open the
        // processing dialog.
        root.findViewById(R.id.purchase_button).setOnClickListener(
                new ConfirmPurchaseClickListener(this));

        // Runs alongside the account check; CreditCardListener stores the result in the intent for
        // the failure dialog.
        loadCreditCardInfo();

        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelPurchase();
    }

    protected void loadProduct() {
        // A product already in the intent is shown without a server request.
        if (getActivity().getIntent().hasExtra("PRODUCT")) {
            Product product = getActivity().getIntent().getParcelableExtra("PRODUCT");
            showProduct(product);
        } else {
            ArrayList<Purchasable> pa = new ArrayList<Purchasable>();
            pa.add(purchasable);
            // Asks for the one purchasable; ProductListCallback shows the first result.
            billing.requestProductList(getActivity(), developerId,
                    6,
                    pa,
                    new ProductListCallback(this));
        }
    }

    final void showProduct(Product product) {
        int strId;
        if (product.getType() == ProductType.SUBSCRIPTION) {
            strId = R.string.subscription_dialog_message_body;
        } else {
            strId = R.string.purchase_dialog_message_body;
        }
        setMessage(getView(), String.format(getString(strId),
                product.getName(), LocaleUtils.formatCurrency(product.getCurrencyCode(),
                    product.getPrice())));
        // The literal text "null" is treated like a missing description, and setDescription is not
        // called for it.
        if (product.getDescription() != null && !product.getDescription().equals("null")) {
            setDescription(getView(), product.getDescription());
        }

        if (product.getType() == ProductType.SUBSCRIPTION) {
            getView().findViewById(R.id.purchase_details).setVisibility(View.VISIBLE);
        }

        getActivity().getIntent().putExtra("PRODUCT", product);

        getView().findViewById(R.id.progress).setVisibility(View.GONE);
        getView().findViewById(R.id.purchase_prompt_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.cancel_button).requestFocus();
    }
}
