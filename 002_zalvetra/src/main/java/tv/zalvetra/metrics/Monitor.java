/*
 * Background service that gathers console state and download results and records them as metrics
 * through MetricsUtil. Intents are handled one at a time on the service's worker thread. A boot
 * update schedules the first snapshot ten minutes out, and each snapshot run reports three metrics
 * and then re-arms an alarm one day later, which gives a daily cycle. Download updates carry their
 * figures in extras and are logged at once. Several lookups fall back to a default value when they
 * fail, so the snapshot can still be logged.
 */
package tv.zalvetra.metrics;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tv.zalvetra.accountmanager.AccountService;
import tv.zalvetra.console.config.DeviceInfo;
import tv.zalvetra.console.config.SystemProperties;
import tv.zalvetra.console.packages.PackageUtils;
import tv.zalvetra.console.service.controller.ControllerInputDeviceListener;

public class Monitor extends IntentService {
	private static String logTag = "Metrics";

	public Monitor() {
		super(logTag);
	}
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Callers add BOOT, or DOWNLOAD_URI with its time, bytes and status, as extras before sending
	 * this to the service.
	 */
	public static Intent createUpdateIntent() { return new Intent("tv.zalvetra.metrics.action.UPDATE"); }

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent with no action is ignored.
		String action = intent.getAction();

