/*
 * Stores favorite apps in a SQLite table keyed by unique package name, with each AppDescription
 * kept as a marshalled Parcel blob. A writable database is opened in the constructor and held
 * until close. Each instance must therefore be closed by whoever created it or by whoever it is
 * handed to. Rows come back newest first by rowid and are rebuilt through AppDescription.CREATOR.
 */
package tv.zalvetra.console.service.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import java.util.ArrayList;

import tv.zalvetra.console.api.store.AppDescription;

public class FavoritesDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public FavoritesDatabase(Context c) {
        super(c, "UserFavorites", null, 1);
        // Opening the database here triggers onCreate on first use, so the table exists before any
        // other method runs.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation delegates to onUpgrade from version 0, so the table definition lives in one
        // place.
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The UNIQUE constraint on package allows at most one row per app.
        db.execSQL("CREATE TABLE favorites(package TEXT UNIQUE,data BLOB);");
    }

    @Override
    public synchronized void close() {
        super.close();
        db.close();
    }

    private byte[] toBlob(AppDescription app) {
        Parcel p = Parcel.obtain();
        app.writeToParcel(p, 0);
        // The blob is the raw parcel bytes, so it can only be read back with the same
        // AppDescription parcel layout.
        byte[] b = p.marshall();
        p.recycle();
        return b;
    }

    public void addFavorite(AppDescription app) {
        ContentValues v = new ContentValues();
        v.put("package", app.getPackageName());
        v.put("data", toBlob(app));
        // insert does not overwrite. A second insert for the same package violates UNIQUE, so no
        // row is added and the older data stays.
        db.insert("favorites", null, v);
    }

    public void removeFavorite(String p) {
        db.delete("favorites", "package = ?", new String[] {p});
    }

    public void replaceFavorite(String p, AppDescription app) {
        ContentValues v = new ContentValues();
        v.put("package", p);
        v.put("data", toBlob(app));
        // replace deletes any row with the same package and inserts the new data, so it works
        // whether or not the favorite already exists.
        db.replace("favorites", null, v);
    }

    public ArrayList<AppDescription> getFavorites() {
        ArrayList<AppDescription> l = new ArrayList<AppDescription>();
        Cursor c = db.query("favorites", new String[] {"data"},
            null, null, null, null, "_ROWID_ desc");
        if (c.moveToFirst()) {
            int index = c.getColumnIndex("data");
            do {
                byte[] b = c.getBlob(index);
                Parcel p = Parcel.obtain();
                p.unmarshall(b, 0, b.length);
                // unmarshall leaves the read position at the end of the data, so it is reset to 0
                // before createFromParcel reads it.
                p.setDataPosition(0);
                l.add(AppDescription.CREATOR.createFromParcel(p));
                p.recycle();
            } while (c.moveToNext());
        }
        c.close();
        return l;
    }

    public boolean isFavorite(String p) {
        Cursor c = db.query("favorites", new String[] {"package"},
            "package = ?", new String[] {p}, null, null, null);
        // moveToFirst succeeds only when at least one row matched the package.
        boolean found = c.moveToFirst();
        found = found && c.getCount() > 0;
        c.close();
        return found;
    }
}
