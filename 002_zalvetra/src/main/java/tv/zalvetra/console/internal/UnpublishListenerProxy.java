/*
 * Reports the result of unpublishing an OuyaMod to a listener in another process. onSuccess sends
 * only the mod; onFailure sends the mod, an error code and a message, in that order. Both write
 * the token, make a blocking transact and rethrow any remote exception through readException,
 * recycling their parcels in finally.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Client side of UnpublishListener: writes each call's arguments in the order that
 * UnpublishListenerStub.onTransact reads them.
 */
class UnpublishListenerProxy implements UnpublishListener {
    private IBinder remote;

    UnpublishListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSuccess(OuyaMod mod) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCUnpublishListener");
            // The mod may be null: a 0 marker alone stands for null, while 1 is followed by the
            // mod's own parcel form.
            if (mod != null) {
                _data.writeInt(1);
                mod.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(UnpublishListenerStub.TRANSACTION_onSuccess, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFailure(OuyaMod mod, int errorCode, String message) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCUnpublishListener");
            if (mod != null) {
                _data.writeInt(1);
                mod.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The code and message come after the mod, so the reader must unparcel the mod first
            // to reach them.
            _data.writeInt(errorCode);
            _data.writeString(message);
            remote.transact(UnpublishListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
