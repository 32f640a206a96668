/*
 * Receives app-details callback transactions over Binder and dispatches each one to the subclass's
 * onSuccess, onFailure or onCancel. The constructor registers the object under its descriptor, so
 * asInterface can return it directly within the process; binders from elsewhere are wrapped in
 * AppDetailsListenerProxy. onTransact checks the descriptor, unpacks the arguments in sender order
 * and writes a no-exception reply.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.store.AppDetails;

public abstract class AppDetailsListenerStub extends Binder implements AppDetailsListener {
    public AppDetailsListenerStub() {
        // Without this registration, queryLocalInterface on this binder would return null, and
        // even local callers would go through the proxy.
        this.attachInterface(this, "tv.zalvetra.console.internal.IAppDetailsListener");
    }

    /**
     * Cast an IBinder object into an AppDetailsListener interface,
     * generating a proxy if needed.
     */
    public static AppDetailsListener asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        // The local lookup comes first; a match skips parceling entirely.
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.IAppDetailsListener");
        if (((iin!=null)&&(iin instanceof AppDetailsListener))) {
            return ((AppDetailsListener)iin);
        }
        return new AppDetailsListenerProxy(obj);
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
                reply.writeString("tv.zalvetra.console.internal.IAppDetailsListener");
                return true;
            }
            case TRANSACTION_onSuccess:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IAppDetailsListener");
                AppDetails _arg0;
                // A leading int says whether an AppDetails follows. A value of 0 means the sender
                // passed null, so onSuccess gets null. Any other value, for example 1, means the
                // object's fields come next and CREATOR reads them.
                if ((0!=data.readInt())) {
                    _arg0 = AppDetails.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                this.onSuccess(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IAppDetailsListener");
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                android.os.Bundle _arg2;
                // The optional Bundle uses the same flag-then-data layout and is read after the
                // code and the reason.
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
                data.enforceInterface("tv.zalvetra.console.internal.IAppDetailsListener");
                this.onCancel();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not listed above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
