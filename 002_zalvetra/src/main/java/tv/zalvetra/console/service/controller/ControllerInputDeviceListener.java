/*
 * Keeps the provider table in step with attached game controllers and tries to give each one a
 * player slot from 0 to 3. The single instance from getInstance registers for input device
 * callbacks and asks for the Bluetooth input profile. Once ProfileServiceListener stores that
 * profile, initFromDevices rebuilds the table from connected Bluetooth devices and current input
 * devices. Each added gamepad goes through tryToMatchAndAddInputDevice, which picks a player,
 * writes the row, sets LEDs and sends an added broadcast; removal only detaches the device id and
 * sends a removed broadcast. Both paths, and a repeating handler task, resend battery levels as a
 * sticky broadcast.
 */
package tv.zalvetra.console.service.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.config.Config;

/**
 * This handles the callbacks from the InputManager to determine when an InputDevice is added,
 * changed, or removed.
 * It fires off broadcasts locally and applies the necessary state changes to the Android
 * subsystems.
 */
public class ControllerInputDeviceListener implements InputManager.InputDeviceListener {
    private static final String TAG = "ControllerInputDeviceListener";
    /**
     * Singleton created lazily under the class lock in getInstance.
     */
    private static ControllerInputDeviceListener instance;
    private Context context;
    private InputManager inputManager;
    private ControllerDataStore dataStore;
    private ProfileServiceListener profileListener;
    /**
     * True until the first initFromDevices run that finds a profile; after that, calls rebuild
     * only when forced.
     */
    private boolean initPending = true;
    /**
     * Created on the first scheduleBatteryQuery, so it is bound to the looper of the thread that
     * built this instance; BatteryPollTask posts through it.
     */
    Handler handler;
    /**
     * The task now posted; BatteryPollTask re-posts this field, so replacing it here redirects the
     * running chain.
     */
    Runnable pollTask;
    /**
     * -1 equals no real interval, so the first scheduleBatteryQuery always posts.
     */
    private int currentIntervalMs = -1;

    private ControllerInputDeviceListener(Context context) {
        logDebug("C'tor");
        // Application context, so the singleton keeps no shorter-lived context.
        this.context = context.getApplicationContext();
        dataStore = new ControllerDataStore(this.context.getContentResolver());
        inputManager = (InputManager)this.context.getSystemService(Context.INPUT_SERVICE);
        inputManager.getInputDevice(0);
        // A null handler delivers the add, remove and change callbacks on the calling thread's
        // looper.
        inputManager.registerInputDeviceListener(this, null);
        profileListener = new ProfileServiceListener(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == adapter) {
            Log.w(TAG, "No BluetoothAdapter found!");
        }
        else {
            // profile 4: Bluetooth input device (HID) profile
            adapter.getProfileProxy(this.context, profileListener, 4);
            int state = adapter.getState();
            logDebug("BluetoothAdapter state is: " + state);
            // With Bluetooth off or turning off, a stub profile is passed straight to the
            // listener, so initFromDevices runs now with no connected Bluetooth devices and
            // initPending is cleared.
            if ((state == BluetoothAdapter.STATE_OFF)
                || (state == BluetoothAdapter.STATE_TURNING_OFF)) {
                logDebug("Bluetooth is disabled, using manual stub profile...");
                profileListener.onServiceConnected(4, new StubBluetoothProfile(this));
            }
            // Starts polling at the slow rate, or the quick one in kiosk mode; without an adapter
            // no polling is started here.
            scheduleBatteryQuery(false);
        }
    }

