/*
 * Receiving end of the credit card info callback. onTransact decodes Binder transactions 1 to 3
 * into onCreditCardInfo, onError and onComplete, which subclasses implement. asInterface returns
 * the local object itself when the binder belongs to this process; otherwise it wraps the binder
 * in a CreditCardInfoListenerProxy. Either way, callers work through one interface type.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.CreditCardInfo;

public abstract class CreditCardInfoListenerStub extends Binder
        implements CreditCardInfoListener {
    public CreditCardInfoListenerStub() {
        this.attachInterface(this, "tv.zalvetra.console.internal.ICreditCardInfoListener");
    }

    public static CreditCardInfoListener asInterface(IBinder binder) {
        if (binder == null) { return null; }
        IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.ICreditCardInfoListener");
        // queryLocalInterface finds an object only for a binder created in this process, and then
        // calls go straight to it without parceling.
        if (iface != null && iface instanceof CreditCardInfoListener) {
            return (CreditCardInfoListener) iface;
        }
        return new CreditCardInfoListenerProxy(binder);
    }
    
    public IBinder asBinder() {
        return this;
    }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
           throws RemoteException {
       switch (code) {
       case INTERFACE_TRANSACTION:
           reply.writeString("tv.zalvetra.console.internal.ICreditCardInfoListener");
           return true;
       case 1:
           data.enforceInterface("tv.zalvetra.console.internal.ICreditCardInfoListener");
           CreditCardInfo creditCardInfo;
           // A leading int marks presence: 0 means the sender wrote null, and no card data follows
           // in the parcel.
           if (0 != data.readInt()) {
               creditCardInfo = CreditCardInfo.CREATOR.createFromParcel(data);
           } else {
               creditCardInfo = null;
           }
           onCreditCardInfo(creditCardInfo);
           // The no-exception reply is written only after the callback returns.
           reply.writeNoException();
           return true;
       case 2:
           data.enforceInterface("tv.zalvetra.console.internal.ICreditCardInfoListener");
           // Fields are read in the exact order the sender writes them: code, message, null
           // marker, then bundle.
           int errorCode;
           errorCode = data.readInt();
           String message;
           message = data.readString();
           Bundle bundle;
           // The optional bundle uses the same null-marker scheme, where 0 means no bundle
           // follows.
           if (0 != data.readInt()) {
               bundle = Bundle.CREATOR.createFromParcel(data);
           } else {
               bundle = null;
           }
           onError(errorCode, message, bundle);
           reply.writeNoException();
           return true;
       case 3:
           data.enforceInterface("tv.zalvetra.console.internal.ICreditCardInfoListener");
           onComplete();
           reply.writeNoException();
           return true;
       }
       // Codes other than 1 to 3 and INTERFACE_TRANSACTION fall to Binder's default handling.
       return super.onTransact(code, data, reply, flags);
   }
}
