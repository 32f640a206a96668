/*
 * Checks what FrameworkApplication does on start under Robolectric. It covers the sticky
 * device-info broadcast, the custom download manager system service, the start of
 * AppDownloadService, and the periodic syncs turned on for existing accounts.
 */
package tv.zalvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.provider.app.download.AppDownloadManager;
import tv.zalvetra.provider.app.download.AppDownloadService;

@RunWith(RobolectricTestRunner.class)
public class FrameworkApplicationTest {

    @Test
    public void startBroadcastsDeviceInfoAndStartsDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FrameworkApplication);

        // Registering a null receiver returns the last sticky broadcast that matches the filter
        // without subscribing, so a non-null intent shows the application sent it as sticky.
        Intent info = app.registerReceiver(null, new IntentFilter("tv.zalvetra.DEVICE_INFO_ACTION"));
        assertNotNull(info);
        assertTrue(info.hasExtra("SUPPORTED_DEVICE"));
        assertNotNull(info.getStringExtra("DEVICE_NAME"));
        assertNotNull(info.getStringExtra("DEVICE_ENUM"));

        assertTrue(app.getSystemService("ouya_app_download_manager") instanceof AppDownloadManager);
        // Only the first started service is checked; any later ones stay queued.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppDownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startTurnsOnPeriodicSyncForEachAccount() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("gamer", "tv.zalvetra.account.v1");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);

        // The application ran onCreate before the test body, and the account was added afterwards.
        // onCreate is called again so that it sees the account, and each of the three authorities
        // must then have automatic sync and exactly one periodic sync.
        app.onCreate();

        for (String authority : new String[] { "tv.zalvetra.app.version", "tv.zalvetra.app.theme", "tv.zalvetra.metrics" }) {
            assertTrue(authority, ContentResolver.getSyncAutomatically(account, authority));
            assertEquals(authority, 1, ContentResolver.getPeriodicSyncs(account, authority).size());
        }
    }
}
