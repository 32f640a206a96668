package tv.zalvetra.console.api.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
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
import tv.zalvetra.console.service.store.StoreService;
import tv.zalvetra.keymanager.KeyManager;
import tv.zalvetra.provider.app.download.AppDownloadService;

/** Community content as a game reaches it: through OuyaContent, bound to the service in this app. */
@RunWith(RobolectricTestRunner.class)
public class OuyaContentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final OuyaContent content = OuyaContent.getInstance();
    /** A one-pixel PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    private volatile Object outcome;
    private BackendServer.Gamer gamer;

    @Before
    public void connect() throws Exception {
        gamer = backend.server.addGamer("modder", "modder@example.com", "secret");
        AccountManager.get(app).setUserData(backend.signIn(gamer), "uuid", gamer.uuid);
        // Every installed package is signed on a device; the service reads its own signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        Bindings.bindable(StoreService.class);
        // Uploads are signed with the console's key, which the app makes and registers at start.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        ReflectionHelpers.setField(KeyManager.getInstance(), "keyPair", generator.generateKeyPair());
        // The client binds by action; that intent alone connects to the content service.
        Intent intent = new Intent("tv.zalvetra.service.COMMUNITY_CONTENT").setClass(app, CommunityContentService.class);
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
            content.onServiceDisconnected(null);
        }
    }

    private void init(PublicKey key) throws Exception {
        content.init(app, key);
        TestBackend.await(content::isInitialized);
    }

    private static void write(ParcelFileDescriptor file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file.getFileDescriptor());
        out.write(bytes);
        out.close();
        file.close();
    }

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
        assertTrue(content.edit(mod));
        write(content.newFile(mod, "level.txt"), ("level of " + title).getBytes());
        write(app.getContentResolver().openFileDescriptor(content.mService.createScreenshot(mod, "shot.png"), "rw"),
                PNG);
        outcome = null;
        content.save(mod, new OuyaContent.SaveListener() {
            public void onSuccess(OuyaMod m) { outcome = "saved"; }
            public void onError(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals("saved", outcome);
        // The installed list carries each mod with its files and screenshots.
        for (OuyaMod installed : content.getInstalledSynchronous()) {
            if (installed.getUUID().equals(mod.getUUID())) {
                return installed;
            }
        }
        throw new AssertionError("not installed");
    }

    private Object publish(OuyaMod mod) throws Exception {
        outcome = null;
        content.publish(mod, new OuyaContent.PublishListener() {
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
    public void savedModsArePublishedAndFoundBySortOrder() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod first = saved("Caves");
        OuyaMod second = saved("Towers");
        assertEquals(2, content.getInstalledSynchronous().size());

        OuyaMod published = (OuyaMod) publish(first);
        assertTrue(published.isPublished());
        assertEquals("Caves", backend.server.community.mods.get(published.getUUID()).fields.get("title"));
        publish(second);

        List<OuyaMod> newest = search(OuyaContent.SortMethod.CreatedAt);
        assertEquals("Towers", newest.get(0).getTitle());
        assertEquals("Caves", newest.get(1).getTitle());
    }

    @Test
    public void publishSignedWithAnotherKeyIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        init(generator.generateKeyPair().getPublic());

        assertEquals("error 2010", publish(saved("Caves")));
        assertTrue(backend.server.community.mods.isEmpty());
    }

    @Test
    public void publishedModDownloadsAndItsFileOpensThroughTheProvider() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod mod = (OuyaMod) publish(saved("Caves"));
        assertTrue(content.mService.delete(mod));

        outcome = null;
        content.get(mod.getUUID(), results());
        TestBackend.await(() -> outcome != null);
        OuyaMod remote = ((List<OuyaMod>) outcome).get(0);
        outcome = null;
        OuyaContent.DownloadListener listener = new OuyaContent.DownloadListener() {
            public void onProgress(OuyaMod m, int percent) { }
            public void onComplete(OuyaMod m) { outcome = "installed"; }
            public void onFailed(OuyaMod m) { outcome = "failed"; }
        };
        // The game's mod keeps the id of its download, which the service checks on each poll.
        remote.setDownloadId(content.download(remote, listener));
        assertTrue(remote.getDownloadID() != 0);
        // The download service runs for each start the app asks for, as Android would run it.
        ServiceController<AppDownloadService> downloads = Robolectric.buildService(AppDownloadService.class).create();
        TestBackend.await(downloads, () -> outcome != null);
        assertEquals("installed", outcome);

        OuyaMod installed = content.getLocal(mod.getUUID());
        assertArrayEquals("level of Caves".getBytes(), read(content.openFile(installed, "level.txt")));
    }

    @Test
    public void unpublishedModIsDeleted() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod mod = (OuyaMod) publish(saved("Caves"));

        outcome = null;
        content.unpublish(mod, new OuyaContent.UnpublishListener() {
            public void onSuccess(OuyaMod m) { outcome = m; }
            public void onError(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        assertFalse(((OuyaMod) outcome).isPublished());
        assertFalse(backend.server.community.mods.get(mod.getUUID()).published);
        assertTrue(search(OuyaContent.SortMethod.Rating).isEmpty());

        outcome = null;
        content.delete(mod, new OuyaContent.DeleteListener() {
            public void onDeleted(OuyaMod m) { outcome = "deleted"; }
            public void onDeleteFailed(OuyaMod m, int code, String reason) { outcome = "error " + code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals("deleted", outcome);
        assertTrue(content.getInstalledSynchronous().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedScreenshotIsLoaded() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod mod = saved("Caves");
        mod.clearScreenshots();

        content.loadScreenshots(mod);
        assertEquals("shot.png", mod.getScreenshotsInternal().get(0).getUUID());
        assertNotNull(mod.getScreenshotsInternal().get(0).getImage());

        // Once published, the screenshot the server holds is fetched by the service.
        OuyaMod published = (OuyaMod) publish(mod);
        outcome = null;
        content.get(published.getUUID(), results());
        TestBackend.await(() -> outcome != null);
        OuyaModScreenshot remote = null;
        for (OuyaModScreenshot screenshot : ((List<OuyaMod>) outcome).get(0).getScreenshotsInternal()) {
            remote = screenshot.getImageURL() != null ? screenshot : remote;
        }
        outcome = null;
        content.loadScreenshot(remote, loaded -> outcome = loaded.getImage());
        TestBackend.await(() -> outcome != null);
        assertEquals(1, ((Bitmap) outcome).getWidth());
    }

    @Test
    public void modOfAnotherAppIsNotSaved() throws Exception {
        init(CommunityEndpoints.KEYS.getPublic());
        OuyaMod mod = content.create();
        mod.setPackage("com.example.other");
        content.save(mod, new OuyaContent.SaveListener() {
            public void onSuccess(OuyaMod m) { outcome = "saved"; }
            public void onError(OuyaMod m, int code, String reason) { outcome = code; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals(OuyaContent.CONTENT_WRONG_APP, outcome);
    }
}
