/*
 * Client-side ISystemUpdaterService for a binder in another process. Each call writes the
 * interface token and arguments into a Parcel, sends it with a fixed transaction code and reads
 * the reply. The codes and argument order must match SystemUpdaterServiceStub.onTransact.
 */
package tv.zalvetra.systemupdater;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SystemUpdaterServiceProxy implements ISystemUpdaterService {
    private IBinder remote;

    SystemUpdaterServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public boolean isUpdateAvailable(String developerId) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        boolean result;
        try {
            _data.writeInterfaceToken("tv.zalvetra.systemupdater.ISystemUpdaterService");
            _data.writeString(developerId);
            remote.transact(1, _data, _reply, 0);
            // Rethrows an exception the service wrote into the reply, before the result is read.
            _reply.readException();
            result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }

    @Override
    public void startUpdate(boolean force, boolean updateOverMobileNetwork, IUpdateInformationListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.systemupdater.ISystemUpdaterService");
            _data.writeInt(force ? 1 : 0);
            _data.writeInt(updateOverMobileNetwork ? 1 : 0);
            // A null listener is sent as a null binder, which the stub's asInterface turns back
            // into null.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
