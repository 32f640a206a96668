/*
 * Holds one download's state, built from either of two cursor layouts. fromCursor reads the
 * provider's download rows, and fromQueryCursor reads rows that carry status, byte counts and the
 * local file. The column indexes for each layout are found on the first cursor seen and then kept
 * in static fields, so every later cursor passed to that method must keep its columns in the same
 * positions. copyFrom refreshes only the provider-row fields and compareWith gives the queue
 * order. equals and hashCode identify a download by a positive stock id, or else by package name.
 */
package tv.zalvetra.provider.app.download;

import android.database.Cursor;

class DownloadInfo implements Comparable {
    /**
     * Set after the first fromCursor call and never cleared here, so every later cursor reuses the
     * indexes below.
     */
    private static boolean columnsCached = false;
    private static int idColumnIndex = -1;
    private static int packageNameColumnIndex = -1;
    private static int packageTypeColumnIndex = -1;
    private static int downloadVersionColumnIndex = -1;
    private static int downloadIdColumnIndex = -1;
    private static int downloadPriorityColumnIndex = -1;
    private static int controlColumnIndex = -1;
    private static int timeAddedAtColumnIndex = -1;
    private static int notificationPackageColumnIndex = -1;
    private static int otherUidColumnIndex = -1;
    private static int destinationUriColumnIndex = -1;
    private static int sourceUriColumnIndex = -1;
    private static int markDeletedColumnIndex = -1;
    private static int numRetriesColumnIndex = -1;
    private static int lastRetriedAtColumnIndex = -1;
    private static int queueOrderHintColumnIndex = -1;
    private static int deletedFlagColumnIndex = -1;
    private static int visibilityColumnIndex = -1;
    private static int visibleInDownloadsUiColumnIndex = -1;
    private static int titleColumnIndex = -1;
    private static int descriptionColumnIndex = -1;

    /**
     * The same one-time caching as columnsCached, but for the layout read by fromQueryCursor.
     */
    private static boolean queryColumnsCached = false;
    private static int queryIdColumnIndex = -1;
    private static int queryControlColumnIndex = -1;
    private static int statusColumnIndex = -1;
    private static int hintColumnIndex = -1;
    private static int queryNotificationPackageColumnIndex = -1;
    private static int currentBytesColumnIndex = -1;
    private static int totalBytesColumnIndex = -1;
    private static int uriColumnIndex = -1;
    private static int lastModifiedColumnIndex = -1;
    private static int dataColumnIndex = -1;
    private static int deletedColumnIndex = -1;

    public Long rowId = null;
    public Long ouyaDownloadId;
    public long stockDownloadId;
    /**
     * fromQueryCursor never sets priority, time added or queue hint. Instances it builds therefore
     * sort with 120, Integer.MAX_VALUE and 0 for those fields.
     */
    public int priority = 120;
    /**
     * -1 is not 3, so a fresh instance never counts as cancelled in compareWith.
     */
    public int control = -1;
    public Integer status = null;
    /**
     * Integer.MAX_VALUE makes an unset time sort after every real time in the time-added step of
     * compareWith.
     */
    public int timeAddedAt = Integer.MAX_VALUE;
    public String version;
    public String notificationPackage;
    public int otherUid = -1;
    public String packageName;
    public int packageType;
    public String destinationUri = null;
    public long currentBytes = 0;
    /**
     * -1 stands for a total size that is not yet known.
     */
    public long totalBytes = -1;
    public String sourceUri;
    public int markDeleted = 0;
    public boolean visibleInDownloadsUi = true;
    public int visibility = 0;
    public String title = null;
    public String description = null;
    public long lastModifiedAt = 0;
    public int numRetries = 0;
    public Long lastRetriedAt = null;
    public int queueOrderHint = 0;
    /**
     * Filled only by fromQueryCursor, from the status value through DownloadContract.toReason.
     */
    public long errorMessage = 0;
    public String localPath;

    @Override
    public int compareTo(Object another) {
        return compareWith((DownloadInfo) another);
    }

    private DownloadInfo() {
    }

