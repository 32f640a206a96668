/*
 * Application subclass that sets up process-wide state once per process. The static block reloads
 * Config when the class loads, attachBaseContext broadcasts device info, and onCreate sets up the
 * download manager, the controller listener, the log permission, the HTTP header values, the
 * properties and periodic sync for every account, then starts AppDownloadService. getSystemService
 * intercepts one custom service name, so components get the shared download manager through the
 * normal Context lookup. getAppContext exposes the instance that onCreate stores.
 */
package tv.zalvetra;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tv.zalvetra.accountmanager.AccountHelper;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.DeviceInfo;
import tv.zalvetra.console.config.FileUtils;
import tv.zalvetra.console.http.HttpHeaderUtils;
import tv.zalvetra.console.crashes.ReadLogsPermissions;
import tv.zalvetra.console.packages.PackageUtils;
import tv.zalvetra.console.service.controller.ControllerInputDeviceListener;
import tv.zalvetra.provider.app.download.AppDownloadManager;
import tv.zalvetra.provider.app.download.AppDownloadService;
import tv.zalvetra.provider.app.download.DownloadManagerBase;

public class FrameworkApplication extends Application {

    private DownloadManagerBase downloadManager;

    static {
        // Runs once when the class loads, before attachBaseContext or onCreate, so configuration
        // is already in place for everything the lifecycle methods call.
        Config.reload();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DeviceInfo.broadcastDeviceInfo(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Stored first so code reached from the following calls can already use getAppContext; it
        // stays null until this line runs.
        appContext = this;

        // Must exist before anyone asks getSystemService for the download manager name; until then
        // that lookup returns null.
        downloadManager = new AppDownloadManager(this);

        ControllerInputDeviceListener.getInstance(this);

        ReadLogsPermissions.grantReadLogsPermission(this);

        HttpHeaderUtils.setConsoleId(ConsoleInfo.getInstance(this).getConsoleId());
        HttpHeaderUtils.setVersionCode(PackageUtils.getVersionCode(this));

        // A missing or unreadable properties resource is logged and ignored, so startup continues.
        try {
            FileUtils.loadProperties(getResources(), "ouya.properties");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FrameworkApplication", "OUYA properties not loaded", e);
        }

        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();
        // Periodic sync is enabled for every account on the device, whatever its type.
        if (null != accounts) {
            for (Account account : accounts) {
                AccountHelper.enablePeriodicSync(account);
            }
        }

        Intent downloadSvc = new Intent(getBaseContext(), AppDownloadService.class);
        startService(downloadSvc);
    }

    @Override
    public Object getSystemService(String name) {
        // Only this exact name returns the shared download manager; every other name falls through
        // to the platform lookup.
        if ("ouya_app_download_manager".equals(name)) {
            return downloadManager;
        }
        return super.getSystemService(name);
    }

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }
}
