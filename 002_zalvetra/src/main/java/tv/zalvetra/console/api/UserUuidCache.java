/*
 * Caches UUIDs in a SQLite table keyed by the pair of developerId and username. The constructor
 * opens one writable database, which save, lookup and clear all share, so close must follow every
 * other call. save checks for an existing row through lookup and then updates it or inserts a new
 * one. lookup returns the uuid of the first matching row, or null when none matches.
 */
package tv.zalvetra.console.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserUuidCache extends SQLiteOpenHelper {
    
    private SQLiteDatabase db;
    
    public UserUuidCache(final Context context) {
        super(context, "UserUUIDCache", null, 1);
        db = getWritableDatabase();
    }
    
    @Override
    synchronized public void close() {
        db.close();
        super.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Creation reuses the upgrade path, so the table schema is defined in one place.
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The UNIQUE constraint rejects a second row for the same pair, which is why save updates
        // an existing row instead of inserting.
        db.execSQL("CREATE TABLE cache(developerId TEXT,"
                + "username TEXT,uuid TEXT,UNIQUE(developerId,username));");
    }

    public void save(final String developerId, final String username, final String uuid) {
        final ContentValues values = new ContentValues();

        values.put("developerId", developerId);
        values.put("username", username);
        values.put("uuid", uuid);
        
    	String oldUUID = lookup(developerId, username);
    	if (oldUUID != null) {
            final String[] pk = { developerId, username };
            db.update("cache", values, "developerId = ? AND username = ?", pk);
    	} else {
            db.insert("cache", null, values);
    	}
    }

    public String lookup(final String developerId, final String username) {
        String result = null;
        final String[] pk = { developerId, username };
        final Cursor cursor = db.query("cache",
                new String[] { "uuid" },
                "developerId = ? AND username = ?", pk,
                null, null, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read; if the cursor is empty, the result stays
                // null.
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("uuid"));
                }
            } finally {
                cursor.close();
            }
        }
    	return result;
    }
    
    public void clear() {
        // A null where clause deletes every row but keeps the table.
        db.delete("cache", null, null);
    }
}
