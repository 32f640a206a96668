/*
 * Groups installed activities by asking PackageManager which of them resolve ACTION_MAIN intents
 * carrying the console's GAME or APP category. isOuyaPackage and hasOuyaCategory test a single
 * package. getLauncherActivities gathers every launcher activity that carries either category.
 * getUserLaunchableApps returns the remaining launcher activities after dropping packages with
 * those categories and the fixed systemPackages list. getVersionCode reports this application's
 * own version code.
 */
package tv.zalvetra.console.packages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageUtils {

    /**
     * Matched by exact package name in getUserLaunchableApps; a package listed here is left out of
     * that result even when it declares neither category.
     */
    public static final List<String> systemPackages = new ArrayList<String>();
    static {
        systemPackages.add("com.android.development");
        systemPackages.add("com.android.phone");
        systemPackages.add("com.android.providers.downloads.ui");
        systemPackages.add("com.android.provision");
        systemPackages.add("com.android.settings");
        systemPackages.add("com.android.soundrecorder");
        systemPackages.add("com.android.speechrecorder");
        systemPackages.add("com.nvidia.nvwfdservicetest");
        systemPackages.add("com.nvidia.wfd.nvwfdtest");
        systemPackages.add("tv.zalvetra.console");
        systemPackages.add("tv.zalvetra.console.launcherlauncher");
        systemPackages.add("tv.zalvetra.oobe");
        systemPackages.add("tv.zalvetra.oe.installer");
    }

    public static boolean isOuyaPackage(Context context, String packageName) {
        // The GAME lookup runs first, and the APP lookup runs only when the GAME lookup finds
        // nothing.
        return hasOuyaCategory(context, packageName, true) ||
               hasOuyaCategory(context, packageName, false);
    }

    public static boolean hasOuyaCategory(Context context, String packageName, boolean isGame) {
        PackageManager pm = context.getPackageManager();
        Intent searchIntent = new Intent(Intent.ACTION_MAIN, null);
        if (isGame) {
            searchIntent.addCategory("tv.zalvetra.intent.category.GAME");
        } else {
            searchIntent.addCategory("tv.zalvetra.intent.category.APP");
        }
        // Restricting the intent to the package makes the result non-null only when that package
        // itself has a matching activity.
        searchIntent.setPackage(packageName);
        ResolveInfo resolveInfo = pm.resolveActivity(searchIntent, 0);
        return resolveInfo != null;
    }

    public static List<ResolveInfo> getLauncherActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent searchIntent = new Intent(Intent.ACTION_MAIN, null);
        searchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        searchIntent.addCategory("tv.zalvetra.intent.category.GAME");

        Intent otherIntent = new Intent(Intent.ACTION_MAIN, null);
        otherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        otherIntent.addCategory("tv.zalvetra.intent.category.APP");

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(searchIntent, 0);
        List<ResolveInfo> otherResolveInfoList = pm.queryIntentActivities(otherIntent, 0);

        /* Merge the two lists of resolved activities. */
        List<ResolveInfo> allApps = new ArrayList<ResolveInfo>(resolveInfoList.size() + otherResolveInfoList.size());
        // GAME results come first, and nothing removes duplicates, so an activity that declares
        // both categories appears twice.
        allApps.addAll(resolveInfoList);
        allApps.addAll(otherResolveInfoList);

        return allApps;
    }

    public static List<ResolveInfo> getUserLaunchableApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent searchIntent = new Intent(Intent.ACTION_MAIN, null);
        searchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(searchIntent, 0);
        // The list is sorted once, before filtering, and the loop keeps entries in sequence, so
        // the result stays in case-insensitive label order.
        Collections.sort(resolveInfoList, new ResolveInfoLabelComparator(context));

        List<ResolveInfo> trimmed;
        if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
            trimmed = new ArrayList<ResolveInfo>(resolveInfoList.size());

            for (ResolveInfo ri : resolveInfoList) {
                // Each entry not in systemPackages costs up to two more resolveActivity queries
                // through isOuyaPackage.
                if (!systemPackages.contains(ri.activityInfo.packageName) &&
                    !isOuyaPackage(context, ri.activityInfo.packageName)) {
                    trimmed.add(ri);
                }
            }
        } else {
            // An empty query result yields a new empty list rather than null.
            trimmed = new ArrayList<ResolveInfo>(0);
        }
        return trimmed;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so callers receive 0 rather than an exception.
        int ourVersionCode = 0;
        try {
            ourVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.d("PackageUtils", context.getPackageName() + " version code is: " + ourVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.wtf("PackageUtils", "Failed to find my version code");
        }

        return ourVersionCode;
    }
}
