/*
 * Handles download-finished broadcasts by matching the download id against the shared
 * ThemeSyncAdapter.themeDownloads map. On success it stores the downloaded file path on the
 * matching entry and sends a positive theme update. On any other status it drops the entry and its
 * DownloadManager record and sends a negative update.
 */
package tv.zalvetra.syncadapter.theme;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

public class ThemeSyncAdapter$DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeType downloadType = null;

        if (intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID)) {

            ThemeDownload download = null;
            // The default of 0 is never used, because the hasExtra check above guarantees the
            // extra is present.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            // Linear scan where the first entry with an equal id wins; ids not in the map leave
            // download null, so the broadcast is ignored.
            Iterator it = ThemeSyncAdapter.themeDownloads.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                ThemeDownload theme = (ThemeDownload)pair.getValue();
                if (theme.downloadId == downloadId) {
                    download = theme;
                    downloadType = (ThemeType)pair.getKey();
                    break;
                }
            }

            if (download != null) {
                DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

                int status = ThemeSyncAdapter.getDownloadStatus(context, downloadId);
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    // The entry stays in the map, now carrying its local file path.
                    download.filePath = ThemeSyncAdapter.getDownloadedFilePath(context, downloadId);
                    Log.d("ThemeSyncAdapter", "Downloaded file: " +  download.filePath);
                    ThemeSyncAdapter.sendThemeUpdate(context, true);
                }
                else {
                    Log.e("ThemeSyncAdapter", "Error downloading file!  status: " + status);
                    // remove bad download id value
                    ThemeSyncAdapter.themeDownloads.remove(downloadType);
                    // The entry is removed by its ThemeType key before the update is sent, and
                    // only then is the download's DownloadManager record deleted.
                    ThemeSyncAdapter.sendThemeUpdate(context, false);
                    dm.remove(downloadId);
                }
            }
        }
    }
}
