/*
 * Drives the system updater under Robolectric against the backend that the TestBackend rule
 * supplies. Two tests put one firmware build on that backend's server and then wait for the
 * answer: one through the service proxy and a listener, and one through the blocking update check,
 * which must end with a downloadId of 0 and a CHECKED_UPDATES broadcast. A third test binds a stub
 * service that connects and answers inside bindService itself, and checks that the request neither
 * hangs nor loses the result. The last test reads, updates and deletes a preferences row through
 * the Uri that its insert returned.
 */
package tv.zalvetra.systemupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.Bindings;
import tv.zalvetra.R;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.config.ServiceBinder;
import tv.zalvetra.console.config.SystemUpdateUtils;
import tv.zalvetra.console.config.SystemUpdaterPrefs;
import tv.zalvetra.console.config.UpdateCallback;
import tv.zalvetra.console.config.UpdateCheckResult;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdatesTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A listener callback sets this while the await condition reads it, so it is volatile to make
     * the write visible to the polling thread; null means no answer yet.
     */
    private volatile Object outcome;

    @Test
    public void startUpdateAnswersTheFirmwareListThroughTheBinder() throws Exception {
        backend.server.firmware.put("zalvetra-1.0.5-ota.zip", "image".getBytes());
        ISystemUpdaterService updater = new SystemUpdaterServiceProxy(Bindings.bindable(SystemUpdaterService.class));

        // Every callback stores a non-null value, so await ends on any answer. An error or a
        // cancel leaves text such as "error 3", and the JSON parse below then throws, so the test
        // fails there rather than at the assertion.
        updater.startUpdate(false, false, new UpdateInformationListenerStub() {
            public void onResult(String signedData) { outcome = signedData; }
            public void onError(int code, String message, Bundle data) { outcome = "error " + code; }
            public void onCancelled() { outcome = "cancelled"; }
        });

        TestBackend.await(() -> outcome != null);
        JSONObject build = new JSONObject((String) outcome).getJSONArray("result").getJSONObject(0);
        assertEquals("zalvetra-1.0.5-ota.zip", build.getString("filename"));
    }

    @Test
    public void updateCheckBroadcastsThatItChecked() throws Exception {
        backend.server.firmware.put("zalvetra-1.0.5-ota.zip", "image".getBytes());
        Bindings.bindable(SystemUpdaterService.class);
        // This one-element array lets the thread's lambda hand back its result. It stays null if
        // checkForUpdate throws, because the rethrow only ends that thread, and the assertion
        // below then fails with a NullPointerException.
        final UpdateCheckResult[] result = new UpdateCheckResult[1];
        // The check blocks until the service answers, so it runs off the main thread as in the sync.
        Thread check = new Thread(() -> {
            try {
                result[0] = SystemUpdateUtils.checkForUpdate(app, true, false, false,
                        R.string.app_name, R.string.app_name, new UpdateCallback());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        check.start();

        TestBackend.await(() -> {
            // Only deliver the service's answers once the check waits for them.
            while (check.isAlive() && check.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
            // Runs everything queued on the main looper on this test thread; the condition holds
            // only once the check's thread has ended.
            shadowOf(Looper.getMainLooper()).idle();
            return !check.isAlive();
        });
        assertEquals(Long.valueOf(0L), result[0].downloadId);
        boolean checked = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Using |= keeps checked true once any recorded broadcast has that action, whatever
            // order the broadcasts came in.
            checked |= "tv.zalvetra.console.CHECKED_UPDATES".equals(sent.getAction());
        }
        assertTrue(checked);
    }

    @Test
    public void aServiceThatConnectsAndAnswersAtOnceLeavesNoCheckWaiting() throws Exception {
        final ISystemUpdaterService answering = new SystemUpdaterServiceStub() {
            public boolean isUpdateAvailable(String developerId) {
                return false;
            }

            public void startUpdate(boolean force, boolean mobile, IUpdateInformationListener listener) throws RemoteException {
                listener.onResult("{\"result\":[]}");
            }
        };
        // This array is shared and changed by both the ContextWrapper and the thread. While it is
        // false, bindService refuses without connecting.
        final boolean[] bindable = new boolean[1];
        final ServiceBinder binder = new ServiceBinder(new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection connection, int flags) {
                // When bindable, the service is connected before bindService returns, so the
                // answer can arrive before any wait has begun.
                if (bindable[0]) {
                    connection.onServiceConnected(null, answering.asBinder());
                }
                return bindable[0];
            }
        });
        final UpdateCallback callback = new UpdateCallback();
        Thread check = new Thread(() -> {
            try {
                // The first bind meets a refused bindService, and the catch relies on it raising
                // RemoteException before bindable is flipped. If it did not raise, bindable would
                // stay false and the second bind would be refused too.
                try {
                    binder.bind();
                } catch (RemoteException refused) {
                    bindable[0] = true;
                }
                binder.bind();
                binder.requestUpdate(false, false, callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        check.start();
        // The bounded join turns a check left waiting for a connection that already came into an
        // assertFalse failure, instead of a hung run.
        check.join(5000);
        assertFalse(check.isAlive());
        assertEquals("{\"result\":[]}", callback.getResult());
    }

    @Test
    public void aPreferencesRowIsReadChangedAndRemovedThroughTheUriItWasGiven() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("update_id", "1.0.5");
        Uri row = resolver.insert(SystemUpdaterPrefs.preferencesUri, values);

        // values still holds update_id, so this update writes both columns to the one row that the
        // Uri names.
        values.put("waiting_version", "1.0.5");
        assertEquals(1, resolver.update(row, values, null, null));
        Cursor cursor = resolver.query(row, new String[] { "waiting_version" }, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("1.0.5", cursor.getString(0));
        cursor.close();
        assertEquals(1, resolver.delete(row, null, null));
    }
}
