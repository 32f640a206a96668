/*
 * Maps the running hardware to one constant by matching identifiers against Build.DEVICE, or
 * against a named system property when a constant gives one, and caches the answer.
 */
package tv.zalvetra.console.config;

import android.os.Build;

public enum DeviceType {
    UNKNOWN("Unknown", new String[]{}),
    OUYA("OUYA", new String[]{"cardhu", "ouya_1_1"}),
    MOJO("M.O.J.O.", new String[]{"mojo"}),
    VIDAA("VIDAA", new String[]{"g18ref"}),
    ENJOY_TV("Enjoy TV", new String[]{"stvmx"}),
    NUVOLA("Nuvola NP-1", new String[]{"nuvola", "adf"}),
    XIAOMI("Xiaomi", new String[]{"braveheart", "entrapment", "dredd"}),
    BAIDU("Baidu", "ro.product.model", new String[]{"B-300", "B-303"});

    private final String displayName;
    private final String deviceProperty;
    private final String[] knownDevices;

    /**
     * Set on the first detect() call and kept for the life of the process, even when it is
     * UNKNOWN.
     */
    private static DeviceType cachedType = null;

    DeviceType(String displayName, String[] knownDevices) {
        this(displayName, null, knownDevices);
    }

    DeviceType(String displayName, String deviceProperty, String[] knownDevices) {
        this.displayName = displayName;
        this.deviceProperty = deviceProperty;
        this.knownDevices = knownDevices;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static DeviceType detect() {
        if(cachedType == null) {
            cachedType = DeviceType.UNKNOWN;
            // Constants are tried in declaration order and the first match wins; UNKNOWN has no
            // identifiers, so it is only ever the fallback.
            for (DeviceType device : DeviceType.values()) {
                for (String knownDevice : device.knownDevices) {
                    // The last constant carries a property name, so its model values are compared
                    // with that property rather than with Build.DEVICE.
                    if ((device.deviceProperty == null && Build.DEVICE.equals(knownDevice))
                            || (device.deviceProperty != null && SystemProperties.get(device.deviceProperty, "").equals(knownDevice))) {
                        cachedType = device;
                        return cachedType;
                    }
                }
            }
        }

        return cachedType;
    }
}
