/*
 * Dialog shown when the server reports the item as already owned; its only button and any cancel
 * of the dialog both end the flow through cancelPurchase, which reports the cancellation and
 * finishes the activity.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.R;

public class AlreadyPurchasedDialogFragment extends PurchaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_purchase_already_purchased_entitlement, null,
                false);

        root.findViewById(R.id.cancel_purchase).setOnClickListener(createCancelListener());

        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelPurchase();
    }
}
