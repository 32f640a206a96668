/*
 * Sets Android system properties by calling android.os.SystemProperties.set, which is not part of
 * the public SDK, through reflection. The method is looked up once when the class loads. If the
 * lookup fails, setMethod stays null and every later setProperty call throws, while failures
 * during the call itself are only logged.
 */
package tv.zalvetra.provider.settings;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertySetter {
    private static final Method setMethod;

    static {
        Method m = null;
        try {
            final Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            m = systemPropertiesClass.getMethod("set", String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.e("OUYASCP", "Unable to access SystemProperties", e);
        } catch (NoSuchMethodException e) {
            Log.e("OUYASCP", "Unable to access SystemProperties", e);
        }
        setMethod = m;
    }

    public static void setProperty(final String key, final String value) {
        if (setMethod == null) {
            throw new RuntimeException("Unable to set system values");
        }
        try {
            // The receiver argument is null because set is a static method.
            setMethod.invoke(null, key, value);
        } catch (IllegalAccessException e) {
            Log.e("OUYASCP", "Failure setting property", e);
        } catch (InvocationTargetException e) {
            Log.e("OUYASCP", "Failure setting property", e);
        }
    }
}
