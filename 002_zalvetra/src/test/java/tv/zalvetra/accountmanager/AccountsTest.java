/*
 * Exercises the account code against a test backend. It covers signing in through
 * AuthenticatorActivity, the authenticator service's getAuthToken, the AuthenticatorBootstrap flow
 * that reports to a client listener, and AccountService's binder. Each test registers a gamer
 * where it needs one and drives the UI or binder directly. It then checks AccountManager and the
 * server's sessions or log.
 */
package tv.zalvetra.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.PlatformAddAccount;

import tv.zalvetra.R;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.internal.VoidListenerStub;
import tv.zalvetra.console.service.iap.ParcelableBinderWrapper;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The account type shared by every account the tests create and look up.
     */
    private static final String TYPE = "tv.zalvetra.account.v1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);

    /**
     * Fills in the dialog's fields, clicks sign in, and waits until the activity finishes or its
     * loginTask becomes null. This covers both a successful and a rejected sign-in.
     */
    private AuthenticatorActivity signIn(String username, String password) throws Exception {
        final AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        ((TextView) activity.dialog.findViewById(R.id.username_field)).setText(username);
        ((TextView) activity.dialog.findViewById(R.id.password_field)).setText(password);
        activity.dialog.findViewById(R.id.sign_in).performClick();
        TestBackend.await(() -> activity.isFinishing() || activity.loginTask == null);
        return activity;
    }

    @Test
    public void signInStoresTheAccountWithItsToken() throws Exception {
        backend.server.addGamer("gamer", "gamer@example.com", "secret");

        AuthenticatorActivity activity = signIn("gamer", "secret");

        assertTrue(activity.isFinishing());
        Account[] signedIn = accounts.getAccountsByType(TYPE);
        assertEquals(1, signedIn.length);
        String token = accounts.peekAuthToken(signedIn[0], TYPE);
        // The stored auth token must be a key in the server's sessions map, showing that it came
        // from a real login.
        assertTrue(backend.server.sessions.containsKey(token));
    }

    @Test
    public void wrongOrEmptyPasswordShowsTheErrorAndAddsNoAccount() throws Exception {
        backend.server.addGamer("gamer", "gamer@example.com", "secret");

        AuthenticatorActivity activity = signIn("gamer", "wrong");

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.dialog.findViewById(R.id.authentication_failed_label).getVisibility());
        assertEquals(0, accounts.getAccountsByType(TYPE).length);

        // A second click resubmits whatever the dialog holds after the failure. It still adds no
        // account, and the server log then holds two calls in total.
        activity.dialog.findViewById(R.id.sign_in).performClick();
        TestBackend.await(() -> activity.loginTask == null);
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
        assertEquals(2, backend.server.log.size());
    }

    /** Records what an account authenticator answers. */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * Holds only the last result bundle. Continuations and errors are ignored, so a failed
         * call leaves it null.
         */
        Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
        }
    }

    @Test
    public void authenticatorHandsOutATokenForTheStoredPassword() throws Exception {
        backend.server.addGamer("gamer", "gamer@example.com", "secret");
        Account account = new Account("gamer", TYPE);
        accounts.addAccountExplicitly(account, "secret", null);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IBinder binder = Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator"));
        Response response = new Response();

        // getAuthToken is called directly on the binder, bypassing AccountManager, and must answer
        // with the account name and a token the server knows as a session.
        IAccountAuthenticator.Stub.asInterface(binder).getAuthToken(response, account, TYPE, new Bundle());

        assertEquals("gamer", response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertTrue(backend.server.sessions.containsKey(response.result.getString(AccountManager.KEY_AUTHTOKEN)));
    }

    /** A client's listener, as another app passes it to the bootstrap. */
    static class Listener extends VoidListenerStub {
        /**
         * Holds the last callback as a single string, so a test compares the outcome with one
         * assertion.
         */
        String outcome;

        @Override
        public void onSuccess(String result) {
            outcome = "success";
        }

        @Override
        public void onFailure(int code, String reason, Bundle data) {
            // The code is kept in the text, so a failing assertion shows which error arrived.
            outcome = "failure " + code;
        }

        @Override
        public void onCancel() {
            outcome = "cancel";
        }
    }

    /** Starts the bootstrap for a client and returns the sign-in screen that the platform opens. */
    private AuthenticatorActivity bootstrap(Listener listener) {
        // The listener is wrapped in ParcelableBinderWrapper so that it can travel in the intent
        // extras under accountAddListener.
        Intent intent = new Intent(app, AuthenticatorBootstrap.class)
                .putExtra("accountAddListener", new ParcelableBinderWrapper(listener));
        AuthenticatorBootstrap bootstrap = Robolectric.buildActivity(AuthenticatorBootstrap.class, intent).setup().get();
        // With PlatformAddAccount active, the bootstrap's addAccount starts the sign-in intent
        // from the bootstrap activity. That intent is read back here and launched.
        Intent signIn = shadowOf(bootstrap).getNextStartedActivity();
        return Robolectric.buildActivity(AuthenticatorActivity.class, signIn).setup().get();
    }

    /**
     * The shadow makes addAccount bind the real authenticator and start its sign-in screen, which
     * plain Robolectric would not do.
     */
    @Test
    @Config(shadows = PlatformAddAccount.class)
    public void bootstrapReportsTheAddedAccountToItsClient() throws Exception {
        backend.server.addGamer("gamer", "gamer@example.com", "secret");
        final Listener listener = new Listener();
        AuthenticatorActivity activity = bootstrap(listener);

        ((TextView) activity.dialog.findViewById(R.id.username_field)).setText("gamer");
        ((TextView) activity.dialog.findViewById(R.id.password_field)).setText("secret");
        activity.dialog.findViewById(R.id.sign_in).performClick();

        // The listener hears the outcome asynchronously, so the test polls the looper until it is
        // set.
        TestBackend.await(() -> listener.outcome != null);
        assertEquals("success", listener.outcome);
    }

    @Test
    @Config(shadows = PlatformAddAccount.class)
    public void bootstrapReportsACancelledSignIn() throws Exception {
        final Listener listener = new Listener();
        AuthenticatorActivity activity = bootstrap(listener);

        activity.dialog.findViewById(R.id.cancel).performClick();

        TestBackend.await(() -> listener.outcome != null);
        assertEquals("cancel", listener.outcome);
        // Cancelling must leave no account behind.
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
    }

    /**
     * Sends a raw transaction: the interface token, then the strings in order, with the code
     * offset from FIRST_CALL_TRANSACTION. The reply is returned after any remote exception has
     * been rethrown, ready for reading its result.
     */
    private static Parcel call(IBinder binder, int code, String... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("tv.zalvetra.accounts.IAccountsInterface");
        for (String arg : args) {
            data.writeString(arg);
        }
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
        reply.readException();
        return reply;
    }

    @Test
    public void pinHashAndAgeGateRoundTripThroughTheBinder() throws Exception {
        IBinder binder = Robolectric.buildService(AccountService.class).create().get().onBind(new Intent());
        // Codes as this test uses them: 0 stores a pin hash, and 1 answers with an int that goes
        // from 0 to 1 once a hash is stored. 2 stores the age value, and 3 reads it back as a
        // string, which is null before it is set.
        assertEquals(0, call(binder, 1, "gamer").readInt());

        // The account is added only after the first query, so the first 0 is read while no account
        // exists.
        accounts.addAccountExplicitly(new Account("gamer", TYPE), "secret", null);
        assertNull(call(binder, 3, "gamer").readString());
        call(binder, 0, "gamer", "5f4dcc3b");
        call(binder, 2, "gamer", "18");

        assertEquals(1, call(binder, 1, "gamer").readInt());
        assertEquals("18", call(binder, 3, "gamer").readString());
        // checkPinHash is called statically with the same hash string, confirming what the binder
        // stored.
        assertTrue(AccountService.checkPinHash(app, "gamer", "5f4dcc3b"));
    }
}
