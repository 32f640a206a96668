/*
 * Forwards publish results across a Binder to a listener in another process. Each call obtains a
 * data parcel and a reply parcel and writes the interface token, then its arguments. It sends them
 * under a transaction code taken from PublishListenerStub and rethrows any exception the far side
 * wrote into the reply. Both parcels are recycled in finally, whether or not the call failed.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Client side of PublishListener: writes each call's arguments in the order that
 * PublishListenerStub.onTransact reads them.
 */
class PublishListenerProxy implements PublishListener {
    /**
     * The binder every call is sent through. asBinder returns it unchanged, so passing this proxy
     * on hands over the same remote object.
     */
    private IBinder remote;

    PublishListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(OuyaMod ouyaMod) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCPublishListener");
            // A 1 or 0 marker comes before the mod so the reader knows whether a parceled OuyaMod
            // follows. A null mod sends only the 0.
            if (ouyaMod != null) {
                _data.writeInt(1);
                ouyaMod.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(PublishListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFailure(OuyaMod ouyaMod, int failureCode, java.lang.String errorReason, android.os.Bundle optionalData) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCPublishListener");
            if (ouyaMod != null) {
                _data.writeInt(1);
                ouyaMod.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The code and the reason sit between the mod and the bundle, and the receiving side
            // must read them in exactly this order.
            _data.writeInt(failureCode);
            _data.writeString(errorReason);
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(PublishListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
