/*
 * Adds device and auth headers to requests. Firmware version and WiFi MAC address are read once,
 * at class load. The console id and the fallback version code come from static setters and are
 * read whenever addDeviceHeaders runs. BaseRequest calls that method from its constructor, so
 * setter calls only affect requests created afterwards.
 */
package tv.zalvetra.console.http;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Scanner;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.DeviceInfo;
import tv.zalvetra.console.config.LocaleUtils;

public class HttpHeaderUtils {

    private static final String firmwareVersion;
    private static final String wifiMacAddress;
    private static String consoleId = null;

    static {
        String ouyaVersion;
        try {
            // With no serial the build number is not queried; that case and any failure both use a
            // placeholder.
            if (null == Build.SERIAL) {
                ouyaVersion = "<Unknown>";
            } else {
                ouyaVersion = DeviceInfo.getBuildNumber();
            }
        } catch (Exception e) {
            Log.e("OUYAHttpHeaderUtils", "Problem getting version number from system", e);
            ouyaVersion = "<Unknown>";
        }
        firmwareVersion = ouyaVersion;
    }

    static {
        String tmpWifiMacAddress = null;
        try {
            File macAddrFile = new File("/sys/class/net/wlan0/address");
            // Only the first line is read and upper-cased; a missing, empty or unreadable file
            // leaves the MAC null, and its header is skipped.
            if (macAddrFile.exists()) {
                Scanner lineScanner = new Scanner(macAddrFile);
                if (lineScanner.hasNextLine()) {
                    tmpWifiMacAddress = lineScanner.nextLine();
                    tmpWifiMacAddress = tmpWifiMacAddress.toUpperCase();
                }
                lineScanner.close();
            }
        } catch (Exception e) {
            Log.e("OUYAHttpHeaderUtils", "Unable to get the WiFi MAC address", e);
        }
        wifiMacAddress = tmpWifiMacAddress;
    }

    public static void setConsoleId(final String id) {
        consoleId = id;
    }

    private static Integer versionCodeOverride = null;

    public static void setVersionCode(int versionCode) {
        versionCodeOverride = versionCode;
        Log.d("OUYAHttpHeaderUtils", "Setting version code to: " + versionCode);
    }

    public static void addDeviceHeaders(final BaseRequest request) {
        // An id from setConsoleId wins over Build.SERIAL; with neither, no console-id header is
        // added.
        if (null != consoleId) {
            request.addHeader("X-OUYA-Console-Id", consoleId);
        } else if (null != Build.SERIAL) {
            request.addHeader("X-OUYA-Console-Id", Build.SERIAL);
        }
        if (null != wifiMacAddress) {
            request.addHeader("X-OUYA-Console-Wifi-MAC-Address", wifiMacAddress);
        }

        request.addHeader("X-OUYA-Device", Build.DEVICE);
        request.addHeader("Accept-Language", LocaleUtils.getAcceptLanguage());
        request.addHeader("X-OUYA-Firmware-Version", firmwareVersion);

        // Prefer the version code from the Config class
        // but use the local copy if it's not set
        Integer versionCode = Config.getOuyaVersionCode();
        // Example: Config gives null after setVersionCode(42), so the header is "42"; with both
        // null the header is left out.
        if (versionCode == null) {
            versionCode = versionCodeOverride;
        }
        if (versionCode != null) {
            request.addHeader("X-OUYA-VersionCode", versionCode.toString());
        }
    }

    public static void addAuthHeader(final TokenAware request) {
        // Sends the token held now; since header keys are unique, a later setToken replaces it.
        request.addHeader("X-OUYA-AuthToken", request.getToken());
    }
}
