/*
 * Keeps a single MetricsSyncAdapter for the whole process, built from the application context on
 * the first onCreate, and returns its sync binder from onBind.
 */
package tv.zalvetra.syncadapter.metrics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that Android binds to run the metrics upload, like keymanager/SyncService.
 */
public class MetricsSyncService extends Service {
    private static final Object LOCK = new Object();
    private static MetricsSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            // Because check and create happen under LOCK, later service instances reuse the static
            // adapter instead of replacing it.
            if (syncAdapter == null) {
                syncAdapter = new MetricsSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
