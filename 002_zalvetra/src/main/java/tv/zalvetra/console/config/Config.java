/*
 * Keeps settings as JVM system properties loaded from two files in the storage directory: a
 * key=value properties file, then a JSON file applied afterwards so its values win on a shared
 * key. Only keys naming a ConfigKey constant are copied. File observers reload and notify
 * registered ConfigListeners when either file is written. The getters read System properties on
 * every call, each with its own default.
 */
package tv.zalvetra.console.config;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.util.StreamUtils;

public class Config
{
    static final String TAG = Config.class.getSimpleName();

    /**
     * Guarded by its own monitor; entries are only ever added.
     */
    private static final List<ConfigListener> observers = new ArrayList<ConfigListener>();
    private static final String propertiesFile = FileUtils.getStorageDirectory() + "/ouya_config.properties";
    private static final String serverConfigFile = FileUtils.getStorageDirectory() + "/ouya_config.server.json";

    /**
     * Built at class load but idle until the load methods call startWatching.
     */
    private static FileObserver serverFileObserver = new ServerConfigObserver(serverConfigFile);
    private static FileObserver propertiesFileObserver = new PropertiesFileObserver(propertiesFile);

    public static void addObserver(ConfigListener listener)
    {
        synchronized (observers)
        {
            observers.add(listener);
        }
    }

    public static void reload()
    {
        loadProperties(false);
    }

    /**
     * Order: copy known keys from the properties file, restart its watcher, apply the JSON
     * overrides, then notify if asked. A missing file is skipped silently, and keys dropped from
     * the file keep any System value they already had, since nothing here clears them.
     */
    static void loadProperties(boolean notify)
    {
        try
        {
            final File configFile = new File(propertiesFile);
            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(configFile);
            props.load(fis);
            fis.close();

            //set each property inside the system properties
            for (String key: props.stringPropertyNames())
            {
                //only allowing properties used by the system from enum
                try
                {
                    // valueOf throws IllegalArgumentException for a name that is no ConfigKey
                    // constant, and the catch skips that key.
                    ConfigKey.valueOf(key);
                    System.setProperty(key, props.getProperty(key));
                }
                catch (IllegalArgumentException ex)
                {
                    //ignore unknown properties
                }
            }

        }
        catch (FileNotFoundException exc)
        {
            // File doesn't exist, so ignore and don't add any properties
        }
        catch (IOException e)
        {
            Log.w(TAG, e);
        }

        // Runs even after a missing or unreadable file; this is how watching resumes after
        // PropertiesFileObserver stops it on deletion.
        propertiesFileObserver.startWatching();

        // Applied last so a JSON value replaces a local one for the same key, e.g. DEBUG=0 in the
        // file and {"DEBUG":"1"} in the JSON leave DEBUG at "1".
        reloadServerConfig(false);

        if (notify)
        {
            notifyObservers();
        }
    }

    /**
     * Reapplies only the JSON overrides; the properties file is not reread.
     */
    static void reloadServerConfig(boolean notify)
    {
        loadServerOverrides(true);
        if (notify)
        {
            notifyObservers();
        }
    }

