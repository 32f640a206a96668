/*
 * Coordinates app downloads between the app's own download table (DownloadContract) and the
 * download manager table chosen by downloadsUri, driven entirely by intents handled in
 * onStartCommand. Each queue pass (updateQueue) reads both tables and merges rows by download
 * manager ID into a priority queue. At most one allowed download holds the active slot, and rows
 * move through waiting, link-fetching, ready, running, paused and deleted control values. A single
 * pauseFlags int holds both the run state bits and the pause reason bits; pause and resume
 * requests change it and then queue a fresh pass through startUpdate rather than touching rows
 * directly. Download IDs are broadcast and accepted with the sign bit set, while table rows use
 * the cleared value.
 */
package tv.zalvetra.provider.app.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.api.store.StoreApi;
import tv.zalvetra.console.config.FileUtils;
import tv.zalvetra.console.config.SharedAppsUtils;

public class AppDownloadService extends Service {
    private static final String TAG = "AppDownloadService";

    private DownloadManagerBase downloadManager;

    /**
     * Columns requested from the download manager table in queryStockDownloads and read back
     * through DownloadInfo.fromQueryCursor.
     */
    static final String[] DOWNLOAD_PROJECTION = {
            "_id",
            "_data",
            "lastmod",
            "destination",
            "title",
            "description",
            "uri",
            "status",
            "hint",
            "control",
            "notificationpackage",
            "current_bytes",
            "total_bytes",
            "deleted"
    };

    /**
     * Keyed by DownloadPriority.priorityValue(); true marks a package type that may still take the
     * download slot while suspended. Reset to all false in onCreate and whenever a pause intent
     * carries a non-empty type list.
     */
    private SparseBooleanArray allowedTypes;

    private AppDownloadCompletionListener appObserver;

    private DownloadStatusObserver downloadObserver;

    /**
     * Stripped from destination URIs in prepareDownload before the path is compared with the
     * storage directory.
     */
    final String fileScheme = "file://";

    /**
     * The low bits are the run state (running, suspending, suspended) and the bits from 0x10 up
     * are pause reasons. Several reasons can be set at once, and each is cleared only by a resume
     * carrying that same reason; downloads resume only when no reason bit is left.
     */
    private static final int FLAG_RUNNING = 0x2;
    private static final int FLAG_SUSPENDING = 0x4;
    private static final int FLAG_SUSPENDED = 0x8;
    private static final int REASON_PAUSE_EXPLICIT = 0x10;
    private static final int REASON_PAUSE_INSTALL = 0x20;
    private static final int REASON_PAUSE_CONNECTIVITY = 0x40;

    /**
     * Starts suspended and explicitly paused (0x8 | 0x10 = 0x18), so nothing downloads until a
     * start or resume intent clears the explicit reason.
     */
    private int pauseFlags = FLAG_SUSPENDED | REASON_PAUSE_EXPLICIT;

