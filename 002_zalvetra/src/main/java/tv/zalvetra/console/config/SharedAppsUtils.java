/*
 * Decides whether a new app download fits on a storage volume and builds intents that open an
 * app's details screen. hasEnoughSpace picks internal or external storage and asks StorageSpace
 * for usable bytes. It then subtracts what getPendingBytes says queued downloads on that same path
 * still need, and compares the rest with twice the requested size. createDetailsPendingIntent
 * wraps createDetailsIntent, and buildVersionUri formats a per-package content URI.
 */
package tv.zalvetra.console.config;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import tv.zalvetra.util.SqlClauses;
import tv.zalvetra.provider.app.download.DownloadManagerBase;
import tv.zalvetra.provider.app.download.DownloadQuery;
import tv.zalvetra.provider.app.version.AppVersionUris;

public class SharedAppsUtils {

  public static final Uri detailsUri = Uri.parse("ouya://launcher/details");

  /**
   * Sums the bytes still needed by queued downloads whose local file lies under path. For each
   * selected package row, the download is looked up by id, and its first row gives bytes so far
   * and the file name. Each counted package adds twice latest_version_size less bytes done: size
   * 100 MB with 30 MB done adds 170 MB. A package with no download row or a file elsewhere adds
   * nothing.
   */
  public static long getPendingBytes(Context context, String path, Long excludeDownloadId) {
    String pathPrefix = path;
    Cursor packagesCursor = context.getContentResolver().query(AppVersionUris.PACKAGES_URI, new String[] {"download_id", "latest_version_size"}, SqlClauses.nullCheck(false, "download_id"), null, null);
    DownloadManagerBase downloadManager = (DownloadManagerBase) context.getApplicationContext().getSystemService("ouya_app_download_manager");
    long total;
    try {
      total = 0;
      if(packagesCursor.getCount() > 0) {
        while(packagesCursor.moveToNext()) {
          long downloadId = packagesCursor.getLong(packagesCursor.getColumnIndex("download_id"));
          boolean exclude = excludeDownloadId != null && downloadId == excludeDownloadId.longValue();
          if(!exclude) {
            DownloadQuery downloadQuery = downloadManager.createQuery();
            downloadQuery.setIds(downloadId);
            String localFileName = null;
            long bytesSoFar = 0;
            Cursor downloadsCursor = downloadManager.query(downloadQuery);
            try {
              if(downloadsCursor.moveToNext()) {
                bytesSoFar = downloadsCursor.getLong(downloadsCursor.getColumnIndex("ouya_bytes_so_far"));
                localFileName = downloadsCursor.getString(downloadsCursor.getColumnIndex("ouya_local_filename"));
              }
            } finally {
              downloadsCursor.close();
            }
            // The scheme is stripped so the prefix test below compares bare filesystem paths, like
            // the one hasEnoughSpace passes.
            if(localFileName != null && localFileName.startsWith("file://")) {
              localFileName = localFileName.substring("file://".length());
            }
            if(localFileName != null && localFileName.startsWith(pathPrefix)) {
              long size = packagesCursor.getLong(packagesCursor.getColumnIndex("latest_version_size"));
              long requires = size * 2 - bytesSoFar;
              total += requires;
            }
          }
        }
      }
    } finally {
      packagesCursor.close();
    }
    return total;
  }

  /**
   * Returns true only when twice size is strictly below free bytes minus pending downloads.
   * Example: size 200 MB needs 400 MB; 1000 MB available less 500 MB queued leaves 500 MB, so
   * true, while exactly 400 MB left gives false.
   */
  public static boolean hasEnoughSpace(Context context, long size, boolean onSdCard, Long excludeDownloadId, boolean verbose) {
    long neededSpace = size * 2;
    String path;
    if(onSdCard ) {
      path = Environment.getExternalStorageDirectory().getPath();
    } else {
      path = FileUtils.getStorageDirectory();
    }
    long availableSpace = StorageSpace.getAvailableBytes(context, path);
    long fullQueueSize = SharedAppsUtils.getPendingBytes(context, path, excludeDownloadId);
    long adjustedAvailableSpace = availableSpace - fullQueueSize;
    if(verbose) {
      String log = String.format("Path: %s\nQueue size: %d\nAvailable: %d\nComputed available: %d\nRequired: %d", path, fullQueueSize, availableSpace, adjustedAvailableSpace, neededSpace);
      Log.d("SharedAppsUtils", log);
    }
    return neededSpace < adjustedAvailableSpace;
  }

  /**
   * PendingIntents match on action, data and component but not extras. The data URI therefore
   * gives each package its own entry, and a repeat call for one package replaces its
   * invocationSource extra.
   */
  public static PendingIntent createDetailsPendingIntent(Context context, String packageName, String invocationSource) {
    Intent detailsIntent = SharedAppsUtils.createDetailsIntent(packageName, invocationSource);
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    return PendingIntent.getActivity(context, 0, detailsIntent, flags);
  }

  /**
   * Create an intent that can view the details of the given package.
   * The invocation source is added to the extras with the key 
   * invocationSource.
   */
  public static Intent createDetailsIntent(String packageName, String invocationSource) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(detailsUri.buildUpon().appendQueryParameter("app", packageName).build());
    intent.setClassName("tv.zalvetra.console", "tv.zalvetra.console.launcher.store.DetailsActivity");
    // NEW_TASK lets a non-activity context start it; CLEAR_TOP finishes activities above an
    // existing DetailsActivity.
    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    intent.setFlags(flags);
    intent.putExtra("invocationSource", invocationSource);
    return intent;
  }

  public static Uri buildVersionUri(String packageName) {
    String authority = "tv.zalvetra.app.version";
    String path = String.format("content://%s/packages/%s", authority, packageName);
    return Uri.parse(path);
  }
}
