/*
 * Opens the local SQLite "Metrics" database, which holds one metrics table of timestamped name and
 * data rows, and rebuilds that table whenever the stored schema version differs from this one.
 */
package tv.zalvetra.metrics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database helper for the metrics database.
 */
public class MetricsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this number in either direction makes the next open drop and recreate the table.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Same names as the keys that MetricsUtil.buildValues writes.
     */
    static final String[] columns = { "name", "data" };

    public MetricsDatabaseHelper(Context context) {
        super(context, "Metrics", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE metrics ( _id integer primary key autoincrement, timestamp integer not null, name text not null, data text not null )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateDatabase(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateDatabase(db, oldVersion, newVersion);
    }

    /**
     * Shared by upgrade and downgrade: no migration is attempted, so every stored row is lost.
     */
    private void recreateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MetricsDBHelper", "Recreating metrics database (was " + oldVersion + ", now " + newVersion + ")...");
        db.execSQL("DROP TABLE IF EXISTS metrics");
        onCreate(db);
    }
}