    /**
     * When false, every queue pass pauses each download instead of handing out the slot.
     */
    private boolean initialized = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // On boot, downloads that had reached the download manager are sent back to waiting, then
        // a pass is queued to restart them.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // if we're starting on boot
            initialized = true;
            deactivateAll(this);
            startUpdate(this);
        } else if (action == null || "tv.zalvetra.download.ACTION_START_SERVICE".equals(action)) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "Starting " + TAG);
            }
            resumeDownloads(REASON_PAUSE_EXPLICIT);
        } else if ("tv.zalvetra.download.ACTION_RUN_UPDATE".equals(action)) {
            // Every queue pass arrives here through startUpdate, so passes run one at a time on
            // the service's main thread.
            updateQueue();
        } else if ("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS".equals(action)) {
            // A non-empty list replaces the previous allowed set; a missing or empty list leaves
            // the earlier set unchanged.
            final int[] packageTypes = intent.getIntArrayExtra("extra_pause_allowed_types");
            if (null != packageTypes && packageTypes.length > 0) {
                initAllowedTypes();
                for (int packageType : packageTypes) {
                    allowedTypes.put(packageType, true);
                }
            }
            final int reason = pauseReasonFrom(intent);
            pauseDownloads(reason);
        } else if ("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS".equals(action)) {
            final int reason = pauseReasonFrom(intent);
            resumeDownloads(reason);
        } else if ("tv.zalvetra.ACTION_CONNECTIVITY_CHANGED".equals(action)) {
            // The extra defaults to false, so an intent without it is treated as a loss of
            // connectivity.
            final boolean connected = intent.getBooleanExtra("is_connected", false);
            if (connected) {
                Log.d(TAG, "Resuming updates due to connectivity change");
                resumeDownloads(REASON_PAUSE_CONNECTIVITY);
            } else {
                Log.d(TAG, "Suspending updates due to connectivity change");
                pauseDownloads(REASON_PAUSE_CONNECTIVITY);
            }
        } else if ("tv.zalvetra.DEBUG_DOWNLOAD_SERVICE".equals(action)) {
            dumpState();
        } else if ("tv.zalvetra.action.DEACTIVATE_DOWNLOAD".equals(action)) {
            // Without the extra every download is deactivated. With it, the ID must be non-zero
            // and carry the sign bit, the form broadcastDownloadFailure sends, and the cleared
            // value is the row ID looked up in the download table.
            if (!intent.hasExtra("extra_download_id")) {
                deactivateAll(this);
            } else {
                long downloadId = intent.getLongExtra("extra_download_id", 0);
                if (downloadId == 0) {
                    Log.d(TAG,"Download ID not specified to DEACTIVATE_DOWNLOAD message");
                } else if (!DownloadManagerBase.hasSignBit(downloadId)) {
                    Log.w(TAG, "Invalid download ID passed to DEACTIVATE_DOWNLOAD");
                } else {
                    long deactivatedId = DownloadManagerBase.clearSignBit(downloadId);
                    DownloadInfo deactivatedDownload = queryDownload(deactivatedId);
                    if (deactivatedDownload == null) {
                        Log.w(TAG, "No download " + deactivatedId + " to deactivate");
                    } else {
                        deactivateDownload(deactivatedDownload, this);
                    }
                }
            }
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Maps the integer extra to a reason bit: 1 gives REASON_PAUSE_INSTALL, 2 gives
     * REASON_PAUSE_CONNECTIVITY, and anything else, including a missing extra read as 0, gives
     * REASON_PAUSE_EXPLICIT.
     */
    private int pauseReasonFrom(Intent intent) {
        final int reason = intent.getIntExtra("extra_pause_reason", 0);
        switch (reason) {
            case 1:
                return REASON_PAUSE_INSTALL;
            case 2:
                return REASON_PAUSE_CONNECTIVITY;
        }
        return REASON_PAUSE_EXPLICIT;
    }

    private void setFlag(int flag) {
        pauseFlags |= flag;
    }

    private void clearFlag(int flag) {
        pauseFlags &= ~flag;
    }

    private int maskFlags(int mask) {
        return pauseFlags & mask;
    }

    /**
     * True only when every bit in flags is set, unlike maskFlags, which reports any overlap.
     */
    private boolean hasFlags(int flags) {
        return (pauseFlags & flags) == flags;
    }

    /**
     * Routes a queue pass through onStartCommand instead of calling updateQueue directly, so boot
     * handling, pause, resume and the static helpers all share one path.
     */
    public static void startUpdate(Context context) {
        Intent startIntent = new Intent(context, AppDownloadService.class);
        startIntent.setAction("tv.zalvetra.download.ACTION_RUN_UPDATE");
        context.startService(startIntent);
    }

    @Override
    public void onDestroy() {
        // The pass runs here directly rather than through the intent that pauseDownloads queues,
        // so it finishes before the observers below are stopped.
        pauseDownloads(REASON_PAUSE_EXPLICIT);
        updateQueue();

        if (appObserver != null) {
            appObserver.stopObserving();
            appObserver = null;
        }
        if (downloadObserver != null) {
            downloadObserver.stopObserving();
            downloadObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast assumes the service registered under this name is a DownloadManagerBase; any
        // other object throws ClassCastException here.
        downloadManager = (DownloadManagerBase) getApplicationContext().getSystemService("ouya_app_download_manager");

        // Both observers watch the URI chosen by downloadsUri and are stopped and released in
        // onDestroy.
        appObserver = new AppDownloadCompletionListener(this, downloadsUri());
        downloadObserver = new DownloadStatusObserver(this, downloadsUri());

        allowedTypes = new SparseBooleanArray();
        initAllowedTypes();
    }

    /**
     * Chooses the download manager table by a hardware check; every read and control update on
     * manager rows goes through it, while startDownload always inserts into DownloadUris.stockUri.
     */
    private static Uri downloadsUri() {
        return OuyaFacade.getInstance().isOuyaHardware() ? DownloadUris.ouyaUri : DownloadUris.stockUri;
    }

    /**
     * Registers every DownloadPriority value as not allowed, so a type absent from a pause request
     * cannot take the slot while suspended.
     */
    private void initAllowedTypes() {
        for (DownloadPriority priority : DownloadPriority.values()) {
            allowedTypes.put(priority.priorityValue(), false);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Start-only service; binding is not supported.
        return null;
    }

    /**
     * Clears one reason, then resumes only when no reason bit remains. Example: pauseFlags 0x18
     * with reason EXPLICIT becomes 0x08, no reason is left, so SUSPENDED is cleared, RUNNING set
     * (0x02) and a pass queued; starting from 0x58 it becomes 0x48 and stays suspended for
     * connectivity.
     */
    private void resumeDownloads(final int reason) {
        clearFlag(reason);
        // we're only going to resume if we are neither paused explicitly, nor
        // due to an installation, nor due to connectivity
        if (0 == maskFlags(REASON_PAUSE_EXPLICIT | REASON_PAUSE_INSTALL | REASON_PAUSE_CONNECTIVITY)) {
            if (hasFlags(FLAG_SUSPENDED)) {
                startUpdate(this);
            }
            Log.d(TAG, "Actually resuming updates");
            if (0 != maskFlags(FLAG_SUSPENDING | FLAG_SUSPENDED)) {
                if (Log.isLoggable(TAG, Log.INFO)) {
                    Log.i(TAG, "Entering RUNNING state");
                }
                clearFlag(FLAG_SUSPENDING | FLAG_SUSPENDED);
                setFlag(FLAG_RUNNING);
                startUpdate(this);
            }
        }
    }

    /**
     * Sets only the reason and SUSPENDING; the queued pass turns this into SUSPENDED. SUSPENDING
     * stays set until a later resume clears it.
     */
    private void pauseDownloads(final int reason) {
        setFlag(reason | FLAG_SUSPENDING);
        startUpdate(this);
    }

    /**
     * Determine the current state of all downloads, act on that state, and
     * update the state.
     */
    private void updateQueue() {
        Log.d(TAG, "Updating download queue");

        final ContentResolver resolver = getApplicationContext().getContentResolver();
        // Items come out in priority order, so the first allowed download polled is the one that
        // gets the single slot.
        PriorityQueue<DownloadInfo> queue = buildQueue(resolver);

        int activeDownloads = 0;
        while (0 < queue.size()) {
            DownloadInfo item = queue.poll();
            // we are assuming that the list will not be big enough to have to
            // worry about races here.
            if (null == item) {
                continue;
            }
            // while suspended, only the allowed types may take a download slot
            final boolean isAllowedType = !hasFlags(FLAG_SUSPENDED) || allowedTypes.get(item.packageType);
            // processDownload returns the updated count of active downloads, or -1 when it
            // deactivated one.
            activeDownloads = processDownload(resolver, isAllowedType, activeDownloads, item);
            // stop once a download had to be deactivated
            if (-1 == activeDownloads) {
                break;
            }
        }
        // Transition from suspending to suspended once all of the downloads
        // have been handled.
        if (hasFlags(FLAG_SUSPENDING)) {
            // The log fires only on the first transition; later passes while SUSPENDING is still
            // set repeat the flag changes silently.
            if (Log.isLoggable(TAG, Log.INFO) && !hasFlags(FLAG_SUSPENDED)) {
                Log.i(TAG, "Entering SUSPENDED state");
            }
            setFlag(FLAG_SUSPENDED);
            // note: suspending state does not affect also running (the more
            // general state for the pause)
            clearFlag(FLAG_RUNNING);
        }

        // a download was deactivated, so run the update again
        if (activeDownloads == -1) {
            startUpdate(this);
        }
    }

    /**
     * Manager rows are keyed by their download manager ID; a table row with the same ID is merged
     * into that entry with copyFrom, and any table row without a match is added as its own item.
     * Ordering comes from DownloadInfo's natural ordering, which PriorityQueue uses when built
     * from a plain list.
     */
    private PriorityQueue<DownloadInfo> buildQueue(ContentResolver resolver) {
        List<DownloadInfo> allDownloads = queryStockDownloads(resolver);
        final Map<Long, DownloadInfo> queuedDownloads = new HashMap<Long, DownloadInfo>();
        for (DownloadInfo download : allDownloads) {
            queuedDownloads.put(download.stockDownloadId, download);
        }
        // merge the downloads from the ouya manager
        for (DownloadInfo ouyaDownload : queryOuyaDownloads(resolver)) {
            DownloadInfo queuedDownload = queuedDownloads.get(ouyaDownload.stockDownloadId);
            if (null == queuedDownload) {
                allDownloads.add(ouyaDownload);
            } else {
                queuedDownload.copyFrom(ouyaDownload);
            }
        }
        return new PriorityQueue<DownloadInfo>(allDownloads);
    }

    /**
     * Handles one queued item. The slot test activeDownloads < (isAllowedType ? 1 : 0) allows at
     * most one active download per pass and none for a type barred while suspended: with 0 active
     * the first allowed item passes (0 < 1), every later one fails (1 < 1), and a barred type
     * never passes (0 < 0).
     */
    private int processDownload(final ContentResolver resolver, final boolean isAllowedType,
                                int activeDownloads, final DownloadInfo download) {
        // A value of 1 cancels and stores 2 through markDeleted, but the in-memory field is
        // unchanged, so the row is removed only on a later pass that reads 2.
        if (1 == download.markDeleted) {
            cancelDownload(download, this);
        }
        if (2 == download.markDeleted) {
            deleteDownload(download, this);
        } else if (!initialized) {
            // if the system isn't initialized yet, keep every download paused
            Log.d(TAG, String.format("Pausing download %d [%d] because system hasn't finished initializing.",
                    download.rowId != null ? download.rowId : 0,
                    download.stockDownloadId));
            pauseDownload(download, resolver);
        } else if (activeDownloads < (isAllowedType ? 1 : 0)) {
            // Control 1 is waiting: a download the manager already knows is resumed, otherwise
            // prepareDownload checks space and obtains a source link. Control 5 is inserted into
            // the download manager. Other values, such as running (0) or fetching a link (2), do
            // nothing here but still hold the slot.
            switch (download.control) {
            // the download is waiting to start
            case 1:
                if (0 < download.stockDownloadId) {
                    if (!resumeDownload(download, resolver)) {
                        // If we failed to start the download, deactivate it so that we can try again
                        deactivateDownload(download, this);
                        return -1;
                    }
                } else {
                    prepareDownload(download);
                }
                break;
            // the source link is known, so hand the download to the download manager
            case 5:
                startDownload(download, this);
                break;
            }
            // if we started or resumed, increment the number active
            if (download.control != 3 && download.control != 4) {
                activeDownloads++;
            }
            // no download slot is free: while paused explicitly, resume a
            // download that only the stock manager knows; otherwise pause any
            // download with a stock download ID that isn't waiting to start.
        } else if (hasFlags(REASON_PAUSE_EXPLICIT) && download.rowId == null && 0 < download.stockDownloadId) {
            resumeDownload(download, resolver);
        } else if (download.control != 1 && 0 < download.stockDownloadId) {
            pauseDownload(download, resolver);
        }
        return activeDownloads;
    }

    /**
     * Moves a waiting table row toward a source link. Rows already holding a download manager ID
     * or lacking a row ID are left alone. A space check runs first when the size is known or the
     * item is an application; then applications ask the store for a link, and other types are
     * readied at once.
     */
    private void prepareDownload(final DownloadInfo download) {
        if (0 < download.stockDownloadId) {
            return;
        }

        // build the from and to URI for the file, then execute the download
        if (null == download.rowId) {
            return;
        }

        final Uri ctrlUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, download.rowId);
        // the free space is only checked when the total size is known or the
        // download is an application
        if (-1 != download.totalBytes || download.packageType == DownloadPriority.Application.priorityValue()) {
            // without a package name the size can't be looked up
            if (download.packageName == null && -1 == download.totalBytes) {
                if (Log.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, "Unable to determine final size of download.");
                }
                // Control stays at 1, so the item is tried again on every later pass.
                return;
            }
            // we know the required size, so figure out if we have enough space
            final long reqBytes;
            // The row's own total size wins; otherwise the version provider's latest_version_size
            // for the package is used, and -1 remains when that query finds no row.
            if (-1 != download.totalBytes) {
                reqBytes = download.totalBytes;
            } else {
                String[] projection = { "package_name", "latest_version_size" };
                Cursor cursor = getContentResolver().query(Uri.parse("content://tv.zalvetra.app.version/packages/" + download.packageName), projection, null, null, null);
                try {
                    long version = -1L;
                    if (cursor.moveToNext()) {
                        version = cursor.getLong(cursor.getColumnIndex("latest_version_size"));
                    }
                    reqBytes = version;
                } finally {
                    cursor.close();
                }
            }
            final boolean needsExternal;// not in our partition
            String filename = download.destinationUri;
            if (null != filename && filename.startsWith(fileScheme)) {
                filename = filename.substring(fileScheme.length());
            }
            needsExternal = null != filename && !filename.startsWith(FileUtils.getStorageDirectory());
            // if we don't have the required bytes, no reason to continue trying to
            // download; the download is cancelled.
            if (-1 == reqBytes || !SharedAppsUtils.hasEnoughSpace(
                    /* context= */this,
                    reqBytes,
                    needsExternal,
                    DownloadManagerBase.setSignBit(download.rowId),
                    true)) {
                String description = null != download.packageName ? download.packageName : download.destinationUri;
                if (reqBytes == -1) {
                    Log.d(TAG, "Unable to get the needed space for: " + description);
                }
                if (Log.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, "Not enough space to start download for item: " + description);
                }
                // Only the table row receives 3 here, since the early return at the top guarantees
                // no download manager ID; the failure broadcast carries failure code 1.
                updateControl(download, getContentResolver(), 0,
                        3,
                        "Cancelling");
                broadcastDownloadFailure(this, download.rowId, "tv.zalvetra.download.ACTION_DOWNLOAD_FAILED", 1);
                return;
            }
        }
        if (download.packageType == DownloadPriority.Application.priorityValue()) {
            // applications ask the store for the download link first
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Building app download URL");
            }
            StoreApi storeService = StoreApi.getInstance();
            ContentValues values = new ContentValues();
            // Control 2 marks the link request as pending, so queryOuyaDownloads still returns the
            // row and it keeps the slot on later passes while the store call is outstanding.
            values.put("control", 2);
            getContentResolver().update(ctrlUri, values, null, null);
            DownloadLinkCallback callback = new DownloadLinkCallback(getApplicationContext(), download, ctrlUri);
            // The callback is given the download and its control URI so the row can be updated
            // once the link request completes.
            storeService.getDownloadLink(getApplicationContext(), download.version, callback);
        } else if (download.packageType == DownloadPriority.OTAUpdate.priorityValue()) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Building OTA url");
            }
        } else {
            // For other types the packageName field itself is parsed as the source URI.
            readyDownload(download, Uri.parse(download.packageName), getApplicationContext(), ctrlUri);
        }
    }

    /**
     * Deactivate a download so that it can restart.
     */
    public static void deactivateDownload(final DownloadInfo download, final Context context) {
        // Returns a download to waiting with no manager ID and no link, so the next pass runs
        // prepareDownload and fetches a fresh link. The manager row is marked deleted=1, which
        // queryStockDownloads excludes, so the old transfer drops out of later merges.
        final ContentResolver resolver = context.getContentResolver();
        Log.d(TAG, "Deactivating download: " + DownloadManagerBase.setSignBit(download.rowId) + " [" + download.rowId + "]" + (null != download.sourceUri ? " with " + download.sourceUri : ""));
        // mark the stock download as deleted
        if (0 < download.stockDownloadId) {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            resolver.update(ContentUris.withAppendedId(downloadsUri(), download.stockDownloadId), values, null, null);
        }
        Uri ctrlUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, download.rowId);
        ContentValues values = new ContentValues();
        // ready for the next caller to start off this download
        values.putNull("download_id");
        // we're going to get a new link
        values.putNull("source_uri");
        // we're waiting for someone to start this again
        values.put("control", 1);
        resolver.update(ctrlUri, values, null, null);
        broadcastDownloadEvent(context, download.rowId, "tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED");
    }

    /**
     * Update the ouya download items to see that the link has been set.
     */
    static void readyDownload(final DownloadInfo download,
                              final Uri destinationUri,
                              final Context context,
                              final Uri downloadUri) {

        // Stores the given URI as the row's source and sets control 5, which the next queue pass
        // turns into a startDownload call.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Readying download: " + DownloadManagerBase.setSignBit(download.rowId) + " [" + download.rowId + "]" + " with " + destinationUri.toString());
        }
        values.put("source_uri", destinationUri.toString());
        values.put("control", 5);
        resolver.update(downloadUri, values, null, null);
    }

    /**
     * Start the download (called from update queue)
     */
    private static void startDownload(DownloadInfo download, Context context) {
        // Inserts a new request built from the table row into DownloadUris.stockUri, then records
        // the returned ID and control 0 on the row. If the ID is not positive the row keeps
        // control 5 and the next pass tries the insert again.
        StringBuilder message = new StringBuilder();
        message.append("Processing download: " + DownloadManagerBase.setSignBit(download.rowId));
        final Uri ctrlUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, download.rowId);
        final ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // inject the Uris into the request
        values.put("uri", download.sourceUri);
        message.append("\nFrom: " + download.sourceUri);
        values.put("is_public_api", true);
        values.put("notificationpackage", context.getPackageName());
        assert PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED");
        if (null != download.destinationUri) {
            // Destination 4 with the path in hint sends the file to the row's chosen location;
            // when no destination is set neither column is written.
            values.put("destination", 4);
            values.put("hint", download.destinationUri);
            message.append("\nTo: " + download.destinationUri);
        }
        values.put("visibility", download.visibility);
        values.put("is_visible_in_downloads_ui", download.visibleInDownloadsUi);
        values.put("title", download.title);
        values.put("description", download.description);

        // allow every network type
        values.put("allowed_network_types", -1);
        values.put("allow_roaming", true);
        values.put("allow_metered", true);

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, message.toString());
        }
        final Uri uri = resolver.insert(DownloadUris.stockUri, values);
        // the id should be the last encoded path segment
        final long id = Long.parseLong(uri.getLastPathSegment());

        if (0 < id) {
            values.clear();
            values.put("download_id", id);
            // the download is now running
            values.put("control", 0);
            resolver.update(ctrlUri, values, null, null);
            Log.d(TAG, "Started download " + DownloadManagerBase.setSignBit(download.rowId) + " [" + download.rowId + "]");
            broadcastDownloadEvent(context, download.rowId, "tv.zalvetra.download.ACTION_DOWNLOAD_STARTED");
        } else {
            Log.e(TAG, "startDownloadRequest failed for " + download.title + ".");
        }
    }

    /**
     * Update the given download's status to reflect that it has resumed.
     */
    private boolean resumeDownload(DownloadInfo download, ContentResolver resolver) {
        // Sets control 0 on both the download manager row and the table row, each only where
        // updateControl finds a valid ID.
        updateControl(download, resolver, 0, 0, "Resuming");
        if (null != download.rowId) {
            broadcastDownloadEvent(this, download.rowId, "tv.zalvetra.download.ACTION_DOWNLOAD_STARTED");
        }
        return true;
    }

    /**
     * Pause the given download.
     */
    private void pauseDownload(DownloadInfo download, ContentResolver resolver) {
        // Writes control 1 to both rows; for a manager-only download with no row ID the broadcast
        // is skipped, because broadcastDownloadFailure ignores a null ID.
        updateControl(download, resolver, 1, 1, "Pausing");
        broadcastDownloadEvent(this, download.rowId, "tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED");
    }

    /**
     * Cancel a download that is pending deletion and mark it as deleted.
     */
    private void cancelDownload(final DownloadInfo download, Context context) {
        // Cancels in order: control 3 on the rows, removal from the platform DownloadManager when
        // a manager ID exists, then mark_deleted 2 so that a later pass deletes the table row.
        Log.d(TAG, String.format("Processing download deletion for %d [%d]", download.rowId, download.stockDownloadId));
        updateControl(download, context.getContentResolver(), 0,
                3,
                "Cancelling");
        // If we've gone far enough to have an android download ID, then we
        // ought to remove it from the queue.
        if (0 < download.stockDownloadId) {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.remove(download.stockDownloadId);
        }
        // this flag signals that it's okay to delete the record in the database
        markDeleted(download, 2);
    }

    /**
     * Finally delete the download row.
     */
    private void deleteDownload(DownloadInfo download, Context context) {
        // Removes only the table row; the download manager entry is not touched here.
        context.getContentResolver().delete(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, download.rowId), null, null);
    }

    /**
     * Mark the download delete field with the given value.
     */
    void markDeleted(final DownloadInfo downloadInfo, int markDeleted) {
        // Writes to the download manager row found by stockDownloadId, not to the table row.
        ContentValues values = new ContentValues();
        values.put("mark_deleted", markDeleted);
        getContentResolver().update(ContentUris.withAppendedId(downloadsUri(), downloadInfo.stockDownloadId), values, null, null);
    }

    /**
     * Applies stockCtrl to the manager row only when a manager ID exists, and ouyaCtrl to the
     * table row only when the row ID is positive; download.control changes only in the second
     * case. The debug log shows the control value from before the change.
     */
    void updateControl(DownloadInfo download, ContentResolver resolver, int stockCtrl, int ouyaCtrl, String report) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Updating control status of " + DownloadManagerBase.setSignBit(download.rowId) + " [" + download.rowId + "]" + " to: " + download.control);
        }

        ContentValues values = new ContentValues();
        if (0 < download.stockDownloadId) {
            // only try to update the download manager if it's been started
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, report + " download " + download.stockDownloadId);
            }
            values.put("control", stockCtrl);
            resolver.update(ContentUris.withAppendedId(downloadsUri(), download.stockDownloadId), values, null, null);
        }
        if (null != download.rowId && 0 < download.rowId) {
            values.clear();
            values.put("control", ouyaCtrl);
            resolver.update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, download.rowId), values, null, null);
            download.control = ouyaCtrl;
        }
    }

    /**
     * Same broadcast with no failure code.
     */
    static void broadcastDownloadEvent(final Context context, final Long download, final String event) {
        broadcastDownloadFailure(context, download, event, null);
    }

    /**
     * Broadcast a download event, with an optional failure code.
     */
    static void broadcastDownloadFailure(final Context context, final Long download, final String event, final Integer failureCode) {
        // A null ID sends nothing. The ID goes out with the sign bit set, the form the
        // DEACTIVATE_DOWNLOAD handler expects back.
        if (null != download) {
            Intent intent = new Intent(event);
            intent.putExtra("extra_download_id", DownloadManagerBase.setSignBit(download));
            if (null != failureCode) {
                intent.putExtra("extra_failure_code", failureCode);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns the table row with this _id, or null when there is no match or the query returns no
     * cursor.
     */
    private DownloadInfo queryDownload(final long downloadId) {
        // query for the given id...
        DownloadInfo info = null;

        final String where = "_id = ?";

        final String[] selectionArgs = { Long.toString(downloadId) };

        final Cursor cursor = getContentResolver().query(
                DownloadContract.CONTENT_URI,
                DownloadContract.PROJECTION,
                where,
                selectionArgs, null);

        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    info = DownloadInfo.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Builds a where clause from the listed status codes joined by OR, followed by AND and the
     * deleted test, and returns the matching manager rows newest _id first.
     */
    private static List<DownloadInfo> queryStockDownloads(final ContentResolver resolver) {
        List<DownloadInfo> activeDownloads = new ArrayList<DownloadInfo>();
        List<String> conditions = new ArrayList<String>();
        List<String> statusValues = new ArrayList<String>();
        statusValues.add(statusClause("=", 190));
        statusValues.add(statusClause("=", 192));
        statusValues.add(statusClause("=", 193));
        statusValues.add(statusClause("=", 194));
        statusValues.add(statusClause("=", 195));
        statusValues.add(statusClause("=", 196));
        statusValues.add(statusClause("=", 198));
        statusValues.add(statusClause("=", 199));
        String statusConditions = joinWithSeparator(" OR ", statusValues);
        conditions.add(statusConditions);
        conditions.add("deleted" + " != '1'");
        final String where = joinWithSeparator(" AND ", conditions);

        final String order = "_id" + " " + "DESC";

        Cursor cursor = resolver.query(
                downloadsUri(),
                DOWNLOAD_PROJECTION,
                where,
                null, order);
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = DownloadInfo.fromQueryCursor(cursor);
                activeDownloads.add(info);
            }
        } finally {
            cursor.close();
        }
        return activeDownloads;
    }

    /**
     * Example: ["a", "b", "c"] with " OR " gives "a OR b OR c"; an empty list gives "".
     */
    private static String joinWithSeparator(final String separator, final Iterable<String> strings) {
        StringBuilder buf = new StringBuilder();
        boolean isFirst = true;
        for (final String str : strings) {
            if (!isFirst) {
                buf.append(separator);
            }
            buf.append(str);
            isFirst = false;
        }
        return buf.toString();
    }

    /**
     * statusClause("=", 190) gives status='190', using DownloadManager.COLUMN_STATUS as the column
     * name.
     */
    private static String statusClause(final String operator, final int value) {
        StringBuilder clause = new StringBuilder();
        clause.append(DownloadManager.COLUMN_STATUS).append(operator).append("'").append(value).append("'");
        return clause.toString();
    }

    private static String controlClause(final String operator, final int value) {
        StringBuilder clause = new StringBuilder();
        clause.append("control").append(operator).append("'").append(value).append("'");
        return clause.toString();
    }
    
    /**
     * Returns every table row whose control is 1, 2, 5 or 0, unordered; buildQueue merges these
     * with the manager rows before ordering.
     */
    private static List<DownloadInfo> queryOuyaDownloads(final ContentResolver resolver) {

        List<DownloadInfo> allDownloads = new ArrayList<DownloadInfo>();
        // get every download that is waiting, fetching its link, ready or running
        List<String> conditions = new ArrayList<String>();
        List<String> controlValues = new ArrayList<String>(4);
        controlValues.add(controlClause("=", 1));
        controlValues.add(controlClause("=", 2));
        controlValues.add(controlClause("=", 5));
        controlValues.add(controlClause("=", 0));
        conditions.add(joinWithSeparator(" OR ", controlValues));
        String where = joinWithSeparator(" AND ", conditions);

        // don't order here, we'll reorder after we augment from download
        // manager.
        Cursor cursor = resolver.query(
                DownloadContract.CONTENT_URI,
                DownloadContract.PROJECTION,
                where,
                null, null);
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = DownloadInfo.fromCursor(cursor);
                allDownloads.add(info);
            }
        } finally {
            cursor.close();
        }

        return allDownloads;
    }

    /**
     * Only rows that already hold a download manager ID are deactivated; rows without one are left
     * as they are. A pass is queued afterwards to restart them.
     */
    static void deactivateAll(final Context context) {
        Log.i(TAG, "Deactivating all downloads");
        final ContentResolver contentResolver = context.getContentResolver();
        final List<DownloadInfo> downloads = queryOuyaDownloads(contentResolver);
        for (DownloadInfo downloadInfo : downloads) {
            if (0 < downloadInfo.stockDownloadId) {
                deactivateDownload(downloadInfo, context);
            }
        }
        startUpdate(context);
    }

    /**
     * Appends the name when every bit of flag is set, separated from earlier names by " | ".
     */
    private static void appendFlagName(final int flags, int flag, StringBuilder builder, String name) {
        if ((flags & flag) == flag) {
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(name);
        }
    }

    /**
     * Example: pauseFlags 0x18 gives "FLAG_SUSPENDED" here and "REASON_PAUSE_EXPLICIT" from
     * describeReasons.
     */
    private String describeFlags() {
        final StringBuilder builder = new StringBuilder();
        final int flags = pauseFlags & ~(REASON_PAUSE_CONNECTIVITY | REASON_PAUSE_INSTALL | REASON_PAUSE_EXPLICIT);
        appendFlagName(flags, FLAG_RUNNING, builder, "FLAG_RUNNING");
        appendFlagName(flags, FLAG_SUSPENDED, builder, "FLAG_SUSPENDED");
        appendFlagName(flags, FLAG_SUSPENDING, builder, "FLAG_SUSPENDING");
        return builder.toString();
    }

    private String describeReasons() {
        final StringBuilder builder = new StringBuilder();
        final int reasons = pauseFlags & (REASON_PAUSE_CONNECTIVITY | REASON_PAUSE_INSTALL | REASON_PAUSE_EXPLICIT);
        appendFlagName(reasons, REASON_PAUSE_CONNECTIVITY, builder, "REASON_PAUSE_CONNECTIVITY");
        appendFlagName(reasons, REASON_PAUSE_EXPLICIT, builder, "REASON_PAUSE_EXPLICIT");
        appendFlagName(reasons, REASON_PAUSE_INSTALL, builder, "REASON_PAUSE_INSTALL");
        return builder.toString();
    }

    /**
     * Logs at info level without an isLoggable check, listing the raw rows from both queries
     * before any merge.
     */
    public void dumpState() {
        final ContentResolver contentResolver = getContentResolver();
        final List<DownloadInfo> infos = queryStockDownloads(contentResolver);
        final List<DownloadInfo> downloads = queryOuyaDownloads(contentResolver);
        final StringBuilder builder = new StringBuilder();

        builder.append("Current status: \n");
        builder.append("  flags: ").append(describeFlags()).append('\n');
        builder.append("  reasons: ").append(describeReasons()).append('\n');
        builder.append("  initialized: ").append(initialized).append('\n');

        builder.append("STOCK MANAGER DOWNLOADS:\n");
        for (DownloadInfo info : infos) {
            info.appendDescription(builder);
        }
        builder.append("OUYA MANAGER DOWNLOADS:\n");
        for (DownloadInfo info : downloads) {
            info.appendDescription(builder);
        }
        Log.i(TAG, builder.toString());
    }
}
