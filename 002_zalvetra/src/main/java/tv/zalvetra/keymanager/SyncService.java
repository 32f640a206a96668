/*
 * Service that hands out the binder of one process-wide UserDataSyncAdapter. The adapter is
 * created under a lock, with the application context, on the first onCreate.
 */
package tv.zalvetra.keymanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private static final Object LOCK = new Object();
    private static UserDataSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new UserDataSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so the adapter exists here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
