/*
 * Sync adapter that decides on each sync request whether enough time has passed to check for app
 * updates; if so it hands the work to a new AppUpdateChecker and adds the returned count to the
 * sync stats. It also holds helpers that AppUpdateChecker and ForceSyncCallback call: the
 * last-sync timestamp kept as account user data, the per-package dismiss intent and the system
 * update check. Loading the class registers a ForceSyncCallback with Config.
 */
package tv.zalvetra.syncadapter.app.version;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

import tv.zalvetra.R;
import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.SystemUpdateUtils;
import tv.zalvetra.console.config.UpdateCallback;
import tv.zalvetra.console.config.UpdateCheckResult;

/**
 * Sync adapter that checks for application and system updates.
 */
public final class AppsSyncAdapter extends AbstractThreadedSyncAdapter
{
	private final AccountManager accountManager;
	
	private final Random random = new Random();
	
	/**
	 * Read from resources in the constructor; onPerformSync compares both against milliseconds.
	 */
	private final long minSyncInterval;
	private long defaultSyncInterval;

	/**
	 * Kept equal to Config.isDebug() by ForceSyncCallback on every config change.
	 */
	static boolean debugEnabled = false;
    static {
    		Config.addObserver(new ForceSyncCallback());
    		debugEnabled = Config.isDebug(); 
    }

	public AppsSyncAdapter( final Context context, final boolean autoInitialize ) {
		super( context, autoInitialize );
		
		Log.d("AppsSyncAdapter", "Created");

		accountManager = AccountManager.get( context );
		
		minSyncInterval = context.getResources().getInteger( R.integer.min_app_sync_interval );
		defaultSyncInterval = context.getResources().getInteger( R.integer.default_app_sync_interval );
	}

	static final Uri packagesUri = Uri.parse("content://tv.zalvetra.app.version/packages/");
	/**
	 * Order matters: AppUpdateChecker reads columns 0 to 3 by position and the rest by name.
	 */
	static final String[] packageProjection =
			new String[] {
		"package_name",
		"installed_version",
		"name",
		"is_displaying_update_notification",
		"latest_version",
		"latest_version_size",
		"latest_version_content_rating",
		"rating_avg",
		"rating_count"
	};

	/**
	 * Fetches app update information
	 */
	@Override
	public void onPerformSync(final Account account, final Bundle extras,
			final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
		
		boolean force = false;
		if (extras != null)
		{
			force = extras.getBoolean("force", false);
		}
		final boolean forceFinal = force;

		// Written by setLastSync as millisecond text; a missing or empty value leaves 0, which
		// makes the check due at once.
		String lastSyncStr = accountManager.getUserData(account, "tv.zalvetra.syncadapter.app.version.last_sync");
		
		long lastSync = 0;
		if ( lastSyncStr != null && !lastSyncStr.isEmpty() ) {
			lastSync = Long.parseLong(lastSyncStr);
		}

		// Are we overriding the update check interval?
		final String checkIntervalStr = System.getProperty( "APP_UPDATE_CHECK_INTERVAL" );
		// The override replaces the field, so it stays in effect for later syncs on this adapter
		// even after the property is cleared; an unparsable value keeps the previous interval.
		if (checkIntervalStr != null)
		{
			long previousUpdateCheckInterval = defaultSyncInterval;
			try
			{
				defaultSyncInterval = Integer.parseInt(checkIntervalStr);
			}
			catch (NumberFormatException e)
			{
				Log.e("AppsSyncAdapter", "APP_UPDATE_CHECK_INTERVAL is in an incorrect format.");
				defaultSyncInterval = previousUpdateCheckInterval;
			}
		}

		// Add some randomness to the sync interval.
		final int randomness = random.nextInt(10000) - 5000;
		
		// randomness lies between -5000 and 4999 ms, so each decision shifts by up to five seconds
		// either way.
		final long now = System.currentTimeMillis();
		long timeSinceLastSync = (now - lastSync) + randomness;
		
		// Both thresholds must be met, so the larger applies. With intervals of 60000 and 3600000
		// ms, a last sync 3598000 ms ago plus randomness 3000 gives 3601000 and the check runs;
		// with randomness -4000 it gives 3594000 and nothing happens until a later sync.
		if (forceFinal || ((timeSinceLastSync >= minSyncInterval) && (timeSinceLastSync >= defaultSyncInterval)))
		{
			Log.i("AppsSyncAdapter", "Checking for application updates.  It has been " +
					(timeSinceLastSync / 1000.0) + " seconds since the last check.");
			AppUpdateChecker appChecker = new AppUpdateChecker(accountManager, account, getContext(), provider);
			int numUpdates = appChecker.checkForUpdates();
			syncResult.stats.numUpdates += numUpdates;
		}
	}

	/**
	 * Stores the time as a string; AppUpdateChecker writes the current millis after a finished
	 * pass and ForceSyncCallback writes "0".
	 */
	static void setLastSync(AccountManager accountManager, Account account,
			String time) {
		accountManager.setUserData(account, "tv.zalvetra.syncadapter.app.version.last_sync", time);
	}
	
	/**
	 * Uses the same action string that UpdateNotificationReceiver checks in its dismissal branch,
	 * carrying the package_name extra that branch reads.
	 */
	static PendingIntent createDismissIntent(Context context, String packageName)
	{
		Intent intent = new Intent("tv.zalvetra.action.USER_DISMISSED_NOTIFICATION");
		intent.putExtra("package_name", packageName);
		
		// One request code per package, so each notification keeps its own package name
		return PendingIntent.getBroadcast(context, packageName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Acts only when isOuyaHardware() is true. Any caught exception leaves result null, so no
	 * broadcast is sent; a found update is announced with a sticky broadcast, which receivers
	 * registered later still get.
	 */
	static void checkSystemUpdate(Context context) {
		if( OuyaFacade.getInstance().isOuyaHardware() )
		{
			UpdateCheckResult result = null;
			try
			{
				result = SystemUpdateUtils.checkForUpdate(context, false, false, false, 
						R.string.update_download_description, R.string.update_download_title, new UpdateCallback());
			}
			catch( JSONException e )
			{
				Log.e("AppsSyncAdapter", "JSONExcpetion: " + e );
			}
			catch( RemoteException e )
			{
				Log.e("AppsSyncAdapter", "RemoteExcpetion: " + e );
			}			
			catch( InterruptedException e )
			{
				Log.e("AppsSyncAdapter", "InterruptedException: " + e );
			}
			catch( NullPointerException e )
			{
				Log.e("AppsSyncAdapter", "NullPointerException: ", e );
			}
			
			if( result != null && (result.waitingUpdate || result.downloadId != null) )
			{
				Log.d("AppsSyncAdapter", "A system update is available!");
				context.sendStickyBroadcast(new Intent("tv.zalvetra.update.UPDATE_AVAILABLE_ACTION"));
			}
		}
	}
	
	static void trustAllCertificates() {
        TrustManager[] trustAllCerts = new TrustManager[] { new tv.zalvetra.console.http.TrustAllManager(null) };
		
	      // Install the all-trusting trust manager
	      try {
	          SSLContext sc = SSLContext.getInstance("TLS");
	          sc.init(null, trustAllCerts, new java.security.SecureRandom());
	          HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	      } catch (Exception e) {
	          e.printStackTrace();
	      }		
	}
}
