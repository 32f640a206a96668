/*
 * Orders ResolveInfo entries by display label, ignoring case, and keeps each label in a
 * per-instance map so that it is loaded from PackageManager only once.
 */
package tv.zalvetra.console.packages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ResolveInfoLabelComparator implements Comparator {

    private PackageManager packageManager;
    private Map<String, String> labelCache = new HashMap<String, String>();

    @Override
    public int compare(Object obj, Object obj1)
    {
        // This is a raw Comparator, so passing anything other than a ResolveInfo throws
        // ClassCastException.
        return compareLabels((ResolveInfo)obj, (ResolveInfo)obj1);
    }

    public ResolveInfoLabelComparator(Context ctx)
    {
        packageManager = ctx.getPackageManager();
    }

    public int compareLabels(ResolveInfo resolveinfo, ResolveInfo resolveinfo1)
    {
        return getLabel(resolveinfo).compareToIgnoreCase(getLabel(resolveinfo1));
    }

    private String getLabel(ResolveInfo ri) {
        String retval;
        // The cache is keyed by package name, so two activities from one package both sort by
        // whichever label was loaded first.
        if (labelCache.containsKey(ri.activityInfo.packageName)) {
            retval = labelCache.get(ri.activityInfo.packageName);
        } else {
            retval = ri.loadLabel(packageManager).toString();
            labelCache.put(ri.activityInfo.packageName, retval);
        }
        return retval;
    }
}