    /**
     * Picks 240000 ms (4 minutes) when quick or in kiosk mode, else 7200000 ms (2 hours). An
     * unchanged interval does nothing; a new one removes the pending task and posts a fresh one,
     * so switching to quick polls 4 minutes from now instead of when the 2-hour delay runs out.
     */
    public void scheduleBatteryQuery(boolean quick) {
        int intervalMs;
        // battery level will be queried on devices with this high frequently
        if (quick || Config.isKioskMode()) {
            intervalMs = 1000*60*4;
        }
        // battery level will be queried on all devices with this low frequently
        else {
            intervalMs = 1000*60*60*2;
        }
        if (intervalMs != currentIntervalMs) {
            currentIntervalMs = intervalMs;
            if (null == handler) {
                handler = new Handler();
            }
            else {
                // Removing the old task keeps a single poll chain running.
                handler.removeCallbacks(pollTask);
            }
            pollTask = new BatteryPollTask(this, intervalMs);
            handler.postDelayed(pollTask, intervalMs);
            Log.d(TAG, "Querying batteries at rate: " + intervalMs);
        }
    }

    ProfileServiceListener getProfileListener() {
        return profileListener;
    }

    /* (non-Javadoc)
     * @see android.hardware.input.InputManager.InputDeviceListener#onInputDeviceAdded(int)
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        logDebug("InputDeviceAdded: " + deviceId);
        InputDevice inputDevice = inputManager.getInputDevice(deviceId);
        tryToMatchAndAddInputDevice(inputDevice);
    }

    /* (non-Javadoc)
     * @see android.hardware.input.InputManager.InputDeviceListener#onInputDeviceRemoved(int)
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        logDebug("InputDeviceRemoved: " + deviceId);
        removeInputDevice(deviceId);
    }

    /* (non-Javadoc)
     * @see android.hardware.input.InputManager.InputDeviceListener#onInputDeviceChanged(int)
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {
        logDebug("InputDeviceChanged: " + deviceId);
    }

    /**
     * Try to find an association between the InputDevice specified and
     * the BluetoothDevice it is associated with. When we find a new 
     * BtDevice, an entry will be made in the ContentProvider
     */
    void tryToMatchAndAddInputDevice(InputDevice inputDevice) {
        // Non-gamepads leave the table untouched and send no broadcast.
        if (!isGamepad(inputDevice)) {
            logDebug("InputDevice " + ControllerService.describeInputDevice(inputDevice) + " is not a gamepad...");
            return;
        }
        String bluetoothAddress = null;
        int newPlayerNum = -1;

        // we see if the descriptor is already in the db, if so we use that as the newPlayerNum
        BtAddressRow row = dataStore.findBluetoothEntry(inputDevice.getDescriptor());
        if (null != row) {
            logDebug("tryToMatchAndAddInputDevice: " +
                     "Found " + row.btAddress + " for InputDevice " + 
                     ControllerService.describeInputDevice(inputDevice) + ", player " + row.playerNum);
            newPlayerNum = row.playerNum;
            bluetoothAddress = row.btAddress;
            if (row.playerNum != -1) {
                newPlayerNum = row.playerNum;
                logDebug("tryToMatchAndAddInputDevice: using newPlayerNum: " + newPlayerNum + " from db lookup");
            }
        }
        else {
            logDebug("tryToMatchAndAddInputDevice: " +
                     "Failed to find entry for InputDevice " + 
                     ControllerService.describeInputDevice(inputDevice));
        }

        // punch in the desired player from the descriptor
        if (-1 == newPlayerNum) {
            // Fallback: the player last held by a detached row with this descriptor, via
            // getPlayerNum with device id -1.
            newPlayerNum = getDescriptorPlayerNum(inputDevice);
            if (-1 != newPlayerNum) {
                logDebug("tryToMatchAndAddInputDevice: got from descriptor newPlayerNum: " + newPlayerNum);
            }
        }

        // get the next available playerid
        if (-1 == newPlayerNum) {
            // Last resort is a free slot; getNextPlayerId returns -1 when all four players have
            // attached devices, and that -1 is still written and broadcast.
            newPlayerNum = getNextPlayerId();
            logDebug("tryToMatchAndAddInputDevice: assigned a new one newPlayerNum: " + newPlayerNum);
        }

        // updating bluetooth device
        if (null != bluetoothAddress) {
            // Example: address A found with player 2, device 9 attaching: every row for A becomes
            // player 2 with this descriptor and device 9, and setLed turns player 2 with fade into
            // LED code 7.
            int count = dataStore.updateBtEntry(bluetoothAddress, newPlayerNum,
                                                inputDevice.getDescriptor(), inputDevice.getId());
            logDebug("tryToMatchAndAddInputDevice: " +
                     "Updated " + count + " entries for InputDevice " + 
                     ControllerService.describeInputDevice(inputDevice) +
                     " for player# " + newPlayerNum);

            BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
            if (null != btDevice) {
                profileListener.setLed(btDevice, newPlayerNum, true);
                // Renaming is gated by config and uses the 1-based player number, so player 0 gets
                // 1 in its alias.
                if (Config.isOuyaRenameController()) {
                    applyAlias(btDevice, "OUYA Game Controller " + (newPlayerNum + 1));
                }
            }
            else {
                Log.w(TAG, "tryToMatchAndAddInputDevice: " +
                      "Failed to find BluetoothDevice with address " +
                      bluetoothAddress + " for device " + ControllerService.describeInputDevice(inputDevice));
            }
        }

        // updating input device
        else {
            // Without a Bluetooth match the row is keyed on player and descriptor instead.
            dataStore.updateOrInsertInputDevice(newPlayerNum, inputDevice.getDescriptor(), inputDevice.getId());
            logDebug("tryToMatchAndAddInputDevice: " +
                     "Inserted an entry for InputDevice " + ControllerService.describeInputDevice(inputDevice) +
                     " for player# " + newPlayerNum);
        }
        // Battery levels are resent, then the added broadcast carries the device id and the chosen
        // player.
        broadcastBatteryLevels();
        Intent intent = new Intent("tv.zalvetra.controller.added");
        intent.putExtra("DEVICE_ID", inputDevice.getId());
        intent.putExtra("PLAYER_NUM", newPlayerNum);
        context.sendBroadcast(intent);
    }
    
