/*
 * Looks up the reflective get method once, in a static initializer, and reuses it for every read.
 * If the class or method is missing, the handle stays null and every read returns the caller's
 * default, so callers never see a reflection error.
 */
package tv.zalvetra.console.config;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the platform's hidden android.os.SystemProperties by reflection, the way
 * provider/settings/SystemPropertySetter reaches its set method.
 */
public class SystemProperties {
    private static final String TAG = SystemProperties.class.getSimpleName();

    private static final Method getMethod;

    static {
        Method m = null;
        try {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            m = systemPropertiesClass.getMethod("get", String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Unable to access SystemProperties", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Unable to access SystemProperties", e);
        }
        // Assigned once from the local, so the final field is set on every path, including the
        // failed lookups.
        getMethod = m;
    }

    /** Returns the property's value, or def when it is unset, empty or cannot be read. */
    public static String get(final String key, final String def) {
        if (getMethod == null) {
            return def;
        }
        try {
            // The method is static, so the receiver is null; def is passed through, and an empty
            // result is then mapped back to def.
            String value = (String) getMethod.invoke(null, key, def);
            return value == null || value.isEmpty() ? def : value;
        } catch (Exception e) {
            Log.e(TAG, "Failure getting property " + key, e);
            return def;
        }
    }
}
