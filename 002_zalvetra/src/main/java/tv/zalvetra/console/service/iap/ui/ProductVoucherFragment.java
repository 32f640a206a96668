/*
 * Dialog that confirms a redeemed voucher by showing the product name and price in the
 * active_orange color, then after four seconds reports the purchase key and closes the activity
 * through VoucherDismissTask. Its three strings travel in the arguments bundle so a recreated
 * instance restores them in onCreate.
 */
package tv.zalvetra.console.service.iap.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.R;

public class ProductVoucherFragment extends PurchaseDialogFragment {
    String purchaseKey;
    private String productName;
    private String priceText;

    /** The system recreates the dialog with this; its data comes back from the arguments. */
    public ProductVoucherFragment() {
    }

    public ProductVoucherFragment(final String purchaseKey,
                                  final String productName, final String priceText) {
        Bundle arguments = new Bundle();
        // Order matters: onCreate reads index 0 as the key, 1 as the name and 2 as the price.
        arguments.putStringArray("voucher", new String[] { purchaseKey, productName, priceText });
        setArguments(arguments);

        // The user cannot dismiss the dialog before the delayed task reports success.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] voucher = getArguments().getStringArray("voucher");
        purchaseKey = voucher[0];
        productName = voucher[1];
        priceText = voucher[2];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_product_voucher, container, false);
        String message = String.format(getString(R.string.product_voucher_success), productName, priceText);
        int nameStart = message.indexOf(productName);
        // The price is searched only after the end of the name, so the format must place the name
        // first; e.g. in "Got Pack 9 for 9" the name spans 4 to 10 and the search for "9" starts
        // at 10, finding 15 and skipping the 9 inside the name.
        int priceStart = message.indexOf(priceText, nameStart + productName.length());
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.active_orange)), nameStart, nameStart + productName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.active_orange)), priceStart, priceStart+priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)root.findViewById(R.id.message)).setText(spannableString);
        // Handler() binds to the current thread's looper, so the task runs on the UI thread about
        // 4000 ms after the view is built.
        new Handler().postDelayed(new VoucherDismissTask(this), 4000);
        return root;
    }
}
