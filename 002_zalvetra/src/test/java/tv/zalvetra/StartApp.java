/*
 * A smoke test that prints rather than asserts. It reports the application class, the configured
 * server URL and the sticky device-info broadcast. It then creates each service the application
 * started, idles the main looper, and prints the server's call log.
 */
package tv.zalvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.console.config.Config;

/**
 * Starts the app in its host, as README's start command does: Robolectric loads the manifest and
 * creates FrameworkApplication, the services it starts are run, and the backend stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The running application is the test subclass, so its superclass shows the app's own
        // class.
        System.out.println("Application: " + app.getClass().getSuperclass().getName());
        System.out.println("Backend stand-in: " + Config.getOuyaServerUrl());
        Intent info = app.registerReceiver(null, new IntentFilter("tv.zalvetra.DEVICE_INFO_ACTION"));
        System.out.println("Device info: " + info.getStringExtra("DEVICE_NAME") + " / "
                + info.getStringExtra("DEVICE_ENUM") + ", supported " + info.getBooleanExtra("SUPPORTED_DEVICE", false));
        Intent started;
        // Drains the started-service queue. Starts made by these onCreate calls join the same
        // queue and are created in the same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Only create is called, so onStartCommand never runs for these services.
            Robolectric.buildService(service, started).create();
            System.out.println("Service created: " + service.getName());
        }
        // Idling runs whatever work the created services posted to the main looper before the call
        // log is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Backend calls: " + backend.server.log);
    }
}