    private static void loadServerOverrides(boolean allowOverriding)
    {
        try
        {
            File serverConfigFile = new File(FileUtils.getStorageDirectory(), "ouya_config.server.json");
            // A missing file is created empty so there is something to watch; on
            // FileNotFoundException the method returns without watching, while other IOExceptions
            // are only logged and loading goes on.
            if (!serverConfigFile.exists())
            {
                try
                {
                    serverConfigFile.createNewFile();
                }
                catch (FileNotFoundException exc)
                {
                    Log.w(TAG, "Unable to create server config file");
                    return;
                }
                catch (java.io.IOException e)
                {
                    Log.e(TAG, "Error creating file: " + e);
                }
            }

            serverFileObserver.startWatching();

            String jsonString = StreamUtils.readFile(serverConfigFile);
            // An empty file applies nothing; malformed JSON throws from the constructor, so no
            // override is applied and only a warning is logged.
            if (!jsonString.isEmpty()) {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try
                    {
                        ConfigKey.valueOf(key);

                        String value = json.optString(key, null);

                        if (value != null)
                        {
                            // The only call shown passes true; with false the key would be cleared
                            // instead, also removing a value the properties file set.
                            if (allowOverriding) {
                                System.setProperty(key, value);
                            } else {
                                System.clearProperty(key);
                            }
                        }
                    }
                    catch (IllegalArgumentException e) {
                        // ignore unknown property
                    }
                }
            }
        }
        catch (JSONException e)
        {
            Log.w(TAG, e);
        }
    }

    /**
     * Listeners run on a copy taken under the lock, so one may call addObserver while being
     * notified; an exception from one is logged and the rest still run.
     */
    private static void notifyObservers()
    {
        ConfigListener[] tmp = new ConfigListener[1];
        ConfigListener[] copy;
        synchronized (observers)
        {
            if (observers.size() == 0)
            {
                return;
            }

            // toArray fills tmp when there is exactly one listener and otherwise allocates an
            // array of the list's size.
            copy = observers.toArray(tmp);
        }

        for (ConfigListener listener : copy)
        {
            try
            {
                listener.onConfigChanged();
            }
            catch (final Exception ex)
            {
                Log.e(TAG, "Error while notifying observer", ex);
            }
        }
    }

    public static String getString(final ConfigKey key, final String defValue) {
        return System.getProperty(key.name(), defValue);
    }

    /**
     * Only an absent key yields defValue; a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static int getInt(final ConfigKey key, final int defValue) {
        final String value = System.getProperty(key.name());
        if (value != null) {
            return Integer.valueOf(value);
        } else {
            return defValue;
        }
    }



    // Configuration values
    public static String getOuyaServerUrl() {
        return System.getProperty(ConfigKey.OUYA_SERVER_URL.name(), "https://devs.gamebox.example");
    }

    /**
     * Only the exact text "1" is true, e.g. "true" gives false; the other boolean getters below
     * use the same test.
     */
    public static boolean isDebug() {
        String debug = System.getProperty(ConfigKey.DEBUG.name(), "0");
        return debug.equals("1");
    }

    public static String getSystemMessageUrl() {
        return System.getProperty(ConfigKey.SYSTEM_MESSAGE_URL.name(), "https://www.gamebox.example/system_message");
    }

    public static boolean isOuyaRenameController() {
        String debug = System.getProperty(ConfigKey.OUYA_RENAME_CONTROLLER.name(), "0");
        return debug.equals("1");
    }

    public static boolean isLocXxx() {
        String locXxx = System.getProperty(ConfigKey.LOC_XXX.name(), "0");
        return locXxx.equals("1");
    }

    /**
     * Falls back to 1.0 when parsing fails or the value lies outside 1 to 3 inclusive, e.g. "2.5"
     * gives 2.5, while "4" or "abc" give 1.0.
     */
    public static float getLocMultiplier() {
        float locMultiplier = 1.0f;
        try {
            locMultiplier = Float.valueOf(System.getProperty(ConfigKey.LOC_MULTIPLIER.name(), "1"));
            if (locMultiplier < 1.f || locMultiplier > 3.f)
                locMultiplier = 1.f;
        } catch (Exception e) {
            //swallow the exception and return the 1.0f locMultiplier anyway
        }
        return locMultiplier;
    }

    public static boolean isMetricsSpew() {
        String metricsSpew = System.getProperty(ConfigKey.METRICS_SPEW.name(), "0");
        return metricsSpew.equals("1");
    }

    public static boolean isKioskMode() {
        String kioskMode = System.getProperty(ConfigKey.KIOSK_MODE.name(), "0");
        return kioskMode.equals("1");
    }

    /**
     * A non-numeric value throws NumberFormatException here, as in the session-delay and
     * theme-interval getters below.
     */
    public static int getAttractLoopTimeout() {
        String attractLoopTimeout = System.getProperty(ConfigKey.ATTRACT_LOOP_TIMEOUT.name(), "0");
        return Integer.valueOf(attractLoopTimeout);
    }

    public static int getSessionUpdateDelaySec() {
        String sessionUpdateDelaySec = System.getProperty(ConfigKey.SESSION_UPDATE_DELAY_SEC.name(), "900");
        return Integer.valueOf(sessionUpdateDelaySec);
    }

    /**
     * Defaults to "1", so it stays enabled unless set to some other text.
     */
    public static boolean isCommunityContentEnabled() {
        String communityEnabled = System.getProperty(ConfigKey.COMMUNITY_CONTENT_ENABLED.name(), "1");
        return communityEnabled.equals("1");
    }

    public static long getThemeCheckInterval() {
        String interval = System.getProperty(ConfigKey.THEME_CHECK_INTERVAL.name(), "10800");
        return Long.valueOf(interval);
    }

    /**
     * Reads the build property with a null default, and only when isDebug() is true lets
     * OVERRIDE_OUYA_VERSION replace it.
     */
    public static String getOuyaVersion() {
        String version = SystemProperties.get("ro.ouya.version", null);
        if (isDebug()) {
            version = System.getProperty(ConfigKey.OVERRIDE_OUYA_VERSION.name(), version);
        }

        return version;
    }

    /**
     * Null unless debug mode is on and the override is set; a non-numeric override throws
     * NumberFormatException.
     */
    public static Integer getOuyaVersionCode() {
        Integer code = null;
        final String codeStr = System.getProperty(ConfigKey.OVERRIDE_OUYA_VERSIONCODE.name(), null);
        if (isDebug() && codeStr != null) {
            code = Integer.valueOf(codeStr);
        }
        return code;
    }

    public static boolean isMultithreadHttpRequests() {
        String isMultithreadHttpRequests = System.getProperty(ConfigKey.MULTITHREAD_HTTP_REQUESTS.name(), "1");
        return isMultithreadHttpRequests.equals("1");
    }

}
