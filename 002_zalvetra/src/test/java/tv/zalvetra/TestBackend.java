/*
 * A JUnit rule that starts a BackendServer before each test and stops it afterwards, writing the
 * server URL into the app's properties file so that Config points there. It also signs gamers in
 * through AccountManager. Its await helpers pump the main looper, optionally delivering
 * started-service intents, until a condition holds.
 */
package tv.zalvetra;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.FileUtils;

/**
 * Runs the backend stand-in on an ephemeral 127.0.0.1 port for one test, and points the app at it
 * through its own config file.
 */
public class TestBackend extends ExternalResource {
    public BackendServer server;

    /**
     * Accumulated key=value lines. Each config call rewrites the whole file from this text, so
     * earlier keys persist for the rest of the test.
     */
    private String config = "";

    @Override
    protected void before() throws IOException {
        // Port 0 lets the server choose a free port, which is why url() is read only after start.
        server = new BackendServer(0).start();
        config("OUYA_SERVER_URL", server.url());
    }

    /** Adds a line to the app's config file and reloads it, as a changed file is. */
    public void config(String key, String value) throws IOException {
        config += key + "=" + value + "\n";
        File dir = new File(FileUtils.getStorageDirectory());
        dir.mkdirs();
        // FileWriter truncates the file, so the full accumulated text replaces the previous
        // contents.
        FileWriter writer = new FileWriter(new File(dir, "ouya_config.properties"));
        writer.write(config);
        writer.close();
        Config.reload();
    }

    @Override
    protected void after() {
        server.stop();
        new File(FileUtils.getStorageDirectory(), "ouya_config.properties").delete();
        for (String line : config.split("\n")) {
            // Clears a system property for each key written during the test, taking the text
            // before the first equals sign.
            System.clearProperty(line.split("=")[0]);
        }
    }

    /** Signs the gamer in on this console: its account with the password and a session token. */
    public Account signIn(BackendServer.Gamer gamer) {
        Account account = new Account(gamer.username, "tv.zalvetra.account.v1");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The password is stored on the account and the server session is set as its auth token,
        // so peekAuthToken returns that session for this gamer.
        accounts.addAccountExplicitly(account, gamer.password, null);
        accounts.setAuthToken(account, "tv.zalvetra.account.v1", server.sessionFor(gamer));
        return account;
    }

    /** As await, and runs the service for every start of it that the app asks for, as Android would. */
    public static void await(ServiceController<? extends Service> service, java.util.concurrent.Callable<Boolean> condition)
            throws Exception {
        String name = service.get().getClass().getName();
        await(() -> {
            Intent started;
            // Each poll first delivers every queued service start, running startCommand only for
            // intents aimed at this service. Intents for other services are drained and dropped.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (name.equals(started.getComponent().getClassName())) {
                    service.withIntent(started).startCommand(0, 1);
                }
            }
            return condition.call();
        });
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Ten seconds from now; passing it fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs pending main-looper work, then sleeps 10 ms so that other threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
