/*
 * Completes the wallpaper download started by ThemeFetchCallback. On success it makes the file
 * readable by all, computes its MD5, sends a sticky THEME_UPDATE broadcast with the file path and
 * checksum, and stores the URL as "currentBG". Each outcome calls markSynced on the owning
 * adapter.
 */
package tv.zalvetra.syncadapter.theme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import tv.zalvetra.console.config.FileUtils;

class WallpaperDownloadCallback implements FutureCallback {

    final ThemeFetchCallback parent;
    final File file;
    final String url;

    WallpaperDownloadCallback(ThemeFetchCallback parent, File file, String url) {
        this.parent = parent;
        this.file = file;
        this.url = url;
    }

    @Override
    public void onCompleted(Exception e, Object responseObj) {
        handleDownload(e, (Response<File>) responseObj);
    }

    public void handleDownload(Exception e, Response<File> file) {
        // Treats a thrown error, a missing response or a missing result file alike as a failed
        // download.
        if (e != null || file == null || file.getResult() == null) {
            Log.e(ThemeSyncAdapter.TAG, "Unable to download file", e);
            parent.owner.markSynced(parent.account);
            return;
        }
        // false for ownerOnly makes the file readable by all users, not only by this app.
        file.getResult().setReadable(true, false);

        String themeBackgroundMD5;
        try {
            themeBackgroundMD5 = FileUtils.computeMd5(this.file);
        } catch (Exception e2) {
            parent.owner.markSynced(parent.account);

            // Only these two are logged and swallowed; any other exception is rethrown wrapped,
            // after markSynced has already cleared the syncing flag.
            if (e2 instanceof GeneralSecurityException
                || e2 instanceof IOException) {
                Log.e(ThemeSyncAdapter.TAG, "Unable to generate MD5 sum for file", e2);
                return;
            }

            throw new RuntimeException(e2);
        }

        //Has an actual URL
        Log.i(ThemeSyncAdapter.TAG, "New custom wallpaper downloaded");
        Intent themesIntent = new Intent("tv.zalvetra.console.THEME_UPDATE");
        themesIntent.putExtra("background", this.file.getAbsolutePath());
        themesIntent.putExtra("backgroundMD5", themeBackgroundMD5);
        parent.owner.getContext().sendStickyBroadcast(themesIntent);
        SharedPreferences.Editor editor = parent.owner.preferences.edit();
        // Stored only after the broadcast, so a failed download leaves the old URL and the next
        // fetch sees a difference and tries again.
        editor.putString("currentBG", url);
        editor.apply();
        parent.owner.markSynced(parent.account);
        return;
    }
}
