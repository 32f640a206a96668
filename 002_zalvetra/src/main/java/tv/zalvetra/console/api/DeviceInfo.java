/*
 * Holds a device's support flag, name and type, set once at construction and read through getters
 * for the flag and type.
 */
package tv.zalvetra.console.api;

public class DeviceInfo {
    private boolean supported;
    private String deviceName;
    private DeviceType deviceEnum;

    /**
     * Package-private, so only code in this package creates instances.
     */
    DeviceInfo(boolean supported, String deviceName, DeviceType deviceEnum)
    {
        this.supported = supported;
        this.deviceName = deviceName;
        this.deviceEnum = deviceEnum;
    }

    public boolean isSupported()
    {
        return supported;
    }

    public DeviceType getDeviceEnum()
    {
        return deviceEnum;
    }
}
