/*
 * Runs a game's side of community content: the OuyaContent client is bound to
 * CommunityContentService in this process, and that service talks to the test backend. connect
 * prepares what the service reads before init: a signed-in gamer with the console registered, a
 * signature on the app package, an RSA key pair on KeyManager, a binder for the service's action
 * and a running-service entry. init hands the client a public key and waits until it reports
 * initialized; a key other than CommunityEndpoints.KEYS' makes publishing fail. The save, publish
 * and search helpers clear the shared outcome field and wait for their listener to fill it.
 */
package tv.zalvetra.console.api.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;
import java.util.List;

import backend.BackendServer;
import backend.CommunityEndpoints;
import tv.zalvetra.Bindings;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.service.store.StoreService;
import tv.zalvetra.keymanager.KeyManager;
import tv.zalvetra.provider.app.download.AppDownloadService;
import tv.zalvetra.provider.app.download.DownloadContract;

/** Community content as a game reaches it: through OuyaContent, bound to the service in this app. */
@RunWith(RobolectricTestRunner.class)
public class OuyaContentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance gives one client shared by the whole process, which is why disconnect must reset
     * it after each test.
     */
    private final OuyaContent content = OuyaContent.getInstance();
    /** A one-pixel PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    /**
     * Written by listeners and polled by the test thread, so volatile; it holds a mod, a list, a
     * code or a status string depending on the call.
     */
    private volatile Object outcome;
    private BackendServer.Gamer gamer;

    @Before
    public void connect() throws Exception {
        gamer = backend.server.addGamer("modder", "modder@example.com", "secret");
        // signIn returns the account, and the gamer's uuid is put in that account's user data.
        AccountManager.get(app).setUserData(backend.signIn(gamer), "uuid", gamer.uuid);
        // Signing in on the console registers it to the gamer; an upload names only the console.
        gamer.consoles.add(ConsoleInfo.getInstance(app).getConsoleId());
        // Every installed package is signed on a device; the service reads its own signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        Bindings.bindable(StoreService.class);
        // Uploads are signed with the console's key, which the app makes and registers at start.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The key pair is set by reflection on the KeyManager singleton, so signing works without
        // the start-up step that would make one.
        ReflectionHelpers.setField(KeyManager.getInstance(), "keyPair", generator.generateKeyPair());
        // The client binds by action; that intent alone connects to the content service.
        Intent intent = new Intent("tv.zalvetra.service.COMMUNITY_CONTENT").setClass(app, CommunityContentService.class);
        // Creates the service and takes its binder directly; the shadow line below returns that
        // binder to any bindService with this intent.
        IBinder binder = Robolectric.buildService(CommunityContentService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        // A bound service is listed as running, which the image loader checks before it fetches.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
    }

    @After
    public void disconnect() {
        // The client is one object for the whole process; the next test connects it afresh.
        if (content.isInitialized()) {
            // Only called when the client got initialized, so a test that failed before init
            // leaves it untouched.
            content.onServiceDisconnected(null);
        }
    }

    private void init(PublicKey key) throws Exception {
        content.init(app, key);
        // init returns before the connection exists; the client is usable only once isInitialized
        // turns true.
        TestBackend.await(content::isInitialized);
    }

    /**
     * Writes the bytes and closes both the stream and the descriptor, so the file is complete
     * before save runs.
     */
    private static void write(ParcelFileDescriptor file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file.getFileDescriptor());
        out.write(bytes);
        out.close();
        file.close();
    }

    /**
     * Reads to the end of the file, then closes the descriptor.
     */
    private static byte[] read(ParcelFileDescriptor file) throws Exception {
        byte[] bytes = new FileInputStream(file.getFileDescriptor()).readAllBytes();
        file.close();
        return bytes;
    }

    /** A new mod with one file and one screenshot, saved as a game does. */
    private OuyaMod saved(String title) throws Exception {
        OuyaMod mod = content.create();
        mod.setTitle(title);
        mod.setCategory("levels");
        mod.setTags(new String[] {"hard"});
        // For a new mod edit returns true, and the file and screenshot are added only after it.
        assertTrue(mod.edit());
        write(mod.newFile("level.txt"), ("level of " + title).getBytes());
        write(mod.newScreenshot("shot.png"), PNG);
        outcome = null;
        mod.save(new OuyaContent.SaveListener() {
            public void onSuccess(OuyaMod m) { outcome = "saved"; }
            public void onError(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals("saved", outcome);
        return mod;
    }

    private Object publish(OuyaMod mod) throws Exception {
        outcome = null;
        mod.publish(new OuyaContent.PublishListener() {
            public void onSuccess(OuyaMod m) { outcome = m; }
            public void onError(OuyaMod m, int code, String reason, Bundle data) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        return outcome;
    }

    private OuyaContent.SearchListener results() {
        return new OuyaContent.SearchListener() {
            public void onResults(List<OuyaMod> mods, int total) { outcome = mods; }
            public void onError(int code, String reason) { outcome = "error " + code; }
        };
    }

    @SuppressWarnings("unchecked")
    private List<OuyaMod> search(OuyaContent.SortMethod sort) throws Exception {
        outcome = null;
        content.search(sort, results());
        TestBackend.await(() -> outcome != null);
        return (List<OuyaMod>) outcome;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGameSavesPublishesFindsDownloadsRatesAndRemovesItsMods() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod caves = saved("Caves");
        OuyaMod towers = saved("Towers");
        outcome = null;
        content.getInstalled(results());
        TestBackend.await(() -> outcome != null);
        // Both saved mods are installed locally before any publish, each with the one screenshot
        // written in saved.
        assertEquals(2, ((List<OuyaMod>) outcome).size());
        assertEquals(1, ((List<OuyaMod>) outcome).get(0).getScreenshotsInternal().size());
        // Local screenshots get their images only on request; after loadScreenshots the first one
        // has a bitmap.
        caves.loadScreenshots();
        assertNotNull(caves.getScreenshotsInternal().get(0).getImage());

        // publish hands back the mod as it now stands; the test keeps that object, whose UUID
        // indexes the backend's mods map.
        caves = (OuyaMod) publish(caves);
        assertEquals("Caves", backend.server.community.mods.get(caves.getUUID()).fields.get("title"));
        towers = (OuyaMod) publish(towers);
        // Newest first: Towers was published after Caves, so it comes first.
        List<OuyaMod> newest = search(OuyaContent.SortMethod.CreatedAt);
        assertEquals("Towers", newest.get(0).getTitle());
        assertEquals("Caves", newest.get(1).getTitle());
        for (OuyaMod found : newest) {
            // Both results are owned because the signed-in gamer published them.
            assertTrue(found.isOwned());
            assertEquals(1, found.getScreenshotsInternal().size());
        }
        // The screenshot the server holds is fetched by the service.
        outcome = null;
        // The remote screenshot is loaded through the service, and a width of 1 shows the uploaded
        // PNG came back intact.
        newest.get(0).getScreenshotsInternal().get(0).loadImage(loaded -> outcome = loaded.getImage());
        TestBackend.await(() -> outcome != null);
        assertEquals(1, ((Bitmap) outcome).getWidth());

        shadowOf(app).clearNextStartedActivities();
        // rate starts CCDialogActivity with type 0, the rating screen, and the rating itself
        // happens there.
        newest.get(0).rate();
        Intent rating = shadowOf(app).getNextStartedActivity();
        assertEquals(CCDialogActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(0, rating.getIntExtra("type", -1));

        outcome = null;
        towers.unpublish(new OuyaContent.UnpublishListener() {
            public void onSuccess(OuyaMod m) { outcome = m; }
            public void onError(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        // The listener gets the mod marked unpublished, and the backend entry is unpublished too.
        assertFalse(((OuyaMod) outcome).isPublished());
        assertFalse(backend.server.community.mods.get(towers.getUUID()).published);

        outcome = null;
        caves.delete(new OuyaContent.DeleteListener() {
            public void onDeleted(OuyaMod m) { outcome = "deleted"; }
            public void onDeleteFailed(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals("deleted", outcome);
        // After a delete, getLocal returns null for that uuid.
        assertNull(content.getLocal(caves.getUUID()));

        // Only the published mod is found; the download service runs for each start the app asks for.
        List<OuyaMod> remaining = search(OuyaContent.SortMethod.Rating);
        assertEquals(1, remaining.size());
        OuyaMod remote = remaining.get(0);
        outcome = null;
        OuyaContent.DownloadListener listener = new OuyaContent.DownloadListener() {
            public void onProgress(OuyaMod m, int percent) { }
            public void onComplete(OuyaMod m) { outcome = "installed"; }
            public void onFailed(OuyaMod m) { outcome = "failed"; }
        };
        // download queues the mod and returns the id of its queue entry.
        Long id = remote.download(listener);
        // Asked again while it runs, the same download goes on.
        assertEquals(id, remote.download(listener));
        // The download provider holds a single row, so the repeated call did not queue a second
        // download.
        Cursor queued = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
        assertEquals(1, queued.getCount());
        queued.close();
        // Creating the download service starts work on the queue; this overload of await is also
        // given the service controller.
        ServiceController<AppDownloadService> downloads = Robolectric.buildService(AppDownloadService.class).create();
        TestBackend.await(downloads, () -> outcome != null);
        assertEquals("installed", outcome);
        // The downloaded mod opens the same bytes that were written when Caves was saved.
        assertArrayEquals("level of Caves".getBytes(), read(remote.openFile("level.txt")));
    }

    @Test
    public void aModSavedWithoutAScreenshotKeepsItsFile() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod mod = content.create();
        assertTrue(mod.edit());
        write(mod.newFile("level.txt"), "plain level".getBytes());
        mod.save(new OuyaContent.SaveListener() {
            public void onSuccess(OuyaMod m) { outcome = "saved"; }
            public void onError(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals("saved", outcome);
        // The file written before the save can still be read back afterwards.
        assertArrayEquals("plain level".getBytes(), read(mod.openFile("level.txt")));
    }

    @Test
    public void shutdownDisconnectsAndInitConnectsAgain() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        // As on a device, unbinding reports no disconnect.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // With no disconnect callback to follow, shutdown itself must leave the client neither
        // initialized nor available.
        content.shutdown();
        assertFalse(content.isInitialized());
        assertFalse(content.isAvailable());

        // A second init binds again and makes the client available once more.
        init(CommunityEndpoints.KEYS.getPublic());
        assertTrue(content.isAvailable());
    }

    @Test
    public void publishSignedWithAnotherKeyIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The client gets a fresh key unrelated to the backend's, so the publish below fails with
        // 2010 and the backend's mods stay empty.
        init(generator.generateKeyPair().getPublic());

        assertEquals("error 2010", publish(saved("Caves")));
        assertTrue(backend.server.community.mods.isEmpty());
    }

    @Test
    public void modOfAnotherAppIsNotSaved() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod mod = content.create();
        // The package is set to another app, so save is refused; this listener stores the bare
        // code so it can be compared with CONTENT_WRONG_APP.
        mod.setPackage("com.example.other");
        mod.save(new OuyaContent.SaveListener() {
            public void onSuccess(OuyaMod m) { outcome = "saved"; }
            public void onError(OuyaMod m, int code, String reason) { outcome = code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals(OuyaContent.CONTENT_WRONG_APP, outcome);
    }
}
