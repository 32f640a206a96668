/*
 * Keeps a SQLite table that maps community content to the download id handed out for it. Each row
 * stores the whole OuyaMod as a parcel blob, so the mod can be rebuilt from the id alone. A single
 * writable handle is opened in the constructor and shared by every read and write until close().
 * addDownload stores a row, getDownloadId looks up the id by mod UUID, findDownload goes the other
 * way from id to mod, and removeDownload deletes by UUID.
 */
package tv.zalvetra.console.api.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

public class CCDownloadDatabase extends SQLiteOpenHelper {
    private final static String DB_NAME = "CommunityContentDownloads";
    private final static int DB_VERSION = 1;

    /**
     * Opened once in the constructor and also used for queries, so no method works after close().
     */
    private SQLiteDatabase mWritable;

    public final static String TABLE_DOWNLOADS = "downloads";
    public final static String COL_DOWNLOAD_ID = "id";
    public final static String COL_DOWNLOAD_MOD_UUID = "uuid";
    public final static String COL_DOWNLOAD_MANAGER_ID = "managerid";
    public final static String COL_DOWNLOAD_MOD = "mod";

    public final static String[] PROJECTION_DOWNLOADS = {COL_DOWNLOAD_ID, COL_DOWNLOAD_MOD_UUID,
        COL_DOWNLOAD_MANAGER_ID, COL_DOWNLOAD_MOD
    };

    private final static String SELECT_DOWNLOAD_BY_MOD_UUID = "uuid = ?";
    private final static String SELECT_DOWNLOAD_BY_MANAGER_ID = "managerid = ?";

    public CCDownloadDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mWritable = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        mWritable.close();
        super.close();
    }

    /**
     * Flattens the mod through its own writeToParcel into raw bytes for the BLOB column. The
     * parcel is recycled once marshall has produced the byte array.
     */
    private byte[] serializeMod(OuyaMod mod) {
        Parcel parcel = Parcel.obtain();
        mod.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();

        return bytes;
    }

    /**
     * Reverses serializeMod. The data position is reset to 0 after unmarshall because CREATOR
     * reads from the current position.
     */
    private OuyaMod deserializeMod(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return OuyaMod.CREATOR.createFromParcel(parcel);
    }

    /**
     * Nothing here checks for an existing row with the same UUID. Two calls leave two rows, and
     * removeDownload then deletes both.
     */
    public void addDownload(OuyaMod mod, long downloadId) {
        ContentValues values = new ContentValues();
        values.put(COL_DOWNLOAD_MOD_UUID, mod.getUUID());
        values.put(COL_DOWNLOAD_MANAGER_ID, downloadId);
        values.put(COL_DOWNLOAD_MOD, serializeMod(mod));
        mWritable.insert(TABLE_DOWNLOADS, null, values);
    }

    public void removeDownload(OuyaMod mod) {
        mWritable.delete(TABLE_DOWNLOADS, SELECT_DOWNLOAD_BY_MOD_UUID, new String[] { mod.getUUID() });
    }

    /**
     * Returns a boxed Long so that null can mean no row exists for this UUID. The cursor is closed
     * on both paths.
     */
    public Long getDownloadId(OuyaMod mod) {
        Cursor cursor = mWritable.query(TABLE_DOWNLOADS, PROJECTION_DOWNLOADS,
                SELECT_DOWNLOAD_BY_MOD_UUID, new String[] {mod.getUUID()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(COL_DOWNLOAD_MANAGER_ID));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches on the managerid column, passing the id as a string argument. Returns null when no
     * row has that id.
     */
    public OuyaMod findDownload(long downloadId) {
        Cursor cursor = mWritable.query(TABLE_DOWNLOADS, PROJECTION_DOWNLOADS,
                SELECT_DOWNLOAD_BY_MANAGER_ID, new String[] {Long.toString(downloadId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return deserializeMod(cursor.getBlob(cursor.getColumnIndex(COL_DOWNLOAD_MOD)));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A fresh database runs the same statement as an upgrade from version 0, so the schema is
     * defined in one place.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // id is a local row key, uuid and managerid are the two lookup columns, and mod holds the
        // parcel bytes.
        db.execSQL("CREATE TABLE "
                + TABLE_DOWNLOADS
                + "("
                + COL_DOWNLOAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_DOWNLOAD_MOD_UUID + " TEXT,"
                + COL_DOWNLOAD_MANAGER_ID + " INTEGER,"
                + COL_DOWNLOAD_MOD + " BLOB"
                + ");");
    }
}
