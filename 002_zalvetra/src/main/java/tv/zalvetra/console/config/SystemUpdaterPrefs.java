/*
 * Holds one parsed content URI, ending in a slash, for the preferences path of the system updater
 * provider authority.
 */
package tv.zalvetra.console.config;

import android.net.Uri;

public class SystemUpdaterPrefs {
    public static final Uri preferencesUri = Uri.parse("content://tv.zalvetra.systemupdater/preferences/");
}
