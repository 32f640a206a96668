/*
 * Receiving side of the in-app purchase Binder interface. onTransact maps codes 1 to 8 to the
 * IapServiceDefinition methods, reads each argument in the order the sender wrote it, and then
 * writes a no-exception reply. Listener arguments arrive as binders and are wrapped by the
 * matching listener stub's asInterface, so the implementation can call back across processes.
 * Subclasses implement the purchase methods. asInterface gives clients either the local object or
 * an IapServiceProxy.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Purchasable;

public abstract class IapServiceStub extends Binder
        implements IapServiceDefinition {

    public IapServiceStub() {
        // This registers the descriptor that enforceInterface and queryLocalInterface compare
        // against, so it must match the string used in every case below.
        attachInterface(this, "tv.zalvetra.console.internal.IIapServiceDefinition");
    }

    public static IapServiceDefinition asInterface(IBinder binder) {
        if (binder == null) { return null; }
        IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
        if (iface != null && iface instanceof IapServiceDefinition) {
            return (IapServiceDefinition) iface;
        }
        return new IapServiceProxy(binder);
    }
    
    public IBinder asBinder() {
        return this;
    }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
           throws RemoteException {
       switch (code) {
       case INTERFACE_TRANSACTION:
           reply.writeString("tv.zalvetra.console.internal.IIapServiceDefinition");
           return true;
       case 1:
           // enforceInterface reads and checks the descriptor token that the sender wrote first. A
           // mismatch throws before any argument is read.
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           initialize();
           reply.writeNoException();
           return true;
       case 2:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           String applicationId_2;
           applicationId_2 = data.readString();
           List<Purchasable> purchasables_2;
           // The list is rebuilt through Purchasable.CREATOR, and the result is null when the
           // sender wrote a null list.
           purchasables_2 = data.createTypedArrayList(Purchasable.CREATOR);
           ProductListListener listener_2;
           // A null binder gives a null listener, because ProductListListenerStub.asInterface
           // returns null for it.
           listener_2 = ProductListListenerStub.asInterface(data.readStrongBinder());
           requestProducts(applicationId_2, purchasables_2, listener_2);
           reply.writeNoException();
           return true;
       case 3:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           String uuid_3;
           uuid_3 = data.readString();
           Purchasable purchasable_3;
           // An int marker comes before the parcelable. 0 means null was sent, and nothing more is
           // read for this argument.
           if (0 != data.readInt()) {
               purchasable_3 = Purchasable.CREATOR.createFromParcel(data);
           } else {
               purchasable_3 = null;
           }
           StringListener listener_3;
           listener_3 = StringListenerStub.asInterface(data.readStrongBinder());
           purchase(uuid_3, purchasable_3, listener_3);
           reply.writeNoException();
           return true;
       case 4:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           String applicationId_4;
           applicationId_4 = data.readString();
           StringListener listener_4;
           listener_4 = StringListenerStub.asInterface(data.readStrongBinder());
           requestPurchases(applicationId_4, listener_4);
           reply.writeNoException();
           return true;
       case 5:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           String productIdentifier_5;
           productIdentifier_5 = data.readString();
           StringListener listener_5;
           listener_5 = StringListenerStub.asInterface(data.readStrongBinder());
           consumePurchase(productIdentifier_5, listener_5);
           reply.writeNoException();
           return true;
       // The numbering here differs from the interface's declaration order: 6 is
       // requestProductsByCode and 7 is requestPurchaseStatus, and any sender must use these
       // numbers.
       case 6:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           String applicationId_6;
           applicationId_6 = data.readString();
           int categoryCode_6;
           categoryCode_6 = data.readInt();
           List<Purchasable> purchasables_6;
           purchasables_6 = data.createTypedArrayList(Purchasable.CREATOR);
           ProductListListener listener_6;
           listener_6 = ProductListListenerStub.asInterface(data.readStrongBinder());
           requestProductsByCode(applicationId_6, categoryCode_6, purchasables_6, listener_6);
           reply.writeNoException();
           return true;
       case 7:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           String uuid_7;
           uuid_7 = data.readString();
           StringListener listener_7;
           listener_7 = StringListenerStub.asInterface(data.readStrongBinder());
           requestPurchaseStatus(uuid_7, listener_7);
           reply.writeNoException();
           return true;
       case 8:
           data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
           Bundle purchaseRequest_8;
           // The bundle uses the same null-marker scheme as the parcelable arguments above.
           if (0 != data.readInt()) {
               purchaseRequest_8 = Bundle.CREATOR.createFromParcel(data);
           } else {
               purchaseRequest_8 = null;
           }
           BundleListener listener_8;
           listener_8 = BundleListenerStub.asInterface(data.readStrongBinder());
           startPurchaseFlow(purchaseRequest_8, listener_8);
           reply.writeNoException();
           return true;
       }
       // Codes outside 1 to 8 go to Binder's default handling.
       return super.onTransact(code, data, reply, flags);
   }
}
