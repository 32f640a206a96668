/*
 * Client-side handle to the in-app purchase service: every method writes its arguments into a
 * Parcel and makes a blocking transaction on the wrapped IBinder, with codes 1 to 8 in declaration
 * order from initialize to startPurchaseFlow. No results are read from the reply; every call
 * except initialize passes a listener binder the service answers through, so the reply only
 * carries a possible exception. Argument order, null flags and codes form the contract with
 * IapServiceStub.onTransact and must change on both sides together.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Purchasable;

/**
 * Client side of IapServiceDefinition: writes each call's arguments in the order that
 * IapServiceStub.onTransact reads them.
 */
class IapServiceProxy implements IapServiceDefinition {
    private IBinder remote;

    IapServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void initialize() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            // Nothing but the token is sent; code 1 alone selects initialize.
            remote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestProducts(String applicationId, List<Purchasable> purchasables, ProductListListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            _data.writeString(applicationId);
            // A null purchasables list is written as -1 and an empty one as 0, so the service can
            // tell them apart.
            _data.writeTypedList(purchasables);
            // The listener travels as a binder reference, not by value, so the service can call
            // back through it; a null listener is sent as a null binder.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // The product list is not read from this reply; it reaches the listener instead.
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void purchase(String uuid, Purchasable purchasable, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            _data.writeString(uuid);
            // Unlike the String arguments, a Purchasable needs the explicit 1/0 flag because it is
            // written field by field with writeToParcel.
            if (purchasable != null) {
                _data.writeInt(1);
                purchasable.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 3; the order uuid, flagged purchasable, listener binder is what the service
            // reads.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestPurchases(String applicationId, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            _data.writeString(applicationId);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 4 for requestPurchases; the purchases reach the StringListener, not this reply.
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void consumePurchase(String productIdentifier, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            // A null productIdentifier is sent as null, distinct from an empty string.
            _data.writeString(productIdentifier);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestProductsByCode(String applicationId, int categoryCode, List<Purchasable> purchasables, ProductListListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            _data.writeString(applicationId);
            // categoryCode sits between the id and the list, so this layout differs from
            // requestProducts even though the other arguments match.
            _data.writeInt(categoryCode);
            _data.writeTypedList(purchasables);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 6, distinct from requestProducts' code 2, so the service picks the by-code
            // handler.
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestPurchaseStatus(String uuid, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            // Same layout as requestPurchases, a String then a listener binder, but code 7 routes
            // it to the status lookup.
            _data.writeString(uuid);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startPurchaseFlow(Bundle purchaseRequest, BundleListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IIapServiceDefinition");
            // The purchase request Bundle uses the same 1/0 flag convention as the Purchasable in
            // purchase.
            if (purchaseRequest != null) {
                _data.writeInt(1);
                purchaseRequest.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 8; any result Bundle is delivered through the BundleListener, not read here.
            remote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
