/*
 * Checks each package listed in the app version provider against the server's app details, then
 * shows or clears that package's update notification. checkForUpdates loads an auth token through
 * AuthTokenFetcher and puts it into the shared requestHeaders and queryParams maps. It then walks
 * the provider cursor; for each row syncApp fetches details through fetchAppDetails,
 * requestAppJson and openConnection, stores changed server fields with storeLatestVersion, and
 * raises a running count when the installed version differs from the latest. Whether the count
 * rose for a row decides if its notification is posted or cancelled, and the provider's
 * is_displaying_update_notification column records which was done so later syncs don't repost it.
 */
package tv.zalvetra.syncadapter.app.version;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.R;
import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.config.Logger;
import tv.zalvetra.console.config.SharedAppsUtils;
import tv.zalvetra.util.StreamUtils;

class AppUpdateChecker
{
	/**
	 * Copied onto every connection openConnection makes; addAuthHeaders fills it, so it stays
	 * empty when no token was obtained.
	 */
	Map<String, String> requestHeaders = new HashMap<String, String>();
	/**
	 * Appended by openConnection to every request URL; holds auth_token only when a token exists.
	 */
	Map<String, String> queryParams = new HashMap<String, String>();

	/**
	 * The platform default verifier, set explicitly only on connections to the single HTTPS host
	 * checked in openConnection.
	 */
	static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Null when the account is null or token retrieval failed; requests then go out with no auth
	 * headers and no auth query parameter.
	 */
	private String authToken;

	private Context context;
	private AccountManager accountManager;
	private Account account;
	private ContentProviderClient provider;

	public AppUpdateChecker(AccountManager accountManager, Account account, Context context, ContentProviderClient provider)
	{
		this.context = context;
		this.accountManager = accountManager;
		this.account = account;
		this.provider = provider;
	}

	private Context getContext()
	{
		return context;
	}

	/**
	 * Blocks the calling thread until the account manager callback delivers a token or null; a new
	 * fetcher is needed each time because a fetcher's delivered flag is never reset.
	 */
	private void loadAuthToken()
	{
		AuthTokenFetcher atf = new AuthTokenFetcher();
		authToken = atf.fetchAuthToken( accountManager, account );
	}

	/**
	 * Must run after loadAuthToken; with a null token it adds nothing, so the three headers are
	 * either all present or all absent.
	 */
	private void addAuthHeaders()
	{
		if (authToken != null)
		{
			requestHeaders.put("X-Token", authToken);
			requestHeaders.put("X-OUYA-AuthToken", authToken);
			requestHeaders.put("console_id", ConsoleInfo.getInstance(getContext()).getConsoleId());
		}
	}

	private void addQueryAuth()
	{
		if (authToken != null)
		{
			queryParams.put("auth_token", authToken);
		}
	}

