/*
 * Queues, soft-deletes and checks app downloads through a content provider, and converts between
 * provider row ids and the ids given to callers by setting or clearing bit 63. enqueue inserts a
 * row and returns its id with that bit set. Callers pass that id back to deleteDownloads, which
 * clears the bit before addressing rows. Queries go through DownloadQuery objects made by
 * createQuery. A static flag decides whether debug logging is done, and SettingsChangeListener
 * refreshes it.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.util.SqlClauses;

public class AppDownloadManager extends DownloadManagerBase {
    /**
     * Read by deleteDownloads. It is set once at class load and again by SettingsChangeListener on
     * each configuration change.
     */
    static boolean loggingEnabled = false;

    static {
        // The listener is registered before the first read, so later debug-setting changes keep
        // the flag current.
        Config.addObserver(new SettingsChangeListener());
        loggingEnabled = Config.isDebug();
    }

    public AppDownloadManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public long enqueue(DownloadRequest downloadRequest) {
        ContentValues values = downloadRequest.toContentValues();
        // Every new row starts with control 1 and the current wall-clock time in milliseconds.
        values.put("time_added_at", System.currentTimeMillis());
        values.put("control", 1);
        Uri uri = context.getContentResolver().insert(Uri.parse("content://tv.zalvetra.app.download/downloads"), values);
        // The returned URI ends in the new row id, so .../downloads/5 gives 5.
        long id = Long.parseLong(uri.getLastPathSegment());
        // Callers only see the flagged form: 5 becomes -9223372036854775803.
        id = withHighBit(id);
        Intent broadcast = new Intent("tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED");
        broadcast.putExtra("extra_download_id", id);
        broadcast.putExtra("extra_package_name", downloadRequest.packageName);
        context.sendBroadcast(broadcast);
        return id;
    }

    @Override
    public int deleteDownloads(long... ids) {
        if (loggingEnabled) {
            Log.d("AppDownloadManager", "Removing download(s)");
        }
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("input param 'downloadIds' can't be null");
        }
        long[] removedIds = new long[ids.length];
        String[] removedStrings = new String[ids.length];
        for (int ii = 0; ii < ids.length; ii++) {
            // Ids arrive in the flagged form from enqueue. Clearing bit 63 restores the row id, so
            // -9223372036854775803 maps back to 5.
            removedIds[ii] = clearHighBit(ids[ii]);
            removedStrings[ii] = Long.toString(removedIds[ii]);
        }
        int count;
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // Rows are only marked with mark_deleted = 1 and are not removed, so the count returned is
        // of rows updated.
        contentValues.put("mark_deleted", 1);
        // A single id is addressed through its row URI, while several ids are matched with a
        // selection on _id.
        if (ids.length == 1) {
            Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, removedIds[0]);
            count = resolver.update(uri, contentValues, null, null);
        } else {
            count = resolver.update(DownloadContract.CONTENT_URI, contentValues, buildIdSelection(removedIds, "_id"), null);
        }
        return count;
    }

    @Override
    public Cursor query(DownloadQuery downloadQuery) {
        return downloadQuery.runQuery(context);
    }

    @Override
    public boolean isValidDownload(long downloadId) {
        DownloadQuery query = createQuery();
        query.setIds(new long[]{downloadId});
        Cursor cursor = query(query);
        if (cursor != null) {
            // Only the first row is checked. The result is true only when its control is 4 or 6,
            // and the cursor is closed on both branches.
            if (cursor.moveToFirst()) {
                try {
                    int control = cursor.getInt(cursor.getColumnIndex("control"));
                    if (control == 4 || control == 6) {
                        return true;
                    }
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public DownloadRequest createRequest(Uri downloadSource, DownloadPriority priority) {
        return new ProviderDownloadRequest(downloadSource, priority);
    }

    @Override
    public DownloadQuery createQuery() {
        return new ProviderDownloadQuery();
    }

    static String buildIdSelection(long[] ids, String columnName) {
        return SqlClauses.longInClause(ids, columnName, true);
    }

    static String joinSelections(String operator, Iterable<String> without) {
        return SqlClauses.orGroups(operator, without);
    }

    // Strips the sign bit set by withHighBit.
    static long clearHighBit(long id) {
        return id & (Long.MAX_VALUE);
    }

    /**
     * Sets bit 63, so a non-negative row id becomes negative and clearHighBit recovers it exactly.
     */
    public static long withHighBit(long value) {
        return value | (Long.MIN_VALUE);
    }
}
