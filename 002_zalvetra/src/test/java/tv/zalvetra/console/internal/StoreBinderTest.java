/*
 * Drives the store service the way another app would. StoreServiceProxy wraps the binder from
 * Bindings.bindable, so each request and each listener callback is parcelled. The @Before step
 * seeds the test backend with two apps, tagged puzzle and racing, and signs in a gamer. Every
 * listener stub writes its answer into the volatile outcome field, and await polls that field.
 * Tests set outcome back to null between calls, so that the next await cannot return the answer to
 * the previous call.
 */
package tv.zalvetra.console.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tv.zalvetra.Bindings;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.api.store.StoreSection;
import tv.zalvetra.console.api.store.Tag;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.service.store.StoreService;

/** The store service as another app reaches it: every call and answer crosses as a parcel. */
@RunWith(RobolectricTestRunner.class)
public class StoreBinderTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private OuyaStoreService store;
    private BackendServer.App puzzle;
    private BackendServer.Gamer gamer;
    /** The last answer a listener got: a value, or "failure CODE", or "cancel". */
    private volatile Object outcome;

    @Before
    public void bind() {
        // The proxy parcels each call into the binder, in the same way a client in another process
        // would.
        store = new StoreServiceProxy(Bindings.bindable(StoreService.class));
        // The last argument is the tag that listAppsByTag filters on later, and puzzle is kept so
        // its uuid can be used.
        puzzle = backend.server.addApp("com.example.puzzle", "Puzzle", "1.2", 2048, "puzzle");
        backend.server.addApp("com.example.racer", "Racer", "3.0", 4096, "racing");
        gamer = signIn();
    }

    private Object await() throws Exception {
        // The listener may run on a binder thread, and the volatile field lets this thread see its
        // write.
        TestBackend.await(() -> outcome != null);
        return outcome;
    }

    private AppDescriptionListListenerStub apps() {
        return new AppDescriptionListListenerStub() {
            // Each stub maps success to the value itself, failure to "failure CODE" and cancel to
            // "cancel", so one await can check any of the three outcomes.
            public void onSuccess(List<AppDescription> result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        };
    }

    private AppDetailsListenerStub details() {
        return new AppDetailsListenerStub() {
            public void onSuccess(AppDetails result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        };
    }

    private StringListenerStub string() {
        return new StringListenerStub() {
            public void onSuccess(String result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        };
    }

    private VoidListenerStub done() {
        return new VoidListenerStub() {
            // The string passed to a void success is ignored, and "done" simply marks that the
            // call completed.
            public void onSuccess(String result) { outcome = "done"; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        };
    }

    private BackendServer.Gamer signIn() {
        BackendServer.Gamer gamer = backend.server.addGamer("gamer", "gamer@example.com", "secret");
        backend.signIn(gamer);
        return gamer;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void catalogueComesBackFromTheStore() throws Exception {
        store.listApps(apps());
        // Both seeded apps come back.
        assertEquals(2, ((List<AppDescription>) await()).size());

        // Without this reset, the await below would return the previous list at once.
        outcome = null;
        store.listAppsByTag("racing", apps());
        List<AppDescription> racing = (List<AppDescription>) await();
        // Only the racer app carries the racing tag.
        assertEquals("com.example.racer", racing.get(0).getPackageName());

        outcome = null;
        store.getAppDetails(puzzle.uuid, details());
        // The details carry the version given when puzzle was seeded.
        assertEquals("1.2", ((AppDetails) await()).latestVersion);

        outcome = null;
        store.listTags(new TagListListenerStub() {
            public void onSuccess(List<Tag> result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        });
        // Two tags are expected, one from each seeded app.
        assertEquals(2, ((List<Tag>) await()).size());

        outcome = null;
        store.getStoreSection(new StoreSectionListenerStub() {
            public void onSuccess(StoreSection result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        });
        assertTrue(await() instanceof StoreSection);
    }

    @Test
    public void unknownAppGivesTheServersError() throws Exception {
        store.getAppDetails("no-such-app", details());

        // The server's error code, 4004, reaches onFailure unchanged through the parcel.
        assertEquals("failure 4004", await());
    }

    @Test
    public void downloadLinkComesForTheSignedInGamer() throws Exception {
        store.getDownloadLink(puzzle.uuid, string());

        // The link is the server URL, then /files/apps/, the uuid and .apk.
        assertEquals(backend.server.url() + "/files/apps/" + puzzle.uuid + ".apk", await());
    }

    @Test
    public void registeringThenDeregisteringTheConsoleRemovesTheAccounts() throws Exception {
        // The console id from ConsoleInfo is the id that registerConsole adds to the gamer.
        String console = ConsoleInfo.getInstance(app).getConsoleId();

        store.registerConsole(done());
        assertEquals("done", await());
        assertTrue(gamer.consoles.contains(console));

        outcome = null;
        store.deregisterConsole(console, done());
        assertEquals("done", await());
        // Deregistering the console removes it from the gamer's list on the server.
        assertTrue(gamer.consoles.isEmpty());
        // The local accounts are removed after the done callback may already have fired, so this
        // is polled.
        TestBackend.await(() -> AccountManager.get(app).getAccountsByType("tv.zalvetra.account.v1").length == 0);
    }
}
