/*
 * Bound service that exposes store operations to other apps through StoreServiceBinder, which
 * calls into the shared StoreApi held here. It also owns a single AccountRemover, used after a
 * successful console deregistration.
 */
package tv.zalvetra.console.service.store;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.zalvetra.console.api.store.StoreApi;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.internal.StoreBinderStub;

public class StoreService extends Service {

    StoreApi storeApi;

    private final StoreBinderStub binder;
    private AccountRemover accountRemover;

    public StoreService() {
        // Config is reloaded on every construction, before the store API and the binder are set
        // up.
        Config.reload();
        storeApi = StoreApi.getInstance();
        binder = new StoreServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    final void clearAccounts() {
        AccountRemover remover;
        // The lock only guards lazy creation of the shared remover. start runs outside it, so
        // overlapping calls share one remover and a later start resets its index.
        synchronized (this) {
            if (accountRemover == null) {
                accountRemover = new AccountRemover(this, this);
            }
            remover = accountRemover;
        }
        remover.start();
    }
}
