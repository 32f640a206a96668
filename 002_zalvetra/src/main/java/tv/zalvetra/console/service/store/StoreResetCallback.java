/*
 * Callback for console deregistration. On success it starts removing the stored accounts through
 * the owning service before reporting success to the listener; failures are left to VoidCallback.
 */
package tv.zalvetra.console.service.store;

import tv.zalvetra.console.internal.VoidListener;
import tv.zalvetra.console.service.VoidCallback;

final class StoreResetCallback extends VoidCallback {

    final StoreService service;

    public StoreResetCallback(StoreService s, String tag, VoidListener relay) {
        super(tag, relay);
        service = s;
    }

    @Override
    public void onSuccess(Void result) {
        // Account clearing only starts here, so the listener hears of success while removals are
        // still continuing asynchronously.
        service.clearAccounts();
        super.onSuccess((Void)null);
    }
}
