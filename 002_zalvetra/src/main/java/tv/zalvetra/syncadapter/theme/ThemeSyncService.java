/*
 * Binds the theme sync. onCreate lazily builds one process-wide ThemeSyncAdapter from the
 * application context, and onBind returns that adapter's binder.
 */
package tv.zalvetra.syncadapter.theme;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that Android binds to run the theme sync, like keymanager/SyncService.
 */
public class ThemeSyncService extends Service {
    private static final Object LOCK = new Object();
    private static ThemeSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            // The adapter is created only once, under LOCK. A recreated service keeps using the
            // existing static adapter.
            if (syncAdapter == null) {
                syncAdapter = new ThemeSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
