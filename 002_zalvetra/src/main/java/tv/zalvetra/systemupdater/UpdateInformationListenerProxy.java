/*
 * Marshals each IUpdateInformationListener callback into a Parcel and sends it synchronously
 * across the wrapped IBinder. Every call writes the interface token first, then its arguments, and
 * transacts with its own code. It then rethrows any exception the remote side wrote into the
 * reply, and both parcels are always recycled in finally, whether or not the call failed.
 */
package tv.zalvetra.systemupdater;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the update listener. It writes the arguments in the order that
 * UpdateInformationListenerStub reads them: codes 1 result, 2 error, 3 cancelled.
 */
class UpdateInformationListenerProxy implements IUpdateInformationListener {
    private IBinder remote;

    UpdateInformationListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult(String signedData) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.systemupdater.IUpdateInformationListener");
            _data.writeString(signedData);
            // Flags of 0 make this a two-way call, so a reply parcel comes back that can carry an
            // exception.
            remote.transact(1, _data, _reply, 0);
            // readException throws here if the remote side wrote an exception, so a failure in the
            // listener surfaces to this caller.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onError(int responseCode, String errorMessage, Bundle optionalData) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.systemupdater.IUpdateInformationListener");
            _data.writeInt(responseCode);
            _data.writeString(errorMessage);
            // A leading 1 or 0 tells the reader whether a Bundle follows. A null optionalData
            // writes only the 0.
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
    public void onCancelled() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.systemupdater.IUpdateInformationListener");
            // No arguments follow the token; the code alone signals cancellation.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
