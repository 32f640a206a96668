/*
 * Relays product-list callbacks to a remote listener with literal codes 1, 2 and 3 for
 * onProductList, onError and onComplete, matching the order the receiving stub reads. Each call is
 * a synchronous transaction; the reply is checked only for a remote exception, and then both
 * pooled Parcels are recycled.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Product;

/**
 * Client side of ProductListListener: writes each call's arguments in the order that
 * ProductListListenerStub.onTransact reads them.
 */
class ProductListListenerProxy implements ProductListListener {
    private IBinder remote;

    ProductListListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onProductList(List<Product> products) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IProductListListener");
            // Typed list: -1 for null, otherwise a count and each Product behind its own null
            // flag, so two products cost a count plus two flagged entries.
            _data.writeTypedList(products);
            remote.transact(1, _data, _reply, 0);
            // Any exception the remote onProductList threw is rethrown here after the transaction
            // completes.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onError(int errorCode, String message, Bundle optionalData) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IProductListListener");
            _data.writeInt(errorCode);
            _data.writeString(message);
            // A 0 flag stands for no bundle; otherwise 1 and the Bundle's contents follow.
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onComplete() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IProductListListener");
            // Code 3 with only the token; nothing is read back except the exception header.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
