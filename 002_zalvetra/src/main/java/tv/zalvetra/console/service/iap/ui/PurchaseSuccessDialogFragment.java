/*
 * Shows the purchase-success dialog. It reports success, locks the dialog, and shows a thank-you
 * note and a purchase message built from the PRODUCT extra of the activity's intent. If the
 * purchase came from the launcher, it also shows a restart notice. After 6 seconds
 * ReportAndFinishRunnable sends the receipt id to the listener and finishes the activity. The
 * receipt id travels in the fragment arguments, so it is available again when the system recreates
 * the fragment with the no-argument constructor.
 */
package tv.zalvetra.console.service.iap.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.R;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.config.LocaleUtils;

public class PurchaseSuccessDialogFragment extends PurchaseDialogFragment {
    String receiptId;

    /** The system recreates the dialog with this; the receipt comes back from the arguments. */
    public PurchaseSuccessDialogFragment() {
    }

    public PurchaseSuccessDialogFragment(String receiptId) {
        super();
        Bundle arguments = new Bundle();
        arguments.putString("receiptId", receiptId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the receipt id back from the arguments on every creation, including recreation, so
        // onCreate must run before the runnable uses receiptId.
        receiptId = getArguments().getString("receiptId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reportSuccess();

        // The dialog cannot be dismissed by the user; it closes when the delayed runnable finishes
        // the activity.
        setCancelable(false);

        final View dialogView = inflater.inflate(R.layout.dialog_purchase_success, null, false);

        // Requires the hosting activity's intent to carry a PRODUCT extra; its name, developer,
        // price and currency fill the texts.
        Product product = getActivity().getIntent().getParcelableExtra("PRODUCT");

        TextView thankYou = (TextView)dialogView.findViewById(R.id.thanks_message);
        String string = getString(R.string.processed_payment_thanks, product.getDeveloperName());
        thankYou.setText(string);

        String mainMessage = String.format(
                getString(R.string.you_have_purchased),
                product.getName(),
                LocaleUtils.formatCurrency(
                        product.getCurrencyCode(),
                        product.getPrice()));
        setMessage(dialogView, mainMessage);

        if (fromLauncher) {
            View restartMessage = dialogView.findViewById(R.id.restart_message);
            restartMessage.setVisibility(View.VISIBLE);
        }

        // The Handler is bound to the looper of the thread running onCreateView, so the runnable
        // runs there after 6000 ms.
        new Handler().postDelayed(new ReportAndFinishRunnable(this), 6000);

        return dialogView;
    }
}