		if (action != null) {
			if (action.equals("tv.zalvetra.metrics.action.SNAPSHOT")) {
				reportSnapshot();
				// Re-arming after each report keeps the snapshot recurring every 86400 seconds.
				scheduleSnapshot(1 * 24 * 60 * 60);
			}
			if (action.equals("tv.zalvetra.metrics.action.UPDATE")) {
				// BOOT wins over a download extra on the same intent; an update with neither extra
				// does nothing.
				if (intent.hasExtra("BOOT")) {
					scheduleSnapshot(10 * 60);
				}
				else if (intent.hasExtra("DOWNLOAD_URI"))
					reportDownload(intent.getStringExtra("DOWNLOAD_URI"), intent.getLongExtra("DOWNLOAD_TIME", -1), intent.getLongExtra("DOWNLOAD_BYTES", -1), intent.getStringExtra("DOWNLOAD_STATUS"));
			}
		}
	}

	private void reportSnapshot() {
		String hardwareVersion = SystemProperties.get("ro.boot.hardware_version", "unknown");
		String ouyaVersion = DeviceInfo.getBuildNumber();
		String language = "unknown";

		try {
			// Some locales have no three-letter code and throw, so the language stays "unknown".
			language = Locale.getDefault().getISO3Language();
		} catch (Exception ex) { } //MissingResourceException: Couldn't find 3-letter language code

		boolean hasPin = AccountService.hasPinHash(this, "");
		String age = AccountService.getAgeGate(this, "");
		int  numControllers = 0;
		String controllerNames = "";
		String controllerVersions = "";
		Cursor cursor = null;
		try {
			ControllerInputDeviceListener controllerListener = ControllerInputDeviceListener.getInstance(this);
			final InputManager inputManager = (InputManager)this.getSystemService(Context.INPUT_SERVICE);

			//  Get the list of configured controllers from persistent storage.
			Uri uri = Uri.parse("content://tv.zalvetra.controllerdata/");
			cursor = this.getContentResolver().query(uri,
					new String[] {"input_device_id"}, null, null, null);
			StringBuilder controllerNamesBuilder = new StringBuilder();
			StringBuilder controllerVersionsBuilder = new StringBuilder();
			// Only ids that are non-negative and map to a currently attached input device are
			// counted; two such devices give names like "A","B" with a matching quoted firmware
			// list.
			while (cursor.moveToNext()) {
				int inputDeviceId = cursor.getInt(0);
				if (inputDeviceId >= 0) {
					InputDevice inputDevice = inputManager.getInputDevice(inputDeviceId);
					if (inputDevice != null) {
						if (numControllers > 0) {
							controllerNamesBuilder.append(",");
							controllerVersionsBuilder.append(",");
						}
						controllerNamesBuilder.append("\"");
						controllerNamesBuilder.append(inputDevice.getName());
						controllerNamesBuilder.append("\"");
						controllerVersionsBuilder.append("\"");
						controllerVersionsBuilder.append(controllerListener.getFirmwareVersion(inputDeviceId));
						controllerVersionsBuilder.append("\"");
						numControllers++;
					}
				}
			}
			controllerNames = controllerNamesBuilder.toString();
			controllerVersions = controllerVersionsBuilder.toString();
		} catch (Exception ex) {
			// Names and versions are only assigned after the loop, so a failure mid-loop leaves
			// them empty while numControllers keeps the devices already counted.
			Log.e(logTag, "Error getting controller info");
		} finally {
			// Runs on both paths so the provider cursor is released even when the query or loop
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		List<ResolveInfo> apps = PackageUtils.getLauncherActivities(this);
		List<ResolveInfo> sideloadedApps = PackageUtils.getUserLaunchableApps(this);
		int numApps = apps.size();
		int numSideloaded = sideloadedApps.size();
		String sideloadedPackages = "none";
		if (!sideloadedApps.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			// The browser is dropped from both the count and the list; e.g. com.a,
			// com.android.browser, com.b gives 2 and "com.a,com.b".
			for (ResolveInfo info : sideloadedApps) {
				if (info.activityInfo.packageName.equals("com.android.browser")) {
					numSideloaded--;
					continue;
				}
				builder.append(info.activityInfo.packageName);
				builder.append(',');
			}
			// Removes the comma left after the last package.
			if (builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
			}
			sideloadedPackages = builder.toString();
			// Reached when the browser was the only entry.
			if (sideloadedPackages.isEmpty()) {
				sideloadedPackages = "none";
			}
		}

		int numNames = 0;
		try {
			// Counts a string set in another package's preferences; if that package is not
			// installed the count stays 0.
			Context remoteCtx = createPackageContext("tv.zalvetra.console", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences prefs = remoteCtx.getSharedPreferences("BuryPrefs", Context.MODE_WORLD_READABLE);
			Set<String> packageNames = prefs.getStringSet("BuriedUUIDs", null);
			if (packageNames != null) {
				numNames = packageNames.size();
			}
		} catch (PackageManager.NameNotFoundException ex) { }

		StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long freeBlocks = stats.getAvailableBlocks();
		// Used space is total minus available blocks, both scaled by block size in long
		// arithmetic; e.g. 1000 blocks, 400 free, 4096 bytes each gives 1638400 free and 2457600
		// used.
		long usedBlocks = stats.getBlockCount() - freeBlocks;
		long freeSpace = freeBlocks * stats.getBlockSize();
		long usedSpace = usedBlocks * stats.getBlockSize();

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		long availMem = memoryInfo.availMem;
		long totalMem = memoryInfo.totalMem;

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		String resolution = String.valueOf(size.x) + "x" + String.valueOf(size.y);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		// Any state other than an available, connected ethernet link is reported as wifi below,
		// including no network at all.
		boolean onEthernet = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
		boolean adb_enabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0) != 0;


		// Three separate metrics are inserted, so a failed insert of one does not stop the others.
		MetricsUtil.logMetric(this, "console_snapshot",
				"hardware_version", hardwareVersion,
				"ouya_version", ouyaVersion,
				"system_language", language,
				"age_gate", age,
				"pin_code", String.valueOf(hasPin),
				"num_apps_ouya", String.valueOf(numApps),
				"num_apps_sideloaded", String.valueOf(numSideloaded),
				"num_buried_packages", String.valueOf(numNames),
				"hd_space_used", String.valueOf(usedSpace),
				"hd_space_free", String.valueOf(freeSpace),
				"mem_free", String.valueOf(availMem),
				"mem_total", String.valueOf(totalMem),
				"tv_resolution", resolution,
				"network_device", onEthernet ? "ethernet" : "wifi",
				"adb_enabled", String.valueOf(adb_enabled));
		MetricsUtil.logMetric(this, "sideloaded_apps",
				"num_apps_sideloaded", String.valueOf(numSideloaded),
				"sideloaded_packages", sideloadedPackages);
		MetricsUtil.logMetric(this, "connected_controllers",
				"num_connected_controllers", String.valueOf(numControllers),
				"controller_names", controllerNames,
				"controller_versions", controllerVersions);
	}

	private void reportDownload(String uri, long time, long size, String status) {
		// Missing extras default to -1, so an intent without time or bytes is rejected here.
		if (size < 0 || time < 0) {
			Log.e(logTag, "Received bad download intent");
			return;
		}
		// The rate divides bytes by time/1000, treating time as milliseconds: 2000000 bytes in
		// 4000 gives 500000.0, while a time of 0 yields Infinity, or NaN with 0 bytes.
		MetricsUtil.logMetric(this, "downloadmanager_complete",
				"download_uri", uri,
				"download_rate", Double.toString((double)size / ((double)time / 1000)),
				"download_bytes", Long.toString(size),
				"download_time", Long.toString(time),
				"download_status", status == null ? "Unknown" : status);
	}

	/** Schedules the next snapshot the given number of seconds from now. */
	private void scheduleSnapshot(int interval) {
		Intent i = new Intent("tv.zalvetra.metrics.action.SNAPSHOT");
		// The action, request code 0 and flags are the same each time, so the PendingIntent
		// matches the earlier one and AlarmManager.set replaces any pending snapshot alarm instead
		// of adding another.
		PendingIntent pending = PendingIntent.getService(this.getApplicationContext(), 0, i, 0);
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.SECOND, interval);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// RTC alarms use wall-clock time and do not wake a sleeping device, so the snapshot
		// arrives once the device is awake.
		alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pending);
	}
}
