package tv.zalvetra.console.service.iap.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/**
 * Continues after the add-account flow. If it was cancelled, the purchase is cancelled; if it
 * completed, the product is loaded.
 */
class AddAccountCallback implements AccountManagerCallback<Bundle> {
    final AccountCheckTask task;

    AddAccountCallback(AccountCheckTask task) {
        this.task = task;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {

        // Cancellation is checked first because a cancelled future also reports isDone() as true.
        if (future.isCancelled()) {
            // the user has pressed the back button without logging in
            task.fragment.cancelPurchase();
        } else if (future.isDone()) {
            // the user has completed logging in
            task.fragment.loadProduct();
        }
    }
}
