/*
 * Turns the inherited ids and statusFilter into a SQL selection over DownloadContract.CONTENT_URI
 * and returns the resolver's cursor with DownloadContract.PROJECTION. Each filter that is present
 * adds one clause, and the clauses are joined with AND, so a row must match both. A null filter
 * adds no clause.
 */
package tv.zalvetra.provider.app.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.util.SqlClauses;

/**
 * Queries the provider downloads table, ANDing an id filter and a control filter.
 */
public class ProviderDownloadQuery extends DownloadQuery {
    /**
     * Chooses which column the ids are matched on. False, the default, strips the high bit and
     * matches _id; true matches download_id. Nothing in this class sets it.
     */
    private boolean useStockIds = false;

    @Override
    Cursor runQuery(Context context) {
        Uri uri = DownloadContract.CONTENT_URI;
        List<String> selections = new ArrayList<String>();
        if (ids != null) {
            // Stock ids are matched against download_id as given.
            if (useStockIds) {
                selections.add(AppDownloadManager.buildIdSelection(ids, "download_id"));
            } else {
                // Row ids are stored without the sign bit.
                for (int i = 0; i < ids.length; i++) {
                    // Rewrites the caller's ids array in place, so it holds stripped ids
                    // afterwards.
                    ids[i] = AppDownloadManager.clearHighBit(ids[i]);
                }
                selections.add(AppDownloadManager.buildIdSelection(ids, "_id"));
            }
        }
        if (statusFilter != null) {
            // Status values are matched against the control column, not a status column, and the
            // flag is passed straight through to SqlClauses.intInClause.
            selections.add(SqlClauses.intInClause(statusFilter, "control", true));
        }
        ContentResolver contentResolver = context.getContentResolver();
        // With no filter the selection is null and every row is returned.
        String selection = selections.size() > 0 ? AppDownloadManager.joinSelections(" AND ", selections) : null;
        return contentResolver.query(uri, DownloadContract.PROJECTION, selection, null, null);
    }
}
