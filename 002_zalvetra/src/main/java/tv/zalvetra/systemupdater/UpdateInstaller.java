/*
 * Copies a downloaded update package to /cache/update.zip and reboots into recovery to install it,
 * and fetches firmware build information from the server. startUpdate sends an unauthenticated
 * request when no account of type tv.zalvetra.account.v1 exists, and an authenticated one
 * otherwise. The authenticated request's UpdateRetryCallback falls back to the unauthenticated
 * request on error 2001. Results reach the caller's listener through UpdateInformationRelay.
 */
package tv.zalvetra.systemupdater;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.RecoverySystem;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.zalvetra.console.api.billing.RequestDispatcher;

class UpdateInstaller extends SystemUpdaterServiceStub {
    final SystemUpdaterService updateService;

    UpdateInstaller(SystemUpdaterService updateService) {
        this.updateService = updateService;
    }

    @Override
    public boolean isUpdateAvailable(String location) {
        try {
            File downloadedUpdate = new File(location);
            File systemUpdate =  new File("/cache/update.zip");
            // A package already at /cache/update.zip is installed in place without copying.
            // Otherwise any old file there is replaced first, and a failed delete or create
            // returns false before installing.
            if (!"/cache/update.zip".equals(location)) {
                if (systemUpdate.exists()) {
                    if (!systemUpdate.delete()) {
                        Log.e("SystemUpdaterService", "Unable to delete old update.");
                        return false;
                    }
                }
                if (!systemUpdate.createNewFile()) {
                    Log.e("SystemUpdaterService", "Unable to create new update file.");
                    return false;
                }
                // copy over the update bits
                FileInputStream in = new FileInputStream(downloadedUpdate);
                FileOutputStream out = new FileOutputStream(systemUpdate);
                // Copies in 1 KB chunks until read returns -1 at end of stream; the finally block
                // closes both streams even if a write fails.
                try {
                    byte[] bytes = new byte[1024];
                    int i;
                    while ((i = in.read(bytes)) != -1) {
                        out.write(bytes, 0, i);
                    }
                    out.flush();
                } finally {
                    out.close();
                    in.close();
                }
                // The downloaded original is removed after copying unless the system property
                // DONT_DELETE_OTA is "1"; a failed delete only logs a warning.
                if (!("1".equals(System.getProperty("DONT_DELETE_OTA", "0")))) {
                    if (!downloadedUpdate.delete()) {
                        Log.w("SystemUpdaterService", "Original download has been left on the filesystem");
                    }
                }
            }
            
            // do the actual update
            RecoverySystem.installPackage(this.updateService, systemUpdate);
        } catch (IOException e) {
            Log.e("SystemUpdaterService", "Unable to reboot into recovery mode:", e);
        }
        return true;
    }

    @Override
    public void startUpdate(boolean fullUpdate, boolean oobe, IUpdateInformationListener listener) {
        AccountManager am = AccountManager.get(this.updateService.getApplicationContext());
        Account[] accts = am.getAccountsByType("tv.zalvetra.account.v1");
        // A null or empty account list sends the request without authentication.
        if (accts == null || accts.length == 0) {
            RequestDispatcher.executeRequest(this.updateService,
                    new FirmwareBuildsRequest(this.updateService, fullUpdate, oobe),
                    FirmwareBuildsResponse.class,
                    new UpdateInformationRelay("SystemUpdaterService", listener));
        } else {
            RequestDispatcher.executeAuthenticatedRequest(
                    this.updateService.getApplicationContext(),
                    new FirmwareBuildsRequest(this.updateService, fullUpdate, oobe),
                    FirmwareBuildsResponse.class,
                    new UpdateRetryCallback(this, "SystemUpdaterService", listener, fullUpdate, oobe, listener));
        }
    }
}
