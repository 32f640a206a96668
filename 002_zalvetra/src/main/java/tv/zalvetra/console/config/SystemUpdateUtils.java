/*
 * Checks for firmware updates and queues their downloads, keeping the state in one preferences
 * record at SystemUpdaterPrefs.preferencesUri. checkForUpdate is the entry point. It reads the
 * current version, then asks the updater service for candidates through fetchUpdateInfo, which
 * uses ServiceBinder and a blocking UpdateCallback. It keeps a compatible newer entry, then either
 * reports a waiting update or reuses or queues a download through queueDownload. Access to the
 * download fields is serialized on the SystemUpdateUtils class lock. Java monitors are reentrant,
 * so nested calls such as queueDownload into clearDownloadInfo into getDownloadId do not deadlock.
 */
package tv.zalvetra.console.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.provider.app.download.DownloadManagerBase;
import tv.zalvetra.provider.app.download.DownloadPriority;
import tv.zalvetra.provider.app.download.DownloadRequest;

public final class SystemUpdateUtils
{
    private static final String LOG_TAG = "SystemUpdateUtils";

    /**
     * Returns null when the provider gives no cursor, no row, or a null download_id column.
     */
    public static Long getDownloadId(Context context)
    {
        synchronized (SystemUpdateUtils.class) {
            final Cursor cursor = context.getContentResolver().query(SystemUpdaterPrefs.preferencesUri,
                new String[]{"download_id"},
                null, null, null, null);
            try {
                if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }
    }

    /**
     * Returns the stored failure details only while /cache/ouya-update.zip still exists.
     */
    public static String getValidationFailure(Context context)
    {
        String validationFailure;
        final Cursor failCursor = context.getContentResolver().query(
            SystemUpdaterPrefs.preferencesUri,
            new String[]{"i_validation_failure_details"},
            null, null, null, null);
        try {
            if (failCursor != null && failCursor.moveToNext()
                && !failCursor.isNull(0)) {
                validationFailure = failCursor.getString(0);
            } else {
                validationFailure = null;
            }
        } finally {
            if (failCursor != null) {
                failCursor.close();
            }
        }

        if (validationFailure != null
            && !new File("/cache/ouya-update.zip").exists()) {
            // The update file is gone, so clear the waiting version.
            ContentValues values = new ContentValues();
            values.putNull("waiting_version");
            saveUpdateState(context, values);
            validationFailure = null;
        }
        return validationFailure;
    }

    /**
     * Does nothing off OUYA hardware. Otherwise it runs under the class lock, so it cannot
     * interleave with the locked part of queueDownload.
     */
    public static void clearDownloadInfo(Context context)
    {
        if (!OuyaFacade.getInstance().isOuyaHardware()) {
            return;
        }
        Log.d(LOG_TAG, "Clearing download information");
        synchronized (SystemUpdateUtils.class) {
            Long downloadId = getDownloadId(context);
            // Only a non-null, non-zero id is removed from the download manager. The preference
            // columns below are cleared either way.
            if (downloadId != null && downloadId != 0) {
                DownloadManagerBase downloadManager =
                    (DownloadManagerBase) context.getApplicationContext()
                    .getSystemService("ouya_app_download_manager");
                downloadManager.deleteDownloads(new long[]{downloadId});
            }
            ContentValues contentValues = new ContentValues();
            contentValues.putNull("download_id");
            contentValues.putNull("downloading_version");
            contentValues.putNull("waiting_version");
            contentValues.putNull("download_url");
            contentValues.putNull("download_md5");
            context.getContentResolver().update(SystemUpdaterPrefs.preferencesUri, contentValues, null, null);
        }
    }

    /**
     * Returns 0 off OUYA hardware, and Long.MIN_VALUE when an old temporary file cannot be
     * deleted. Returns the recorded id when the same URL is already recorded, and otherwise the id
     * of a newly enqueued download.
     */
    public static Long queueDownload(Context context, String version, String url, String md5, boolean isRequiredUpdate, boolean isIncremental, int titleId, int descriptionId) {
        if (!OuyaFacade.getInstance().isOuyaHardware()) {
            return 0L;
        }
        // Long.MIN_VALUE is the marker both for "no recorded download" and for failure.
        Long downloadId = Long.MIN_VALUE;
        String lastURL = null;
        DownloadManagerBase downloadManager = (DownloadManagerBase) context.getApplicationContext()
                .getSystemService("ouya_app_download_manager");
        synchronized (SystemUpdateUtils.class) {
            Cursor cursor = context.getContentResolver().query(SystemUpdaterPrefs.preferencesUri,
                    new String[] { "download_id",
                            "download_url"}, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToNext()) {
                    if (cursor.isNull(0)) {
                        downloadId = Long.MIN_VALUE;
                    } else {
                        downloadId = cursor.getLong(0);
                    }
                    lastURL = cursor.getString(1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Example: a record holding id 42 with the same url returns 42 without queueing
            // anything. The same record with a different url deletes download 42, clears the
            // download fields and queues a new download.
            if (downloadId != Long.MIN_VALUE && lastURL != null
                    && lastURL.equals(url)) {
                return downloadId;
            } else if (downloadId != Long.MIN_VALUE) {
                downloadManager.deleteDownloads(new long[] { downloadId });
                clearDownloadInfo(context);
            }

            // The partial file and the placeholder must both be gone before enqueueing. If either
            // cannot be deleted, nothing is queued.
            File tempFile = new File(
                    "/cache/ouya-update.zip.partial");
            if (tempFile.exists()) {
                Log.d(LOG_TAG, "Deleting existing partial update file");
                if (!tempFile.delete()) {
                    Log.e(LOG_TAG, "Unable to delete temporary update file");
                    return Long.MIN_VALUE;
                }
            }
            // Remove the placeholder file before requesting a new download.
            File reservation = new File(
                    "/cache/ouya-update.zip.reserved_do_not_delete");
            if (reservation.exists()) {
                if (!reservation.delete()) {
                    Log.e(LOG_TAG, "Unable to delete update placeholder file");
                    return Long.MIN_VALUE;
                }
            }
            // The request runs at System priority, downloads into the .partial file and is hidden
            // from the downloads UI. Its title and description come from the caller's string
            // resource ids.
            DownloadRequest downloadRequest = downloadManager.createRequest(Uri.parse(url),
                    DownloadPriority.System);
            downloadRequest.setTitle(context.getText(titleId));
            downloadRequest.setControl(3);
            downloadRequest.setDescription(context
                    .getText(descriptionId));
            downloadRequest.setVisibleInDownloadsUi(false);
            downloadRequest.setDestinationUri(Uri.fromFile(tempFile));
            downloadId = downloadManager.enqueue(downloadRequest);

            // Saves the version, id, URL, MD5 and flags, so later calls can reuse this download or
            // match downloading_version.
            ContentValues values = new ContentValues();
            values.put("downloading_version", version);
            values.put("download_id", downloadId);
            values.put("download_url", url);
            values.put("download_md5", md5);
            values.put("is_required_update", isRequiredUpdate);
            values.put("is_incremental", isIncremental);
            saveUpdateState(context, values);
        }
        return downloadId;
    }

    /**
     * Returns an empty result when no entry matches, or when requiredOnly is set and requiredUpto
     * shows the update is optional. The CHECKED_UPDATES broadcast in the finally block is sent
     * whether the check returns or throws.
     */
    public static UpdateCheckResult checkForUpdate(Context context, boolean download, boolean force, boolean requiredOnly, int titleId, int descriptionId, UpdateCallback updateCallback) throws RemoteException, InterruptedException, JSONException {
        try {
            FirmwareVersion currentVersion = getCurrentVersion();
            
            // Only the exact value "1" together with an existing update file skips the check. In
            // that case the service is never contacted.
            if ("1".equals(System.getProperty("FORCE_OTA", "0")) && new File("/cache/ouya-update.zip").exists()) {
                Log.v(LOG_TAG, "Forcing waiting update due to config.");
                UpdateCheckResult updateCheckResult = new UpdateCheckResult();
                updateCheckResult.waitingUpdate = true;
                return updateCheckResult;
            }
            
            // requiredOnly is also passed to the service, as the onlyCached argument of
            // requestUpdate.
            JSONObject jsonObject = fetchUpdateInfo(context, currentVersion, force, requiredOnly, updateCallback);
            if (jsonObject == null) {
                return new UpdateCheckResult();
            }
            boolean isRequiredUpdate = false;
            if (jsonObject.has("requiredUpto")) {
                FirmwareVersion requiredUpto = new FirmwareVersion(jsonObject.getString("requiredUpto"));
                // An unknown current version counts as required. Example: 1.0.5 against
                // requiredUpto 1.1.0 gives 0 - 1 = -1 on the minor field, so the update is
                // required.
                if (currentVersion == null || currentVersion.compareVersion(requiredUpto) < 0) {
                    isRequiredUpdate = true;
                }

                // When the entry has no requiredUpto key this filter never runs, and the update
                // counts as optional.
                if (requiredOnly && !isRequiredUpdate) {
                    return new UpdateCheckResult();
                }
            }

            UpdateCheckResult updateCheckResult = new UpdateCheckResult();
            // True only when the key exists and its string value equals "true", ignoring case.
            updateCheckResult.incremental = jsonObject.has("incremental") && Boolean.parseBoolean(jsonObject.getString("incremental"));

            String validationFailure = getValidationFailure(context);
            // Reports a waiting update only when the entry's filename equals both the stored
            // downloading_version and the stored failure details.
            if (validationFailure != null) {
                String updatingVersion = null;
                final Cursor versionCursor = context.getContentResolver().query(SystemUpdaterPrefs.preferencesUri,
                        new String[] { "downloading_version" },
                        null, null, null, null);
                try {
                    if (versionCursor != null && versionCursor.moveToNext()) {
                        updatingVersion = versionCursor.getString(0);
                    }
                } finally {
                    if (versionCursor != null) {
                        versionCursor.close();
                    }
                }
                String startUpdatingVersion = jsonObject.getString("filename");
                if (startUpdatingVersion != null && updatingVersion != null
                        && startUpdatingVersion.equals(updatingVersion) && startUpdatingVersion.equals(validationFailure)) {
                    updateCheckResult.waitingUpdate = true;
                    return updateCheckResult;
                }
            }

            // Holding the lock across the read and the queueing stops two concurrent checks from
            // both seeing no id and each queueing a download.
            synchronized (SystemUpdateUtils.class) {
                updateCheckResult.waitingUpdate = false;
                updateCheckResult.downloadId = getDownloadId(context);
                // An existing id is returned without being compared with this entry. A new
                // download is queued only when download is true, and its id may be 0 or
                // Long.MIN_VALUE.
                if (updateCheckResult.downloadId == null && download) {
                    updateCheckResult.downloadId = queueDownload(context, jsonObject.getString("filename"), jsonObject.getString("url"), jsonObject.getString("md5sum"), isRequiredUpdate, updateCheckResult.incremental, titleId, descriptionId);
                }
            }
            
            return updateCheckResult;
        } finally {
            Intent checkedUpdateIntent = new Intent("tv.zalvetra.console.CHECKED_UPDATES");
            context.sendBroadcast(checkedUpdateIntent);
        }
    }

    /**
     * Returns null when Config gives no version string.
     */
    public static FirmwareVersion getCurrentVersion() {
        String ouyaVersion = Config.getOuyaVersion();
        if (ouyaVersion == null) {
            Log.w(LOG_TAG, "Could not determine current firmware version");
            return null;
        } else {
            // Strip any suffix starting at the first dash
            int index = ouyaVersion.indexOf('-');
            if (index != -1) {
                // Example: "1.2.1427-r1" becomes "1.2.1427" before it is parsed.
                ouyaVersion = ouyaVersion.substring(0, index);
            }
        }
        
        return new FirmwareVersion(ouyaVersion);
    }

    /**
     * Returns null when the bypass file exists, the service sent no result, the JSON has no result
     * array or fails to parse, or no entry is both compatible and newer.
     */
    private static JSONObject fetchUpdateInfo(Context context, FirmwareVersion currentVersion, boolean force, boolean requiredOnly, UpdateCallback updateCallback) throws RemoteException, InterruptedException
    {
        JSONObject result = null;
        {
            String json = null;

            Context appContext = context.getApplicationContext();
            ServiceBinder binder = null;
            try {
                binder = new ServiceBinder(appContext);
                binder.bind();
                // requestUpdate returns only after the callback has answered. The finally block
                // calls unbind on every path once the binder exists, including interruption.
                binder.requestUpdate(force, requiredOnly, updateCallback);
                // Stays null when the service answered through onError or onCancelled.
                json = updateCallback.getResult();
            } finally {
                if (binder != null) {
                    binder.unbind();
                }
            }
            
            // The service has already been contacted at this point; the file only discards its
            // answer.
            if (new File("/data/local/tmp/_ouya__forget_me_not").exists()) {
                Log.i(LOG_TAG, "Bypassing update check");
            } else if (json == null) {
                Log.e(LOG_TAG, "Result is null");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Every entry is tested, and each match overwrites result, so the last
                        // compatible newer entry wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempResult = jsonArray.getJSONObject(i);
                            try {
                                if (isDeviceCompatible(tempResult) && isApplicable(currentVersion, tempResult)) {
                                    result = tempResult;
                                }
                            } catch (JSONException ex) {
                                Log.e(LOG_TAG, "Problem parsing update information ; " + tempResult.toString());
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "No results found in JSON " + jsonObject.toString());
                    }
                } catch (JSONException ex) {
                    Log.e(LOG_TAG, "Error trying to parse update information", ex);
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * An entry without a device key fits every device. Otherwise its value must equal Build.DEVICE
     * exactly.
     */
    private static boolean isDeviceCompatible(JSONObject parsedJson) throws JSONException {
        if (!parsedJson.has("device")) {
            return true;
        } else {
            final String jsonDevice = parsedJson.getString("device");
            return Build.DEVICE.equals(jsonDevice);
        }
    }

    private static boolean isApplicable(FirmwareVersion currentVersion, JSONObject parsedJson) throws JSONException {
        String filename = parsedJson.getString("filename");
        int firstDash = filename.indexOf('-');
        // The version is the text between the first and second dashes. For example, "x-1.3.0-y"
        // yields "1.3.0".
        String versionString = filename.substring(firstDash + 1, filename.indexOf('-', firstDash + 1));

        FirmwareVersion targetVersion = new FirmwareVersion(versionString);
        // An unknown current version makes every entry applicable. Otherwise the target must be
        // strictly newer, so an equal version is rejected.
        if (currentVersion == null || currentVersion.compareVersion(targetVersion) < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the single record, or inserts it when the record does not exist yet.
     */
    private static void saveUpdateState(Context context, ContentValues contentValues) {
        if (hasUpdateRecord(context)) {
            context.getContentResolver().update(SystemUpdaterPrefs.preferencesUri, contentValues, null, null);
        } else {
            context.getContentResolver().insert(SystemUpdaterPrefs.preferencesUri, contentValues);
        }
    }

    /**
     * True when the query returns at least one row. A null cursor counts as no record.
     */
    public static boolean hasUpdateRecord(Context context) {
        Cursor cursor = context.getContentResolver().query(SystemUpdaterPrefs.preferencesUri,
                new String[] { "update_id" },
                null, null, null);

        boolean hasRecord = false;
        try {
            if (cursor != null) {
                hasRecord = cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasRecord;
    }
}
