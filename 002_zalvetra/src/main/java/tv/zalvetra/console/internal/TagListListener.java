/*
 * Callback contract for an operation that returns a list of Tag objects; failure carries a code, a
 * reason and an optional Bundle, and cancellation carries nothing.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.store.Tag;

public interface TagListListener extends IInterface {
    public void onSuccess(List<Tag> result) throws RemoteException;

    public void onFailure(int errorCode, java.lang.String errorReason, android.os.Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
