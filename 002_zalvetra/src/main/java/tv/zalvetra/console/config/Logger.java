/*
 * Checks Config.isDebug() on every call rather than caching it here.
 */
package tv.zalvetra.console.config;

import android.util.Log;

/**
 * Debug logging that is written only while the DEBUG config key is on.
 */
public class Logger {
    public static void log(String tag, String msg) {
        if (Config.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
