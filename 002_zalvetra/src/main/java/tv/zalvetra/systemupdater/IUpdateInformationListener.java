/*
 * Binder callback for a started update: signed result data, an error with code and optional
 * Bundle, or cancellation.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateInformationListener extends IInterface {
    void onResult(String signedData) throws RemoteException;

    void onError(int responseCode, String errorMessage, Bundle optionalData) throws RemoteException;

    void onCancelled() throws RemoteException;
}
