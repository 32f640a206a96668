/*
 * Test helper that creates a service through Robolectric, calls its onBind, and registers the
 * returned binder with the shadow application. A later bindService for that component then
 * receives it, and the binder is also returned for direct use.
 */
package tv.zalvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.console.api.StoreServiceConnection;

/**
 * Binding a service as the platform does, which Robolectric leaves to the test: the service is
 * created and the binder it returns is what bindService connects to.
 */
public final class Bindings {
    private Bindings() {
    }

    /**
     * Also forgets the app's connection to the store service, which lives as long as the process
     * and so would still hold an earlier test's service.
     */
    public static IBinder bindable(Class<? extends Service> service) {
        ReflectionHelpers.setStaticField(StoreServiceConnection.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        // Each call builds and creates a fresh service instance, and onBind receives the same
        // intent that names the service class.
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        return binder;
    }
}
