/*
 * Test helper that runs a sync adapter end to end. It binds the service with the SyncAdapter
 * action and calls startSync with an ISyncContext that only records completion. It then waits on
 * the main looper until onFinished arrives, failing after ten seconds.
 */
package tv.zalvetra;

import android.accounts.Account;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

/** Runs a sync as Android's sync manager does: bind the sync service and call startSync on it. */
public final class Syncs {
    private Syncs() {
    }

    public static void run(Class<? extends Service> service, String authority, Account account, Bundle extras)
            throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter");
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(service, bind).create().get().onBind(bind));
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads.
        final boolean[] finished = new boolean[1];
        // The sync manager that calls startSync runs as the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = true;
            }
        }, authority, account, extras);
        // The calling uid is restored right after startSync, so later binder checks see this
        // process again.
        ShadowBinder.setCallingUid(Process.myUid());
        TestBackend.await(() -> finished[0]);
    }
}
