/*
 * Mirrors system download progress into the local table. The observer registers on a URI at
 * construction and reads the download id from the second path segment of each changed URI. It
 * queries that URI, converts each row with cursorToValues, and updates the local rows whose
 * COLUMN_STOCK_DOWNLOAD_ID matches. DownloadDatabaseHelper's migration also uses cursorToValues.
 */
package tv.zalvetra.provider.app.download;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

class DownloadStatusObserver extends ContentObserver {
    private final static String TAG = DownloadStatusObserver.class.getSimpleName();

    private final Context context;
    private final Uri uri;

    DownloadStatusObserver(Context context, Uri uri) {
        super(null);
        this.context = context;
        this.uri = uri;

        this.context.getContentResolver().registerContentObserver(this.uri, true, this);
    }

    public void stopObserving() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Get the download information from the system downloader
        if (uri == null) {
            Log.w(TAG, "Unable to check status when no URI was specified");
        } else {
            List<String> pathSegments = uri.getPathSegments();
            // With fewer than two segments nothing is updated, and a non-numeric segment throws
            // NumberFormatException.
            Long downloadID = pathSegments.size() > 1 ? Long.parseLong(pathSegments.get(1)) : null;
            if (downloadID != null) {
                Cursor cursor = context.getContentResolver().query(uri, AppDownloadService.DOWNLOAD_PROJECTION, null, null, null);
                try {
                    while (cursor != null && cursor.moveToNext()) {
                        // Update our local status
                        String where = String.format("( %s = '%d' )", DownloadContract.COLUMN_STOCK_DOWNLOAD_ID, downloadID);
                        ContentValues values = cursorToValues(cursor);

                        context.getContentResolver().update(DownloadContract.CONTENT_URI, values, "" + where, null);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }

    static ContentValues cursorToValues(Cursor cursor) {
        ContentValues values = new ContentValues();

        // Every value is read as a string, and columns missing from COLUMN_MAP are dropped. For
        // example, status 404 becomes ouya_staus_code 404 plus ouya_reason 404.
        for(int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            String value = cursor.getString(i);

            if (name.equals(DownloadManager.COLUMN_STATUS)) {
                putReason(values, value);
            }

            String ouyaColumnName = DownloadContract.COLUMN_MAP.get(name);
            if (ouyaColumnName != null) {
                values.put(ouyaColumnName, value);
            }
        }

        return values;
    }

    /**
     * The status is parsed as an int, so a null or non-numeric status throws
     * NumberFormatException.
     */
    private static void putReason(ContentValues values, String statusOuyaCode) {
        values.put(DownloadContract.COLUMN_REASON, DownloadContract.toReason(Integer.parseInt(statusOuyaCode)));
    }
}
