/*
 * Serves as the Bluetooth input profile when Bluetooth is off, so initFromDevices can still run
 * and link input devices without any Bluetooth rows. It declares no joystickLed method, so each
 * LED, battery or firmware request sent through it returns -1.
 */
package tv.zalvetra.console.service.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

class StubBluetoothProfile implements BluetoothProfile {
    final ControllerInputDeviceListener owner;
    
    StubBluetoothProfile(ControllerInputDeviceListener owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see android.bluetooth.BluetoothProfile#getConnectedDevices()
     */
    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        // A new empty list on each call, so initFromDevices registers no Bluetooth devices.
        return new ArrayList<BluetoothDevice>();
    }

    /* (non-Javadoc)
     * @see android.bluetooth.BluetoothProfile#getDevicesMatchingConnectionStates(int[])
     */
    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int states[]) {
        return new ArrayList<BluetoothDevice>();
    }

    /* (non-Javadoc)
     * @see android.bluetooth.BluetoothProfile#getConnectionState(android.bluetooth.BluetoothDevice)
     */
    @Override
    public int getConnectionState(BluetoothDevice device) {
        // 0 is BluetoothProfile.STATE_DISCONNECTED, reported for any device.
        return 0;
    }

    // The platform's BluetoothProfile also declares these; a stub profile has no service or adapter.
    @Override
    public void onServiceConnected(IBinder service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return null;
    }
}
