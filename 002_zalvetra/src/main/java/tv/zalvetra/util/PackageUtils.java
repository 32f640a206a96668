/*
 * Looks up the PackageManager flags attached to one permission that a package requests, and tests
 * such flags for the granted bit.
 */
package tv.zalvetra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageUtils {

	private static final String logTag = PackageUtils.class.getSimpleName();

	private PackageUtils() { }

	public static boolean hasRequestedFlag(int flags) {
		return (flags & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
	}

	public static int getPermissionFlags(Context context, String packageName, String permission) {
		int flags = 0;
        try {
        	Log.d(logTag, "Getting package info for: " + packageName + ", permission: " + permission);

        	// A package that is not installed throws NameNotFoundException, which is logged and
        	// leaves flags at 0.
        	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        	String[] requested = packageInfo.requestedPermissions;
        	int[] requestedFlags = packageInfo.requestedPermissionsFlags;
        	if(requested != null) {
        		// requestedPermissionsFlags is read at the same index as requestedPermissions. The
        		// loop does not stop at a match, so a permission listed twice yields the flags of
        		// its last entry. A permission that is not requested yields 0.
        		for(int i = 0; i < requested.length; i++) {
            		if(permission.equals(requested[i])) {
            			flags = requestedFlags[i];
            			Log.v(logTag, "Found flags for permission: " + String.valueOf(flags));
            		}
            	}
        	}
        } catch (PackageManager.NameNotFoundException e) {
        	Log.w(logTag, "Caught exception: " + e.getClass().getSimpleName(), e);
        }
        return flags;
	}

}