    /**
     * Builds two parallel lists, battery level and player number at the same index, for rows whose
     * device is present; -1 marks a present device whose level could not be read. Sent sticky, so
     * a receiver registering later still gets the last lists. BatteryPollTask also calls this on
     * the handler.
     */
    final void broadcastBatteryLevels() {
        ArrayList<Integer> batteryLevels = new ArrayList<Integer>(4);
        ArrayList<Integer> playerNums = new ArrayList<Integer>(4);
        List<PlayerRow> rows = dataStore.getAllEntries();
        for (PlayerRow row : rows) {
            Integer batteryLevel = queryBattery(row.playerNum, row.inputDeviceId);
            if (null != batteryLevel) {
                batteryLevels.add(batteryLevel);
                playerNums.add(row.playerNum);
            }
        }
        Intent intent = new Intent("tv.zalvetra.controller.battery_levels");
        intent.putIntegerArrayListExtra("BATTERY_LEVELS", batteryLevels);
        intent.putIntegerArrayListExtra("PLAYER_NUMS", playerNums);
        context.sendStickyBroadcast(intent);        
    }
    
    /**
     * Returns the firmware version in hex, or "n/a" for a negative id, a missing device, no stored
     * address, or a Bluetooth name without the controller name string. Example: 259 gives "103"; a
     * failed query returns -1, which prints as "ffffffff".
     */
    public String getFirmwareVersion(int deviceId) {
        String value = "n/a";
        if (deviceId >= 0) {
            InputDevice inputDevice = inputManager.getInputDevice(deviceId);
            if (null != inputDevice) {
                String btAddress = dataStore.getBtAddress(inputDevice.getDescriptor());
                if (null != btAddress) {
                    BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
                    if (null != btDevice) {
                        if (btDevice.getName().contains("OUYA Game Controller")) {
                            // Player 0 is only used in ProfileServiceListener's log line.
                            int version = profileListener.getFirmwareVersion(btDevice, 0);
                            value = Integer.toHexString(version);
                        }
                    }
                    else {
                        logDebug("getFirmwareVersion: unable to find bt device, address: " + btAddress);
                    }
                }
                else {
                    logVerbose("getFirmwareVersion: unable to find bt address, device, id: " + inputDevice.getId());
                }
            }
            else {
                logVerbose("getFirmwareVersion: unable to find device, id: " + deviceId);
            }
        }
        else {
            logVerbose("getFirmwareVersiony: skipping invalid device id: " + deviceId);
        }
        return value;        
    }
    
