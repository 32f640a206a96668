/*
 * Turns incoming Binder transactions for the app-description list callback into calls on a
 * subclass's onSuccess, onFailure or onCancel. asInterface gives callers either the local object
 * or a proxy around a remote binder. onTransact reads each call's arguments from the Parcel in the
 * order the sender wrote them, runs the matching method, then marks the reply as exception-free.
 * The codes at the end select the method and must match the sending side.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppDescriptionListListenerStub extends Binder implements AppDescriptionListListener {

    /**
     * Cast an IBinder object into an AppDescriptionListListener interface,
     * generating a proxy if needed.
     */
    public static AppDescriptionListListener asInterface(IBinder obj) {
        // A null binder maps to a null listener, not to a proxy.
        if ((obj==null)) {
            return null;
        }
        // A binder from this process that is registered under this descriptor is returned as it
        // is, so no parceling happens; any other binder is wrapped in
        // AppDescriptionListListenerProxy.
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.IAppDescriptionListListener");
        if (((iin!=null)&&(iin instanceof AppDescriptionListListener))) {
            return ((AppDescriptionListListener)iin);
        }
        return new AppDescriptionListListenerProxy(obj);
    }

    @Override 
    public IBinder asBinder()
    {
        return this;
    }

    @Override 
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("tv.zalvetra.console.internal.IAppDescriptionListListener");
                return true;
            }
            case TRANSACTION_onSuccess:
            {
                // enforceInterface reads the descriptor the sender wrote first and throws
                // SecurityException on a mismatch, before any argument is read.
                data.enforceInterface("tv.zalvetra.console.internal.IAppDescriptionListListener");
                java.util.List<tv.zalvetra.console.api.store.AppDescription> _arg0;
                // Each element is rebuilt with AppDescription.CREATOR; a list sent as null comes
                // back as null.
                _arg0 = data.createTypedArrayList(tv.zalvetra.console.api.store.AppDescription.CREATOR);
                this.onSuccess(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IAppDescriptionListListener");
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                // the bundle is an out parameter: filled by the callee and written back to the caller
                android.os.Bundle _arg2;
                _arg2 = new android.os.Bundle();
                this.onFailure(_arg0, _arg1, _arg2);
                reply.writeNoException();
                if ((_arg2!=null)) {
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_onCancel:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IAppDescriptionListListener");
                this.onCancel();
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * These are offsets from FIRST_CALL_TRANSACTION: onSuccess 0, onFailure 1, onCancel 2.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
