/*
 * Computes the console id once per process and caches it in a lazily built singleton. The
 * constructor prefers the build serial and touches SharedPreferences only when that is missing, so
 * the stored id survives restarts but not a wipe of the app's data.
 */
package tv.zalvetra.console.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * This console's identity as the backend knows it: the hardware serial where the platform gives
 * one, otherwise an id made once and kept in the app's preferences.
 */
public class ConsoleInfo {
    private static final String PREFS = "console_info";
    private static final String KEY_CONSOLE_ID = "console_id";

    private static ConsoleInfo instance;

    private final String consoleId;

    private ConsoleInfo(Context context) {
        String serial = Build.SERIAL;
        // Null, empty and the platform's unknown marker all count as having no serial.
        if (serial == null || serial.length() == 0 || Build.UNKNOWN.equals(serial)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            serial = prefs.getString(KEY_CONSOLE_ID, null);
            if (serial == null) {
                serial = UUID.randomUUID().toString();
                // commit writes synchronously, so the new id is stored before getInstance returns.
                prefs.edit().putString(KEY_CONSOLE_ID, serial).commit();
            }
        }
        consoleId = serial;
    }

    public static synchronized ConsoleInfo getInstance(Context context) {
        if (instance == null) {
            // The application context avoids keeping an Activity alive through the static field;
            // synchronized stops two threads from making two different ids on first use.
            instance = new ConsoleInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getConsoleId() {
        return consoleId;
    }
}
