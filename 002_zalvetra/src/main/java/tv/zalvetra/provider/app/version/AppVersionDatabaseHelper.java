/*
 * Creates and migrates the AppVersions database, whose app_versions table is at schema version 22.
 * A new database goes through onCreate, which runs onUpgrade from 0, so new and existing installs
 * both reach the current schema by applying the same numbered steps in order. onUpgrade calls
 * upgradeToVersion once for each version after the stored one. Step 2 creates the table, and each
 * later step adds columns or an index through addColumn and createIndex.
 */
package tv.zalvetra.provider.app.version;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppVersionDatabaseHelper extends SQLiteOpenHelper {
    public AppVersionDatabaseHelper(Context context){
        // The version passed here must match both the highest case in upgradeToVersion and the
        // limit checked in onUpgrade.
        super(context, "AppVersions", null, 22);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Example: a fresh database runs steps 2 through 22 in turn.
        onUpgrade(db, 0, 22);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // refuse versions newer than this helper knows
        if (newVersion > 22) {
            throw new RuntimeException("Unable to upgrade beyond current version");
        }

        // incremental upgrade
        int startVersion = oldVersion < 2 ? 1 : oldVersion; // versions below 2 start from 1 so that version 2 creates the table
        // Example: a database stored at version 15 runs steps 16 to 22, while one at version 0 or
        // 1 runs 2 to 22, starting with the table recreation.
        for (int upgradeVersion = startVersion + 1; upgradeVersion <= newVersion; upgradeVersion++) {
            upgradeToVersion(db, upgradeVersion);
        }
    }

    /**
     * Each case must run exactly once per database, because ALTER TABLE ADD COLUMN fails on a
     * column that already exists. Cases 5 and 9 change nothing but keep the numbering continuous,
     * and any number outside 2 to 22 throws.
     */
    private void upgradeToVersion(SQLiteDatabase db, int version) {
        switch (version) {
            case 2:
                // Drops any existing app_versions table first, so entering at this step discards
                // every row.
                createAppVersionsTable(db);
                break;
            case 3:
                addColumn(db, "app_versions", "download_id", "integer");
                addColumn(db, "app_versions", "download_filename", "text");
                break;
            case 4:
                addColumn(db, "app_versions", "last_launched_at", "text");
                break;
            case 5:
                break;
            case 6:
                addColumn(db, "app_versions", "downloading_version", "text");
                addColumn(db, "app_versions", "name", "text");
                break;
            case 7:
                addColumn(db, "app_versions", "installing_version", "text");
                break;
            case 8:
                addColumn(db, "app_versions", "downloading_uploaded_at", "text");
                break;
            case 9:
                break;
            case 10:
                addColumn(db, "app_versions", "latest_version_size", "text");
                break;
            case 11:
                addColumn(db, "app_versions", "download_retries", "integer");
                break;
            case 12:
                addColumn(db, "app_versions", "last_downloaded_at", "text");
                break;
            case 13:
                addColumn(db, "app_versions", "main_image_url", "text");
                break;
            case 14:
                addColumn(db, "app_versions", "downloading_content_rating", "text");
                addColumn(db, "app_versions", "installed_content_rating", "text");
                addColumn(db, "app_versions", "latest_version_content_rating", "text");
                break;
            case 15:
                addColumn(db, "app_versions", "installation_volume", "text");
                createIndex(db, "app_versions", "last_launched_at_index", "last_launched_at");
                break;
            case 16:
                addColumn(db, "app_versions", "last_rate_prompt", "text");
                addColumn(db, "app_versions", "rating_user", "integer");
                addColumn(db, "app_versions", "rating_avg", "text");
                addColumn(db, "app_versions", "launch_count", "integer");
                break;
            case 17:
                addColumn(db, "app_versions", "rating_count", "integer");
                break;
            case 18:
                addColumn(db, "app_versions", "rating_prompt_count", "integer");
                break;
            case 19:
                addColumn(db, "app_versions", "premium", "integer");
                break;
            case 20:
                addColumn(db, "app_versions", "in_app_purchases", "integer");
                addColumn(db, "app_versions", "is_updating_record", "integer");
                break;
            case 21:
                addColumn(db, "app_versions", "is_displaying_update_notification", "integer");
                break;
            case 22:
                // This is the column that AppVersionContentProvider.update rewrites with
                // @@-wrapped markers.
                addColumn(db, "app_versions", "download_group", "text");
                break;
            default:
                throw new IllegalStateException("Don't know how to upgrade to " + version);
        }
    }

    private void createIndex(SQLiteDatabase db, String table, String indexName, String columnName) {
        // IF NOT EXISTS makes this statement harmless when the index is already there, unlike
        // addColumn.
        String sql = "CREATE INDEX IF NOT EXISTS " +
                indexName + " ON " + table + "(" + columnName + ")" ;
        db.execSQL(sql);
    }

    private void addColumn(SQLiteDatabase db, String table, String columnName, String columnType) {
        // Existing rows get null in the new column, since no default is given.
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + columnType;
        db.execSQL(sql);
    }

    private void createAppVersionsTable(SQLiteDatabase db) {
        // Only five columns are created here; every other column comes from later steps, so the
        // table has its full set of columns only after step 22.
        Log.i(AppVersionDatabaseHelper.class.getSimpleName(), "Recreating app_versions, all old entries will be lost.");
        db.execSQL("DROP TABLE IF EXISTS " + "app_versions");

        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("CREATE TABLE ").append("app_versions")
            .append(" (")
            .append("package_name").append(" text primary key")            .append(", ")
            .append("installed_version").append(" text")                   .append(", ")
            .append("installed_uploaded_at").append(" text")               .append(", ")
            .append("latest_version").append(" text")                      .append(", ")
            .append("download_status").append(" integer")                  .append(")");
        db.execSQL(createTableSql.toString());
    }
}
