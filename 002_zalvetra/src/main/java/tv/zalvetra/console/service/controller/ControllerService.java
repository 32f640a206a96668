/*
 * Runs controller management as an IntentService: intents from the Bluetooth, action and boot
 * receivers are handled one at a time on its worker thread in onHandleIntent. A Bluetooth address
 * either seeds device initialisation at boot or adds a player entry to ControllerDataStore.
 * Actions then turn controllers off, change the pointer through InputManager methods looked up by
 * reflection, or reschedule battery queries. ControllerDataStore links Bluetooth addresses,
 * input-device descriptors and player numbers, and the ControllerInputDeviceListener obtained
 * through getInstance does the Bluetooth-profile work.
 */
package tv.zalvetra.console.service.controller;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.os.IBinder;
import android.util.Log;
import android.view.InputDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.internal.ControllerServiceStub;

public class ControllerService extends IntentService {
    private static final String TAG = ControllerService.class.getSimpleName();

    /**
     * Package-private; created in onCreate before IntentService delivers any intent, and used by
     * the turn-off and registration paths.
     */
    ControllerDataStore playerRegistry;

    private InputManager inputManager;
    private ControllerServiceStub binder;

    public ControllerService() {
        // The string names the worker thread that IntentService creates.
        super("OUYAControllerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Config is reloaded on each service creation, before anything logs through
        // Config.isDebug.
        Config.reload();

        inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);

        playerRegistry = new ControllerDataStore(getContentResolver());

        binder = new ControllerServiceBinder(this);
        // The listener instance is obtained once here, ahead of any intent; the return value is
        // not kept, and later code calls getInstance again.
        ControllerInputDeviceListener.getInstance(this);
    }

    @Override
    public void onHandleIntent(Intent i) {
        // Only the boot path uses this device; it stays null when no address is given or the
        // lookup returns null.
        BluetoothDevice triggeredBtDevice = null;

        if (i != null) {
            if (i.hasExtra("NEW_BT_ADDRESS")) {
                String btAddress = i.getStringExtra("NEW_BT_ADDRESS");
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
                if (null == device) {
                    Log.e(TAG, "Got intent with bt address (" + btAddress + "), but failed to find device");
                } else {
                    triggeredBtDevice = device;
                }
            }

            // A boot intent initialises from the current devices, passing the triggering device if
            // there is one; otherwise an address registers that device in the store. An intent
            // with both BOOT and NEW_BT_ADDRESS therefore never reaches registerDevice.
            if (i.getBooleanExtra("BOOT", false)) {
                logDebug("Init'ing from boot message...");
                ControllerInputDeviceListener lis = ControllerInputDeviceListener.getInstance(this);
                lis.initFromDevices(triggeredBtDevice, true);
            } else {
                if (i.hasExtra("NEW_BT_ADDRESS")) {
                    String btAddress = i.getStringExtra("NEW_BT_ADDRESS");
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
                    if (device != null) {
                        registerDevice(playerRegistry, device);
                    } else {
                        Log.e(TAG, "Got intent with bt address (" + btAddress + "), but failed to find device");
                    }
                }
            }

            // The action is dispatched after the address handling, so a single intent can both
            // register a device and perform an action.
            String action = i.getAction();
            if (action != null) {
                if (action.equals("tv.zalvetra.controller.action.TURN_OFF")) {
                    int inputDeviceId = i.getIntExtra("INPUT_DEVICE_ID", -1);
                    turnOffDevice(ControllerInputDeviceListener.getInstance(this), inputDeviceId);
                } else if (action.equals("tv.zalvetra.controller.action.TURN_OFF_ALL")) {
                    ControllerInputDeviceListener lis = ControllerInputDeviceListener.getInstance(this);
                    // Each stored player row is turned off by its input device id; a row whose id
                    // yields no InputDevice is only logged by turnOffDevice.
                    for (PlayerRow playerRow : playerRegistry.getAllEntries()) {
                        turnOffDevice(lis, playerRow.inputDeviceId);
                    }
                } else if (action.equals("tv.zalvetra.controller.action.SHOW_CURSOR")) {
                    // SHOW_CURSOR passes true here, which reaches forceHidePointer as false;
                    // HIDE_CURSOR reaches it as true.
                    setPointerHidden(true);
                } else if (action.equals("tv.zalvetra.controller.action.HIDE_CURSOR")) {
                    setPointerHidden(false);
                } else if (action.equals("tv.zalvetra.controller.action.SET_CURSOR_BITMAP")) {
                    Bitmap bitmap = null;
                    float hotspotX = 0;
                    float hotspotY = 0;
                    
                    if (i.hasExtra("CURSOR_BITMAP")) {
                        // Without CURSOR_BITMAP the bitmap stays null and both hotspots stay 0,
                        // and the call is still made.
                        bitmap = (Bitmap)i.getParcelableExtra("CURSOR_BITMAP");
                        hotspotX = i.getFloatExtra("HOTSPOT_X", 0);
                        hotspotY = i.getFloatExtra("HOTSPOT_Y", 0);
                    }
                    
                    setCustomCursorBitmap(bitmap, hotspotX, hotspotY);
                    
                } else if (action.equals("tv.zalvetra.controller.action.KEEP_ALIVE")) {
                    boolean keepAlive = i.getBooleanExtra("KEEP_ALIVE", false);
                    
                    ControllerInputDeviceListener lis = ControllerInputDeviceListener.getInstance(this);
                    lis.scheduleBatteryQuery(keepAlive);
                }
            }
        }
    }

