/*
 * Builds one AppsSyncAdapter per process, shared by every instance of this service, and returns
 * its binder to whoever binds.
 */
package tv.zalvetra.syncadapter.app.version;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that Android binds to run the app update check, like keymanager/SyncService.
 */
public class AppsSyncService extends Service {
    private static final Object LOCK = new Object();
    private static AppsSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        // Holding the lock makes the null check and the creation one step, so concurrent onCreate
        // calls still build only one adapter. onBind relies on onCreate having run first.
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new AppsSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