	/**
	 * Returns how many packages have an installed version different from the server's latest
	 * version; rows skipped for missing data or failed lookups are not counted.
	 */
	public int checkForUpdates()
	{
		// First check whether we have a system update ready
		AppsSyncAdapter.checkSystemUpdate(getContext());

		// Load the api auth token
		this.loadAuthToken();
		// Both maps must be filled before the loop, because openConnection reads them for every
		// package request.
		this.addAuthHeaders();
		this.addQueryAuth();

		// One ContentValues reused for every package; storeLatestVersion empties it again after
		// each write.
		ContentValues values = new ContentValues();
		Cursor query = null;

		int numApps = 0;

		try
		{
			// Check the current app data
			query = provider.query(AppsSyncAdapter.packagesUri, 
					AppsSyncAdapter.packageProjection, null, null, null);

			try
			{
				// Indexes 0 to 3 follow the order of packageProjection: package name, installed
				// version, display name, notification flag.
				while (query.moveToNext())
				{
					String packageName = null;
					// Rows with no package name or installed version are skipped, so they are
					// never counted and their notification state is left unchanged.
					if (!query.isNull(0))
					{
						packageName = query.getString(0);
					}
					else
					{
						continue;
					}

					String installedVersion = null;
					if (!query.isNull(1))
					{
						installedVersion = query.getString(1);
					}
					else
					{
						Log.v("AppsSyncAdapter", "No installed version info for " + packageName);
						continue;
					}

					// syncApp returns numApps + 1 only when this package is out of date, so
					// comparing with the previous count tells whether this row has an update; a
					// failed lookup leaves the count unchanged.
					int previousNumApps = numApps;
					numApps = syncApp(packageName, installedVersion, provider, values, query, numApps);

					// A null flag column counts as not displaying.
					boolean displayingNotification = false;
					if (!query.isNull(3))
					{
						displayingNotification = query.getInt(3) == 1;
					}

					// Notify only when this app has a newer version and not on OUYA hardware.
					if (numApps != previousNumApps && !OuyaFacade.getInstance().isOuyaHardware())
					{
						// A notification already recorded as shown is not posted again, so the
						// user is alerted once per pending update.
						if (!displayingNotification)
						{
							final String appName = query.getString(2);

							String tickerText = String.format(getContext().getString(R.string.app_update_required_notification), appName);

							Notification.Builder notificationBuilder = new Notification.Builder(getContext());
							notificationBuilder.setAutoCancel(false);					
							notificationBuilder.setContentTitle(tickerText);
							notificationBuilder.setSmallIcon(R.drawable.icon);
							notificationBuilder.setOnlyAlertOnce(true);
							notificationBuilder.setContentText(String.format(
									getContext().getString(R.string.app_update_required_notification_line2), appName));
							notificationBuilder.setContentIntent(
									SharedAppsUtils.createDetailsPendingIntent(getContext(), packageName, "AppVersionSyncAdapter"));
							notificationBuilder.setDeleteIntent(AppsSyncAdapter.createDismissIntent(getContext(), packageName));				

							NotificationManager nm = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
							// Tag is the package name and id its hashCode; the clearing branch
							// below and UpdateNotificationReceiver cancel with the same pair.
							nm.notify(packageName, packageName.hashCode(), notificationBuilder.build());

							if (Config.isDebug())
							{
								Log.d("AppsSyncAdapter", "Displaying update notification for " + packageName);
							}
							
							// Records the shown notification so the next sync reads 1 in column 3
							// and skips reposting.
							ContentValues seenUpdate = new ContentValues();
							seenUpdate.put("is_displaying_update_notification", 1);
							ContentResolver cr = getContext().getContentResolver();
							cr.update(SharedAppsUtils.buildVersionUri(packageName), seenUpdate, null, null);
						}
						else
						{
							if (Config.isDebug())
							{
								Log.d("AppsSyncAdapter", "Not displaying update notification for " + packageName);
							}					
						}
					}
					else if (displayingNotification) 
					{
						// Reached when no newer version was found for this row (a failed lookup
						// included), or when isOuyaHardware() is true, while the flag says a
						// notification is shown; it is cancelled and the flag reset to 0.
						if (Config.isDebug())
						{
							Log.d("AppsSyncAdapter", "Clearing update notification for " + packageName);	
						}

						NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(packageName, packageName.hashCode());

						ContentValues values2 = new ContentValues();
						values2.put("is_displaying_update_notification", 0);
						getContext().getContentResolver().update(
								SharedAppsUtils.buildVersionUri(packageName), 
								values2, null, null);
					}
				}
			}
			finally
			{
				// Closed in finally so the cursor is released even when handling a row throws.
				query.close();
			}
			// Only reached when the query succeeded and the loop finished; a RemoteException skips
			// it, so the next onPerformSync still sees the old timestamp.
			AppsSyncAdapter.setLastSync(accountManager, account, Long.toString( System.currentTimeMillis() ) );
		}
		catch (RemoteException e)
		{
			Log.e("AppsSyncAdapter", "Error fetching current apps versions", e);
		}

		return numApps;
	}


