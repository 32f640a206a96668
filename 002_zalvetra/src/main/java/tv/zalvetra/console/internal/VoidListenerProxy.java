/*
 * Forwards VoidListener callbacks over Binder to the VoidListenerStub living in another process.
 * Each method writes the IVoidListener token, then its arguments in the order
 * VoidListenerStub.onTransact reads them, sends them with the stub's transaction code and waits
 * for the reply. readException turns an error reported by the stub into an exception here, and
 * finally recycles both parcels on every path.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of VoidListener: writes each call's arguments in the order that
 * VoidListenerStub.onTransact reads them.
 */
class VoidListenerProxy implements VoidListener {
    private IBinder remote;

    VoidListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(String result) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IVoidListener");
            // The string may be null; the stub reads it back with readString as is.
            _data.writeString(result);
            remote.transact(VoidListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorReason, Bundle optionalData) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IVoidListener");
            _data.writeInt(errorCode);
            _data.writeString(errorReason);
            // Writes 0 for a missing Bundle, or 1 followed by its contents, matching the stub's
            // check of 0 != readInt before it calls Bundle.CREATOR.
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(VoidListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IVoidListener");
            // Only the token goes out; the stub dispatches on TRANSACTION_onCancel and calls
            // onCancel with no arguments.
            remote.transact(VoidListenerStub.TRANSACTION_onCancel, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
