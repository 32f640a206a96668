/*
 * Names the columns of the local app download table and the content URI that exposes it, and
 * translates system DownloadManager data into local values. COLUMN_MAP renames system cursor
 * columns for DownloadStatusObserver.cursorToValues, and PROJECTION lists what
 * AppDownloadCompletionListener reads back. The static helpers turn a raw status code into a
 * category and a reason, or a number into a display name. The local STATUS_ constants 0 to 6 are
 * separate from raw codes such as 190, 200 or 404 that toReason reads.
 */
package tv.zalvetra.provider.app.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class DownloadContract {
    private final static String TAG = DownloadContract.class.getSimpleName();

    //------------------------------------------------------------------------
    //  Columns describing the app version being downloaded
    //------------------------------------------------------------------------
    static final String COLUMN_DOWNLOAD_VERSION = "download_version";
    static final String COLUMN_DOWNLOAD_PRIORITY = "download_priority";
    static final String COLUMN_PACKAGE_TYPE = "package_type";
    static final String COLUMN_PACKAGE_NAME = "package_name";
    static final String COLUMN_TIME_ADDED_AT = "time_added_at";

    //------------------------------------------------------------------------
    //  Metadata Columns specific to the AppDownloadService
    //------------------------------------------------------------------------
    static final String COLUMN_CONTROL = "control";
    static final String COLUMN_NOTIFICATION_PACKAGE = "notification_package";
    static final String COLUMN_OTHER_UID= "other_uid";
    static final String COLUMN_DESTINATION_URI = "destination_uri";
    static final String COLUMN_QUEUE_ORDER_HINT = "queue_order_hint";

    static final String COLUMN_MARK_DELETED = "mark_deleted";
    static final String COLUMN_NUM_RETRIES = "num_retries";
    static final String COLUMN_LAST_RETRIED_AT = "last_retried_at";

    // Id of the download in the system DownloadManager
    static final String COLUMN_STOCK_DOWNLOAD_ID = "download_id";
    static final String COLUMN_SOURCE_URI = "source_uri";

    //------------------------------------------------------------------------
    //  Columns mapped from the DownloadManager columns (see COLUMN_MAP)
    //------------------------------------------------------------------------

    static final String COLUMN_TITLE = "ouya_title";
    static final String COLUMN_DESCRIPTION = "ouya_description";

    /**
     * This is the same string as COLUMN_DESTINATION_URI, so the system local URI mapped through
     * COLUMN_MAP lands in the destination_uri column.
     */
    static final String COLUMN_LOCAL_URI = "destination_uri";
    static final String COLUMN_LOCAL_FILENAME = "ouya_local_filename";

    static final String COLUMN_MEDIA_TYPE = "ouya_media_type";
    static final String COLUMN_TOTAL_SIZE_BYTES = "ouya_total_size";
    /**
     * Holds the status string copied from the system cursor, the raw code that toReason parses,
     * not one of the STATUS_ constants below.
     */
    static final String COLUMN_STATUS = "ouya_staus_code";
    static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "ouya_bytes_so_far";
    static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "ouya_last_modified_timestamp";
    static final String COLUMN_VISIBILITY = "ouya_visibility";
    static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "ouya_is_visible_in_downloads_ui";

    /**
     * DownloadStatusObserver fills this from toReason whenever it copies a status column.
     */
    static final String COLUMN_REASON = "ouya_reason";

    /**
     * Each column here is created by one of DownloadDatabaseHelper's steps 5 to 19, so adding a
     * name here needs a matching upgrade step.
     */
    public static final String[] PROJECTION = new String[] {
            BaseColumns._ID,

            COLUMN_DOWNLOAD_VERSION,
            COLUMN_DOWNLOAD_PRIORITY,
            COLUMN_PACKAGE_TYPE,
            COLUMN_PACKAGE_NAME,
            COLUMN_TIME_ADDED_AT,

            // Download-specific metadata
            COLUMN_STOCK_DOWNLOAD_ID,
            COLUMN_CONTROL,
            COLUMN_NOTIFICATION_PACKAGE,
            COLUMN_OTHER_UID,
            COLUMN_DESTINATION_URI,
            COLUMN_SOURCE_URI,

            COLUMN_MARK_DELETED,
            COLUMN_NUM_RETRIES,
            COLUMN_LAST_RETRIED_AT,
            COLUMN_QUEUE_ORDER_HINT,

            // Columns mapped from DownloadManager
            COLUMN_TITLE,
            COLUMN_DESCRIPTION,
            COLUMN_MEDIA_TYPE,
            COLUMN_TOTAL_SIZE_BYTES,
            COLUMN_LOCAL_FILENAME,
            COLUMN_BYTES_DOWNLOADED_SO_FAR,
            COLUMN_LAST_MODIFIED_TIMESTAMP,
            COLUMN_STATUS,
            COLUMN_VISIBILITY,
            COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI,

            // Derived from the DownloadManager status
            COLUMN_REASON
    };

    /**
     * Local provider URI. The completion listener addresses rows by appending the row id; the
     * status observer filters on COLUMN_STOCK_DOWNLOAD_ID.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://tv.zalvetra.app.download/downloads");

    /**
     * Keys are system column names, both public DownloadManager names and raw provider names;
     * cursorToValues drops any column without a key. When two keys map to one local column and
     * both appear in a cursor, the later one wins because ContentValues.put overwrites.
     */
    public static final HashMap<String, String> COLUMN_MAP = new HashMap<>();
    static {
        // From DownloadManager
        COLUMN_MAP.put(DownloadManager.COLUMN_TITLE, COLUMN_TITLE);
        COLUMN_MAP.put(DownloadManager.COLUMN_DESCRIPTION, COLUMN_DESCRIPTION);
        COLUMN_MAP.put(DownloadManager.COLUMN_URI,  COLUMN_SOURCE_URI);
        COLUMN_MAP.put(DownloadManager.COLUMN_LOCAL_URI, COLUMN_LOCAL_URI);

        COLUMN_MAP.put(DownloadManager.COLUMN_STATUS, COLUMN_STATUS);
        // These raw provider column names have no DownloadManager constant.
        COLUMN_MAP.put("visibility", COLUMN_VISIBILITY);
        COLUMN_MAP.put("is_visible_in_downloads_ui", COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI);

        COLUMN_MAP.put(DownloadManager.COLUMN_LOCAL_FILENAME, COLUMN_LOCAL_FILENAME);
        COLUMN_MAP.put("_data", COLUMN_LOCAL_FILENAME);  // Alias COLUMN_LOCAL_FILENAME -> _data

        COLUMN_MAP.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_BYTES_DOWNLOADED_SO_FAR);
        COLUMN_MAP.put("current_bytes", COLUMN_BYTES_DOWNLOADED_SO_FAR);  // Alias COLUMN_BYTES_DOWNLOADED_SO_FAR -> current_bytes
        COLUMN_MAP.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, COLUMN_TOTAL_SIZE_BYTES);
        COLUMN_MAP.put("total_bytes", COLUMN_TOTAL_SIZE_BYTES);  // Alias COLUMN_TOTAL_SIZE_BYTES -> total_bytes
        COLUMN_MAP.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, COLUMN_LAST_MODIFIED_TIMESTAMP);
        COLUMN_MAP.put("lastmod", COLUMN_LAST_MODIFIED_TIMESTAMP);  // Alias COLUMN_LAST_MODIFIED_TIMESTAMP -> lastmod

        COLUMN_MAP.put(DownloadManager.COLUMN_MEDIA_TYPE, COLUMN_MEDIA_TYPE);
        COLUMN_MAP.put("mimetype", COLUMN_MEDIA_TYPE);            // Alias COLUMN_MEDIA_TYPE -> mimetype
    }

    /**
     * Maps a number onto bands using strict less-than checks against the enum values. So 60 gives
     * APPLICATION, exactly 20 gives SYSTEM, and 100 or more gives OTHER.
     */
    public static String priorityName(int downloadPriority) {
        if (downloadPriority < tv.zalvetra.provider.app.download.DownloadPriority.OTAUpdate.priorityValue())
            return "OTA_UPDATE";
        else if (downloadPriority < tv.zalvetra.provider.app.download.DownloadPriority.System.priorityValue())
            return "SYSTEM";
        else if (downloadPriority < tv.zalvetra.provider.app.download.DownloadPriority.Application.priorityValue())
            return "APPLICATION";
        else if (downloadPriority < tv.zalvetra.provider.app.download.DownloadPriority.CommunityContent.priorityValue())
            return "COMMUNITY_CONTENT";
        else
            return "OTHER";
    }

    /**
     * Names the local STATUS_ values 0 to 6; any other value is shown as its decimal, e.g. 9 gives
     * 9.
     */
    public static String statusName(int statusCode) {
        switch(statusCode) {
            case STATUS_RUN: return "RUN";
            case STATUS_PAUSED: return "PAUSED";
            case STATUS_CANCELLED: return "CANCELLED";
            case STATUS_READY: return "READY";
            case STATUS_SUCCESS: return "SUCCESS";
            case STATUS_FAILED: return "FAILED";
            case STATUS_ACTIVE: return "ACTIVE";
            default: return Integer.toString(statusCode);
        }
    }

    /**
     * Local status values, distinct from DownloadManager's STATUS_ flags and from the raw codes
     * read by toReason.
     */
    public static final int STATUS_RUN = 0;
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_READY = 5;
    public static final int STATUS_FAILED = 6;

    //--------------------------------------------------------------------------------------------
    // Reason codes
    //--------------------------------------------------------------------------------------------


    // Reason sub-codes for STATUS_FAILED
    public static final long ERROR_UNKNOWN = 1000;
    public static final long ERROR_FILE_ERROR = 1001;
    public static final long ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final long ERROR_HTTP_DATA_ERROR = 1004;
    public static final long ERROR_TOO_MANY_REDIRECTS = 1005;
    public static final long ERROR_INSUFFICIENT_SPACE = 1006;
    public static final long ERROR_DEVICE_NOT_FOUND = 1007;
    public static final long ERROR_CANNOT_RESUME = 1008;
    public static final long ERROR_FILE_ALREADY_EXISTS = 1009;

    // Reason sub-codes for STATUS_PAUSED
    public static final long PAUSED_WAITING_TO_RETRY = 1;
    public static final long PAUSED_WAITING_FOR_NETWORK = 2;
    public static final long PAUSED_QUEUED_FOR_WIFI = 3;
    public static final long PAUSED_BY_APP = 4;

    /**
     * The reason is 0 for pending, running and successful codes. For example, 200 gives 0, 404
     * gives 404, and 488 gives ERROR_FILE_ALREADY_EXISTS (1009).
     */
    static long toReason(int statusOuyaCode) {
        switch(toStatusCategory(statusOuyaCode)) {
            case DownloadManager.STATUS_PAUSED:
                return toPausedReason(statusOuyaCode);
            case DownloadManager.STATUS_FAILED:
                return toErrorCode(statusOuyaCode);
            default:
                return 0;
        }
    }

    /**
     * Reached only for paused codes; STATUS_PAUSED_BY_APP and any unlisted code fall to
     * PAUSED_BY_APP.
     */
    static long toPausedReason(int statusOuyaCode) {
        switch(statusOuyaCode) {
            case STATUS_PAUSED_WAITING_TO_RETRY: return PAUSED_WAITING_TO_RETRY;
            case STATUS_PAUSED_WAITING_FOR_NETWORK: return PAUSED_WAITING_FOR_NETWORK;
            case STATUS_PAUSED_QUEUED_FOR_WIFI: return PAUSED_QUEUED_FOR_WIFI;
            default:
                return PAUSED_BY_APP;
        }
    }

    static long toErrorCode(int statusOuyaCode) {
        // HTTP error codes are passed through as they are
        if ((400 <= statusOuyaCode && statusOuyaCode < 488) ||
                (500 <= statusOuyaCode && statusOuyaCode < 600))
            return statusOuyaCode;

        // Codes outside the pass-through ranges get a fixed reason, e.g. 488 gives 1009 and 490
        // gives ERROR_UNKNOWN.
        switch(statusOuyaCode) {
            case 198: return ERROR_INSUFFICIENT_SPACE;
            case 199: return ERROR_DEVICE_NOT_FOUND;
            case 488: return ERROR_FILE_ALREADY_EXISTS;
            case 489: return ERROR_CANNOT_RESUME;
            case 492: return ERROR_FILE_ERROR;
            case 493:
            case 494: return ERROR_UNHANDLED_HTTP_CODE;
            case 495: return ERROR_HTTP_DATA_ERROR;
            case 497: return ERROR_TOO_MANY_REDIRECTS;
            default: return ERROR_UNKNOWN;
        }
    }

    /**
     * Only 190, 192, 200 and the four paused codes get their own category; every other value,
     * including 201 and 404, counts as failed.
     */
    static int toStatusCategory(int statusCode) {
        switch(statusCode) {
            case 190: return DownloadManager.STATUS_PENDING;
            case 192: return DownloadManager.STATUS_RUNNING;
            case STATUS_PAUSED_BY_APP:
            case STATUS_PAUSED_WAITING_TO_RETRY:
            case STATUS_PAUSED_WAITING_FOR_NETWORK:
            case STATUS_PAUSED_QUEUED_FOR_WIFI:
                return DownloadManager.STATUS_PAUSED;
            case 200: return DownloadManager.STATUS_SUCCESSFUL;

            default: return DownloadManager.STATUS_FAILED;
        }
    }

    /**
     * Raw paused codes matched by toStatusCategory and toPausedReason; they are private, so
     * callers see only the derived reasons.
     */
    private static final int STATUS_PAUSED_BY_APP = 0xc1;
    private static final int STATUS_PAUSED_WAITING_TO_RETRY = 0xc2;
    private static final int STATUS_PAUSED_WAITING_FOR_NETWORK = 0xc3;
    private static final int STATUS_PAUSED_QUEUED_FOR_WIFI = 0xc4;
}
