/*
 * Abstract base for download managers that create, enqueue, query and delete downloads by long
 * ids. Its static helpers tag an id with the sign bit, so local ids can be told apart from system
 * DownloadManager ids.
 */
package tv.zalvetra.provider.app.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class DownloadManagerBase {
    static long clearSignBit(long value) {
        // Tagging and untagging are inverses, e.g. clearSignBit(setSignBit(7)) is 7, and a tagged
        // id is negative.
        return value & 0x7fffffffffffffffL;
    }
    public static long setSignBit(long value){
        return value | 0x8000000000000000L;
    }
    static boolean hasSignBit(long value) {
        return (value & 0x8000000000000000L) == 0x8000000000000000L;
    }

    protected Context context;

    public DownloadManagerBase(Context context) {
        this.context = context;
    }

    public abstract boolean isValidDownload(long ouyaDownloadId);

    public abstract DownloadRequest createRequest(Uri sourceUri, DownloadPriority priority);

    public abstract long enqueue(DownloadRequest request);

    public abstract DownloadQuery createQuery();

    public abstract Cursor query(DownloadQuery query);

    public abstract int deleteDownloads(long... ids);
}
