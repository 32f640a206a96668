/*
 * Reports the running hardware: builds a version string and sends a sticky broadcast naming the
 * device that DeviceType detects.
 */
package tv.zalvetra.console.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class DeviceInfo {

    /**
     * Uses Config's version, falling back to the BUILD_NUMBER system property, and rewrites each
     * "-r" as "_r", e.g. "2.1-r4" becomes "2.1_r4".
     */
    public static String getBuildNumber() {
        String number = Config.getOuyaVersion();
        if(number == null) {
            number = System.getProperty("BUILD_NUMBER");
        }

        return number.replace("-r", "_r");
    }

    public static void broadcastDeviceInfo(Context context) {
        String deviceName;
        boolean isKnownDevice = true;

        DeviceType deviceType = DeviceType.detect();
        tv.zalvetra.console.api.DeviceType apiDeviceType = tv.zalvetra.console.api.DeviceType.UNKNOWN;

        // Only two device types get a matching API enum value; the rest stay at its UNKNOWN.
        // Constants without a case here, UNKNOWN included, are reported as unsupported under
        // Build.MODEL.
        switch (deviceType) {
            case OUYA:
                apiDeviceType = tv.zalvetra.console.api.DeviceType.OUYA;
                deviceName = deviceType.getDisplayName();
                // A board version of "0" or "1" appends " 1.0" or " 1.1" to the name; any other
                // value appends nothing.
                String boardVersionStr = SystemProperties.get("ro.boot.hardware_version", "");
                if (boardVersionStr.equals("0")) {
                    deviceName += " 1.0";
                } else if (boardVersionStr.equals("1")) {
                    deviceName += " 1.1";
                }
                break;
            case MOJO:
                apiDeviceType = tv.zalvetra.console.api.DeviceType.MOJO;
                deviceName = deviceType.getDisplayName();
                break;
            case XIAOMI:
            case NUVOLA:
            case BAIDU:
                deviceName = deviceType.getDisplayName();
                break;
            default:
                isKnownDevice = false;
                deviceName = Build.MODEL;
        }

        Log.d("OuyaUtil", "Running on device name: " + deviceName + " enum: " + apiDeviceType.name());

        Intent deviceInfoBroadcast = new Intent("tv.zalvetra.DEVICE_INFO_ACTION");
        deviceInfoBroadcast.putExtra("SUPPORTED_DEVICE", isKnownDevice);
        deviceInfoBroadcast.putExtra("DEVICE_NAME", deviceName);
        deviceInfoBroadcast.putExtra("DEVICE_ENUM", apiDeviceType.name());
        // Sticky, so a receiver registered later still gets this last intent.
        context.sendStickyBroadcast(deviceInfoBroadcast);
    }
}