    /**
     * Null means skip the row (negative id or device not present); -1 means present but unread,
     * which covers no stored address, a non-matching name and firmware below the threshold.
     */
    private Integer queryBattery(int playerNum, int deviceId) {
        Integer value = null;
        if (deviceId >= 0) {
            InputDevice inputDevice = inputManager.getInputDevice(deviceId);
            if (null != inputDevice) {
                value = -1;
                String btAddress = dataStore.getBtAddress(inputDevice.getDescriptor());
                if (null != btAddress) {
                    BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
                    if (null != btDevice) {
                        if (btDevice.getName().contains("OUYA Game Controller")) {
                            int firmwareVersion = profileListener.getFirmwareVersion(btDevice, playerNum);
                            // battery level can only be read from firmware 0x103 on
                            if (firmwareVersion >= 259) {
                                value = profileListener.getBatteryLevel(btDevice, playerNum);
                            }
                        }
                    }
                    else {
                        logDebug("Query battery: unable to find bt device, address: " + btAddress);
                    }
                }
                else {
                    logVerbose("Query battery: unable to find bt address, device, id: " + inputDevice.getId());
                }
            }
            else {
                logVerbose("Query battery: unable to find device, id: " + deviceId);
            }
        }
        else {
            logVerbose("Query battery: skipping invalid device id: " + deviceId);
        }
        return value;
    }

    private void applyAlias(BluetoothDevice device, String alias) {
        try {
            // setAlias is found by reflection; the three reflection failures are only logged,
            // leaving the alias unchanged.
            Method m = device.getClass().getMethod("setAlias", String.class);
            m.invoke(device, alias);
        }
        catch (NoSuchMethodException e) {
            Log.d(TAG, "applyAlias: NoSuchMethodException", e);
        }
        catch (InvocationTargetException e) {
            Log.d(TAG, "applyAlias: InvocationTargetException", e);
        }
        catch (IllegalAccessException e) {
            Log.d(TAG, "applyAlias: IllegalAccessException", e);
        }
    }

