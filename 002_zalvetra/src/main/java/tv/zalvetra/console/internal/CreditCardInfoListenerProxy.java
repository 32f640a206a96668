/*
 * Sends CreditCardInfoListener callbacks to a remote object, one blocking transaction per call.
 * Unlike the proxies that name stub constants, it uses literal codes, 1 for onCreditCardInfo, 2
 * for onError and 3 for onComplete, which the receiving stub must use for the same calls. The
 * reply is read only for a remote exception.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.CreditCardInfo;

/**
 * Client side of CreditCardInfoListener: writes each call's arguments in the order that
 * CreditCardInfoListenerStub.onTransact reads them.
 */
class CreditCardInfoListenerProxy implements CreditCardInfoListener {
    private IBinder remote;

    CreditCardInfoListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onCreditCardInfo(CreditCardInfo creditCardInfo) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICreditCardInfoListener");
            // A null card is sent as a lone 0; otherwise 1 is followed by whatever
            // CreditCardInfo.writeToParcel writes.
            if (creditCardInfo != null) {
                _data.writeInt(1);
                creditCardInfo.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Code 1 selects onCreditCardInfo; renumbering here without the stub would deliver
            // card data to the wrong handler.
            remote.transact(1, _data, _reply, 0);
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICreditCardInfoListener");
            // errorCode, message and the flagged bundle go out in this order.
            _data.writeInt(errorCode);
            _data.writeString(message);
            if (optionalData != null) {
                _data.writeInt(1);
                optionalData.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(2, _data, _reply, 0);
            // Returns only after the remote onError has run, rethrowing any exception it reported.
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
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICreditCardInfoListener");
            // Only the token is sent; code 3 alone tells the receiver this is onComplete.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
