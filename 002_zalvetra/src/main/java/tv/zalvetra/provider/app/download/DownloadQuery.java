/*
 * Holds optional id, status and deleted-row filters, null or false by default, which a subclass
 * applies in runQuery.
 */
package tv.zalvetra.provider.app.download;

import android.content.Context;
import android.database.Cursor;

public abstract class DownloadQuery {
    protected long[] ids = null;

    protected int[] statusFilter = null;

    protected boolean excludeDeleted = false;

    public DownloadQuery setIds(long... ids) {
        this.ids = ids;
        return this;
    }

    abstract Cursor runQuery(Context context);
}
