/*
 * Forwards the result of a store section request to a StoreSectionListener across the process
 * boundary. Success, error and completion map to the listener's onSuccess, onFailure and onCancel.
 */
package tv.zalvetra.console.service.store;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.store.StoreSection;
import tv.zalvetra.console.internal.StoreSectionListener;

public final class StoreSectionCallback extends ApiCallback<StoreSection> {
    /**
     * Log tag used only when relaying to the listener fails.
     */
    private final String tag;
    private final StoreSectionListener relay;

    public StoreSectionCallback(String tag, StoreSectionListener relay) {
        this.tag = tag;
        this.relay = relay;
    }

    @Override
    public void onSuccess(StoreSection result) {
        try {
            this.relay.onSuccess(result);
        } catch (RemoteException e) {
            Log.e(this.tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(int responseCode, String errorMessage, Bundle optionalData) {
        try {
            this.relay.onFailure(responseCode, errorMessage, optionalData);
        } catch (RemoteException e) {
            Log.e(this.tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        // Completion is reported to the listener as onCancel.
        try {
            this.relay.onCancel();
        } catch (RemoteException e) {
            Log.e(this.tag, "Error relaying response to application", e);
        }
    }
}
