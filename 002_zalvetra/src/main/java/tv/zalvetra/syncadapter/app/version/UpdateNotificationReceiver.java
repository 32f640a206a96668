/*
 * Keeps the app version provider's notification flag in line with what the user sees. A dismissal
 * broadcast built by AppsSyncAdapter.createDismissIntent only resets the flag to 0, since the
 * notification is already gone. Package install and removal broadcasts, from the platform or the
 * installer actions, also cancel the notification with the same package-name tag and hashCode id
 * that AppUpdateChecker posted it with, then reset the flag so the next sync can post it again if
 * still needed.
 */
package tv.zalvetra.syncadapter.app.version;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.config.SharedAppsUtils;

/**
 * Clears update notifications when they are dismissed or when a package changes.
 */
public class UpdateNotificationReceiver extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		Log.d("UpdateNotificationRec", "Got action " + intent.getAction());

		if ("tv.zalvetra.action.USER_DISMISSED_NOTIFICATION".equals(intent.getAction()))
		{
			String packageName = intent.getStringExtra("package_name");

			// Mark the update notification as no longer displayed.
			if (packageName != null && !packageName.isEmpty()) 
			{
				ContentValues values = new ContentValues();
				values.put("is_displaying_update_notification", 0);
				context.getContentResolver().update(
						SharedAppsUtils.buildVersionUri(packageName), values, null, null);
			}
		}
		else if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
				Intent.ACTION_PACKAGE_REMOVED.equals(action) || 
				Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action) ||
				"tv.zalvetra.oe.installer.PACKAGE_INSTALLED".equals(action) ||
				"tv.zalvetra.oe.installer.PACKAGE_UNINSTALL_FAILED".equals(action))
		{
			// Skipped when isOuyaHardware() is true, matching AppUpdateChecker, which never posts
			// these notifications there.
			if (!OuyaFacade.getInstance().isOuyaHardware()) {
				String packageName = null;
				Uri data = intent.getData();
				if (data != null) {
					// Package broadcasts carry "package:<name>" URIs
					packageName = data.getSchemeSpecificPart();
				}
				// Falls back to the package_name extra when the intent has no data URI.
				if (packageName == null) {
					packageName = intent.getStringExtra("package_name"); 
				}
				if (packageName == null) {
					Log.e("UpdateNotificationRec", "Unable to determine package");
				} else {

					Log.d("UpdateNotificationRec", "Clearing update notification for " + packageName);
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(packageName, packageName.hashCode());

					ContentValues values = new ContentValues();
					values.put("is_displaying_update_notification", 0);
					context.getContentResolver().update(SharedAppsUtils.buildVersionUri(packageName), 
							values, null, null);
				}
			}
		}
	}
	

}