	/**
	 * Compares the stored server fields, read by column name, with the fetched details; any
	 * mismatch returns true, and so does a null stored rating or version. Ratings use exact double
	 * equality, and a null latestVersionSize counts as 0, so stored size 0 matches it.
	 */
	private static boolean versionDiffers(String packageName, Cursor query,
			AppDetails details) {
		String contentRating;
		double ratingAvg;
		int ratingCount;
		long size;
		String latestVersion;

		latestVersion = query.getString(query.getColumnIndex("latest_version"));
		size          = query.getLong(query.getColumnIndex("latest_version_size"));
		contentRating = query.getString(query.getColumnIndex("latest_version_content_rating"));
		ratingAvg     = query.getDouble(query.getColumnIndex("rating_avg"));
		ratingCount   = query.getInt(query.getColumnIndex("rating_count"));


		return (ratingCount  != details.ratingCount   ||
		        ratingAvg    != details.ratingAverage ||
		        contentRating == null || !contentRating.equals(details.contentRating) ||
		        size         != (details.latestVersionSize == null ? 0 : details.latestVersionSize) ||
		        latestVersion == null || !latestVersion.equals(details.latestVersion));
	}

	/**
	 * Writes the five server fields to the package's row, then removes them in finally so the
	 * shared ContentValues is empty again whether or not the update succeeded.
	 */
	private static void storeLatestVersion(final String packageName,
			final AppDetails details,
			final ContentProviderClient provider,
			final ContentValues values)
	{
		// Same base URI as AppsSyncAdapter.packagesUri, with the package name appended.
		StringBuilder pkgUri = new StringBuilder("content://tv.zalvetra.app.version/packages/");
		pkgUri.append(packageName);

		values.put("latest_version", details.latestVersion);
		values.put("latest_version_size", details.latestVersionSize);
		values.put("latest_version_content_rating", details.contentRating);
		values.put("rating_avg", details.ratingAverage);
		values.put("rating_count", details.ratingCount);

		try
		{
			provider.update(Uri.parse(pkgUri.toString()), values, null, null);
		}
		catch (RemoteException e1)
		{
			// A failed write is only logged; the next sync still sees the old values, so
			// versionDiffers reports a difference again and the write is retried.
			Log.e("AppsSyncAdapter", "Error trying to update app versions provider", e1);
		}
		finally {
			values.remove("latest_version");
			values.remove("latest_version_size");
			values.remove("latest_version_content_rating");
			values.remove("rating_avg");
			values.remove("rating_count");
		}
	}

	/**
	 * Returns numApps unchanged when details are null or any exception occurs, and numApps + 1
	 * when the installed version string differs from details.latestVersion; for example installed
	 * "1.0.2" against latest "1.0.3" turns a count of 0 into 1. Stored fields are refreshed first,
	 * whether or not the versions match.
	 */
	private int syncApp(final String packageName,
			final String installedVersion, final ContentProviderClient provider,
			final ContentValues values, final Cursor query, int numApps)
	{
		try
		{		
			AppDetails details = fetchAppDetails(packageName);

			if( details != null )
			{
				if (versionDiffers(packageName, query, details))
				{
					storeLatestVersion(packageName, details, provider, values);
				}

				if (!installedVersion.equals(details.latestVersion))
				{
					numApps++;
				}
			}
		} catch (IOException e) {
			Log.e("AppsSyncAdapter", "Problem getting app data for " + packageName, e);
		} catch( Exception e ) {
			// If for any other reason we can't get data.
			Log.e("AppsSyncAdapter", "Problem getting app data for " + packageName, e);
		}
		return numApps;
	}

