/*
 * Downloads an app update in three stages. onHandleIntent asks the server for the version's
 * download URL, and AppDownloadCallback enqueues the download and records its id in
 * pendingDownloads. When DownloadManager broadcasts completion, DownloadCompleteReceiver takes the
 * id out of the map and starts DownloadHandlerService. The handler copies the finished file into
 * downloadDir as <package>_<version>.apk and records it through the app-version content provider.
 * pendingDownloads and downloadDir are static, so the receiver and the handler reach state that
 * the request service set up in the same process.
 */
package tv.zalvetra.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.console.api.billing.RequestDispatcher;

/**
 * Service used to download a OUYA app update
 *
 */
public class AppUpdateDownloadService extends IntentService {
    /**
     * Maps a DownloadManager id to package_versionUuid; every access locks on the map itself.
     */
    static final Map<Long, String> pendingDownloads = new HashMap<Long, String>();

    /**
     * Set in onCreate and read by the handler service, so this service must have been created
     * earlier in the same process.
     */
    static File downloadDir;

    public AppUpdateDownloadService() {
        super("AppUpdateDownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // String.valueOf on the File yields its path.
        final String externalStorage = String.valueOf(Environment.getExternalStorageDirectory());
        downloadDir = new File(externalStorage + "/OUYA/app-updates");
        if(!downloadDir.exists()) {
            if(!downloadDir.mkdirs()) {
                Log.w("AppUpdateDownloader", "Application update directories may not exist");
            }
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // versionUuid serves both as the id sent to the server and as part of the file name.
        final String packageName = intent.getStringExtra("package_name");
        final String versionUuid = intent.getStringExtra("latest_version_uuid");

        // Request application download info from server
        RequestDispatcher.executeRequest(this, new AppDownloadUrlRequest(versionUuid), AppUpdateInfo.class, new AppDownloadCallback(this, packageName, versionUuid));
    }

    /**
     * BroadcastReceiver that will receive a broadcast when an application update
     * download has completed
     *
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // This key has the same value as DownloadManager.EXTRA_DOWNLOAD_ID.
            if(intent.hasExtra("extra_download_id")) {
                final long id = intent.getLongExtra("extra_download_id", Long.MIN_VALUE);

                String filename = null;
                synchronized(pendingDownloads) {
                    // Ids missing from the map belong to downloads this service did not start and
                    // are ignored. Removing the entry means each id is handled only once.
                    if(pendingDownloads.containsKey(id)) {
                        filename = pendingDownloads.remove(id);
                    } else {
                        return;
                    }
                }

                // Start handling of downloaded file
                final Intent downloadHandlerIntent = new Intent(context, DownloadHandlerService.class);
                downloadHandlerIntent.putExtra("id", id);
                downloadHandlerIntent.putExtra("filename", filename);
                context.startService(downloadHandlerIntent);
            }
        }
    }

    /**
     * Service to perform work on downloaded file
     */
    public static class DownloadHandlerService extends IntentService {
        public DownloadHandlerService() {
            super("UpdateDownloadHandler");
        }

        @Override
        protected void onHandleIntent(final Intent intent) {
            final long id = intent.getLongExtra("id", 0);
            final String filename = intent.getStringExtra("filename");

            final DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

            // Query for download information
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);

            // Run the query
            final Cursor cursor = downloadManager.query(query);
            try {
                // Make sure we got something
                if(!cursor.moveToNext()) {
                    return;
                }

                // Only handle downloads that succeeded
                final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if(status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Replace an old app-update with the new file downloaded by the DownloadManager
                    try {
                        // intern returns one shared String for each distinct name, so handlers
                        // writing the same target file run one at a time.
                        synchronized(filename.intern()) {
                            final ParcelFileDescriptor pfd = downloadManager.openDownloadedFile(id);
                            final ParcelFileDescriptor.AutoCloseInputStream autoInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                            final FileChannel inChannel = autoInputStream.getChannel();

                            // Any earlier file for the same package and version is deleted and
                            // replaced.
                            final File downloadFile = new File(AppUpdateDownloadService.downloadDir, filename+".apk");
                            if(downloadFile.exists()) {
                                if(!downloadFile.delete()) {
                                    Log.w("AppUpdateDownloader", "Unable to delete existing app update " + downloadFile.getAbsolutePath());
                                }
                            }

                            final FileChannel outChannel = new FileOutputStream(downloadFile).getChannel();
                            try {
                                // Copies the whole download from position 0. On failure the method
                                // returns before the content provider is told about the file.
                                outChannel.transferFrom(inChannel, 0, inChannel.size());
                            } catch (IOException e) {
                                Log.e("AppUpdateDownloader", "Unable to get download size", e);
                                return;
                            } finally {
                                outChannel.close();
                            }

                            // The name is split at its first underscore, so the package name must
                            // not contain one; for example, game_v1_x gives the package game and
                            // the version v1_x.
                            final int split = filename.indexOf('_');
                            final String packageName = filename.substring(0, split);
                            final String versionUuid = filename.substring(split + 1);

                            final ContentValues values = new ContentValues();
                            values.put("latest_version", versionUuid);
                            values.put("download_status", 1);
                            values.put("download_filename", downloadFile.getAbsolutePath());

                            // Marks the package's update as downloaded, with download_status 1 and
                            // the file's absolute path.
                            final Uri pkgUri = Uri.parse("content://tv.zalvetra.app.version/packages/"+packageName);
                            final ContentResolver resolver = getContentResolver();
                            resolver.update(pkgUri, values, null, null);
                        }
                    } catch (FileNotFoundException e) {
                        Log.e("AppUpdateDownloader", "Unable to find downloaded update", e);
                    }
                }
            } catch(IOException e) {
                Log.e("AppUpdateDownloader", "Problem handling app update download", e);
            } finally {
                // The cursor is closed on every path, including the early returns.
                cursor.close();
            }
        }
    }
}