    public static DownloadInfo fromCursor(Cursor cursor) {
        // We'll assume that if we get one cursor in a sequence
        // that we'll get the rest in the same order, so we'll
        // only load the column indexes once.
        if (!columnsCached) {
            idColumnIndex = cursor.getColumnIndex("_id");
            packageNameColumnIndex = cursor.getColumnIndex("package_name");
            packageTypeColumnIndex = cursor.getColumnIndex("package_type");
            downloadVersionColumnIndex = cursor.getColumnIndex("download_version");
            downloadIdColumnIndex = cursor.getColumnIndex("download_id");
            downloadPriorityColumnIndex = cursor.getColumnIndex("download_priority");
            controlColumnIndex = cursor.getColumnIndex("control");
            timeAddedAtColumnIndex = cursor.getColumnIndex("time_added_at");
            notificationPackageColumnIndex = cursor.getColumnIndex("notification_package");
            otherUidColumnIndex = cursor.getColumnIndex("other_uid");
            destinationUriColumnIndex = cursor.getColumnIndex("destination_uri");
            sourceUriColumnIndex = cursor.getColumnIndex("source_uri");
            markDeletedColumnIndex = cursor.getColumnIndex("mark_deleted");
            numRetriesColumnIndex = cursor.getColumnIndex("num_retries");
            lastRetriedAtColumnIndex = cursor.getColumnIndex("last_retried_at");
            queueOrderHintColumnIndex = cursor.getColumnIndex("queue_order_hint");
            deletedFlagColumnIndex = cursor.getColumnIndex("mark_deleted");
            visibilityColumnIndex = cursor.getColumnIndex("ouya_visibility");
            visibleInDownloadsUiColumnIndex = cursor.getColumnIndex("ouya_is_visible_in_downloads_ui");
            titleColumnIndex = cursor.getColumnIndex("ouya_title");
            descriptionColumnIndex = cursor.getColumnIndex("ouya_description");
            columnsCached = true;
        }
        DownloadInfo info = new DownloadInfo();
        info.rowId = cursor.getLong(idColumnIndex);
        info.ouyaDownloadId = DownloadManagerBase.setSignBit(info.rowId);
        info.packageName = cursor.getString(packageNameColumnIndex);
        info.packageType = cursor.getInt(packageTypeColumnIndex);
        info.version = cursor.getString(downloadVersionColumnIndex);
        info.stockDownloadId = cursor.getLong(downloadIdColumnIndex);
        info.priority = cursor.getInt(downloadPriorityColumnIndex);
        info.control = cursor.getInt(controlColumnIndex);
        info.timeAddedAt = cursor.getInt(timeAddedAtColumnIndex);
        info.notificationPackage = cursor.getString(notificationPackageColumnIndex);
        info.otherUid = cursor.getInt(otherUidColumnIndex);
        info.destinationUri = cursor.getString(destinationUriColumnIndex);
        info.sourceUri = cursor.getString(sourceUriColumnIndex);
        info.markDeleted = cursor.getInt(markDeletedColumnIndex);
        info.numRetries = cursor.getInt(numRetriesColumnIndex);
        // getLong always returns a primitive, so lastRetriedAt is never null after this method.
        info.lastRetriedAt = cursor.getLong(lastRetriedAtColumnIndex);
        info.queueOrderHint = cursor.getInt(queueOrderHintColumnIndex);
        info.markDeleted = cursor.getInt(deletedFlagColumnIndex);
        info.visibility = cursor.getInt(visibilityColumnIndex);
        // Any stored value other than 1, including 0, reads as not visible.
        info.visibleInDownloadsUi = (cursor.getInt(visibleInDownloadsUiColumnIndex) == 1);
        info.title = cursor.getString(titleColumnIndex);
        info.description = cursor.getString(descriptionColumnIndex);
        return info;
    }

    public static DownloadInfo fromQueryCursor(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        // We'll assume that if we get one cursor in a sequence
        // that we'll get the rest in the same order, so we'll
        // only load the column indexes once.
        if (!queryColumnsCached) {
            queryIdColumnIndex = cursor.getColumnIndex("_id");
            queryControlColumnIndex = cursor.getColumnIndex("control");
            statusColumnIndex = cursor.getColumnIndex("status");
            hintColumnIndex = cursor.getColumnIndex("hint");
            queryNotificationPackageColumnIndex = cursor.getColumnIndex("notificationpackage");
            currentBytesColumnIndex = cursor.getColumnIndex("current_bytes");
            totalBytesColumnIndex = cursor.getColumnIndex("total_bytes");
            uriColumnIndex = cursor.getColumnIndex("uri");
            lastModifiedColumnIndex = cursor.getColumnIndex("lastmod");
            dataColumnIndex = cursor.getColumnIndex("_data");
            deletedColumnIndex = cursor.getColumnIndex("deleted");
            queryColumnsCached = true;
        }
        // This layout has no provider row id or package columns, so rowId, packageName and the
        // other provider fields keep their defaults.
        info.stockDownloadId = cursor.getLong(queryIdColumnIndex);
        info.control = cursor.getInt(queryControlColumnIndex);
        info.status = cursor.getInt(statusColumnIndex);
        // The hint column supplies the destination and the uri column supplies the source.
        info.destinationUri = cursor.getString(hintColumnIndex);
        info.notificationPackage = cursor.getString(queryNotificationPackageColumnIndex);
        info.currentBytes = cursor.getLong(currentBytesColumnIndex);
        info.totalBytes = cursor.getLong(totalBytesColumnIndex);
        info.sourceUri = cursor.getString(uriColumnIndex);
        info.lastModifiedAt = cursor.getLong(lastModifiedColumnIndex);
        // Derived from status rather than read from its own column.
        info.errorMessage = DownloadContract.toReason(info.status);
        info.localPath = cursor.getString(dataColumnIndex);
        info.markDeleted = cursor.getInt(deletedColumnIndex);
        return info;
    }

