/*
 * Bound service that hands out one UpdateInstaller binder, created with the service, to every
 * client that binds.
 */
package tv.zalvetra.systemupdater;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemUpdaterService extends Service {
    private SystemUpdaterServiceStub binder;

    public SystemUpdaterService() {
        binder = new UpdateInstaller(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
