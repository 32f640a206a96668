/*
 * Receives the result of a download-link request for one download row. On success it deletes any
 * old apk file named after the package and passes the new link to
 * AppDownloadService.readyDownload. An error or a completion instead broadcasts a failure code and
 * sets the row's control to 3.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import tv.zalvetra.console.api.ApiCallback;

class DownloadLinkCallback extends ApiCallback<String> {
    private DownloadInfo download;
    private Uri downloadUri;
    private Context context;

    public DownloadLinkCallback(Context context, DownloadInfo download, Uri downloadUri) {
        this.download = download;
        this.downloadUri = downloadUri;
        this.context = context;
    }

    @Override
    public void onSuccess(String packageUri) {
        // The file sits at the external storage root and is named after the package plus .apk.
        File apkFile = getApkFile(download.packageName);
        if (apkFile.exists()) {
            if (!apkFile.delete()) {
                Log.w("AppsUtils", "Unable to delete apk file " + apkFile.getAbsolutePath());
            }
        }
        AppDownloadService.readyDownload(download, Uri.parse(packageUri), context.getApplicationContext(), downloadUri);
    }

    @Override
    public void onError(int i, String message, Bundle options) {
        Log.w("GetAppDownloadLink", "Getting download url failed for: " + download.packageName + " because {" + i + "} " + message);
        // Errors report code 2, and onComplete below reports code 3 through the same path.
        markFailed(2);
    }

    @Override
    public void onComplete() {
        markFailed(3);
    }

    private void markFailed(Integer failureCode) {
        // Tell the app the bad news.
        AppDownloadService.broadcastDownloadFailure(context, download.rowId,
                "tv.zalvetra.download.ACTION_DOWNLOAD_FAILED", failureCode);
        // Mark the download as cancelled.
        ContentValues values = new ContentValues();
        values.put("control", 3);
        // The row is addressed by the URI given at construction, so one row should change. Any
        // other count is only logged.
        int updated = context.getContentResolver().update(downloadUri, values, null, null);
        if (updated != 1) {
            Log.e("GetAppDownloadLink", "onCancel failed to change download status to CONTROL_CANCELLED. failureCode = " + failureCode);
        }
    }

    public File getApkFile(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), packageName + ".apk");
    }
}
