/*
 * Binder callback contract that delivers a UserInfo on success, a code, a reason and an optional
 * Bundle on failure, or a bare cancellation.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.UserInfo;

public interface UserInfoListener extends IInterface {
    public void onSuccess(UserInfo result) throws RemoteException;

    public void onFailure(int errorCode, java.lang.String errorReason, android.os.Bundle optionalData) throws RemoteException;

    public void onCancel() throws RemoteException;
}
