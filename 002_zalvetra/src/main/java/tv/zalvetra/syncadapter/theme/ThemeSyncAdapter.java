/*
 * Fetches theme settings per account at a configured interval. onPerformSync sends a GET to
 * /api/v1/themes only when no earlier fetch is outstanding, marked by the "syncing" preference,
 * and shouldSync finds enough time has passed. The flag is set before the request and cleared by
 * markSynced, which the fetch and download callbacks call when they finish; markSynced also stores
 * the finish time as account user data, which shouldSync reads next time. The constructor clears
 * the flag, so a flag left set by an earlier instance does not block syncing.
 */
package tv.zalvetra.syncadapter.theme;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.StoreServiceConnection;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.keymanager.UserDataSyncAdapter;

public class ThemeSyncAdapter extends UserDataSyncAdapter {

    static final String TAG = ThemeSyncAdapter.class.getSimpleName();
    /**
     * Mirrors Config.isDebug; set here at class load and refreshed by ThemeUpdateListener on
     * configuration changes.
     */
    static boolean themesEnabled = false;

    static {
        Config.addObserver(new ThemeUpdateListener());
        themesEnabled = Config.isDebug();
    }

    private final AccountManager accountManager2;
    private final Random random = new Random();

    private StoreServiceConnection apiClient;
    /**
     * Package-visible so the callbacks can read and write the stored "currentBG" URL.
     */
    SharedPreferences preferences;

    public ThemeSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.accountManager2 = AccountManager.get(context);
        this.apiClient = StoreServiceConnection.getInstance(context);
        preferences = context.getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("syncing", false).apply();
    }

    /**
     * Compares time since the last recorded sync, plus random skew, with both a one-minute floor
     * and the configured interval. A missing or empty last sync time counts as zero, which makes
     * the account due.
     */
    private boolean shouldSync(Account account) {
        //Check to see if Account needs to be synced.
        String lastSyncTimeStr = accountManager2.getUserData(account, "tv.zalvetra.syncadapter.theme.last_sync");
        long lastSyncTime;
        if (lastSyncTimeStr == null || lastSyncTimeStr.isEmpty()) {
            lastSyncTime = 0;
        }
        else {
            lastSyncTime = Long.parseLong(lastSyncTimeStr);
        }

        // The configured value is multiplied by 1000 to compare with millisecond times.
        long syncInterval = Config.getThemeCheckInterval()*1000L;
        // Skew lies in -10000 to 9999 ms. Example: interval 3600 gives 3,600,000 ms; 3,595,000 ms
        // elapsed plus skew 6000 gives 3,601,000, so the sync runs.
        int skew = random.nextInt(20000) - 10000;
        long timeSinceSync = System.currentTimeMillis() - lastSyncTime + skew;

        // Both limits must hold, so even a zero interval never syncs more often than about once a
        // minute.
        if (timeSinceSync >= 60000 && timeSinceSync >= syncInterval) {
            Log.d(TAG, String.format("Time since sync: %d, interval: %d", timeSinceSync, syncInterval));
            return true;
        }

        return false;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        if (!preferences.getBoolean("syncing", false) && shouldSync(account)) {
            JSONObject request = new JSONObject();
            try {
                request.put("path", "/api/v1/themes");
            }
            catch (JSONException e) {
                Log.e(TAG, "Unable to build JSON request", e);
                return;
            }

            // Set before the request goes out so a sync starting while it is pending sees the flag
            // and does nothing.
            setSyncing(true);
            apiClient.sendGetRequest(request, new ThemeFetchCallback(this, account));
        }
    }

    /**
     * Called by the callbacks to end a fetch: frees the next sync and records now as the last sync
     * time for the account.
     */
    void markSynced(Account account) {
        setSyncing(false);
        accountManager2.setUserData(account, "tv.zalvetra.syncadapter.theme.last_sync", Long.toString(System.currentTimeMillis()));
    }

    private void setSyncing(boolean syncing) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("syncing", syncing);
        // commit writes synchronously, so the flag is stored before the request is sent or the
        // next sync reads it.
        editor.commit();
    }
}
