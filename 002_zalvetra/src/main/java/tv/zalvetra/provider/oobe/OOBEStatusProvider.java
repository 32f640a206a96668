/*
 * Reports and records whether the device counts as provisioned, as one integer kept under the
 * DEVICE_PROVISIONED key. On OUYA hardware the value lives in the secure system settings; on other
 * hardware it lives in a private shared-preferences file. query and update choose the store with
 * the same hardware check, so a value written by update is the one query reads back. query answers
 * every URI with a single row, and update passes its ContentValues to setDeviceProvisioned.
 */
package tv.zalvetra.provider.oobe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import tv.zalvetra.console.api.OuyaFacade;

/**
 * ContentProvider used to determine the current OOBE progress for the device
 */
public class OOBEStatusProvider extends ContentProvider {
    /**
     * The column order matters: each row adds the name first and then the status integer.
     */
    private static final String[] PROJECTION = new String[] {
            "name",
            "status"
    };

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("tv.zalvetra.oobe.status.provider", "values", 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // The requested projection, selection and sort order are ignored, so the cursor always has
        // these two columns and exactly one row.
        final MatrixCursor cursor = new MatrixCursor(PROJECTION);

        // Defaults to 0 when nothing has been stored yet in the chosen store.
        int deviceProvisioned = 0;
        if (!OuyaFacade.getInstance().isOuyaHardware()) {
            // For non-OUYA hardware, try and get the DEVICE_PROVISIONED from shared preferences
            SharedPreferences prefs = getContext().getSharedPreferences("oobe_status_prefs", Context.MODE_PRIVATE);
            deviceProvisioned = prefs.getInt(Settings.Secure.DEVICE_PROVISIONED, 0);
        } else {
            deviceProvisioned = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 0);
        }

        // For example, after an update with 1 the single row is the DEVICE_PROVISIONED key name
        // and 1.
        cursor.newRow().add(Settings.Secure.DEVICE_PROVISIONED).add(deviceProvisioned);
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        return "vnd.android.cursor.item/tv.zalvetra.oobe.status";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Nothing is stored; the given URI is handed back unchanged.
        return uri;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        /* Unused */
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        setDeviceProvisioned(values);
        // Returns 1 even when values is null and nothing was written.
        return 1;
    }

    private void setDeviceProvisioned(ContentValues values) {
        if (values != null) {
            // The Integer is unboxed into an int, so values must carry the DEVICE_PROVISIONED key.
            final int deviceProvisioned = values.getAsInteger(Settings.Secure.DEVICE_PROVISIONED);

            Log.i("OOBEStatusProvider", "Setting DEVICE_PROVISIONED to: " + deviceProvisioned);

            if (!OuyaFacade.getInstance().isOuyaHardware()) {
                // For non-OUYA hardware, store the DEVICE_PROVISIONED in shared preferences
                SharedPreferences prefs = getContext().getSharedPreferences("oobe_status_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt(Settings.Secure.DEVICE_PROVISIONED, deviceProvisioned);
                // commit writes synchronously, so a query made right after update sees the new
                // value.
                edit.commit();
            } else {
                Settings.Secure.putInt(getContext().getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, deviceProvisioned);
            }
        }
    }
}
