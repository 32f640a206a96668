/*
 * Reads stored metrics events from the event content provider, newest first, groups complete rows
 * into MetricsRequest batches and uploads each batch asynchronously through RequestDispatcher. A
 * sync uploads at most five batches; rows left over wait for a later sync. Rows missing a
 * timestamp, name or data are gathered and deleted at the end of the sync. Rows with no id are
 * skipped and left in place. Uploaded rows are deleted later by MetricsSendCallback, which calls
 * back into deleteEvents with its own provider client.
 */
package tv.zalvetra.syncadapter.metrics;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import tv.zalvetra.console.api.VoidParser;
import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.keymanager.MetricsRequest;

public final class MetricsSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The order matters: the loop tests columns by index, with 0 as the id and 1 to 3 as
     * timestamp, name and data.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "timestamp",
        "name",
        "data"
    };
    private static final Uri EVENT_URI = Uri.parse("content://tv.zalvetra.metrics/event/");

    /**
     * Console id read once at construction and placed in every batch built by this adapter.
     */
    private final String apiKey;

    public MetricsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        if (Log.isLoggable("MetricsSyncAdapter", Log.DEBUG)) {
            Log.d("MetricsSyncAdapter", "Created");
        }
        apiKey = ConsoleInfo.getInstance(context).getConsoleId();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Holds only the ids of incomplete rows; rows put into a batch are deleted by the send
        // callback instead.
        Set<Long> eventIds = new HashSet<Long>();

        try {
            // Newest first, so when the batch cap stops the loop it is the oldest events that
            // remain for a later sync.
            final Cursor cursor = provider.query(
                    EVENT_URI,
                    PROJECTION,
                    null,
                    null,
                    "timestamp DESC");

            MetricsRequest currentBatch = new MetricsRequest(apiKey);
            int batchCount = 0;
            try {
                while (cursor.moveToNext()) {
                    // A row without an id has no URI to delete it by, so it is only logged and
                    // stays in the provider.
                    if (cursor.isNull(0)) {
                        Log.w("MetricsSyncAdapter", "Encountered event with no ID");
                        continue;
                    }
                    final long eventId = cursor.getLong(0);
                    if (cursor.isNull(1) ||
                        cursor.isNull(2) ||
                        cursor.isNull(3)) {
                        // Recorded here but deleted only after the cursor is done, by the call at
                        // the end of the method.
                        Log.w("MetricsSyncAdapter", "Encountered incomplete event, deleting");
                        eventIds.add(eventId);
                        continue;
                    }
                    currentBatch.addEvent(cursor);
                    // A full batch is sent at once and replaced by a fresh empty one before more
                    // rows are added.
                    if (currentBatch.isFull()) {
                        uploadBatch(currentBatch);
                        currentBatch = new MetricsRequest(apiKey);
                        batchCount += 1;
                        // Example: the fifth full batch makes batchCount 5, the loop stops, and
                        // the new empty batch is never sent, so five batches is the most per sync.
                        if (batchCount >= 5) {
                            break;
                        }
                    }
                }
                // Sends the last, partly filled batch when the loop ran out of rows; after the cap
                // break this batch is empty and skipped.
                if (!currentBatch.isEmpty()) {
                    uploadBatch(currentBatch);
                }
            } finally {
                cursor.close();
            }
        } catch (RemoteException e) {
            Log.e("MetricsSyncAdapter", "Error syncing metrics", e);
            return;
        }

        deleteEvents(provider, eventIds);
    }

    private void uploadBatch(MetricsRequest batch) {
        // Fire and forget: the answer arrives through MetricsSendCallback after this method and
        // the sync may have returned.
        RequestDispatcher.executeAuthenticatedRequest(
                getContext(),
                batch,
                VoidParser.class,
                // The sync's client is released when onPerformSync returns, before the answer comes
                new MetricsSendCallback(this,
                        getContext().getContentResolver().acquireContentProviderClient(EVENT_URI), batch));
    }

    void deleteEvents(ContentProviderClient provider, final Set<Long> ids) {
        final StringBuilder eventUriBuilder = new StringBuilder(128);
        eventUriBuilder.append("content://tv.zalvetra.metrics/event/");
        int baseUriLength = eventUriBuilder.length();

        for(final Long i : ids) {
            eventUriBuilder.append(i);

            try {
                int rowsDeleted = provider.delete(Uri.parse(eventUriBuilder.toString()),null,null);
                if (Log.isLoggable("MetricsSyncAdapter", Log.VERBOSE)) {
                    Log.v("MetricsSyncAdapter", String.format("Deleted : %d : %d", rowsDeleted, i));
                }
            } catch (RemoteException e) {
                Log.e("MetricsSyncAdapter", "Error trying to update app versions provider", e);
            }

            // Cuts the builder back to the base URI so the next id is not appended after this one.
            eventUriBuilder.delete(baseUriLength, eventUriBuilder.length());
        }
    }
}
