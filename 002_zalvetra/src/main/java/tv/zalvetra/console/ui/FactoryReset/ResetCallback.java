/*
 * Store service callback for the factory reset. All three outcomes call the owner's
 * sendMasterClear with the context given at construction, so the reset proceeds even when the
 * store call fails or is cancelled.
 */
package tv.zalvetra.console.ui.FactoryReset;

import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

/**
 * Broadcasts the master clear once the store service call finishes, whatever its outcome.
 */
class ResetCallback implements ResultCallback {
    private final Context context;
    final FactoryResetDialog owner;

    public ResetCallback(FactoryResetDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        // Success passes through onResetComplete, which sends the same broadcast as the failure
        // and cancel paths.
        onResetComplete((Void) result);
    }

    /**
     * Receives the success callback from the store service and broadcasts the master clear.
     */
    public void onResetComplete(Void result) {
        owner.sendMasterClear(context);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
        owner.sendMasterClear(context);
    }

    @Override
    public void onCancel() {
        owner.sendMasterClear(context);
    }
}
