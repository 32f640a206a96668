/*
 * Wraps a remote IBinder and encodes each AppDetailsListener call as a blocking transaction, using
 * the transaction codes AppDetailsListenerStub defines. Nullable objects are written behind a 1 or
 * 0 flag so the reader knows whether an object follows. Every method repeats the obtain, token,
 * transact, readException, recycle pattern, and any change to argument order must be made on the
 * stub side too.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.store.AppDetails;

/**
 * Client side of AppDetailsListener: writes each call's arguments in the order that
 * AppDetailsListenerStub.onTransact reads them.
 */
class AppDetailsListenerProxy implements AppDetailsListener {
    private IBinder remote;

    AppDetailsListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(AppDetails result) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IAppDetailsListener");
            // Flag first: the stub reads the int and reads an AppDetails only when it is 1, so a
            // null result arrives as null.
            if (result != null) {
                _data.writeInt(1);
                result.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Blocks until the remote onSuccess has returned.
            remote.transact(AppDetailsListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IAppDetailsListener");
            _data.writeInt(errorCode);
            // A null reason is sent as null, not as an empty string.
            _data.writeString(errorReason);
            // Same flag convention as onSuccess; without the 0 the reader would try to unparcel a
            // Bundle that was never written.
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(AppDetailsListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IAppDetailsListener");
            // No arguments follow the token; the transaction code alone tells the stub which call
            // this is.
            remote.transact(AppDetailsListenerStub.TRANSACTION_onCancel, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
