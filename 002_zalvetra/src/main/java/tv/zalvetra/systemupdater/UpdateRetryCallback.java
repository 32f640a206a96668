/*
 * Error callback for the authenticated firmware builds request. On error code 2001 it sends the
 * same request again, with the stored fullUpdate and oobe flags, through the unauthenticated
 * dispatcher to a new UpdateInformationRelay. Every other error goes to the relay's normal
 * handling.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;

import tv.zalvetra.console.api.billing.RequestDispatcher;

class UpdateRetryCallback extends UpdateInformationRelay {
    final UpdateInstaller owner;
    final boolean fullUpdate;
    final boolean oobe;
    /**
     * Listener for the retried request, set from the constructor's last argument rather than the
     * one passed to super.
     */
    final IUpdateInformationListener callback;

    UpdateRetryCallback(UpdateInstaller owner, String name, IUpdateInformationListener callback, boolean fullUpdate, boolean oobe, IUpdateInformationListener listener) {
        super(name, callback);
        this.owner = owner;
        this.fullUpdate = fullUpdate;
        this.oobe = oobe;
        this.callback = listener;
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        if (errorCode == 2001) {
            // retry the request without authentication
            RequestDispatcher.executeRequest(this.owner.updateService,
                    new FirmwareBuildsRequest(this.owner.updateService, this.fullUpdate, this.oobe),
                    FirmwareBuildsResponse.class,
                    new UpdateInformationRelay("SystemUpdaterService", this.callback));
        } else {
            super.onError(errorCode, errorMessage, optionalData);
        }
    }
}
