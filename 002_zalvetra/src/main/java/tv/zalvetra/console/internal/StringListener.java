/*
 * Defines the three outcomes a remote String-returning call reports back over Binder;
 * StringListenerProxy sends each one to another process as its own transaction.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface that delivers a String result, a failure with code, reason and optional
 * bundle, or a cancellation.
 */
public interface StringListener extends IInterface {
    public void onSuccess(String result) throws RemoteException;

    public void onFailure(int errorCode, String errorReason, Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
