/*
 * Sends TagListListener callbacks across processes: a list of Tag objects on success, a code,
 * reason and optional Bundle on failure, or a bare cancel. Every method follows the same steps:
 * obtain two parcels, write the interface token and then the arguments, make a blocking transact,
 * and call readException. The parcels are recycled in finally so they return to the pool even when
 * transact throws.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.store.Tag;

/**
 * Client side of TagListListener: writes each call's arguments in the order that
 * TagListListenerStub.onTransact reads them.
 */
class TagListListenerProxy implements TagListListener {
    private IBinder remote;

    TagListListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(List<Tag> result) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ITagListListener");
            // writeTypedList writes the element count first, or -1 for a null list, then each Tag
            // behind its own null marker, so the receiver can tell an empty list from a null one.
            _data.writeTypedList(result);
            remote.transact(TagListListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ITagListListener");
            _data.writeInt(errorCode);
            _data.writeString(errorReason);
            // Same marker scheme as the other callbacks: 0 alone for null, or 1 followed by the
            // Bundle's contents.
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(TagListListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ITagListListener");
            remote.transact(TagListListenerStub.TRANSACTION_onCancel, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