    /**
     * Copies only the fields that fromCursor fills. Status, byte counts, last-modified time,
     * errorMessage and localPath keep their current values, so progress read from a query cursor
     * survives a refresh from a provider row.
     */
    void copyFrom(DownloadInfo newInfo) {
        rowId = newInfo.rowId;
        ouyaDownloadId = newInfo.ouyaDownloadId;
        packageName = newInfo.packageName;
        packageType = newInfo.packageType;
        version = newInfo.version;
        stockDownloadId = newInfo.stockDownloadId;
        priority = newInfo.priority;
        control = newInfo.control;
        timeAddedAt = newInfo.timeAddedAt;
        notificationPackage = newInfo.notificationPackage;
        otherUid = newInfo.otherUid;
        destinationUri = newInfo.destinationUri;
        sourceUri = newInfo.sourceUri;
        markDeleted = newInfo.markDeleted;
        numRetries = newInfo.numRetries;
        lastRetriedAt = newInfo.lastRetriedAt;
        queueOrderHint = newInfo.queueOrderHint;
        markDeleted = newInfo.markDeleted;
        visibility = newInfo.visibility;
        visibleInDownloadsUi = newInfo.visibleInDownloadsUi;
        title = newInfo.title;
        description = newInfo.description;
    }

    /**
     * A negative result sorts this download first. For example, if neither download is cancelled
     * and their priorities are 100 and 120, the 100 one gets -1, so lower priority numbers run
     * first. Ties then fall through to queue hint, time added and stock id in turn.
     */
    public int compareWith(DownloadInfo another) {
        // -1 means "this" is less than "another"
        // 1 means "this" is greater than "another"
        // 0 means they're equal

        // 1st: cancelled downloads sort after the others
        if (control == 3 ||
                another.control == 3) {
            // When both are cancelled they compare equal whatever their other fields hold. When
            // only one is cancelled, the other fields are never consulted.
            if (control == another.control) {
                return 0;
            } else if (control == 3) {
                return 1;
            } else {
                return -1;
            }
        }

        // 2nd: priority
        if (priority < another.priority) {
            return -1;
        } else if (another.priority < priority) {
            return 1;
        }

        // 3rd: queue order hint
        if (queueOrderHint < another.queueOrderHint) {
            return -1;
        } else if (another.queueOrderHint < queueOrderHint) {
            return 1;
        }

        // 4th: time added
        if (timeAddedAt < another.timeAddedAt) {
            return -1;
        } else if (another.timeAddedAt < timeAddedAt) {
            return 1;
        }

        // 5th: download id
        if (stockDownloadId < another.stockDownloadId) {
            return -1;
        } else if (another.stockDownloadId < stockDownloadId) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof DownloadInfo) {
            DownloadInfo other = (DownloadInfo) o;
            // Stock ids decide only when both are positive. Otherwise a non-null package name on
            // this side decides. If neither applies the result is false, because identity was
            // already checked above.
            if (0 < stockDownloadId && 0 < other.stockDownloadId) {
                return stockDownloadId == other.stockDownloadId;
            } else if (packageName != null) {
                return packageName.equals(other.packageName);
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (0 < stockDownloadId) {
            // The cast keeps the low 32 bits, so 4294967297 hashes to 1.
            return (int) stockDownloadId;
        } else if (packageName != null) {
            return packageName.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Writes one newline-terminated line per field, and a null download id prints as 0.
     */
    public void appendDescription(StringBuilder builder) {
        appendLine(builder, String.format("Stock download ID: %d", stockDownloadId));
        appendLine(builder, String.format("OUYA download ID: %d", (ouyaDownloadId != null ? ouyaDownloadId : 0L)));
        appendLine(builder, String.format("  isDeleted: %s", Boolean.toString(markDeleted != 0)));
        appendLine(builder, String.format("  control: %s", DownloadContract.statusName(control)));
        appendLine(builder, String.format("  Title: %s", title));
        appendLine(builder, String.format("  Priority: %s", DownloadContract.priorityName(priority)));
        appendLine(builder, String.format("  Package: %s", packageName));
        appendLine(builder, String.format("  Version: %s", version));
        appendLine(builder, String.format("  URI: %s", sourceUri));
        appendLine(builder, String.format("  Destination: %s", destinationUri));
        appendLine(builder, String.format("  Downloaded: %d / %d", currentBytes, totalBytes));
        appendLine(builder, String.format("  Added: %d", timeAddedAt));
        appendLine(builder, String.format("  Last Modified: %d", lastModifiedAt));
        appendLine(builder, String.format("  Queue Order Hint: %d", queueOrderHint));
        appendLine(builder, String.format("  Error Message: %s", errorMessage));
    }

    private void appendLine(StringBuilder builder, String line) {
        builder.append(line).append('\n');
    }
}
