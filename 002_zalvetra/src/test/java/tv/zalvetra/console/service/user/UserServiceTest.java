/*
 * Tests UserService through its local interface. queryLocalInterface returns the service's own
 * object, so calls are made directly and are not parcelled. Each test signs in a gamer on the test
 * backend, calls one method and awaits the answer written by a listener stub. await clears outcome
 * after reading it, so calls in a row each wait for their own answer.
 */
package tv.zalvetra.console.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import tv.zalvetra.console.api.CreditCardInfo;
import tv.zalvetra.console.internal.CreditCardInfoListenerStub;
import tv.zalvetra.console.internal.StringListenerStub;
import tv.zalvetra.console.internal.UserServiceDefinition;
import tv.zalvetra.console.internal.VoidListenerStub;

/** The user service as a client in the console reaches it through its binder. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private UserServiceDefinition user;
    private BackendServer.Gamer gamer;
    private volatile Object outcome;

    @Before
    public void bindAndSignIn() {
        // queryLocalInterface returns null when the descriptor does not match the one the binder
        // was given, and user would then be null.
        user = (UserServiceDefinition) Bindings.bindable(UserService.class)
                .queryLocalInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
        gamer = backend.server.addGamer("gamer", "gamer@example.com", "secret");
        backend.signIn(gamer);
    }

    private Object await() throws Exception {
        // The listener may write from another thread, and the volatile field makes that write
        // visible here.
        TestBackend.await(() -> outcome != null);
        Object value = outcome;
        outcome = null;
        return value;
    }

    private VoidListenerStub done() {
        return new VoidListenerStub() {
            public void onSuccess(String result) { outcome = "done"; }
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

    @Test
    public void likesRoundTrip() throws Exception {
        user.addLike("app-1", done());
        assertEquals("done", await());
        user.addLike("app-2", done());
        assertEquals("done", await());

        user.removeLike("app-1", done());
        assertEquals("done", await());

        user.getUserLikes(string());
        // After likes on app-1 and app-2 and the removal of app-1, only app-2 is left.
        assertEquals("[\"app-2\"]", new JSONObject((String) await()).getJSONArray("likes").toString());
    }

    @Test
    public void walletComesBackAsCreditCardInfo() throws Exception {
        // The balance is set on the server's gamer object, which the wallet request reads.
        gamer.balance = 12.5;

        user.getCreditCardInfo(new CreditCardInfoListenerStub() {
            public void onCreditCardInfo(CreditCardInfo info) { outcome = info; }
            public void onError(int code, String message, Bundle data) { outcome = "failure " + code; }
            // This listener has other callback names, and onComplete is mapped to "cancel".
            public void onComplete() { outcome = "cancel"; }
        });

        // The server balance, 12.5, comes back as the card info's balance.
        assertEquals(12.5, ((CreditCardInfo) await()).getBalance(), 0.0);
    }

    @Test
    public void addedCardIsRefusedOnTheFailurePath() throws Exception {
        // The arguments are name, email, card number, security code, month, year and zip; the
        // service refuses the card through onFailure with code 2013.
        user.addCreditCardWithZipCode("Gamer One", "gamer@example.com", "4111111111111111", "123", "7", "2030", "94110", done());

        assertEquals("failure 2013", await());
    }

    @Test
    public void unknownVoucherFailsWithTheServersCode() throws Exception {
        user.redeemVoucher("NOSUCHCODE", string());

        // The server's error code 2028 reaches onFailure unchanged.
        assertEquals("failure 2028", await());
    }

    @Test
    public void logUploadReachesTheServer() throws Exception {
        user.uploadLogFiles(done());

        assertEquals("done", await());
        // The request must show in the server log, and the server must hold exactly one log
        // upload.
        assertTrue(backend.server.log.contains("POST /api/v1/console_logs"));
        assertEquals(1, backend.server.consoleLogs.size());
    }
}