	/**
	 * Returns null when there is no response, no app object, or an app object without uuid; only
	 * an app object that has a uuid becomes AppDetails.
	 */
	private AppDetails fetchAppDetails(String packageName) throws IOException, JSONException
	{
		AppDetails details = null;
		JSONObject response = requestAppJson( packageName );
		if( response != null ) {

			// Parse the response
			if (!response.has("app")) {
				Log.e("AppsSyncAdapter", "Response from server had no information for " + packageName);
			}
			else {
				response = response.getJSONObject("app");
				if (!response.has("uuid")) {
					Log.e("AppsSyncAdapter", "Response from server had no uuid for " + packageName);
				}
				else
				{
					Logger.log("AppsSyncAdapter", "Got JSON for apps: " + response.toString());
					details = new AppDetails( response );
				}
			}
		}
		return details;
	}

	/**
	 * Requests server URL + /api/v1/apps/ + package name and joins the body's lines without line
	 * breaks. A missing resource, which HttpURLConnection reports as FileNotFoundException, is
	 * logged and leaves the body empty, so null is returned; other IOExceptions propagate to
	 * syncApp.
	 */
	private JSONObject requestAppJson(String packageName) throws IOException, JSONException 
	{
		JSONObject response = null;

		StringBuilder uri = new StringBuilder(Config.getOuyaServerUrl());
		uri.append( "/api/v1/apps/" );
		uri.append( packageName );

		StringBuilder jsonResponse = new StringBuilder(512);
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(uri.toString());
			connection = openConnection(url);
			if (connection == null)
			{
				Log.e("AppsSyncAdapter", "Unable to create HTTP connection to: " + url);
				// Returns before resetDefaultSslContext runs; syncApp treats the null like missing
				// details.
				return null;
			}

			connection.setUseCaches(false);
			BufferedReader reader = new BufferedReader(new InputStreamReader( connection.getInputStream()));
			try
			{
				String buf = null;
				while( (buf=reader.readLine()) != null )
				{
					jsonResponse.append(buf);
				}
			}
			finally
			{
				StreamUtils.closeQuietly(reader);
			}
		}
		catch( FileNotFoundException e )
		{
			Log.w("AppsSyncAdapter", "No response from server ()", e );
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		// Runs after every request whose exceptions were caught above; an IOException propagating
		// from the block skips it.
		resetDefaultSslContext();

		if (jsonResponse.length() != 0)
		{
			// A body that isn't JSON throws JSONException, which reaches syncApp's generic
			// handler.
			response = new JSONObject( jsonResponse.toString() );
		}
		return response;
	}

	/**
	 * Appends every queryParams entry to the URL, opens the connection, then copies every
	 * requestHeaders entry onto it. If the rebuilt URL is malformed the original URL is used
	 * without the parameters; an IOException while opening yields null.
	 */
	private HttpURLConnection openConnection(URL aUrl)
	{
		HttpURLConnection connection = null;
		URL url = aUrl;

		if (!queryParams.isEmpty())
		{
			Uri parsed = Uri.parse(aUrl.toString());
			Uri.Builder builder = parsed.buildUpon();
			for (Entry<String, String> param : queryParams.entrySet())
			{
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}

			try
			{
				Uri fullUrl = builder.build();
				url = new URL(fullUrl.toString());
			}
			catch (MalformedURLException e)
			{
				Log.wtf("AppsSyncAdapter", "Unable to append default query parameters.", e);
			}
		}

		try {
			// Protocol and host are compared in lower case; any other URL keeps the connection's
			// default verifier.
			if (url.getProtocol().toLowerCase().equals("https") &&
				url.getHost().toLowerCase().equals("rabid.ouya.tv"))
			{
				HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
				conn.setHostnameVerifier(AppUpdateChecker.hostnameVerifier);
				connection = conn;
			}
			else {
				connection = (HttpURLConnection)url.openConnection();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (connection != null)
		{
			for (Entry<String, String> header : requestHeaders.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}

		return connection;
	}

	/**
	 * Builds a TLS context with the default key and trust managers (the null arguments) and makes
	 * its socket factory the default for all later HttpsURLConnection instances in the process,
	 * replacing any factory installed earlier. Failures are only printed.
	 */
	private static void resetDefaultSslContext()
	{
		// Restore the default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
