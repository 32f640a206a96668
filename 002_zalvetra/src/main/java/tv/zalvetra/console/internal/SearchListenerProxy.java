/*
 * Sends search callbacks to a listener in another process over a Binder. Each call writes its
 * arguments in a fixed order, transacts with a code from SearchListenerStub and recycles both
 * parcels in finally.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of SearchListener: writes each call's arguments in the order that
 * SearchListenerStub.onTransact reads them.
 */
class SearchListenerProxy implements SearchListener {
    private IBinder remote;

    SearchListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResults(List mods, int total) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCSearchListener");
            // writeList handles a null list itself and tags each element with its type, so no
            // separate null marker is written here. The total follows the list.
            _data.writeList(mods);
            _data.writeInt(total);
            remote.transact(SearchListenerStub.TRANSACTION_onResults, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onError(int errorCode, String message) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCSearchListener");
            _data.writeInt(errorCode);
            _data.writeString(message);
            remote.transact(SearchListenerStub.TRANSACTION_onError, _data, _reply, 0);
            // readException rethrows any exception the listener side recorded in the reply, so a
            // failure there is thrown from this call.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
