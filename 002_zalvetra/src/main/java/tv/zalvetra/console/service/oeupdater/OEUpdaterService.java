/*
 * Bound service that installs updates of the framework package. onCreate reads the installed
 * framework version code, builds an undismissable progress dialog and a failure dialog as system
 * alert windows, and creates the UpdaterBinder returned from onBind. installPackage first notifies
 * the client's callback, then either sends the package to the separate installer service or hands
 * it to the system package installer activity.
 */
package tv.zalvetra.console.service.oeupdater;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import tv.zalvetra.R;
import tv.zalvetra.console.api.ConsoleManager;
import tv.zalvetra.console.internal.UpdateCallback;
import tv.zalvetra.console.internal.UpdaterStubBase;
import tv.zalvetra.console.util.DebugUtils;

public class OEUpdaterService extends Service {
    
    private UpdaterStubBase binder;
    Handler handler;
    int frameworkVersion;
    AlertDialog progressDialog;
    AlertDialog failureDialog;
    ProgressBar progressBar;
    String downloadUrl;
    String installPath;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new UpdaterBinder(this);
        handler = new Handler();
        try {
            frameworkVersion = getPackageManager().getPackageInfo("tv.zalvetra", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is attached to the log entry only when debug output is enabled.
            Log.e("OEUpdaterService", "Couldn't get Framework version", !DebugUtils.isDebugEnabled() ? null : e);
            frameworkVersion = Integer.MAX_VALUE;
        }
        // Inflated with no parent, so the view is only placed once the dialog is built around it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.oe_download_dialog, null, false);
        progressBar = (ProgressBar) dialogView.findViewById(android.R.id.progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        progressDialog = builder.create();
        // A system alert window type lets a dialog owned by a Service context appear without an
        // activity, which needs the overlay permission.
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.oe_downloading_failed);
        // A null listener means the OK button only dismisses the dialog.
        builder.setNeutralButton(android.R.string.ok, null);
        failureDialog = builder.create();
        failureDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The else pairs with the inner if: an enabled installer gives true at once; otherwise a false
     * canUseInstaller gives false, and a true one gives true only if the installer package is
     * installed.
     */
    private boolean isInstallerAvailable() {
        boolean available = true;
        if (!ConsoleManager.getInstance().isInstallerEnabled())
            if (!ConsoleManager.canUseInstaller(this))
                available = false;
            else
                try {
                    available = getPackageManager().getApplicationInfo("tv.zalvetra.oe.installer", 0) != null;
                } catch (PackageManager.NameNotFoundException e) {
                    available = false;
                }
        return available;
    }

    /**
     * A failed start notification is logged and the install still goes ahead.
     */
    final void installPackage(Uri packageUri, UpdateCallback callback) {
        try {
            callback.onUpdateStarted();
        } catch (RemoteException e) {
            Log.e("OEUpdaterService", "Couldn't notify client that the update started",
                    !DebugUtils.isDebugEnabled() ? null : e);
        }
        if (isInstallerAvailable()) {
            // Explicit intent to the installer's service, passing the package file as a URI string
            // and the target package name.
            Intent installerIntent = new Intent("tv.zalvetra.oe.installer.intent.action.INSTALL_PACKAGE");
            installerIntent.setClassName("tv.zalvetra.oe.installer", "tv.zalvetra.oe.installer.PackageManagerService");
            installerIntent.putExtra("package_file", packageUri.toString());
            installerIntent.putExtra("package_name", "tv.zalvetra");
            installerIntent.putExtra("to_external", false);
            startService(installerIntent);
        } else {
            // Fallback: a view intent with the APK MIME type opens the system installer; the
            // new-task flag is needed because a Service has no task to start the activity in.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

}
