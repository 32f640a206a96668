/*
 * Drives the reset flow from the broadcast onward: the console's reset action must start
 * FactoryResetActivity, whose fragment tagged "dialog" holds the confirmation AlertDialog.
 * Confirming must remove this console from the gamer's list on the test backend and drop the local
 * account of the console's account type, and must also broadcast the platform MASTER_CLEAR action.
 * Cancelling must send no MASTER_CLEAR and make no backend request at all. masterClearSent scans
 * every broadcast the application has sent so far, so it does not depend on when the clear went
 * out.
 */
package tv.zalvetra.console.ui.FactoryReset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tv.zalvetra.Bindings;
import tv.zalvetra.TestBackend;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.config.Ids;
import tv.zalvetra.console.service.store.StoreService;
import tv.zalvetra.console.ui.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the reset action as the settings screen does and opens the activity it starts. */
    private AlertDialog requestReset() {
        app.sendBroadcast(new Intent("tv.zalvetra.intent.action.MASTER_CLEAR"));
        // The receiver runs on the main looper, so it must be idled before the activity it starts
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FactoryResetActivity.class.getName(), started.getComponent().getClassName());
        FactoryResetActivity activity = Robolectric.buildActivity(FactoryResetActivity.class, started).setup().get();
        // A second idle lets the activity attach its dialog fragment before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((FactoryResetDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private boolean masterClearSent() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.MASTER_CLEAR".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void confirmingDeregistersTheConsoleThenClearsTheDevice() throws Exception {
        // StoreService is made bindable only in the confirming test; the cancelling test skips
        // this and still expects an empty backend log.
        Bindings.bindable(StoreService.class);
        BackendServer.Gamer gamer = backend.server.addGamer("gamer", "gamer@example.com", "secret");
        gamer.consoles.add(ConsoleInfo.getInstance(app).getConsoleId());
        AccountManager.get(app).addAccountExplicitly(new Account("gamer", "tv.zalvetra.account.v1"), "secret", null);

        requestReset().findViewById(Ids.positive_button).performClick();

        // The test treats the clear broadcast as the last step: once it appears, the
        // deregistration and the account removal are checked straight away without further
        // waiting.
        TestBackend.await(() -> masterClearSent());
        assertTrue(gamer.consoles.isEmpty());
        assertEquals(0, AccountManager.get(app).getAccountsByType("tv.zalvetra.account.v1").length);
    }

    @Test
    public void cancellingSendsNothing() {
        requestReset().findViewById(Ids.negative_button).performClick();
        // Idling runs whatever the click queued before the absence of effects is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(masterClearSent());
        assertTrue(backend.server.log.isEmpty());
    }
}
