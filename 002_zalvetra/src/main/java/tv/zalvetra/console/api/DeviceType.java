/*
 * Names the kinds of device that can be reported, including UNKNOWN.
 */
package tv.zalvetra.console.api;

public enum DeviceType {
    OUYA, MOJO, UNKNOWN
}
