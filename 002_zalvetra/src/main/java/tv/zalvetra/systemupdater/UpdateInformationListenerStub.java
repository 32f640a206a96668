/*
 * Receiving end of IUpdateInformationListener. onTransact maps code 1 to onResult, 2 to onError
 * and 3 to onCancelled; each handler checks the interface token, reads its arguments in the order
 * the sender wrote them, calls the abstract callback and writes a no-exception reply. asInterface
 * returns the local object for a binder in this process and an UpdateInformationListenerProxy for
 * a remote one.
 */
package tv.zalvetra.systemupdater;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdateInformationListenerStub extends Binder implements IUpdateInformationListener {
    public UpdateInformationListenerStub() {
        // Registers this object under the listener descriptor so asInterface can return it
        // directly within the same process.
        attachInterface(this, "tv.zalvetra.systemupdater.IUpdateInformationListener");
    }

    public static IUpdateInformationListener asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iface = obj.queryLocalInterface("tv.zalvetra.systemupdater.IUpdateInformationListener");
        if (iface != null && iface instanceof IUpdateInformationListener)
            return (IUpdateInformationListener)iface;
        return new UpdateInformationListenerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private boolean methodOnResult(Parcel data, Parcel reply, int flags) throws RemoteException {
        // Throws SecurityException if the sender wrote a different interface token.
        data.enforceInterface("tv.zalvetra.systemupdater.IUpdateInformationListener");

        final String signedData = data.readString();

        onResult(signedData);

        // The reply is written only after the callback returns, so the caller's transact waits for
        // it.
        reply.writeNoException();

        return true;
    }

    private boolean methodOnError(Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("tv.zalvetra.systemupdater.IUpdateInformationListener");

        final int responseCode = data.readInt();
        final String errorMessage = data.readString();
        // The Bundle is preceded by an int flag: 0 means null, any other value means a Bundle
        // follows, so the sender must write the flag first.
        final Bundle optionalData = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;

        onError(responseCode, errorMessage, optionalData);

        reply.writeNoException();

        return true;
    }

    private boolean methodOnCancelled(Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("tv.zalvetra.systemupdater.IUpdateInformationListener");

        onCancelled();

        reply.writeNoException();

        return true;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;

        switch (code) {
        case 1: {
            result = methodOnResult(data, reply, flags);
            break;
        }
        case 2: {
            result = methodOnError(data, reply, flags);
            break;
        }
        case 3: {
            result = methodOnCancelled(data, reply, flags);
            break;
        }
        // Answers the system's descriptor query with the listener interface name.
        case INTERFACE_TRANSACTION: {
            reply.writeString("tv.zalvetra.systemupdater.IUpdateInformationListener");
            result = true;
            break;
        }
        default: {
            // Codes other than 1 to 3 go to Binder's default handling.
            result = super.onTransact(code, data, reply, flags);
            break;
        }
        }
        return result;
    }
}
