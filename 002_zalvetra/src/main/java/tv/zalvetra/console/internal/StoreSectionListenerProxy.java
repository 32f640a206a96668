/*
 * Forwards store section callbacks across a Binder to a listener in another process. Each method
 * obtains a data parcel and a reply parcel and writes the listener descriptor token and its
 * arguments. It transacts using StoreSectionListenerStub's codes and rethrows any exception
 * recorded in the reply. Both parcels are recycled in finally.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.store.StoreSection;

/**
 * Client side of StoreSectionListener: writes each call's arguments in the order that
 * StoreSectionListenerStub.onTransact reads them.
 */
class StoreSectionListenerProxy implements StoreSectionListener {
    /**
     * Set once by the constructor. StoreSectionListenerStub.asInterface creates these proxies for
     * binders that have no local listener.
     */
    private IBinder remote;

    StoreSectionListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(StoreSection section) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IStoreSectionListener");
            // Writes a 1 marker followed by the section's own parcel, or a lone 0 for null. The
            // stub reads the marker first to know which.
            if (section != null) {
                _data.writeInt(1);
                section.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(StoreSectionListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IStoreSectionListener");
            // The order here is code, reason, marker, then bundle, exactly as the stub reads it.
            _data.writeInt(errorCode);
            _data.writeString(errorReason);
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(StoreSectionListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IStoreSectionListener");
            // onCancel sends only the token, and the stub calls onCancel without reading anything
            // further.
            remote.transact(StoreSectionListenerStub.TRANSACTION_onCancel, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
