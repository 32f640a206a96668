/*
 * Delivers the result of a UserInfo request to a listener in another process: a UserInfo on
 * success, a code, reason and optional Bundle on failure, or a cancel. Each method writes the
 * interface token and its arguments into a fresh parcel and performs a blocking transact with its
 * transaction code. It rethrows remote errors through readException before both parcels are
 * recycled.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.UserInfo;

/**
 * Client side of UserInfoListener: writes each call's arguments in the order that
 * UserInfoListenerStub.onTransact reads them.
 */
class UserInfoListenerProxy implements UserInfoListener {
    private IBinder remote;

    UserInfoListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(UserInfo result) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IUserInfoListener");
            // A null result is still delivered as a success: it travels as a single 0 marker,
            // while a real UserInfo is 1 followed by its writeToParcel output.
            if (result != null) {
                _data.writeInt(1);
                result.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(UserInfoListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFailure(int errorCode, java.lang.String errorReason, android.os.Bundle optionalData) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IUserInfoListener");
            _data.writeInt(errorCode);
            _data.writeString(errorReason);
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(UserInfoListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
            // readException runs inside try, so even when it rethrows a remote exception, finally
            // still recycles both parcels.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCancel() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IUserInfoListener");
            // Cancel carries no arguments; the token alone identifies the interface.
            remote.transact(UserInfoListenerStub.TRANSACTION_onCancel, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
