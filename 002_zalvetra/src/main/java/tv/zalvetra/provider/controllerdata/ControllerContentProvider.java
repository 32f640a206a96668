/*
 * Exposes the controllerdata table through query, insert, update and delete calls that pass
 * straight to the table and ignore the URI path. It also answers two call methods with controller
 * button data. get_button_remap_json reads a JSON remapping document, from the bundled asset or
 * from a file path set in Config, and returns the entry for the device that DeviceType detects.
 * get_button_images returns, for the detected device type, a file descriptor for each button's
 * drawable and a display label, keyed by Android key code. The database handle is opened once in
 * onCreate and shared by the table operations.
 */
package tv.zalvetra.provider.controllerdata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.util.StreamUtils;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigKey;
import tv.zalvetra.console.config.DeviceType;

public class ControllerContentProvider extends ContentProvider {
	/**
	 * Writable handle opened in onCreate and used directly by the table operations.
	 */
	private SQLiteDatabase db;
	
	@Override
	public boolean onCreate() {
		final ControllerDatabaseHelper dbHelper = new ControllerDatabaseHelper(getContext());
		db = dbHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The URI is never inspected; every query runs on the controllerdata table with the
		// caller's projection, selection and sort order.
		return db.query(ControllerDatabaseHelper.TABLE_CONTROLLER_DATA, projection, selection, selectionArgs, null, null, sortOrder);
	}
	
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle bundle;
		// Any other method name goes to the ContentProvider default, which returns null.
		if (method.equals("get_button_remap_json")) {
			String json = loadButtonRemapJson();
			bundle = new Bundle();
			// The value under button_remap is an empty string when no device matched or the
			// document could not be read or parsed.
			bundle.putString("button_remap", json);
		} else if (method.equals("get_button_images")) {
			bundle = buildButtonImages();
		} else {
			bundle = super.call(method, arg, extras);
		}
		return bundle;
	}

	/**
	 * Returns the matched device object as a JSON string, or an empty string when nothing matched
	 * or an IOException or JSONException occurred.
	 */
	private String loadButtonRemapJson() {
		String result = "";
		try {
			// The bundled asset is opened before the override is checked, so a missing asset ends
			// in the IOException branch with an empty result, even when an override path is
			// configured.
			InputStream inputStream = getContext().getAssets().open("button_remap.json");
			
			// A non-empty INPUT_REMAPPING_JSON_FILE value is treated as a filesystem path whose
			// contents replace the asset.
			String inputRemapFile = Config.getString(ConfigKey.INPUT_REMAPPING_JSON_FILE, "");
			if (null != inputRemapFile &&
				!inputRemapFile.isEmpty()) {
				inputStream.close();
				Log.d("ControllerContentProvider", "Using override button remapping file: " + inputRemapFile);
				// The asset stream is closed before the override stream replaces it.
				inputStream = new FileInputStream(inputRemapFile);
			}
			String json = StreamUtils.readStream(inputStream);
			inputStream.close();
			
			JSONObject jsonObj = new JSONObject(json);
			JSONObject matchedDevice = null;
			
			// The name is compared with the exact, case-sensitive String.equals against each alias
			// name.
			String currentDeviceName = DeviceType.detect().getDisplayName();
			Log.d("ControllerContentProvider", "Actual device name: " + currentDeviceName);
			JSONArray devicesArray = jsonObj.getJSONArray("devices");
			// Scans every alias of every device. An alias whose name equals the detected name wins
			// at once and ends both loops through the search label. An alias marked fallback only
			// sets a provisional match, and a later fallback replaces an earlier one. Example:
			// with devices A {alias X, fallback true} and B {alias Y}, device Y gets B and device
			// Z gets A.
			search:
			for (int i = 0; i < devicesArray.length(); i++) {
				JSONObject device = devicesArray.getJSONObject(i);
				JSONArray aliasArray = device.getJSONArray("alias");
				for (int j = 0; j < aliasArray.length(); j++) {
					JSONObject alias = aliasArray.getJSONObject(j);
					String name = alias.getString("name");
					if (currentDeviceName.equals(name)) {
						Log.d("ControllerContentProvider", "Found matching device: " + name);
						matchedDevice = device;
						break search;
					} else if (alias.optBoolean("fallback")) {
						Log.d("ControllerContentProvider", "Found fallback device: " + name);
						matchedDevice = device;
					}
				}
			}
			
			// matchedDevice stays null when no alias matched and none was marked fallback.
			result = matchedDevice != null ? matchedDevice.toString() : "";
		} catch (IOException e) {
			Log.e("ControllerContentProvider", "IOException: ", e);
			result = "";
		} catch (JSONException e) {
			Log.e("ControllerContentProvider", "JSONException: ", e);
			result = "";
		}
		return result;
	}

    /**
     * Each branch fills the bundle for one family of controllers. MOJO, XIAOMI and BAIDU use their
     * own face and system button art but reuse the ouya dpad resources, and XIAOMI and BAIDU also
     * reuse the ouya shoulder and stick resources.
     */
    private Bundle buildButtonImages() {
    	final DeviceType deviceType = DeviceType.detect();
    	final Bundle bundle = new Bundle();
    	
    	switch (deviceType) {
    	case MOJO:
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_A, tv.zalvetra.R.drawable.buttons_mojo_a, tv.zalvetra.R.string.buttons_mojo_o);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_X, tv.zalvetra.R.drawable.buttons_mojo_x, tv.zalvetra.R.string.buttons_mojo_u);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_Y, tv.zalvetra.R.drawable.buttons_mojo_y, tv.zalvetra.R.string.buttons_mojo_y);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_B, tv.zalvetra.R.drawable.buttons_mojo_b, tv.zalvetra.R.string.buttons_mojo_a);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_L1, tv.zalvetra.R.drawable.buttons_mojo_l1, tv.zalvetra.R.string.buttons_mojo_l1);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_R1, tv.zalvetra.R.drawable.buttons_mojo_r1, tv.zalvetra.R.string.buttons_mojo_r1);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_L2, tv.zalvetra.R.drawable.buttons_mojo_l2, tv.zalvetra.R.string.buttons_mojo_l2);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_R2, tv.zalvetra.R.drawable.buttons_mojo_r2, tv.zalvetra.R.string.buttons_mojo_r2);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_THUMBL, tv.zalvetra.R.drawable.buttons_mojo_l3, tv.zalvetra.R.string.buttons_mojo_l3);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_THUMBR, tv.zalvetra.R.drawable.buttons_mojo_r3, tv.zalvetra.R.string.buttons_mojo_r3);
	        putButtonImage(bundle, KeyEvent.KEYCODE_HOME, tv.zalvetra.R.drawable.buttons_mojo_home, tv.zalvetra.R.string.buttons_mojo_home);
	        putButtonImage(bundle, KeyEvent.KEYCODE_MENU, tv.zalvetra.R.drawable.buttons_mojo_start, tv.zalvetra.R.string.buttons_mojo_start);
	        // Menu and start share the same art and label on this controller.
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_START, tv.zalvetra.R.drawable.buttons_mojo_start, tv.zalvetra.R.string.buttons_mojo_start);
	        putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_SELECT, tv.zalvetra.R.drawable.buttons_mojo_back, tv.zalvetra.R.string.buttons_mojo_back);
	        putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_UP, tv.zalvetra.R.drawable.buttons_ouya_dpad_up, tv.zalvetra.R.string.buttons_ouya_dpad_up);
	        putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_DOWN, tv.zalvetra.R.drawable.buttons_ouya_dpad_down, tv.zalvetra.R.string.buttons_ouya_dpad_down);
	        putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_LEFT, tv.zalvetra.R.drawable.buttons_ouya_dpad_left, tv.zalvetra.R.string.buttons_ouya_dpad_left);
	        putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_RIGHT, tv.zalvetra.R.drawable.buttons_ouya_dpad_right, tv.zalvetra.R.string.buttons_ouya_dpad_right);
	        putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_CENTER, tv.zalvetra.R.drawable.buttons_ouya_dpad, tv.zalvetra.R.string.buttons_ouya_dpad);
    		break;
    	case XIAOMI:
    	case BAIDU:
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_A, tv.zalvetra.R.drawable.buttons_xiaomi_a, tv.zalvetra.R.string.buttons_xiaomi_o);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_X, tv.zalvetra.R.drawable.buttons_xiaomi_x, tv.zalvetra.R.string.buttons_xiaomi_u);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_Y, tv.zalvetra.R.drawable.buttons_xiaomi_y, tv.zalvetra.R.string.buttons_xiaomi_y);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_B, tv.zalvetra.R.drawable.buttons_xiaomi_b, tv.zalvetra.R.string.buttons_xiaomi_a);
    		putButtonImage(bundle, KeyEvent.KEYCODE_HOME, tv.zalvetra.R.drawable.buttons_xiaomi_home, tv.zalvetra.R.string.buttons_xiaomi_home);
    		putButtonImage(bundle, KeyEvent.KEYCODE_MENU, tv.zalvetra.R.drawable.buttons_xiaomi_start, tv.zalvetra.R.string.buttons_xiaomi_start);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_START, tv.zalvetra.R.drawable.buttons_xiaomi_start, tv.zalvetra.R.string.buttons_xiaomi_start);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_SELECT, tv.zalvetra.R.drawable.buttons_xiaomi_select, tv.zalvetra.R.string.buttons_xiaomi_select);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_L1, tv.zalvetra.R.drawable.buttons_ouya_l1, tv.zalvetra.R.string.buttons_ouya_l1);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_R1, tv.zalvetra.R.drawable.buttons_ouya_r1, tv.zalvetra.R.string.buttons_ouya_r1);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_L2, tv.zalvetra.R.drawable.buttons_ouya_l2, tv.zalvetra.R.string.buttons_ouya_l2);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_R2, tv.zalvetra.R.drawable.buttons_ouya_r2, tv.zalvetra.R.string.buttons_ouya_r2);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_THUMBL, tv.zalvetra.R.drawable.buttons_ouya_l3, tv.zalvetra.R.string.buttons_ouya_l3);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_THUMBR, tv.zalvetra.R.drawable.buttons_ouya_r3, tv.zalvetra.R.string.buttons_ouya_r3);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_UP, tv.zalvetra.R.drawable.buttons_ouya_dpad_up, tv.zalvetra.R.string.buttons_ouya_dpad_up);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_DOWN, tv.zalvetra.R.drawable.buttons_ouya_dpad_down, tv.zalvetra.R.string.buttons_ouya_dpad_down);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_LEFT, tv.zalvetra.R.drawable.buttons_ouya_dpad_left, tv.zalvetra.R.string.buttons_ouya_dpad_left);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_RIGHT, tv.zalvetra.R.drawable.buttons_ouya_dpad_right, tv.zalvetra.R.string.buttons_ouya_dpad_right);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_CENTER, tv.zalvetra.R.drawable.buttons_ouya_dpad, tv.zalvetra.R.string.buttons_ouya_dpad);
    		break;
    	// OUYA and any device type not listed above fall into this branch.
    	case OUYA:
    	default:
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_A, tv.zalvetra.R.drawable.buttons_ouya_o, tv.zalvetra.R.string.buttons_ouya_o);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_X, tv.zalvetra.R.drawable.buttons_ouya_u, tv.zalvetra.R.string.buttons_ouya_u);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_Y, tv.zalvetra.R.drawable.buttons_ouya_y, tv.zalvetra.R.string.buttons_ouya_y);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_B, tv.zalvetra.R.drawable.buttons_ouya_a, tv.zalvetra.R.string.buttons_ouya_a);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_L1, tv.zalvetra.R.drawable.buttons_ouya_l1, tv.zalvetra.R.string.buttons_ouya_l1);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_R1, tv.zalvetra.R.drawable.buttons_ouya_r1, tv.zalvetra.R.string.buttons_ouya_r1);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_L2, tv.zalvetra.R.drawable.buttons_ouya_l2, tv.zalvetra.R.string.buttons_ouya_l2);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_R2, tv.zalvetra.R.drawable.buttons_ouya_r2, tv.zalvetra.R.string.buttons_ouya_r2);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_THUMBL, tv.zalvetra.R.drawable.buttons_ouya_l3, tv.zalvetra.R.string.buttons_ouya_l3);
    		putButtonImage(bundle, KeyEvent.KEYCODE_BUTTON_THUMBR, tv.zalvetra.R.drawable.buttons_ouya_r3, tv.zalvetra.R.string.buttons_ouya_r3);
    		putButtonImage(bundle, KeyEvent.KEYCODE_HOME, tv.zalvetra.R.drawable.buttons_ouya_home, tv.zalvetra.R.string.buttons_ouya_home);
    		putButtonImage(bundle, KeyEvent.KEYCODE_MENU, tv.zalvetra.R.drawable.buttons_ouya_home, tv.zalvetra.R.string.buttons_ouya_menu);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_UP, tv.zalvetra.R.drawable.buttons_ouya_dpad_up, tv.zalvetra.R.string.buttons_ouya_dpad_up);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_DOWN, tv.zalvetra.R.drawable.buttons_ouya_dpad_down, tv.zalvetra.R.string.buttons_ouya_dpad_down);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_LEFT, tv.zalvetra.R.drawable.buttons_ouya_dpad_left, tv.zalvetra.R.string.buttons_ouya_dpad_left);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_RIGHT, tv.zalvetra.R.drawable.buttons_ouya_dpad_right, tv.zalvetra.R.string.buttons_ouya_dpad_right);
    		putButtonImage(bundle, KeyEvent.KEYCODE_DPAD_CENTER, tv.zalvetra.R.drawable.buttons_ouya_dpad, tv.zalvetra.R.string.buttons_ouya_dpad);
    		break;
    	}
    	
    	return bundle;
    }
    
    /**
     * Stores two entries per key code: the decimal key code holds an AssetFileDescriptor for the
     * raw drawable, and the same string plus _name holds the label text. Example: KEYCODE_BUTTON_A
     * is 96, so the entries are "96" and "96_name". A second call for the same key code replaces
     * both entries.
     */
    private void putButtonImage(Bundle bundle, int keycode, int resId, int stringId) {
        final Resources resources = getContext().getResources();
        final String keyName = String.valueOf(keycode);

        // openRawResourceFd returns a descriptor rather than image bytes; AssetFileDescriptor is
        // Parcelable, so it can travel in the Bundle returned by call.
        bundle.putParcelable(keyName, resources.openRawResourceFd(resId));
        bundle.putString(keyName + "_name", resources.getString(stringId));
    }
    
	@Override
	public String getType(Uri uri) {
		// The same type is returned for every URI.
		return "vnd.android.cursor.item/tv.zalvetra.controller";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// There is no URI matching: every insert goes into controllerdata, and the new row id is
		// appended to whatever URI the caller passed. Example: id 7 turns <uri> into <uri>/7.
		long id = db.insert(ControllerDatabaseHelper.TABLE_CONTROLLER_DATA, null, values);
		if (-1 == id) {
			Log.e("ControllerContentProvider", "Failed to insert row!");
			return null;
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete and update likewise apply the caller's selection to the whole table, whatever the
		// URI.
		return db.delete(ControllerDatabaseHelper.TABLE_CONTROLLER_DATA, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(ControllerDatabaseHelper.TABLE_CONTROLLER_DATA, values, selection, selectionArgs);
	}
}
