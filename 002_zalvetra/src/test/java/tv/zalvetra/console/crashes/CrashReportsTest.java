/*
 * Tests the crash-report path end to end. A DropBox entry broadcast leads the app to start
 * CrashReportService, which saves a crash entry as a file under the cache's .reports directory,
 * named by the entry time. An upload intent makes the service POST each saved file to the test
 * backend and delete it once it is accepted. Robolectric only records started services, so
 * runStartedService pops the next recorded intent and drives the service through create and
 * startCommand by hand. The @Before step clears the service's static reportsDir, because each test
 * gets a new cache directory.
 */
package tv.zalvetra.console.crashes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.DropBoxManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import tv.zalvetra.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class CrashReportsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This must be the same directory the service writes to, so the tests can seed reports here
     * and check for saved ones.
     */
    private final File reports = new File(app.getCacheDir(), ".reports");

    @Before
    public void forgetReportsDirOfEarlierTests() {
        // The service keeps its dir for the life of the process; each test has a new cache dir.
        ReflectionHelpers.setStaticField(CrashReportService.class, "reportsDir", null);
    }

    /** Runs the next service that the app started, as Android would. */
    private Intent runStartedService() {
        // Returns and removes the oldest intent the app passed to startService, or null if there
        // is none.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Calls onCreate and then onStartCommand with start id 1, which is the order Android
            // uses for a fresh service.
            Robolectric.buildService(CrashReportService.class, started).create().startCommand(0, 1);
        }
        return started;
    }

    private void dropBoxEntry(String tag, long time) {
        DropBoxManager dropBox = (DropBoxManager) app.getSystemService(Context.DROPBOX_SERVICE);
        // The shadow stores the entry with the bytes "trace of TAG". The broadcast then tells
        // receivers about it by tag and time, and idling the main looper lets the receiver run
        // before this method returns.
        shadowOf(dropBox).addData(tag, time, ("trace of " + tag).getBytes());
        app.sendBroadcast(new Intent(DropBoxManager.ACTION_DROPBOX_ENTRY_ADDED)
                .putExtra(DropBoxManager.EXTRA_TAG, tag).putExtra(DropBoxManager.EXTRA_TIME, time));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void crashEntryIsSavedAndOtherTagsAreNot() throws Exception {
        shadowOf(app).clearStartedServices();
        // An ANR entry is not a crash, so its broadcast must start no service.
        dropBoxEntry("system_app_anr", 1000L);
        assertNull(shadowOf(app).getNextStartedService());

        dropBoxEntry("data_app_crash", 2000L);
        runStartedService();

        // The saved file is named after the entry time, 2000.
        final File saved = new File(reports, "2000");
        // The service may write the file off the main thread, so the test polls for it.
        TestBackend.await(() -> saved.exists());
        assertTrue(tv.zalvetra.util.StreamUtils.readFile(saved).contains("trace of data_app_crash"));
    }

    private File report(String name) throws IOException {
        reports.mkdirs();
        File file = new File(reports, name);
        FileWriter writer = new FileWriter(file);
        // Each seeded report is named by its time and begins with "Time: NAME".
        writer.write("Time: " + name + "\nstack trace");
        writer.close();
        return file;
    }

    private void signIn(String token) {
        // The token is stored as the auth token for this account type, and the upload request
        // carries it.
        Account account = new Account("gamer", "tv.zalvetra.account.v1");
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(account, "secret", null);
        accounts.setAuthToken(account, "tv.zalvetra.account.v1", token);
    }

    @Test
    public void uploadSendsSavedReportsAndDeletesThem() throws Exception {
        BackendServer.Gamer gamer = backend.server.addGamer("gamer", "g@example.com", "secret");
        // sessionFor returns a token the test backend accepts, so the uploads succeed.
        signIn(backend.server.sessionFor(gamer));
        final File first = report("100");
        final File second = report("200");

        shadowOf(app).clearStartedServices();
        app.startService(CrashReportService.uploadIntent());
        runStartedService();

        // Both files disappear only after the backend accepts them, and the backend then holds
        // exactly two reports.
        TestBackend.await(() -> !first.exists() && !second.exists());
        assertEquals(2, backend.server.crashReports.size());
    }

    @Test
    public void refusedUploadKeepsItsFile() throws Exception {
        // This token is not a session the backend knows, so the upload is refused.
        signIn("not-a-session");
        File kept = report("300");

        Robolectric.buildService(CrashReportService.class, CrashReportService.uploadIntent()).create().startCommand(0, 1);

        // The test waits for the request to reach the server, then sleeps and idles the main
        // looper so that any handling of the refusal finishes before the file is checked.
        TestBackend.await(() -> backend.server.log.contains("POST /api/v1/crash_report"));
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        assertEquals(0, backend.server.crashReports.size());
    }
}
