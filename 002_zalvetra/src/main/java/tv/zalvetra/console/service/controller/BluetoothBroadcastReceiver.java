/*
 * Turns Bluetooth system broadcasts into starts of ControllerService. Every broadcast starts the
 * service once with a bare intent, logs the device or adapter state, and then starts it again with
 * a second intent. That second intent carries the device address under NEW_BT_ADDRESS only when a
 * bond-state change or an ACL connection reports a bonded device. The service uses that address to
 * add the controller to its store, so for the other actions both starts are plain.
 */
package tv.zalvetra.console.service.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BluetoothBroadcastReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        context.startService(new Intent(context, ControllerService.class));

        Log.d(TAG, "Got action: " + action);

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, ControllerService.class);

        // ACTION_FOUND is only logged; discovering a device adds no address.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            Bundle extras = intent.getExtras();
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG, "Found BOUND device: " + device.getName() + " state: " + device.getBondState());
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            Bundle extras = intent.getExtras();
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG, "BOND_STATE_CHANGED for device: " + device.getName() + " state: " + device.getBondState());
            // Only a bonded device is handed on, so a bond still in progress or one just removed
            // leaves serviceIntent without an address.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                Log.d(TAG, "BOND_STATE_CHANGED passing device to ControllerService, address: " + device.getAddress());
                serviceIntent.putExtra("NEW_BT_ADDRESS", device.getAddress());
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Bundle extras = intent.getExtras();
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG, "ACL_CONNECTED device: " + device.getName() + " state: " + device.getBondState());
            // An ACL link from a device that is not bonded is ignored in the same way.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                Log.d(TAG, "ACL_CONNECTED passing device to ControllerService, address: " + device.getAddress());
                serviceIntent.putExtra("NEW_BT_ADDRESS", device.getAddress());
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Bundle extras = intent.getExtras();
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG, "ACL_DISCONNECTED device: " + device.getName() + " state: " + device.getBondState());
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            Bundle extras = intent.getExtras();
            Log.d(TAG, "Adapter CONNECTION_STATE_CHANGED device: state: " + extras.getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE));
        }
        
        context.startService(serviceIntent);
    }
}
