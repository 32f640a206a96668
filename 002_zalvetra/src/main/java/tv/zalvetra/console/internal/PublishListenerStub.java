/*
 * Routes publish-result transactions from Binder to the subclass's onSuccess or onFailure; there
 * is no cancel path. asInterface returns the registered local object when it can and otherwise a
 * PublishListenerProxy. Each branch validates the descriptor, rebuilds the flagged content object
 * and the other arguments in written order, invokes the method and writes a no-exception reply.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

public abstract class PublishListenerStub extends Binder implements PublishListener {
    public PublishListenerStub() {
        this.attachInterface(this, "tv.zalvetra.console.internal.ICCPublishListener");
    }

    /**
     * Cast an IBinder object into an tv.zalvetra.console.internal.ICCPublishListener interface,
     * generating a proxy if needed.
     */
    public static PublishListener asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        // Only a binder attached under this descriptor in this process is returned without a
        // proxy.
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.ICCPublishListener");
        if (((iin!=null)&&(iin instanceof PublishListener))) {
            return ((PublishListener)iin);
        }
        return new PublishListenerProxy(obj);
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
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onSuccess:
            {
                data.enforceInterface(DESCRIPTOR);
                OuyaMod _arg0;
                if ((0!=data.readInt())) {
                    // A nonzero flag means a content object follows and its CREATOR rebuilds it; a
                    // flag of 0 yields null.
                    _arg0 = OuyaMod.CREATOR.createFromParcel(data);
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
                data.enforceInterface(DESCRIPTOR);
                // Failure reads four values in sequence: the flagged content object, the int code,
                // the reason string and the flagged Bundle. For example, a failure with no object
                // and no Bundle is laid out as 0, code, reason, 0.
                OuyaMod _arg0;
                if ((0!=data.readInt())) {
                    _arg0 = OuyaMod.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                int _arg1;
                _arg1 = data.readInt();
                java.lang.String _arg2;
                _arg2 = data.readString();
                android.os.Bundle _arg3;
                if ((0!=data.readInt())) {
                    _arg3 = android.os.Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg3 = null;
                }
                this.onFailure(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
        }
        // Codes other than the two below reach Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    private static final String DESCRIPTOR = "tv.zalvetra.console.internal.ICCPublishListener";
    /**
     * onSuccess is FIRST_CALL_TRANSACTION + 0 and onFailure is + 1; the proxy must send these
     * numbers.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
