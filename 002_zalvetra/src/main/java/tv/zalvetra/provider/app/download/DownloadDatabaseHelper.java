/*
 * Builds and migrates the local app download table through numbered schema steps. onCreate replays
 * every step from scratch, and onUpgrade runs in order each step after the stored version.
 * upgradeToVersion holds one case per version, mostly ALTER TABLE column additions using names
 * from DownloadContract. Step 18 copies existing downloads out of the system DownloadManager into
 * the table and points the package records at the new local row ids, tagged with the sign bit.
 */
package tv.zalvetra.provider.app.download;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import tv.zalvetra.provider.app.version.AppVersionUris;

class DownloadDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used only by migrateFromDownloadManager, to reach the DownloadManager service and the
     * content resolver.
     */
    private Context context;

    public DownloadDatabaseHelper(Context context) {
        // Version 19 must stay equal to the highest case in upgradeToVersion and to the limits in
        // onCreate and onUpgrade.
        super(context, "AppDownloads", null, 19);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database runs the same steps as an upgrade from 0, so both paths end with the same
        // schema.
        int fromVersion = 0;
        int toVersion = 19;
        onUpgrade(db, fromVersion, toVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVerson) {
        if (newVerson > 19) {
            throw new RuntimeException("Unable to upgrade beyond current version");
        }

        // Versions older than 5 are treated as 4, so the loop starts at step 5, which rebuilds the
        // table. For example, old 2 to 19 runs steps 5 to 19, and old 12 runs steps 13 to 19.
        int previousVersion = oldVersion < 5 ? 4 : oldVersion;
        for (int desiredVersion = previousVersion + 1;
             desiredVersion <= newVerson;
             desiredVersion++) {
            // Each step builds on the earlier ones, so they run one at a time in ascending order.
            upgradeToVersion(db, desiredVersion);
        }
    }

    private void upgradeToVersion(SQLiteDatabase db, int version) {
        switch(version) {
            case 5:
                // Drops and recreates the table with only the base columns, losing existing rows;
                // later steps add the rest.
                recreateTable(db);
                break;
            case 6:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_STOCK_DOWNLOAD_ID, "integer");
                break;
            case 7:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_CONTROL, "integer");
                break;
            case 8:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_NOTIFICATION_PACKAGE, "text");
                break;
            case 9:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_OTHER_UID, "integer");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_DESTINATION_URI, "text");
                break;
            case 10:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_SOURCE_URI, "text");
                break;
            case 11:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_MARK_DELETED, "integer");
                break;
            case 12:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_NUM_RETRIES, "integer");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_LAST_RETRIED_AT, "integer");
                break;
            case 13:
                // Existing rows get 0 for the hint instead of null.
                addColumn(db, "app_downloads", DownloadContract.COLUMN_QUEUE_ORDER_HINT, "integer DEFAULT 0");
                break;
            case 14:
                // Matches control values 4 and 3, which equal STATUS_SUCCESS and STATUS_CANCELLED
                // in DownloadContract.
                deleteControlRows(db, "app_downloads", version);
                break;
            case 15:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_TITLE, "text");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_DESCRIPTION, "text");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_MEDIA_TYPE, "text");
                // An unknown total size defaults to -1, and progress starts at 0.
                addColumn(db, "app_downloads", DownloadContract.COLUMN_TOTAL_SIZE_BYTES, "integer DEFAULT -1");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_LOCAL_FILENAME, "text");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_BYTES_DOWNLOADED_SO_FAR, "integer DEFAULT 0");
                addColumn(db, "app_downloads", DownloadContract.COLUMN_LAST_MODIFIED_TIMESTAMP, "integer");
                break;
            case 16:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_STATUS, "integer");
                break;
            case 17:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_VISIBILITY, "integer");
                // Existing rows default to visible in the downloads UI.
                addColumn(db, "app_downloads", DownloadContract.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, "integer DEFAULT 1");
                break;
            case 18:
                // Runs after steps 15 to 17, so every COLUMN_MAP target that cursorToValues fills
                // already exists.
                migrateFromDownloadManager(db);
                break;
             case 19:
                addColumn(db, "app_downloads", DownloadContract.COLUMN_REASON, "integer");
                break;
            default:
                // Reached only for a version with no case; the loop starts at 5 and the limit is
                // 19.
                throw new IllegalStateException("Don't know how to upgrade to " + version);
        }
    }

    private void addColumn(SQLiteDatabase db, String tableName, String name, String type) {
        // Builds the SQL by concatenation; callers pass only DownloadContract constants and
        // literal type strings.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + name + " " + type);
    }

    private void recreateTable(SQLiteDatabase db) {
        Log.i("AppDownloadProvider", "Recreating app_downloads, all old entries will be lost.");
        String tableName = "app_downloads";
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE ").append(tableName);
        query.append(" (");
        query.append(BaseColumns._ID).append(" integer primary key autoincrement");
        query.append(", ");
        query.append(DownloadContract.COLUMN_DOWNLOAD_VERSION).append(" text");
        query.append(", ");
        query.append(DownloadContract.COLUMN_DOWNLOAD_PRIORITY).append(" integer");
        query.append(", ");
        query.append(DownloadContract.COLUMN_PACKAGE_TYPE).append(" text");
        query.append(", ");
        query.append(DownloadContract.COLUMN_PACKAGE_NAME).append(" text");
        query.append(", ");
        query.append(DownloadContract.COLUMN_TIME_ADDED_AT).append(" integer");
        query.append(")");
        db.execSQL(query.toString());
    }

    private void deleteControlRows(SQLiteDatabase db, String tableName, int version) {
        // Drop rows whose control is 4 (success) or 3 (cancelled)
        db.execSQL("DELETE FROM " + tableName + " WHERE (" + DownloadContract.COLUMN_CONTROL + " IS " + 4 + " OR " + DownloadContract.COLUMN_CONTROL + " IS " + 3 + ")");
    }

    private void migrateFromDownloadManager(SQLiteDatabase db) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        String[] requiredProjection = new String[]{ "package_name", "download_id" };
        // Only packages that record a download id are considered.
        String selection = "download_id is not null";
        Cursor appVersions = context.getContentResolver().query(AppVersionUris.PACKAGES_URI, requiredProjection, selection, null, null);
        // A null cursor skips the loop.
        while (appVersions != null && appVersions.moveToNext()) {
            long downloadId = appVersions.getLong(1);
            // Ids rewritten below carry the sign bit and are local row ids, so running this again
            // leaves them alone.
            if (DownloadManagerBase.hasSignBit(downloadId)) {
                // Skip ouya download ids
                continue;
            }

            String packageName = appVersions.getString(0);
            Uri metaUri = AppVersionUris.PACKAGES_URI.buildUpon().appendPath(packageName).build();
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Looks up the system download by its id; if no row is found, the package record stays
            // unchanged.
            Cursor androidDownloadCursor = downloadManager.query(query);
            if (androidDownloadCursor != null && androidDownloadCursor.moveToNext()) {
                ContentValues values = DownloadStatusObserver.cursorToValues(androidDownloadCursor);
                // Migrated rows start with control 0, the value of STATUS_RUN. They keep the
                // system id in COLUMN_STOCK_DOWNLOAD_ID, which the observers match against.
                values.put(DownloadContract.COLUMN_CONTROL, 0);
                values.put(DownloadContract.COLUMN_STOCK_DOWNLOAD_ID, downloadId);
                values.put(DownloadContract.COLUMN_PACKAGE_NAME, appVersions.getString(0));
                // Priority and package type both receive Application's value, 80.
                values.put(DownloadContract.COLUMN_DOWNLOAD_PRIORITY, tv.zalvetra.provider.app.download.DownloadPriority.Application.priorityValue());
                values.put(DownloadContract.COLUMN_PACKAGE_TYPE, tv.zalvetra.provider.app.download.DownloadPriority.Application.priorityValue());
                long rowId = db.insert("app_downloads", null, values);
                values.clear();
                // The package record's download id becomes the new row id with the sign bit set;
                // e.g. row 3 becomes a negative long whose low bits are 3.
                values.put("download_id", DownloadManagerBase.setSignBit(rowId));
                context.getContentResolver().update(metaUri, values, null, null);
            }
            // Each per-download cursor is closed inside the loop, and the package cursor after it.
            if (androidDownloadCursor != null) {
                androidDownloadCursor.close();
            }
        }
        if (appVersions != null) {
            appVersions.close();
        }
    }
}
