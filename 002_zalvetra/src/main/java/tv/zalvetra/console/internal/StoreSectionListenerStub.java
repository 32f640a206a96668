/*
 * Receives store section callbacks from another process and passes them to a subclass.
 * Construction registers the object under the listener descriptor, and asInterface turns a binder
 * back into a listener, either local or proxied. onTransact checks each parcel's descriptor,
 * rebuilds the arguments in the sender's order and calls the matching abstract callback.
 * StoreSectionListenerProxy sends the same TRANSACTION_ constants.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder-side base for the store section listener. Subclasses supply onSuccess, onFailure and onCancel,
 * and this class turns incoming transactions into those calls.
 */
public abstract class StoreSectionListenerStub extends Binder implements StoreSectionListener {
    public StoreSectionListenerStub() {
        // Registering under the descriptor lets queryLocalInterface hand this object straight to
        // callers in the same process.
        this.attachInterface(this, "tv.zalvetra.console.internal.IStoreSectionListener");
    }

    /**
     * Cast an IBinder object into an tv.zalvetra.console.internal.IStoreSectionListener interface,
     * generating a proxy if needed.
     */
    public static StoreSectionListener asInterface(IBinder obj) {
        // A null binder yields a null listener, not a proxy.
        if ((obj==null)) {
            return null;
        }
        // A same-process binder returns the local object, so calls skip parceling. Any other
        // binder is wrapped in a proxy that forwards calls.
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.IStoreSectionListener");
        if (((iin!=null)&&(iin instanceof StoreSectionListener))) {
            return ((StoreSectionListener)iin);
        }
        return new StoreSectionListenerProxy(obj);
    }

    @Override 
    public IBinder asBinder()
    {
        // The stub is its own binder, so asBinder returns this instance for passing to another
        // process.
        return this;
    }

    @Override 
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            // Answers descriptor queries so the other side can check which interface it reached.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("tv.zalvetra.console.internal.IStoreSectionListener");
                return true;
            }
            case TRANSACTION_onSuccess:
            {
                // Rejects a parcel written for another descriptor before any argument is read.
                data.enforceInterface("tv.zalvetra.console.internal.IStoreSectionListener");
                tv.zalvetra.console.api.store.StoreSection _arg0;
                // A marker int comes before the section: 0 means null.
                if ((0!=data.readInt())) {
                    // StoreSection.CREATOR consumes the bytes that section.writeToParcel wrote on
                    // the proxy side.
                    _arg0 = tv.zalvetra.console.api.store.StoreSection.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                // The callback runs before writeNoException, so the proxy's readException returns
                // only after onSuccess has finished.
                this.onSuccess(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IStoreSectionListener");
                // In this case _arg0 is the int failure code rather than a StoreSection; each case
                // block scopes its own names.
                int _arg0;
                // Arguments are read in the order the sender wrote them: code, reason, then the
                // optional bundle.
                _arg0 = data.readInt();
                java.lang.String _arg1;
                // writeString and readString preserve null, so a null reason arrives as null.
                _arg1 = data.readString();
                android.os.Bundle _arg2;
                // A marker int comes before the bundle. 0 means null; any other value means a
                // Bundle is parceled next.
                if ((0!=data.readInt())) {
                    _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg2 = null;
                }
                this.onFailure(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCancel:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IStoreSectionListener");
                // No arguments are read for a cancel; the token check above is the only content
                // consumed.
                this.onCancel();
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * These codes must match the proxy's numbering, or calls reach the wrong method.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * The three codes run consecutively from FIRST_CALL_TRANSACTION, with onFailure one above
     * onSuccess.
     */
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    /**
     * Adding a callback means adding a code here, a case in onTransact and a method in the proxy,
     * all with the same number.
     */
    static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
