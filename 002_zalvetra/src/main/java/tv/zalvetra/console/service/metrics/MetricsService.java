/*
 * Bound service that gives every client the same MetricsBinder, created once in onCreate with a
 * reference to this service, next to a Handler on the creating thread's looper.
 */
package tv.zalvetra.console.service.metrics;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class MetricsService extends Service {
    
    private MetricsBinder binder;
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new MetricsBinder(this);
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
