/*
 * Receiving end of the product-list callback. onTransact decodes Binder transactions 1 to 3 into
 * onProductList, onError and onComplete, which subclasses implement. asInterface returns the local
 * object itself when the binder belongs to this process; otherwise it wraps the binder in a
 * ProductListListenerProxy. IapServiceStub uses that asInterface to turn incoming listener binders
 * into callable objects.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Product;

public abstract class ProductListListenerStub extends Binder
        implements ProductListListener {
    public ProductListListenerStub() {
        this.attachInterface(this, "tv.zalvetra.console.internal.IProductListListener");
    }
    
    public static ProductListListener asInterface(IBinder binder) {
        // A null binder gives a null listener, so a request sent without a listener reaches the
        // service with null.
        if (binder == null) { return null; }
        IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.IProductListListener");
        // queryLocalInterface finds an object only for a binder created in this process, and then
        // calls skip parceling.
        if (iface != null && iface instanceof ProductListListener) {
            return (ProductListListener) iface;
        }
        return new ProductListListenerProxy(binder);
    }
    
    public IBinder asBinder() {
        return this;
    }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
           throws RemoteException {
       switch (code) {
       case INTERFACE_TRANSACTION:
           reply.writeString("tv.zalvetra.console.internal.IProductListListener");
           return true;
       case 1:
           data.enforceInterface("tv.zalvetra.console.internal.IProductListListener");
           List<Product> products_1;
           // The list is rebuilt through Product.CREATOR, and the result is null when the sender
           // wrote a null list.
           products_1 = data.createTypedArrayList(Product.CREATOR);
           onProductList(products_1);
           reply.writeNoException();
           return true;
       case 2:
           data.enforceInterface("tv.zalvetra.console.internal.IProductListListener");
           // Fields are read in the order the sender writes them: code, message, null marker, then
           // bundle.
           int errorCode_2;
           errorCode_2 = data.readInt();
           String message_2;
           message_2 = data.readString();
           Bundle optionalData_2;
           // A 0 marker means no bundle was sent, and nothing more is read.
           if (0 != data.readInt()) {
               optionalData_2 = Bundle.CREATOR.createFromParcel(data);
           } else {
               optionalData_2 = null;
           }
           onError(errorCode_2, message_2, optionalData_2);
           reply.writeNoException();
           return true;
       case 3:
           data.enforceInterface("tv.zalvetra.console.internal.IProductListListener");
           onComplete();
           reply.writeNoException();
           return true;
       }
       // Any other code goes to Binder's default handling.
       return super.onTransact(code, data, reply, flags);
   }
}
