package tv.zalvetra.syncadapter.metrics;

import android.content.ContentProviderClient;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.keymanager.MetricsRequest;

/**
 * Deletes the batch's events on success, on error and on completion alike, so the batch is not
 * resent whatever the outcome, then releases the client acquired for it.
 */
class MetricsSendCallback extends ApiCallback<Void> {

    final MetricsSyncAdapter owner;
    final ContentProviderClient client;
    final MetricsRequest batch;

    MetricsSendCallback(MetricsSyncAdapter owner, ContentProviderClient client, MetricsRequest batch) {
        this.owner = owner;
        this.client = client;
        this.batch = batch;
    }

    @Override
    public void onSuccess(Void result) {
        owner.deleteEvents(client, batch.getEventIds());
        client.release();
    }

    @Override
    public void onError(int responseCode, String errorMessage, Bundle optionalData) {
        owner.deleteEvents(client, batch.getEventIds());
        client.release();
        Log.e("MetricsSyncAdapter", "Problem syncing metrics event :" + responseCode + " - " + errorMessage);
    }

    @Override
    public void onComplete() {
        owner.deleteEvents(client, batch.getEventIds());
        client.release();
        Log.e("MetricsSyncAdapter", "Metrics send cancelled");
    }
}
