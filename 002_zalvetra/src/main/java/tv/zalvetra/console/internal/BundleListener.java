/*
 * Binder callback contract whose success result is a Bundle; failure brings a code, a reason and
 * an optional Bundle, and cancellation has no arguments.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BundleListener extends IInterface {
    public void onSuccess(Bundle result) throws RemoteException;

    public void onFailure(int errorCode, java.lang.String errorReason, android.os.Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
