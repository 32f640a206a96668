/*
 * Binder callback for an app-details request. It reports success with the details, failure with a
 * code, a reason and optional extras, or cancellation.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.store.AppDetails;

public interface AppDetailsListener extends IInterface {
    public void onSuccess(AppDetails result) throws RemoteException;

    public void onFailure(int errorCode, java.lang.String errorReason, android.os.Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
