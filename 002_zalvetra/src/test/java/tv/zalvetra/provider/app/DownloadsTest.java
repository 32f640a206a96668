package tv.zalvetra.provider.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tv.zalvetra.TestBackend;
import tv.zalvetra.provider.app.download.AppDownloadManager;
import tv.zalvetra.provider.app.download.AppDownloadService;
import tv.zalvetra.provider.app.download.DownloadPriority;

/** The app download queue, from enqueue through the platform downloads provider to its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppDownloadManager downloads;
    private ServiceController<AppDownloadService> service;

    @Before
    public void start() {
        downloads = (AppDownloadManager) app.getSystemService("ouya_app_download_manager");
        // Only onCreate runs here; each test hands the controller to TestBackend.await or starts a
        // command on it itself.
        service = Robolectric.buildService(AppDownloadService.class).create();
    }

    /**
     * The request points at the backend URL plus "/files/firmware/" plus the name, with priority
     * Other; title and description are the name and "Firmware " plus the name, which the first
     * test reads back from ouya_title and ouya_description.
     */
    private long enqueue(String file, File destination) {
        return downloads.enqueue(downloads.createRequest(Uri.parse(backend.server.url() + "/files/firmware/" + file), DownloadPriority.Other)
                .setTitle(file).setDescription("Firmware " + file).setDestinationUri(Uri.fromFile(destination)));
    }

    /**
     * Ids are kept in send order so indexOf can compare when downloads finished; a broadcast
     * without the extra contributes 0.
     */
    private List<Long> broadcastIds(String action) {
        List<Long> ids = new ArrayList<Long>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                ids.add(sent.getLongExtra("extra_download_id", 0));
            }
        }
        return ids;
    }

    @Test
    public void enqueuedDownloadsAreFetchedOneAfterTheOther() throws Exception {
        backend.server.firmware.put("one.bin", "first file".getBytes());
        backend.server.firmware.put("two.bin", "second file".getBytes());
        final File one = new File(app.getCacheDir(), "one.bin");
        final File two = new File(app.getCacheDir(), "two.bin");

        long first = enqueue("one.bin", one);
        long second = enqueue("two.bin", two);
        // Waits until both ids have a completed broadcast before the order and the file contents
        // are checked.
        TestBackend.await(service, () -> broadcastIds("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED").containsAll(List.of(first, second)));

        List<Long> completed = broadcastIds("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED");
        // The download enqueued first must also complete first.
        assertTrue(completed.indexOf(first) < completed.indexOf(second));
        assertArrayEquals("first file".getBytes(), Files.readAllBytes(one.toPath()));
        assertArrayEquals("second file".getBytes(), Files.readAllBytes(two.toPath()));
        assertEquals("one.bin", value(first, "ouya_title"));
        assertEquals("Firmware one.bin", value(first, "ouya_description"));
    }

    @Test
    public void anotherAppsDownloadAndAnUnknownDeactivationLeaveTheQueueWorking() throws Exception {
        backend.server.firmware.put("theirs.bin", "their file".getBytes());
        backend.server.firmware.put("ours.bin", "our file".getBytes());
        ContentValues theirs = new ContentValues();
        theirs.put("uri", backend.server.url() + "/files/firmware/theirs.bin");
        theirs.put("hint", Uri.fromFile(new File(app.getCacheDir(), "theirs.bin")).toString());
        // This row goes straight into the platform downloads provider, as another app's download
        // would, without passing through AppDownloadManager.
        app.getContentResolver().insert(Uri.parse("content://downloads/my_downloads"), theirs);
        // The deactivation names an id that no enqueue in this test returned, and it is delivered
        // before this queue holds anything.
        service.withIntent(new Intent("tv.zalvetra.action.DEACTIVATE_DOWNLOAD")
                .putExtra("extra_download_id", Long.MIN_VALUE | 4242)).startCommand(0, 1);

        final long ours = enqueue("ours.bin", new File(app.getCacheDir(), "ours.bin"));
        TestBackend.await(service, () -> broadcastIds("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED").contains(ours));
        // The other app's download still produces its file alongside ours.
        assertTrue(new File(app.getCacheDir(), "theirs.bin").exists());
    }

    @Test
    public void failingUrlEndsInTheFailedBroadcast() throws Exception {
        // missing.bin is never put into the firmware map, so the backend cannot serve it.
        final long id = enqueue("missing.bin", new File(app.getCacheDir(), "missing.bin"));

        TestBackend.await(service, () -> broadcastIds("tv.zalvetra.download.ACTION_DOWNLOAD_FAILED").contains(id));
        assertFalse(broadcastIds("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED").contains(id));
    }

    @Test
    public void deletedDownloadLeavesTheQueue() throws Exception {
        // 4096 zero bytes give the deletion a real file to remove.
        backend.server.firmware.put("big.bin", new byte[4096]);
        final File big = new File(app.getCacheDir(), "big.bin");
        final long id = enqueue("big.bin", big);

        downloads.deleteDownloads(id);

        // Waits until the row's control column reads 3, then expects the id to be invalid, the
        // file gone and no completion broadcast for it.
        TestBackend.await(service, () -> control(id) == 3);
        assertFalse(downloads.isValidDownload(id));
        assertFalse(big.exists());
        assertFalse(broadcastIds("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED").contains(id));
    }

    private int control(long id) {
        String control = value(id, "control");
        // -1 marks a missing row or value, since value returns null then.
        return control == null ? -1 : Integer.parseInt(control);
    }

    private String value(long id, String column) {
        // The id is masked with Long.MAX_VALUE to clear its sign bit before it goes into the row
        // URI: an id of Long.MIN_VALUE | 7 queries .../downloads/7.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://tv.zalvetra.app.download/downloads/" + (id & Long.MAX_VALUE)),
                new String[] { column }, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void packageRowKeepsItsDownloadGroup() {
        ContentValues values = new ContentValues();
        values.put("latest_version", "1.0");
        values.put("download_group", "launcher");
        // The row is written with latest_version and download_group; only download_group is read
        // back through a projection.
        app.getContentResolver().insert(Uri.parse("content://tv.zalvetra.app.version/packages/com.example.puzzle"), values);

        Cursor cursor = app.getContentResolver().query(Uri.parse("content://tv.zalvetra.app.version/packages/com.example.puzzle"),
                new String[] { "download_group" }, null, null, null);
        cursor.moveToFirst();
        assertEquals("launcher", cursor.getString(0));
    }
}
