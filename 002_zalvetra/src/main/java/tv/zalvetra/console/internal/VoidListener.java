/*
 * Declares the callbacks that a remote operation with no real return value uses to report back;
 * VoidListenerStub receives them in one process and VoidListenerProxy forwards them from another.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface for calls that succeed without a value (onSuccess may carry an optional
 * string), fail with code, reason and optional bundle, or are cancelled.
 */
public interface VoidListener extends IInterface {
    public void onSuccess(String result) throws RemoteException;

    public void onFailure(int errorCode, String errorReason, Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
