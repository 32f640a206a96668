/*
 * Receives the download URL resolved for an app version and hands the file to the system
 * DownloadManager. On success it enqueues a download that does not show in notifications or the
 * downloads UI. It records the download id in AppUpdateDownloadService.pendingDownloads under the
 * name package_versionUuid, which the completion receiver later looks up. Errors and completion
 * are only logged.
 */
package tv.zalvetra.service;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;

class AppDownloadCallback extends ApiCallback<String> {
    final AppUpdateDownloadService service;
    final String packageName;
    final String versionUuid;

    AppDownloadCallback(AppUpdateDownloadService service, String packageName, String versionUuid) {
        this.service = service;
        this.packageName = packageName;
        this.versionUuid = versionUuid;
    }

    @Override
    public void onSuccess(String downloadUrl) {
        // A null URL arrives when the reply had no app.downloadLink, so nothing is enqueued.
        if(downloadUrl == null) {
            Log.e("AppUpdateDownloader", "Unable to get update info for " + packageName + " - " + versionUuid);
            return;
        }

        // Create download request
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);

        // Enqueue download
        final DownloadManager downloadManager = (DownloadManager)service.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);

        // Store download id to file name mapping
        synchronized (AppUpdateDownloadService.pendingDownloads) {
            // The map is shared with the completion receiver, hence the lock. For example, package
            // game and version v1 are stored as game_v1.
            AppUpdateDownloadService.pendingDownloads.put(downloadId, packageName+"_"+versionUuid);
        }
    }

    @Override
    public void onComplete() {
        Log.e("AppUpdateDownloader", "Update download cancelled");
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        Log.e("AppUpdateDownloader", "Problem getting download URL : " + errorCode + " - " + errorMessage);
    }
}
