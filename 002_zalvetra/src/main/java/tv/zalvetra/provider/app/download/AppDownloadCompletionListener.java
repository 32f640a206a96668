/*
 * Watches a system download URI and, when a download reaches a completed status, reports the
 * result to the app that requested it. onChange reads the download id from the changed URI and
 * queries that URI. For each completed row whose markDeleted flag is not 1, it looks up the
 * matching local row in DownloadContract.CONTENT_URI by its stock download id. Success marks the
 * local row and sends a completed broadcast; failures release the system row, mark the local row
 * and send a failed broadcast, while server errors may deactivate the download instead. The
 * constructor registers the observer, so stopObserving must be called to unregister it.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Both fields are fixed at construction; uri is the registered URI, and notifyFailed also uses it
 * to address system download rows.
 */
class AppDownloadCompletionListener extends ContentObserver {
    private final Context context;
    private final Uri uri;

    //--------------------------------------------------------------------------------------------
    // ContentObserver
    //--------------------------------------------------------------------------------------------

    @Override
    public void onChange(boolean selfChange) {
        // Without a URI no download id can be found, so this path only logs a warning.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Get the download information from the system downloader
        if (uri == null) {
            Log.w("AppDownloadCompletionListener", "Unable to check status when no URI was specified");
        } else {
            List<String> pathSegments = uri.getPathSegments();
            // The second path segment is taken as the download id, e.g. a path /x/42 gives 42.
            // URIs with fewer than two segments are ignored, and a non-numeric segment makes
            // parseLong throw NumberFormatException.
            Long downloadId = pathSegments.size() > 1 ? Long.parseLong(pathSegments.get(1)) : null;
            if (downloadId != null) {
                Cursor cursor = context.getContentResolver().query(uri, AppDownloadService.DOWNLOAD_PROJECTION, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() != 0) {
                            while (cursor.moveToNext()) {
                                DownloadInfo downloadInfo = DownloadInfo.fromQueryCursor(cursor);

                                // Only rows the status helper reports as completed and whose
                                // markDeleted is not 1 are handled; other rows wait for a later
                                // change.
                                if (DownloadStatusHelper.isStatusCompleted(downloadInfo.status) && downloadInfo.markDeleted != 1) {
                                    // Get the original download request from the database
                                    DownloadInfo localInfo = queryDownload(downloadInfo.stockDownloadId);
                                    if (localInfo == null) {
                                        // Not one of ours: there is no local row to report to
                                        continue;
                                    }
                                    // The status picks the branch: 2xx is success, 198, 199 and
                                    // 4xx are final failures, and 5xx goes to the retry check. Any
                                    // other completed status, such as 302, matches no branch and
                                    // does nothing.
                                    if (isSuccessStatus(downloadInfo.status)) {
                                        cursor.getInt(cursor.getColumnIndex("deleted"));

                                        notifyCompleted(context, localInfo);
                                        // startUpdate is called in every handled branch, after the
                                        // local row has been written.
                                        AppDownloadService.startUpdate(context);
                                    } else if (downloadInfo.status == 199
                                            || downloadInfo.status == 198
                                            || (400 <= downloadInfo.status && downloadInfo.status < 500)) {
                                        // Inform the client that we've failed
                                        notifyFailed(context, localInfo, downloadInfo.status, "Download failed reason: " + downloadInfo.errorMessage);
                                        AppDownloadService.startUpdate(context);
                                    } else if (500 <= downloadInfo.status && downloadInfo.status < 600) {
                                        // With numRetries below 1 the download goes to
                                        // deactivateDownload instead of failing. From one retry
                                        // on, it fails with code 4 and the message below.
                                        if (localInfo.numRetries < 1) {
                                            AppDownloadService.deactivateDownload(localInfo, context);
                                        } else {
                                            String error = "Max retries exceeded";
                                            notifyFailed(context, localInfo, 4, error);
                                        }

                                        AppDownloadService.startUpdate(context);
                                    }
                                }
                            }
                        }
                    } finally {
                        // The finally block closes the cursor even when a branch throws.
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Sets control to 4, the same value as DownloadContract.STATUS_SUCCESS, on the local row
     * addressed by rowId. It then broadcasts the completion with the client-facing download id.
     */
    private void notifyCompleted(Context context, DownloadInfo localInfo) {
        // Inform the client that we've completed, and update our local status
        ContentValues values = new ContentValues();
        values.put(DownloadContract.COLUMN_CONTROL, 4);
        context.getContentResolver().update(
                ContentUris.withAppendedId(DownloadContract.CONTENT_URI,
                        localInfo.rowId), values, null, null);

        Intent downloadCompleted = new Intent("tv.zalvetra.download.ACTION_DOWNLOAD_COMPLETED");
        // setPackage limits delivery to the requesting app; a null notificationPackage leaves the
        // broadcast unrestricted.
        downloadCompleted.setPackage(localInfo.notificationPackage);
        downloadCompleted.putExtra("extra_download_id", localInfo.ouyaDownloadId);
        context.sendBroadcast(downloadCompleted);
    }

    /**
     * Both failure branches use this. The status goes out as extra_failure_code: either the raw
     * system status or 4 once retries are used up.
     */
    private void notifyFailed(Context context, DownloadInfo localInfo, int status, String errorMessage) {
        // Release the system download, and inform the client we've failed
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        // This appends the stock id to the registered uri field, not to the URI passed to
        // onChange.
        context.getContentResolver().update(ContentUris.withAppendedId(uri, localInfo.stockDownloadId), values, null, null);

        // Clearing keeps the deleted flag out of the local table update that follows.
        values.clear();
        values.put(DownloadContract.COLUMN_CONTROL, 4);
        context.getContentResolver().update(
                ContentUris.withAppendedId(DownloadContract.CONTENT_URI,
                        localInfo.rowId), values, null, null);

        Intent downloadFailed = new Intent("tv.zalvetra.download.ACTION_DOWNLOAD_FAILED");
        downloadFailed.setPackage(localInfo.notificationPackage);
        downloadFailed.putExtra("extra_download_id", localInfo.ouyaDownloadId);
        downloadFailed.putExtra("extra_failure_code", status);
        // Optional extras are added only when present, so receivers must allow for their absence.
        if (localInfo.packageName != null) {
            downloadFailed.putExtra("extra_package_name", localInfo.packageName);
        }
        if (errorMessage != null) {
            downloadFailed.putExtra("error_message", errorMessage);
        }
        context.sendBroadcast(downloadFailed);
    }


    //--------------------------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------------------------

    AppDownloadCompletionListener(Context context, Uri uri) {
        super(null);
        this.context = context;
        this.uri = uri;

        // Registration happens in the constructor with notifyForDescendants true, so changes to
        // child URIs such as uri/42 arrive here.
        this.context.getContentResolver().registerContentObserver(this.uri, true, this);
    }

    public void stopObserving() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    //--------------------------------------------------------------------------------------------
    // Helpers
    //--------------------------------------------------------------------------------------------

    private DownloadInfo queryDownload(long downloadID) {
        // Returns only the first local row whose stock download id equals downloadID. It returns
        // null when the cursor is null or nothing matches, which onChange treats as a download
        // that is not ours.
        DownloadInfo downloadInfo = null;
        String selection = DownloadContract.COLUMN_STOCK_DOWNLOAD_ID + " = ?";
        String[] selectionArgs = new String[]{Long.toString(downloadID)};
        Cursor cursor = this.context.getContentResolver().query(DownloadContract.CONTENT_URI,
                DownloadContract.PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    downloadInfo = DownloadInfo.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return downloadInfo;
    }

    /**
     * True for 200 through 299, e.g. 206 is success and 300 is not.
     */
    private boolean isSuccessStatus(int statusCode) {
        return (200 <= statusCode && statusCode < 300);
    }
}
