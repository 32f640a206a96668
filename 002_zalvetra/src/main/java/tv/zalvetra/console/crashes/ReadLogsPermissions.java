/*
 * Static helper that reads this package's READ_LOGS permission flags. If they lack the requested
 * flag, it runs "pm grant" for that permission through su. A failed command is only logged, and
 * nothing is returned to the caller.
 */
package tv.zalvetra.console.crashes;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import tv.zalvetra.util.CommandUtils;
import tv.zalvetra.util.PackageUtils;

public class ReadLogsPermissions {
    
    private static final String TAG = ReadLogsPermissions.class.getSimpleName();

    /**
     * The private constructor blocks instances, since the class offers only a static method.
     */
    private ReadLogsPermissions() {
        
    }
    
    public static void grantReadLogsPermission(Context context) {
        if (context.getPackageManager() == null) {
            Log.w(TAG, "Could not find package manager - bailing");
            return;
        }
        
        final String pkg = context.getPackageName();
        // psp = permission flags of this package for READ_LOGS
        final int psp = PackageUtils.getPermissionFlags(context, pkg, Manifest.permission.READ_LOGS);
        // Returning here means the su command runs only when the flag is missing.
        if (PackageUtils.hasRequestedFlag(psp)) {
            Log.i(TAG, "We already have the READ_LOGS permission");
            return;
        }
        
        Log.i(TAG, "We do NOT have the READ_LOGS permission");
        
        String command = String.format("pm grant %s android.permission.READ_LOGS", pkg);
        // The command needs a su binary on the device. The boolean from execCommand is the only
        // outcome that is checked.
        boolean result = CommandUtils.execCommand("su", "-c", command);
        if (!result) {
            Log.e(TAG, "Could not get READ_LOGS permission for: " + pkg);
        }
    }
}
