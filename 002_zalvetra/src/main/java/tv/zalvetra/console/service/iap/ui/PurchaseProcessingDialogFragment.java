/*
 * Non-cancelable waiting dialog that starts KeyFetchTask each time its view is created, passing
 * itself both as the purchase fragment and as the dialog that KeyCallback dismisses when the
 * answer arrives.
 */
package tv.zalvetra.console.service.iap.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.R;

public class PurchaseProcessingDialogFragment extends PurchaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCancelable(false);
        KeyFetchTask fetchTask = new KeyFetchTask(this, this);
        fetchTask.execute((Void) null);
        return inflater.inflate(R.layout.dialog_purchase_processing, null, false);
    }
}
