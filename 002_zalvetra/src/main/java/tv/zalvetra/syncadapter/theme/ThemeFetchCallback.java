/*
 * Handles the themes API answer by comparing its "background" URL with the URL last stored as
 * "currentBG". An unchanged URL only ends the sync; an empty or missing URL removes the local
 * wallpaper file, broadcasts a sticky THEME_UPDATE with null extras and clears the stored URL; any
 * other URL starts an Ion download into the wallpaper file, finished by WallpaperDownloadCallback.
 * Each path, including failure, cancel and a JSON parse error, ends in owner.markSynced, directly
 * or through the download callback, which clears the syncing flag that ThemeSyncAdapter checks
 * before sending another request.
 */
package tv.zalvetra.syncadapter.theme;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.koushikdutta.ion.Ion;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.config.FileUtils;

class ThemeFetchCallback implements ResultCallback {

    final ThemeSyncAdapter owner;
    final Account account;

    ThemeFetchCallback(ThemeSyncAdapter owner, Account account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to String; the response body is expected as JSON text.
        handleResponse((String) result);
    }

    public void handleResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // A missing key defaults to "", so it takes the same path as an explicitly empty
            // background.
            String backgroundUrl = responseObject.optString("background", "");

            // Checked before the empty case, so with "" both stored and received nothing is
            // deleted or broadcast; only the sync time is recorded.
            if (backgroundUrl.equals(owner.preferences.getString("currentBG", ""))) {

                owner.markSynced(account);
                return;
            }

            // The same file is used for every download, so a new wallpaper overwrites the old one.
            final File wallpaperFile = new File(FileUtils.getStorageDirectory(), ".wallpaper");
            if (backgroundUrl.equals("")) {
                if (wallpaperFile.exists()) {
                    wallpaperFile.delete();
                }
                Intent themesIntent = new Intent("tv.zalvetra.console.THEME_UPDATE");
                themesIntent.putExtra("background", (String)null);

                themesIntent.putExtra("backgroundMD5", (String)null);
                owner.getContext().sendStickyBroadcast(themesIntent);
                // Forgets the removed background, so its URL is downloaded again if it comes back.
                owner.preferences.edit().putString("currentBG", "").apply();
                owner.markSynced(account);

                return;
            }

            Ion.with(owner.getContext())
                .load(backgroundUrl)
                .write(wallpaperFile)
                .withResponse()
                .setCallback(new WallpaperDownloadCallback(this, wallpaperFile, backgroundUrl));
        } catch (JSONException e) {
            // A bad response still ends the sync, so the next fetch waits for the normal interval.
            Log.e(ThemeSyncAdapter.TAG, "Unable to parse JSON response", e);
            owner.markSynced(account);
        }

    }

    @Override
    public void onFailure(int responseCode, String errorMessage, Bundle data) {
        owner.markSynced(account);
    }

    @Override
    public void onCancel() {
        owner.markSynced(account);
    }
}
