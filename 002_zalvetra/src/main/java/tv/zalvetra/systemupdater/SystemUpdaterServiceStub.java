/*
 * Server-side base for ISystemUpdaterService. Subclasses implement the two methods; onTransact
 * checks the interface token, reads arguments in the order the proxy writes them, calls the
 * implementation and writes the reply. asInterface returns the local object itself when the binder
 * lives in this process and wraps a remote binder in SystemUpdaterServiceProxy otherwise.
 */
package tv.zalvetra.systemupdater;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SystemUpdaterServiceStub extends Binder implements ISystemUpdaterService {
    public SystemUpdaterServiceStub() {
        // Registers this object under the descriptor, so queryLocalInterface in asInterface finds
        // it for callers in the same process.
        attachInterface(this, "tv.zalvetra.systemupdater.ISystemUpdaterService");
    }

    public static ISystemUpdaterService asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iface = obj.queryLocalInterface("tv.zalvetra.systemupdater.ISystemUpdaterService");
        if (iface != null && iface instanceof ISystemUpdaterService)
            return (ISystemUpdaterService)iface;
        return new SystemUpdaterServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = true;
        switch (code) {
        // Answers the system's descriptor query with this interface's name.
        case INTERFACE_TRANSACTION: {
            reply.writeString("tv.zalvetra.systemupdater.ISystemUpdaterService");
            break;
        }
        case 1: {
            // Throws SecurityException when the caller wrote a different interface token.
            data.enforceInterface("tv.zalvetra.systemupdater.ISystemUpdaterService");
            boolean updateAvailable = isUpdateAvailable(data.readString());
            reply.writeNoException();
            // Booleans travel as 1 or 0; the proxy reads any non-zero value as true.
            reply.writeInt(updateAvailable ? 1 : 0);
            break;
        }
        case 2: {
            data.enforceInterface("tv.zalvetra.systemupdater.ISystemUpdaterService");
            boolean force = data.readInt() != 0;
            boolean updateOverMobileNetwork = data.readInt() != 0 ? true : false;
            // Rebuilds the caller's listener from its binder: the local object if in this process,
            // otherwise a proxy, or null when none was sent.
            IUpdateInformationListener listener = UpdateInformationListenerStub.asInterface(data.readStrongBinder());
            startUpdate(force, updateOverMobileNetwork, listener);
            reply.writeNoException();
            break;
        }
        default: {
            // Unknown codes go to Binder's default handling.
            result = super.onTransact(code, data, reply, flags);
            break;
        }
        }
        return result;
    }
}
