/*
 * Wraps a content provider table that links player slots, input devices and Bluetooth controllers,
 * with columns for player number, input device id, device descriptor, Bluetooth address and
 * Bluetooth name. Each query builds a selection with bound arguments and closes its cursor in a
 * finally block. Each query reads only the first matching row, except getAllEntries, and falls
 * back to null or -1 when the cursor is null or empty. An input device id of -1 marks a row whose
 * device is detached: clearInputDevice writes it on removal. findBluetoothEntry,
 * updateOrInsertInputDevice and clearPlayer match on it, and the listener passes it to
 * getPlayerNum, so a returning controller can reclaim its old row.
 */
package tv.zalvetra.console.service.controller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ControllerDataStore {
    private static final Uri CONTROLLER_URI = Uri.parse("content://tv.zalvetra.controllerdata/");
    private static final String PLAYER_NUM = "player_num";
    private static final String INPUT_DEVICE_ID = "input_device_id";
    private static final String INPUT_DEVICE_DESC = "input_device_descriptor";
    private static final String BT_ADDRESS = "bt_address";
    private static final String BT_NAME = "bt_name";
    ContentResolver resolver;

    public ControllerDataStore(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void clearAllData() {
        // A null selection deletes every row; the count comes from the provider and is only
        // logged.
        int rowsDeleted = resolver.delete(CONTROLLER_URI, null, null);
        ControllerInputDeviceListener.logDebug("clearAllData: " +
                "deleted " + rowsDeleted + " rows");
    }

    /**
     * Returns each row's player number and input device id in provider order; a null cursor yields
     * an empty list, never null.
     */
    public List<PlayerRow> getAllEntries() {
        List<PlayerRow> rows = new ArrayList<PlayerRow>();
        Cursor cursor = resolver.query(
                CONTROLLER_URI,
                new String[] { PLAYER_NUM, INPUT_DEVICE_ID },
                null,
                null,
                null);
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    PlayerRow row = new PlayerRow(this);
                    row.playerNum = cursor.getInt(0);
                    row.inputDeviceId = cursor.getInt(1);
                    rows.add(row);
                }
            }
        }
        finally {
            if (null != cursor) cursor.close();
        }
        return rows;
    }

    /**
     * First matching row's player number, or -1 when nothing matches or there is no cursor. The
     * listener passes -1 as inputDeviceId to find the player last held by a detached device with
     * this descriptor.
     */
    public int getPlayerNum(String descriptor, int inputDeviceId) {
        int playerNum = -1;
        String selection =
            INPUT_DEVICE_DESC + " = ? and " + INPUT_DEVICE_ID + " = ?";
        Cursor cursor = resolver.query(
                CONTROLLER_URI,
                new String[] { PLAYER_NUM },
                selection,
                new String[] { descriptor, String.valueOf(inputDeviceId) },
                null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    playerNum = cursor.getInt(0);
                }
            }
        }
        finally {
            if (null != cursor) cursor.close();
        }
        return playerNum;
    }

    public BtAddressRow findBluetoothEntry(String btAddress) {
        BtAddressRow row = null;
        // Matches rows with a non-empty Bluetooth address that are detached (device id -1) and
        // whose descriptor is unset or equal to the argument; the argument is bound to the
        // descriptor column, whatever the parameter is called. Returns the first match or null.
        String selection =
            BT_ADDRESS + " is not null and " +
            BT_ADDRESS + " != '' and (" +
            INPUT_DEVICE_DESC + " is null or " +
            INPUT_DEVICE_DESC + " = '' or " +
            INPUT_DEVICE_DESC + " = ?) and " +
            INPUT_DEVICE_ID + " = ?";
        Cursor cursor = resolver.query(
                CONTROLLER_URI,
                new String[] { BT_ADDRESS, PLAYER_NUM },
                selection,
                new String[] { btAddress, String.valueOf(-1) },
                null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    row = new BtAddressRow(this);
                    row.btAddress = cursor.getString(0);
                    row.playerNum = cursor.getInt(1);
                }
            }
        }
        finally {
            if (null != cursor) cursor.close();
        }
        return row;
    }

    public String getBtAddress(String descriptor) {
        String value = null;
        // First non-empty Bluetooth address stored with this descriptor, or null; this is how an
        // input device leads to its Bluetooth device.
        String selection =
            BT_ADDRESS + " is not null and " +
            BT_ADDRESS + " != '' and " +
            INPUT_DEVICE_DESC + " = ?";
        Cursor cursor = resolver.query(
                CONTROLLER_URI,
                new String[] { BT_ADDRESS },
                selection,
                new String[] { descriptor },
                null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            }
        }
        finally {
            if (null != cursor) cursor.close();
        }
        return value;        
    }

    public PlayerBtRow findByBtAddress(String address) {
        PlayerBtRow row = null;
        String selection =
            BT_ADDRESS + " = ?";
        Cursor cursor = resolver.query(
                CONTROLLER_URI,
                new String[] { PLAYER_NUM, INPUT_DEVICE_ID, BT_NAME },
                selection,
                new String[] { address },
                null);
        try {
            if (null != cursor) {
                // On a fresh cursor moveToNext lands on the first row, so only the first row with
                // this address is read.
                if (cursor.moveToNext()) {
                    row = new PlayerBtRow(this);
                    row.playerNum = cursor.getInt(0);
                    row.inputDeviceId = cursor.getInt(1);
                    row.btName = cursor.getString(2);
                }
            }
        }
        finally {
            if (null != cursor) cursor.close();
        }
        return row;
    }

    /**
     * Adds a row with only address and name; player, descriptor and device id keep the provider's
     * defaults until updateBtEntry fills them in.
     */
    public void insertBtEntry(String address, String name) {
        ContentValues values = new ContentValues();
        values.put(BT_ADDRESS, address);
        values.put(BT_NAME, name);
        resolver.insert(CONTROLLER_URI, values);
    }

    /**
     * Writes player, descriptor and device id into every row with this address and returns how
     * many changed; zero means no row has the address.
     */
    public int updateBtEntry(String address, int playerNum, String descriptor, int inputDeviceId) {
        ContentValues values = new ContentValues();
        values.put(PLAYER_NUM, playerNum);
        values.put(INPUT_DEVICE_DESC, descriptor);
        values.put(INPUT_DEVICE_ID, inputDeviceId);
        String selection =
            BT_ADDRESS + " = ?";
        int updateCount = resolver.update(CONTROLLER_URI, values, selection,
                new String[] { address });
        return updateCount;
    }

    public void updateOrInsertInputDevice(int playerNum, String descriptor, int inputDeviceId) {
        ContentValues values = new ContentValues();
        values.put(PLAYER_NUM, playerNum);
        values.put(INPUT_DEVICE_DESC, descriptor);
        values.put(INPUT_DEVICE_ID, inputDeviceId);

        // Only a row for the same player and descriptor whose device is detached (id -1) is
        // reused, so a reconnect gets its old row back; otherwise the same values are inserted as
        // a new row. Example: player 1, descriptor D, detached, comes back as device 7: that row
        // becomes 1, D, 7 and nothing is inserted.
        String selection =
            PLAYER_NUM + " = ? and " +
            INPUT_DEVICE_DESC + " = ? and " +
            INPUT_DEVICE_ID + " = ?";
        int rowsUpdated = resolver.update(CONTROLLER_URI, values, selection,
                new String[] { String.valueOf(playerNum), descriptor, String.valueOf(-1) });
        ControllerInputDeviceListener.logDebug("updateOrInsertInputDevice: " +
                "updated " + rowsUpdated + " rows");
        if (rowsUpdated == 0) {
            resolver.insert(CONTROLLER_URI, values);
            ControllerInputDeviceListener.logDebug("updateOrInsertInputDevice: " +
                    "inserted a new row");
        }
    }

    /**
     * This method sets the InputDevice id to -1 for all rows that 
     * are associated with the InputDevice id specified
     */
    public int clearInputDevice(int inputDeviceId) {
        // Player number and descriptor are kept, so the row can be matched again when the device
        // returns. Returns the number of rows changed.
        ContentValues values = new ContentValues();
        values.put(INPUT_DEVICE_ID, -1);
        String selection =
            INPUT_DEVICE_ID + " = ?";
        int updateCount = resolver.update(CONTROLLER_URI, values, selection,
                new String[] { String.valueOf(inputDeviceId) });
        return updateCount;
    }

    /**
     * Device id of the first row for this player, or -1 if there is none; a detached row also
     * yields -1. The early return still runs the finally block that closes the cursor.
     */
    public int getDeviceIdForPlayer(int player) {
        Cursor cursor = resolver.query(CONTROLLER_URI,
                new String[] { INPUT_DEVICE_ID },
                PLAYER_NUM + " = ?",
                new String[] { Integer.toString(player) }, null);
        try {
            if (null != cursor && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }
        finally {
            if (null != cursor) cursor.close();
        }
        return -1;
    }

    /**
     * This method sets player number to -1 for all rows that 
     * are associated with the Player specified and have no InputDevice
     */
    public int clearPlayer(int playerNum) {
        // Only detached rows lose the player, so the slot frees up for getNextPlayerId without
        // unlinking an attached device.
        ContentValues values = new ContentValues();
        values.put(PLAYER_NUM, -1);
        String selection =
            PLAYER_NUM + " = ? and " + INPUT_DEVICE_ID + " = ?";
        int updateCount = resolver.update(CONTROLLER_URI, values, selection,
                new String[] { String.valueOf(playerNum), String.valueOf(-1) });
        return updateCount;
    }
}
