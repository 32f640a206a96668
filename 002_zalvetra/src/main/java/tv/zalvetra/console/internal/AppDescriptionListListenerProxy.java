/*
 * Turns each listener call into a synchronous Binder transaction on the remote object it wraps.
 * Every method follows the same sequence: obtain two Parcels, write the interface token and
 * arguments, transact, rethrow any remote exception from the reply, and recycle both Parcels in
 * finally. Only onFailure reads anything back beyond the exception header.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.store.AppDescription;

/**
 * Client side of AppDescriptionListListener: writes each call's arguments in the order that
 * AppDescriptionListListenerStub.onTransact reads them.
 */
class AppDescriptionListListenerProxy implements AppDescriptionListListener {
    private IBinder remote;

    AppDescriptionListListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(List<AppDescription> result) throws RemoteException {
        // Pooled Parcels; the finally block returns them even when transact or readException
        // throws.
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            // The receiving side checks this descriptor before reading any argument, so it must
            // match exactly.
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IAppDescriptionListListener");
            // writeTypedList writes -1 for a null list, otherwise the count followed by each
            // AppDescription, so null and empty lists stay distinct.
            _data.writeTypedList(result);
            // Flags 0 makes this a two-way call: the thread blocks until the remote side has
            // handled it.
            remote.transact(AppDescriptionListListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
            // Rethrows an exception reported by the remote side as a local one, before anything
            // else is read.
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IAppDescriptionListListener");
            _data.writeInt(errorCode);
            // A null errorReason is recorded as null, distinct from an empty string.
            _data.writeString(errorReason);
            remote.transact(AppDescriptionListListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
            _reply.readException();
            // The bundle is an out parameter: the stub writes it back after the exception header.
            if (_reply.readInt() != 0 && optionalData != null) {
                // readFromParcel fills the caller's Bundle in place; a 0 flag, or a null bundle
                // from the caller, leaves nothing filled.
                optionalData.readFromParcel(_reply);
            }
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IAppDescriptionListListener");
            remote.transact(AppDescriptionListListenerStub.TRANSACTION_onCancel, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
