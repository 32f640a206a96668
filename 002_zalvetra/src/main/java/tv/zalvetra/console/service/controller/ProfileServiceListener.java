/*
 * Receives the Bluetooth input profile, from the platform or the stub, and sends controller
 * commands through it. The profile field is shared with ControllerInputDeviceListener, whose
 * initFromDevices reads its connected devices and does nothing while it is null. LED setting,
 * turning off, battery level and firmware version all go through setLedInternal. setLedInternal
 * calls joystickLed on the profile with a code and returns its int result, -1 on failure.
 */
package tv.zalvetra.console.service.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    /**
     * Null until a service connects and again after it disconnects; setLedInternal returns -1
     * while it is null.
     */
    BluetoothProfile profile;
    final ControllerInputDeviceListener owner;
    
    ProfileServiceListener(ControllerInputDeviceListener owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see android.bluetooth.BluetoothProfile.ServiceListener#onServiceConnected(int, android.bluetooth.BluetoothProfile)
     */
    @Override
    public void onServiceConnected(int profileId, BluetoothProfile profile) {
        ControllerInputDeviceListener.logDebug("ControllerListener::onServiceConnected to class: " +
                    profile.getClass().getName());
        // Stored before initFromDevices, which bails when no profile is set.
        this.profile = profile;
        // update the content registry each time this gets initialized
        owner.initFromDevices(null, false);
    }

    /* (non-Javadoc)
     * @see android.bluetooth.BluetoothProfile.ServiceListener#onServiceDisconnected(int)
     */
    @Override
    public void onServiceDisconnected(int profileId) {
        ControllerInputDeviceListener.logDebug("ControllerListener::onServiceDisconnected");
        // remove the stale profile
        profile = null;
    }

    /**
     * @param device The device to be setup
     * @param player The player to be setup
     */
    public void setLed(BluetoothDevice device, int player, boolean fade) {
        // Maps players 0 to 3 onto codes 1 to 4, or 5 to 8 with fade; players above 3 get 0, and
        // so does -1, since fade skips a zero code. Example: player 2 with fade sends 7.
        if (null != profile) {
            int ledNum = (player + 1);
            if (player > 3) {
                ledNum = 0;
            }
            else if (fade && ledNum != 0) {
                ledNum += 4;
            }
            ControllerInputDeviceListener.logDebug("setLed: " +
                    "set LEDs for player " + player + " to " + ledNum +
                    " for device " + ControllerService.describeBluetoothDevice(device));
            setLedInternal(device, ledNum);
        }
    }

    /**
     * Turns off the LEDs for the player specified
     */
    public void turnOffController(BluetoothDevice device, int player) {
        ControllerInputDeviceListener.logDebug("turnOffController: " +
                "turning off for player " + player +
                " for device " + ControllerService.describeBluetoothDevice(device));
        // Code 9 goes out with no profile check here; without a profile setLedInternal returns -1
        // and logs.
        setLedInternal(device, 9);
    }

    /**
     * The level is the raw result of joystickLed with code 10; player only appears in the log, and
     * a negative result is also logged as an error.
     */
    public int getBatteryLevel(BluetoothDevice device, int player) {
        int batteryLevel = setLedInternal(device, 10);
        ControllerInputDeviceListener.logDebug("getBatteryLevel: " +
                "got battery level " + batteryLevel +
                " for player " + player +
                " for device " + ControllerService.describeBluetoothDevice(device));
        return batteryLevel;
    }

    /**
     * The version is the raw result of joystickLed with code 11; queryBattery reads levels only
     * when this is at least 259.
     */
    public int getFirmwareVersion(BluetoothDevice device, int player) {
        int firmwareVersion = setLedInternal(device, 11);
        ControllerInputDeviceListener.logDebug("getFirmwareVersion: " +
                "got version " + firmwareVersion +
                " for player " + player +
                " for device " + ControllerService.describeBluetoothDevice(device));
        return firmwareVersion;
    }

    /**
     * Calls joystickLed(BluetoothDevice, int) on the profile by reflection. No profile or any
     * reflection failure yields -1, and every negative result is logged as an error.
     */
    private int setLedInternal(BluetoothDevice device, int ledNum) {
        ControllerInputDeviceListener.logDebug("setLedInternal: " +
                 "ledNum: " + ledNum +
                 " device: " + ControllerService.describeBluetoothDevice(device));
        int result = -1;
        if (null == profile) {
            // Not connected yet, or disconnected: nothing to ask
            Log.e("ControllerInputDeviceListener", "setLedInternal: no profile");
            return result;
        }
        try {
            // Looked up on each call against the profile's runtime class, so a profile without
            // joystickLed, such as StubBluetoothProfile, ends in NoSuchMethodException and -1.
            Method m = profile.getClass().getMethod("joystickLed",
                            new Class[] {BluetoothDevice.class, int.class});
            Object retVal = m.invoke(profile, device, ledNum);
            result = ((Integer) retVal).intValue();
        }
        catch (NoSuchMethodException e) {
            Log.d("ControllerInputDeviceListener", "setLedInternal: NoSuchMethodException", e);
        }
        catch (InvocationTargetException e) {
            Log.d("ControllerInputDeviceListener", "setLedInternal: InvocationTargetException", e);
        }
        catch (IllegalAccessException e) {
            Log.d("ControllerInputDeviceListener", "setLedInternal: IllegalAccessException", e);
        }
        if (result < 0) {
            Log.e("ControllerInputDeviceListener", "setLedInternal: error result: " + result);
        }
        return result;
    }
}
