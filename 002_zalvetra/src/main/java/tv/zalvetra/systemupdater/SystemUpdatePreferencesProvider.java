/*
 * Content provider over the update_preferences table. A URI ending "preferences/" (match code 2)
 * addresses the whole table and "preferences/#" (code 1) one row by rowid. For code 1, query,
 * update and delete replace the caller's selection with a rowid filter; for code 2 the caller's
 * selection is used as given. Insert works only on the table URI and stores at most one row. The
 * database is opened writable in onCreate and kept for the provider's lifetime.
 */
package tv.zalvetra.systemupdater;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import tv.zalvetra.console.config.SystemUpdaterPrefs;

public class SystemUpdatePreferencesProvider extends ContentProvider {
    private final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("tv.zalvetra.systemupdater", "preferences/", 2);
        URI_MATCHER.addURI("tv.zalvetra.systemupdater", "preferences/#", 1);
    }

    private SQLiteDatabase database;

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
        case 1:
            // Item type for the single-row URI, directory type for the table URI.
            return "vnd.android.cursor.item/vnd.tv.ouya.systemupdater";
        case 2:
            return "vnd.android.cursor.dir/vnd.tv.ouya.systemupdater";
        default:
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Getting the writable database is what runs the helper's onCreate or onUpgrade when the
        // schema needs it.
        database = new SystemUpdateDbHelper(getContext()).getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URI_MATCHER.match(uri)) {
        case 1:
            // The caller's selection is discarded; the last path segment is the row id. Example:
            // preferences/3 queries with "rowid = ?" and argument "3".
            selection = "rowid = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        case 2:
            break;
        default:
            // Unmatched URIs throw instead of returning a null cursor.
            throw new RuntimeException("URI "+uri.toString()+" can not be handle by the system update preferences content provider");
        }
        return database.query("update_preferences", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;

        // Inserting through a row URI is rejected, so a new row can only come from the table URI.
        if (URI_MATCHER.match(uri) != 2) {
            Log.d("SystemUpdatePreferencesProvider", "calling insert on an unknown/invalid URI: " + uri);
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }

        final Cursor cursor = database.query("update_preferences", new String[] { "update_id" }, null, null, null, null, null);
        if (cursor != null) {
            try {
                // With any row present the insert is refused and null returned; a caller must
                // update or delete the existing row instead.
                if (cursor.getCount() > 0) {
                    Log.w("SystemUpdatePreferencesProvider", "System update preferences currently only supports a single update");
                    return ret;
                }
            } finally {
                cursor.close();
            }
        }

        // SQLiteDatabase.insert returns -1 on failure, which leaves the return value null.
        final long rowId = database.insert("update_preferences", null, values);
        if (rowId == -1) {
            Log.d("SystemUpdatePreferencesProvider", "Unable to insert into system update preferences database");
        } else {
            // The new row's URI is built on SystemUpdaterPrefs.preferencesUri with the rowid
            // appended.
            ret = ContentUris.withAppendedId(SystemUpdaterPrefs.preferencesUri, rowId);
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
        case 1:
            selection = "rowid = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        case 2:
            // A null selection removes every row; a caller's selection still limits the delete.
            Log.i("SystemUpdatePreferencesProvider", "Deleting all rows.");
            break;
        default:
            throw new RuntimeException("URI "+uri.toString()+" can not be handled by the system update preferences provider");
        }

        // Returns the number of rows deleted.
        return database.delete("update_preferences", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
        case 1:
            selection = "rowid = ?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
            break;
        case 2:
            break;
        default:
            throw new RuntimeException("URI "+uri.toString()+" can not be handle by the app downloads content provider");
        }

        // Returns the number of rows changed.
        return database.update("update_preferences", values, selection, selectionArgs);
    }
}