    /**
     * A name match counts at once; otherwise the device needs all gamepad source bits, must not be
     * an alphabetic keyboard, and needs at least two motion ranges from a joystick-class source.
     * Example: a pad with joystick X and Y axes counts 2 and passes.
     */
    private boolean isGamepad(InputDevice inputDevice) {
        boolean isGamepad = false;

        // first check for OUYA controllers by name
        if (inputDevice.getName().contains("OUYA Game Controller")) {
            isGamepad = true;
        }
        else if (InputDevice.SOURCE_GAMEPAD == (inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) &&
                !isKeyboard(inputDevice)) {
            // count the motion ranges that come from a joystick source
            int axisJoystickCount = 0;
            List<InputDevice.MotionRange> ranges = inputDevice.getMotionRanges();
            for (InputDevice.MotionRange range : ranges) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                    axisJoystickCount++;
                }
            }
            // check for a device with two joysticks and it is a game pad and *not* a keyboard
            if (axisJoystickCount >= 2) {
                isGamepad = true;
            }
        }
        return isGamepad;
    }

    private boolean isKeyboard(InputDevice inputDevice) {
        // check for an alphabetic keyboard
        return ((inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) &&
               (inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC);
    }

    /**
     * The first pass returns the lowest player 0 to 3 with no row; example: rows for players 0, 1
     * and 3 give 2. If all four have rows, the second pass takes the lowest player with no
     * attached row, frees it with clearPlayer and returns it. Returns -1 when each of the four has
     * an attached device.
     */
    private int getNextPlayerId() {
        List<PlayerRow> rows = dataStore.getAllEntries();
        // find first open player
        for (int i = 0; i < 4; ++i) {
            boolean found = false;
            for (PlayerRow row : rows) {
                if (row.playerNum == i) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return i;
            }
        }
        // kick a player which is in the db which is disconnected if possible
        for (int i = 0; i < 4; ++i) {
            boolean found = false;
            for (PlayerRow row : rows) {
                if (row.playerNum == i && row.inputDeviceId != -1) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                int rowsUpdated = dataStore.clearPlayer(i);
                logDebug("getNextPlayerId: " +
                         "clearing player association for unconnected device, player " + i +
                         " updated " + rowsUpdated + " rows");
                return i;
            }
        }
        // all players are accounted for and connected...
        return -1;
    }

    /**
     * Remove entries for the InputDevice id specified
     */
    private void removeInputDevice(int inputDeviceId) {
        // Rows keep player and descriptor with device id -1, so the slot is held for a reconnect
        // until getNextPlayerId reclaims it.
        int count = dataStore.clearInputDevice(inputDeviceId);
        logDebug("removeInputDevice: " +
                 "Updated " + count + " entries for InputDevice id " + inputDeviceId);
        broadcastBatteryLevels();
        Intent intent = new Intent("tv.zalvetra.controller.removed");
        intent.putExtra("DEVICE_ID", inputDeviceId);
        context.sendBroadcast(intent);
    }

    /**
     * @return associated player number or -1 if nothing was found
     */
    private int getDescriptorPlayerNum(InputDevice inputDevice) {
        // Passing -1 limits the lookup to rows whose device is detached.
        return dataStore.getPlayerNum(inputDevice.getDescriptor(), -1);
    }

    /**
     * This method is called initially from the C'tor and when
     * a BT profile service becomes available
     * 
     * First, we clear out the table, then populate it with
     * the current bluetooth devices, then we populate the 
     * input device field.
     */
    void initFromDevices(BluetoothDevice bondedDevice, boolean forceInit) {
        // we only want to init the db once, filter out any additional calls to init
        if (forceInit || initPending) {
            logDebug("Init'ing content provider...");
            // Returns without clearing initPending, so the next profile connection retries the
            // init.
            if (null == profileListener.profile) {
                logDebug("... bailing on init due to no "
                         + "ControllerListener service yet");
            }
            else {
                // we remove current active InputDevices, then clear the db
                // before we re-populate it below
                for (int i = 0; i < 4; ++i) {
                    // Each player's attached device gets a removed broadcast before the table is
                    // wiped.
                    int deviceId = dataStore.getDeviceIdForPlayer(i);
                    if (deviceId != -1) {
                        removeInputDevice(deviceId);
                    }
                }
                dataStore.clearAllData();
                for (BluetoothDevice device : profileListener.profile.getConnectedDevices()) {
                    ControllerService.registerDevice(dataStore, device);
                }
                // add the given device as well
                if (bondedDevice != null) {
                    ControllerService.registerDevice(dataStore, bondedDevice);
                }
                // we walk the input devices and link the OUYA controllers first
                int[] deviceIds = inputManager.getInputDeviceIds();
                for (int deviceId : deviceIds) {
                    InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                    if (inputDevice.getName().contains("OUYA Game Controller")) {
                        tryToMatchAndAddInputDevice(inputDevice);
                    }
                }
                // then we walk the input devices again and link all other devices
                for (int deviceId : inputManager.getInputDeviceIds()) {
                    InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                    if (!inputDevice.getName().contains("OUYA Game Controller")) {
                        tryToMatchAndAddInputDevice(inputDevice);
                    }
                }
                initPending = false;
            }
        }
    }

    /**
     * Lazily creates the singleton from the application context under the class lock; later calls
     * ignore the context passed in.
     */
    public static ControllerInputDeviceListener getInstance(Context context) {
        synchronized (ControllerInputDeviceListener.class) {
            if (null == instance) {
                context = context.getApplicationContext();
                instance = new ControllerInputDeviceListener(context);
            }
            return instance;
        }
    }

    /**
     * Debug and verbose output is written only when Config.isDebug() is true; the other classes
     * log through these.
     */
    static void logDebug(String message) {
        if (Config.isDebug()) {
            Log.d(TAG, message);
        }
    }

    static void logVerbose(String message) {
        if (Config.isDebug()) {
            Log.v(TAG, message);
        }
    }
}