    /**
     * Looks up setCustomPointerIcon(Bitmap, float, float) on the runtime InputManager class; if it
     * is absent nothing happens, and an exception thrown inside it or an access failure is only
     * logged.
     */
    private void setCustomCursorBitmap(Bitmap aBitmap, float aHotspotX, float aHotspotY) {        
        try {
            Class<?> cls = inputManager.getClass();
            Method method = cls.getMethod("setCustomPointerIcon", new Class<?>[] { Bitmap.class, float.class, float.class });
            method.invoke(inputManager, aBitmap, aHotspotX, aHotspotY);
        } catch (NoSuchMethodException e) {
            // Method does not exist
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    // The argument is inverted before being passed to forceHidePointer
    private void setPointerHidden(boolean aHidden) {
        try {
            Class<?> cls = inputManager.getClass();
            Method method = cls.getMethod("forceHidePointer", new Class<?>[] { boolean.class });
            method.invoke(inputManager, !aHidden);
        } catch (NoSuchMethodException e) {
            // Method does not exist
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Follows the input device id to an InputDevice, its descriptor to a stored Bluetooth address,
     * that address to a BluetoothDevice, and asks the profile listener to turn it off with the
     * player number from the store. Each missing link ends the call with a debug log, so an
     * unknown id has no effect.
     */
    private void turnOffDevice(ControllerInputDeviceListener lis, int inputDeviceId) {
        InputDevice device = inputManager.getInputDevice(inputDeviceId);
        if (device != null) {
            String btAddress = playerRegistry.getBtAddress(device.getDescriptor());
            if (btAddress != null) {
                BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
                if (btDevice != null) {
                    int playerNum = assignPlayerId(device);
                    lis.getProfileListener().turnOffController(btDevice, playerNum);
                } else {
                    logDebug("Turn off: unable to find bt device, address: " + btAddress);
                }
            } else {
                logDebug("Turn off: unable to find bt address, device: " + describeInputDevice(device));
            }
        } else {
            logDebug("Turn off: unable to find device, id: " + inputDeviceId);
        }
    }

    static String describeInputDevice(InputDevice d) {
        return d.getName() + " (id: " + d.getId() + ", desc: " + d.getDescriptor() + ")";
    }

    static String describeBluetoothDevice(BluetoothDevice d) {
        return d.getName() + " (addr: " + d.getAddress() + ")";
    }

    /**
     * An address already in the store keeps its row and player number; if that row still holds an
     * input device id other than -1, the id is cleared, because a device that was just added
     * cannot already be assigned. An unknown address gets a new row holding only its address and
     * name.
     */
    static void registerDevice(ControllerDataStore playerRegistry, BluetoothDevice btDevice) {
        PlayerBtRow row = playerRegistry.findByBtAddress(btDevice.getAddress());
        if (row != null) {
            logDebug("Entry already exists for " + describeBluetoothDevice(btDevice) + ", player# " + row.playerNum);
            if (row.inputDeviceId != -1) {
                Log.e(TAG, "Incorrect connected state for device " + describeBluetoothDevice(btDevice) + ", device just added but already has an input device id (" + row.inputDeviceId + ")!  Unassigning...");
                playerRegistry.clearInputDevice(row.inputDeviceId);
            }
        } else {
            logDebug("Adding unassigned player entry for " + describeBluetoothDevice(btDevice) + "...");
            playerRegistry.insertBtEntry(btDevice.getAddress(), btDevice.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logDebug("onBind");
        return binder;
    }

    /**
     * Reads the player number the store keeps for this device's descriptor and id.
     */
    private int assignPlayerId(InputDevice d) {
        return playerRegistry.getPlayerNum(d.getDescriptor(), d.getId());
    }

    private static void logDebug(String message) {
        if (Config.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
