package tv.zalvetra.console.service.iap.ui;

import android.os.RemoteException;
import android.util.Log;

/**
 * Finishes the success dialog's flow by sending the receipt id to the client listener and then
 * finishing the hosting activity.
 */
class ReportAndFinishRunnable implements Runnable {
    final PurchaseSuccessDialogFragment dialog;

    ReportAndFinishRunnable(final PurchaseSuccessDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            dialog.listener.onSuccess(dialog.receiptId);
        } catch (RemoteException e) {
            Log.e("PurchaseSuccessDialogFragment", "Unable to report purchase success", e);
        }
        // A dialog whose activity was recreated or finished meanwhile has none to finish.
        if (dialog.getActivity() != null) {
            dialog.getActivity().finish();
        }
    }
}
