/*
 * Runs three sync adapters through Syncs.run against the test backend while signed in as one
 * gamer. The apps sync compares locally installed versions with the server's, stores the server's
 * latest version and posts a notification for each package that is behind. The metrics sync
 * uploads logged events and session records, then empties the local event table. The theme sync
 * writes the background image to a hidden file in storage, reports it in a sticky THEME_UPDATE
 * intent and removes both when the server's background becomes empty; before each rerun the
 * account's last-sync user data is cleared.
 */
package tv.zalvetra.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tv.zalvetra.Bindings;
import tv.zalvetra.Syncs;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.config.FileUtils;
import tv.zalvetra.console.service.store.StoreService;
import tv.zalvetra.metrics.MetricsUtil;
import tv.zalvetra.syncadapter.app.version.AppsSyncService;
import tv.zalvetra.syncadapter.metrics.MetricsSyncService;
import tv.zalvetra.syncadapter.theme.ThemeSyncService;

@RunWith(RobolectricTestRunner.class)
public class SyncsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("gamer", "tv.zalvetra.account.v1");

    @Before
    public void signIn() {
        backend.signIn(backend.server.addGamer("gamer", "gamer@example.com", "secret"));
    }

    /**
     * Fills the installed_version and name columns of the package row that the apps sync compares
     * against.
     */
    private void installed(String packageName, String name, String version) {
        ContentValues values = new ContentValues();
        values.put("installed_version", version);
        values.put("name", name);
        app.getContentResolver().insert(Uri.parse("content://tv.zalvetra.app.version/packages/" + packageName), values);
    }

    @Test
    public void updateCheckNotifiesOnlyForAnOlderVersion() throws Exception {
        // Server 2.0 against installed 1.0 notifies, 1.0 against 1.0 does not, and 3.0 against 1.0
        // notifies, which gives the two notifications checked below.
        backend.server.addApp("com.example.old", "Old", "2.0", 100);
        backend.server.addApp("com.example.new", "New", "1.0", 100);
        backend.server.addApp("com.example.older", "Older", "3.0", 100);
        installed("com.example.old", "Old", "1.0");
        installed("com.example.new", "New", "1.0");
        installed("com.example.older", "Older", "1.0");
        Bundle force = new Bundle();
        // The "force" extra is passed in the sync bundle given to the adapter.
        force.putBoolean("force", true);

        Syncs.run(AppsSyncService.class, "tv.zalvetra.app.version", account, force);

        Cursor row = app.getContentResolver().query(Uri.parse("content://tv.zalvetra.app.version/packages/com.example.old"),
                new String[] { "latest_version" }, null, null, null);
        row.moveToFirst();
        assertEquals("2.0", row.getString(0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).size());
        // Dismissing a notification reports its own package.
        for (String updated : new String[] { "com.example.old", "com.example.older" }) {
            // Each notification is looked up with the package name as its tag and the name's
            // hashCode as its id; its delete intent must carry that package under "package_name".
            PendingIntent dismissed = shadowOf(notifications).getNotification(updated, updated.hashCode()).deleteIntent;
            assertEquals(updated, shadowOf(dismissed).getSavedIntent().getStringExtra("package_name"));
        }
    }

    @Test
    public void loggedEventsAndSessionsAreUploadedAndRemoved() throws Exception {
        MetricsUtil.logMetric(app, "app_launch", "package", "com.example.game");
        // The boot broadcast is what schedules the periodic session update counted below.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The periodic session update runs on the wall clock without waking the console.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int periodic = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("tv.zalvetra.metrics.action.UPDATE_SESSIONS".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(AlarmManager.RTC, alarm.getType());
                periodic++;
            }
        }
        // Exactly one such alarm may exist.
        assertEquals(1, periodic);
        SharedPreferences prefs = app.getSharedPreferences("metrics_prefs", 0);
        // The digital tick is set to -1 so a change is visible; an analog input broadcast must
        // leave it at -1.
        prefs.edit().putLong("last_digital_tick", -1).commit();
        app.sendBroadcast(new Intent("tv.zalvetra.metrics.action.USER_INPUT").putExtra("inputAnalog", true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-1, prefs.getLong("last_digital_tick", 0));

        Syncs.run(MetricsSyncService.class, "tv.zalvetra.metrics", account, new Bundle());

        // Uploaded events are deleted locally, so an empty event table marks the end of the
        // upload.
        TestBackend.await(() -> {
            Cursor left = app.getContentResolver().query(Uri.parse("content://tv.zalvetra.metrics/event/"), null, null, null, null);
            int count = left.getCount();
            left.close();
            return count == 0;
        });
        assertTrue(backend.server.events.contains("app_launch package=com.example.game"));
        boolean session = false;
        for (String event : backend.server.events) {
            // A session record is recognised by this prefix alone; any event starting with it
            // counts.
            session |= event.startsWith("ouya_session");
        }
        // On failure the message lists every event the server received.
        assertTrue(backend.server.events.toString(), session);
    }

    private Intent theme() {
        return app.registerReceiver(null, new IntentFilter("tv.zalvetra.console.THEME_UPDATE"));
    }

    @Test
    public void themeBackgroundIsDownloadedOnceAndRemovedWhenEmpty() throws Exception {
        backend.config("DEBUG", "1");
        Bindings.bindable(StoreService.class);
        backend.server.themeImages.put("sky.png", "sky".getBytes());
        backend.server.themeBackground = "sky.png";
        // The background is stored as the hidden file ".wallpaper" in the console's storage
        // directory.
        final File wallpaper = new File(FileUtils.getStorageDirectory(), ".wallpaper");

        Syncs.run(ThemeSyncService.class, "tv.zalvetra.app.theme", account, new Bundle());
        // theme() returns the last sticky THEME_UPDATE intent or null, so both conditions are
        // checked while polling.
        TestBackend.await(() -> theme() != null && theme().getStringExtra("backgroundMD5") != null);
        assertEquals("sky", new String(java.nio.file.Files.readAllBytes(wallpaper.toPath())));

        AccountManager.get(app).setUserData(account, "tv.zalvetra.syncadapter.theme.last_sync", null);
        Syncs.run(ThemeSyncService.class, "tv.zalvetra.app.theme", account, new Bundle());
        // A second sync with the same background must not fetch the image again: the log holds
        // exactly one request for it.
        assertEquals(1, java.util.Collections.frequency(backend.server.log, "GET /files/themes/sky.png"));

        // An empty background name on the server means no background.
        backend.server.themeBackground = "";
        AccountManager.get(app).setUserData(account, "tv.zalvetra.syncadapter.theme.last_sync", null);
        Syncs.run(ThemeSyncService.class, "tv.zalvetra.app.theme", account, new Bundle());
        // Waits until the sticky intent loses its backgroundMD5 extra; by then the file must be
        // deleted and no background extra sent.
        TestBackend.await(() -> theme().getStringExtra("backgroundMD5") == null);
        assertFalse(wallpaper.exists());
        assertNull(theme().getStringExtra("background"));

        // The same background coming back is downloaded again.
        backend.server.themeBackground = "sky.png";
        AccountManager.get(app).setUserData(account, "tv.zalvetra.syncadapter.theme.last_sync", null);
        Syncs.run(ThemeSyncService.class, "tv.zalvetra.app.theme", account, new Bundle());
        TestBackend.await(wallpaper::exists);
    }
}
