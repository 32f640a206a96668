/*
 * Exercises the store service against the test backend in two ways: through the
 * StoreServiceConnection singleton, and through the service interface that StoreBinderStub builds
 * from the binder Bindings returns. Every call reports to a listener that stores its result in the
 * shared outcome field. The test then polls with TestBackend.await until that field is non-null.
 * It must reset the field to null before each further call, or the next wait would end on the old
 * value. Gamers, apps and sessions are set up through the TestBackend rule, and account state is
 * read back from the Robolectric AccountManager.
 */
package tv.zalvetra.console.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tv.zalvetra.Bindings;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.internal.OuyaStoreService;
import tv.zalvetra.console.internal.StoreBinderStub;
import tv.zalvetra.console.internal.UserInfoListenerStub;
import tv.zalvetra.console.internal.VoidListenerStub;
import tv.zalvetra.console.service.store.StoreService;

/** The store service as the app's own parts reach it, through StoreServiceConnection and in-process. */
@RunWith(RobolectricTestRunner.class)
public class StoreServiceConnectionTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);
    /**
     * Written by callbacks and polled by the test thread, and volatile so a value set on another
     * thread is seen by the await loop. It holds either the success value or a string such as
     * "failure 5" or "cancel", so a wrong path shows up as a failed cast or comparison.
     */
    private volatile Object outcome;

    @Before
    public void bind() {
        // Run before every test so StoreService can be reached through Bindings;
        // gamerIsCreatedAndFetched also uses the returned value as the binder for StoreBinderStub.
        Bindings.bindable(StoreService.class);
    }

    /**
     * One callback for any result type. Success stores the value itself, failure stores "failure "
     * plus the code, so code 5 becomes "failure 5", and a cast to the expected type in the test
     * then fails.
     */
    private <T> ResultCallback<T> result() {
        return new ResultCallback<T>() {
            public void onCancel() { outcome = "cancel"; }
            public void onSuccess(T value) { outcome = value; }
            public void onFailure(int code, String message, Bundle data) { outcome = "failure " + code; }
        };
    }

    @Test
    public void connectionFetchesAppDetailsAndGenericRequests() throws Exception {
        backend.signIn(backend.server.addGamer("gamer", "gamer@example.com", "secret"));
        BackendServer.App app = backend.server.addApp("com.example.puzzle", "Puzzle", "1.2", 2048);
        StoreServiceConnection connection = StoreServiceConnection.getInstance(this.app);

        // app.uuid is the backend's id for the app added above; the details arrive asynchronously,
        // so the test waits before casting.
        connection.fetchAppDetails(app.uuid, this.<AppDetails>result());
        TestBackend.await(() -> outcome != null);
        assertEquals("com.example.puzzle", ((AppDetails) outcome).appDescription.getPackageName());

        // Cleared before reusing the field; otherwise the await below would return at once with
        // the AppDetails from the previous call.
        outcome = null;
        // Besides the path the JSON carries level, and the echo reply shows the request went out
        // as a GET with level among its params.
        connection.sendGetRequest(new JSONObject("{\"path\":\"/api/v1/echo/ping\",\"level\":\"3\"}"), this.<String>result());
        TestBackend.await(() -> outcome != null);
        JSONObject echo = new JSONObject((String) outcome);
        assertEquals("GET", echo.getString("method"));
        assertEquals("3", echo.getJSONObject("params").getString("level"));
    }

    @Test
    public void gamerIsCreatedAndFetched() throws Exception {
        OuyaStoreService store = StoreBinderStub.asInterface(Bindings.bindable(StoreService.class));
        UserInfo newGamer = new UserInfo("newbie", "newbie@example.com", false, null);
        // The password is set on the field after construction, because the constructor is not
        // given one.
        newGamer.password = "pa55word";

        store.saveUser(newGamer, false, new VoidListenerStub() {
            public void onSuccess(String result) { outcome = "created"; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals("created", outcome);
        // A successful save signs the new gamer in, so an account of this type named after the
        // username now exists.
        Account[] signedIn = accounts.getAccountsByType("tv.zalvetra.account.v1");
        assertEquals("newbie", signedIn[0].name);

        // Only this gamer was added to the backend in this test, so the first value of the map is
        // the one just created.
        BackendServer.Gamer created = backend.server.gamers.values().iterator().next();
        // Gives the account a live session for that gamer so the following fetchGamer is made as
        // the created gamer.
        accounts.setAuthToken(signedIn[0], "tv.zalvetra.account.v1", backend.server.sessionFor(created));
        outcome = null;
        store.fetchGamer(new UserInfoListenerStub() {
            public void onSuccess(UserInfo result) { outcome = result; }
            public void onFailure(int code, String reason, Bundle data) { outcome = "failure " + code; }
            public void onCancel() { outcome = "cancel"; }
        });
        TestBackend.await(() -> outcome != null);
        assertEquals(created.uuid, ((UserInfo) outcome).getUuid());
        // Fetching also leaves a hasdata entry in the account's user data, stored as a string and
        // parsed here.
        assertTrue(Boolean.valueOf(accounts.getUserData(signedIn[0], "hasdata")));
    }
}
