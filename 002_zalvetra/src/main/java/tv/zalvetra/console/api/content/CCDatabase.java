/*
 * Keeps each mod as a marshalled parcel in one SQLite table, beside plain columns (uuid, local id,
 * package, revision) that lookups match on. storeMod chooses between insert and update by looking
 * the UUID up first. updateMod can move a row to a mod's new UUID while its local id stays. Every
 * read unmarshalls the blob and strips the mod's files and screenshots. All work goes through one
 * writable handle, opened in the constructor and released by close.
 */
package tv.zalvetra.console.api.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The mods on this console, one row each, stored as OuyaMod parcel blobs like CCDownloadDatabase.
 * A mod keeps the local id it got when first stored, also after publishing gives it a new UUID.
 * Mods come back without files or screenshots, which their callers fill in.
 */
class CCDatabase extends SQLiteOpenHelper {
    private final static String DB_NAME = "CommunityContent";
    private final static int DB_VERSION = 1;

    private final SQLiteDatabase mWritable;

    CCDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here runs onCreate on first use, so the table exists before any other method
        // runs.
        mWritable = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uuid is UNIQUE, which is why storeMod checks for an existing row before it inserts.
        db.execSQL("CREATE TABLE mods (uuid TEXT UNIQUE, local_uuid TEXT, package TEXT, revision INTEGER, mod BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        // The held handle is closed before the helper's own close.
        mWritable.close();
        super.close();
    }

    private static byte[] serializeMod(OuyaMod mod) {
        Parcel parcel = Parcel.obtain();
        mod.writeToParcel(parcel, 0);
        // The bytes are the parcel's raw layout, so only the same OuyaMod parcel format can read
        // them back.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static OuyaMod deserializeMod(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end, so it must be rewound before OuyaMod
        // reads anything.
        parcel.setDataPosition(0);
        OuyaMod mod = OuyaMod.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return mod;
    }

    private static ContentValues values(OuyaMod mod) {
        ContentValues values = new ContentValues();
        values.put("uuid", mod.getUUID());
        values.put("package", mod.getPackage());
        // A null revision is stored as SQL NULL, which getInstalledRevision turns back into null.
        values.put("revision", mod.getInstalledRevision());
        values.put("mod", serializeMod(mod));
        return values;
    }

    /** Stores the mod, replacing the row with its UUID; a new mod keeps its first UUID as its local id. */
    void storeMod(OuyaMod mod) {
        if (getMod(mod.getUUID()) != null) {
            updateMod(mod.getUUID(), mod);
        } else {
            ContentValues values = values(mod);
            // local_uuid is written only here, so later updates keep the first id, even ones that
            // change the uuid.
            values.put("local_uuid", mod.getUUID());
            mWritable.insert("mods", null, values);
        }
    }

    /** Replaces the row stored under oldUuid, which the mod may now have left for a new UUID. */
    void updateMod(String oldUuid, OuyaMod mod) {
        // values() omits local_uuid, so that column survives the update; if no row has oldUuid,
        // nothing changes.
        mWritable.update("mods", values(mod), "uuid = ?", new String[] { oldUuid });
    }

    void removeMod(OuyaMod mod) {
        mWritable.delete("mods", "uuid = ?", new String[] { mod.getUUID() });
    }

    OuyaMod getMod(String uuid) {
        return getMod(null, uuid);
    }

    /** The mod with this UUID, of the given package unless that is null. */
    OuyaMod getMod(String app, String uuid) {
        List<OuyaMod> mods = query(app == null ? "uuid = ?" : "uuid = ? AND package = ?",
                app == null ? new String[] { uuid } : new String[] { uuid, app });
        // uuid is unique, so at most one row can match.
        return mods.isEmpty() ? null : mods.get(0);
    }

    /** Every mod of the package, or of all packages when it is null. */
    List<OuyaMod> getMods(String app) {
        return app == null ? query(null, null) : query("package = ?", new String[] { app });
    }

    private List<OuyaMod> query(String selection, String[] args) {
        List<OuyaMod> mods = new ArrayList<OuyaMod>();
        // Only the blob column is read; the other columns exist for selection.
        Cursor cursor = mWritable.query("mods", new String[] { "mod" }, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            // The callers list the files and screenshots afresh from the mod's folders and the server.
            OuyaMod mod = deserializeMod(cursor.getBlob(0));
            mod.clearFiles();
            mod.clearScreenshots();
            mods.add(mod);
        }
        cursor.close();
        return mods;
    }

    String getLocalUUID(String uuid) {
        return value("local_uuid", uuid);
    }

    Integer getInstalledRevision(String uuid) {
        String revision = value("revision", uuid);
        // The INTEGER column comes back as text, for example 3 as "3", which Integer.valueOf turns
        // back into 3. A missing row or a NULL revision gives null.
        return revision == null ? null : Integer.valueOf(revision);
    }

    private String value(String column, String uuid) {
        Cursor cursor = mWritable.query("mods", new String[] { column }, "uuid = ?", new String[] { uuid }, null, null, null);
        // An unknown UUID gives null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
