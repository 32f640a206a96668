/*
 * Delayed step of the voucher dialog: it passes the purchase key to the caller's listener, logs a
 * RemoteException instead of failing, and then finishes the activity in either case.
 */
package tv.zalvetra.console.service.iap.ui;

import android.os.RemoteException;
import android.util.Log;

class VoucherDismissTask implements Runnable {
    final ProductVoucherFragment fragment;

    VoucherDismissTask(ProductVoucherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.listener.onSuccess(fragment.purchaseKey);
        } catch (RemoteException e) {
            Log.e("ProductVoucherFragment", "Unable to report purchase success", e);
        }

        fragment.getActivity().finish();
    }
}
