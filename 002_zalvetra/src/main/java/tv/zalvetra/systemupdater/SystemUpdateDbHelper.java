/*
 * Opens the "UpdatePreferences" SQLite database and builds its update_preferences table by
 * numbered migrations. onCreate runs onUpgrade from version 0, so a new database goes through the
 * same steps as an upgraded one, and onUpgrade calls migrate once for each version from oldVersion
 * + 1 to newVersion.
 */
package tv.zalvetra.systemupdater;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class SystemUpdateDbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    public SystemUpdateDbHelper(Context context) {
        super(context, "UpdatePreferences", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Refuses to migrate to a version this helper has no steps for.
        if (newVersion > DB_VERSION) {
            throw new RuntimeException("Unable to upgrade beyond current version");
        }

        // A negative old version is treated as -1, so stepping starts at 0. Example: old 0 and new
        // 1 run migrate(1) only.
        for(int version = (oldVersion < 0 ? -1 : oldVersion) + 1; version <= newVersion; version++) {
            migrate(db, version);
        }
    }

    private void migrate(SQLiteDatabase db, int sourceVersion) {
        // A version with no case, such as 0, makes no change.
        switch (sourceVersion) {
        case 1:
            // Initial version
            recreateTable(db);
            addColumn(db, "update_preferences", "download_id", "integer");
            addColumn(db, "update_preferences", "downloading_version", "text");
            addColumn(db, "update_preferences", "waiting_version", "text");
            addColumn(db, "update_preferences", "download_url", "text");
            addColumn(db, "update_preferences", "download_md5", "text");
            addColumn(db, "update_preferences", "is_required_update", "integer");
            addColumn(db, "update_preferences", "i_validation_failure_details", "text");
            addColumn(db, "update_preferences", "is_incremental", "integer");
            addColumn(db, "update_preferences", "is_applying_update", "integer");
            break;
        }
    }

    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // Table, column and type are joined straight into the SQL; the calls in migrate pass fixed
        // literals.
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    private void recreateTable(SQLiteDatabase db) {
        Log.i("SystemUpdatePreferencesProvider", "Recreating update_preferences, all old entries will be lost.");
        db.execSQL("DROP TABLE IF EXISTS update_preferences");
        // The provider addresses rows by SQLite's rowid, not by this key column.
        db.execSQL("CREATE TABLE update_preferences(update_id text primary key)");
    }
}
