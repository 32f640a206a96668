/*
 * Declares the three ways a store section request can end. As an IInterface, each implementation
 * must also expose the binder it is reached through, which the proxy and the stub supply.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.store.StoreSection;

/**
 * Callback interface that delivers the store's front page sections, a failure with code, reason and
 * optional bundle, or a cancellation.
 */
public interface StoreSectionListener extends IInterface {
    public void onSuccess(StoreSection section) throws RemoteException;

    public void onFailure(int errorCode, String errorReason, Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
