/*
 * Forwards image-load results to a remote ImageLoadedListener: onLoaded sends the Bitmap itself
 * inside the transaction, and onFailure sends nothing but the token. Both use
 * ImageLoadedListenerStub's transaction codes and block until the remote side returns.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ImageLoadedListener: writes each call's arguments in the order that
 * ImageLoadedListenerStub.onTransact reads them.
 */
class ImageLoadedListenerProxy implements ImageLoadedListener {
    private IBinder remote;

    ImageLoadedListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onLoaded(android.graphics.Bitmap b) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            // The descriptor stands as written and must equal what the receiving stub checks, even
            // though it differs from this class's name.
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCImageLoadedListener");
            if (b != null) {
                // A non-null Bitmap follows a 1 flag; a null one is sent as a lone 0 and arrives
                // as null.
                _data.writeInt(1);
                b.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(ImageLoadedListenerStub.TRANSACTION_onLoaded, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onFailure() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.ICCImageLoadedListener");
            // No arguments; the transaction code alone tells the stub the load failed.
            remote.transact(ImageLoadedListenerStub.TRANSACTION_onFailure, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
