/*
 * Turns incoming store service transactions into calls on a subclass. The constructor registers
 * this object under the service descriptor, and asInterface uses that registration to return
 * either the local object or a StoreServiceProxy. onTransact checks the descriptor and rebuilds
 * each argument from the parcel, turning listener binders into listener objects through each
 * listener stub's asInterface. It then calls the abstract method and writes an empty success
 * reply. The numbering and read order here must match what StoreServiceProxy writes.
 */
package tv.zalvetra.console.internal;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Receiving side of OuyaStoreService. Maps transaction codes 1 to 24, in the interface's order,
 * onto its methods and reads each argument in the order the sender wrote it.
 */
public abstract class StoreBinderStub extends Binder implements OuyaStoreService {

    public StoreBinderStub() {
        // Registering here is what lets queryLocalInterface in asInterface find this object when
        // the caller and the service share a process.
        attachInterface(this, "tv.zalvetra.console.internal.IOuyaStoreService");
    }

    /**
     * A null binder gives null. A local OuyaStoreService is returned directly, and anything else
     * is wrapped in StoreServiceProxy.
     */
    public static OuyaStoreService asInterface(IBinder binder) {
        // A null binder gives null rather than a proxy, so callers must check the result before
        // using it.
        if (binder == null) { return null; }
        // Same-process callers get the object itself, so their calls skip parceling. A binder from
        // another process has no local interface, and this returns null for it.
        IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.IOuyaStoreService");
        // The instanceof check also covers some other object registered under the same descriptor
        // string; such a binder falls through to a proxy.
        if (iface != null && iface instanceof OuyaStoreService) {
            return (OuyaStoreService) iface;
        }
        return new StoreServiceProxy(binder);
    }

    public IBinder asBinder() {
        // The stub is its own binder, so the object handed to other processes is this instance.
        return this;
    }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
           throws RemoteException {
       switch (code) {
       // Answers descriptor queries so a caller can check which interface it reached, without
       // reading anything from data.
       case INTERFACE_TRANSACTION:
           reply.writeString("tv.zalvetra.console.internal.IOuyaStoreService");
           return true;
       case 1:
           // Every case first rejects a parcel whose interface token is not this service's
           // descriptor, before it reads any argument.
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String uuid_1 = data.readString();
           // Listener arguments arrive as binders and are wrapped by their stub's asInterface. A
           // null binder gives a null listener, and a same-process binder gives the caller's own
           // object.
           StringListener listener_1 = StringListenerStub.asInterface(data.readStrongBinder());
           getDownloadLink(uuid_1, listener_1);
           // The reply carries no result, only the no-exception header that the proxy's
           // readException checks. Since every method here returns void, results can only go back
           // through the listener argument.
           reply.writeNoException();
           return true;
       case 2:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String identifier_2 = data.readString();
           AppDetailsListener listener_2 = AppDetailsListenerStub.asInterface(data.readStrongBinder());
           getAppDetails(identifier_2, listener_2);
           reply.writeNoException();
           return true;
       case 3:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           // Cases 3, 5, 6, 10, 11, 14 and 15 carry only a listener binder after the token.
           AppDescriptionListListener listener_3 = AppDescriptionListListenerStub.asInterface(data.readStrongBinder());
           listApps(listener_3);
           reply.writeNoException();
           return true;
       case 4:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String tag_4 = data.readString();
           AppDescriptionListListener listener_4 = AppDescriptionListListenerStub.asInterface(data.readStrongBinder());
           listAppsByTag(tag_4, listener_4);
           reply.writeNoException();
           return true;
       case 5:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           TagListListener listener_5 = TagListListenerStub.asInterface(data.readStrongBinder());
           listTags(listener_5);
           reply.writeNoException();
           return true;
       case 6:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           StoreSectionListener listener_6 = StoreSectionListenerStub.asInterface(data.readStrongBinder());
           getStoreSection(listener_6);
           reply.writeNoException();
           return true;
       case 7:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String uuid_7 = data.readString();
           StringListener listener_7 = StringListenerStub.asInterface(data.readStrongBinder());
           runInBackground(uuid_7, listener_7);
           reply.writeNoException();
           return true;
       case 8:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           UserInfo user_8;
           // A marker int precedes the UserInfo. A 0 means the sender passed null and wrote
           // nothing else for it, so CREATOR is not called.
           if (0 != data.readInt()) {
               user_8 = UserInfo.CREATOR.createFromParcel(data);
           } else {
               user_8 = null;
           }
           // Booleans travel as ints, and any nonzero value reads as true, so a sender writing 1
           // or 0 round-trips.
           boolean create_8 = 0 != data.readInt();
           VoidListener listener_8 = VoidListenerStub.asInterface(data.readStrongBinder());
           saveUser(user_8, create_8, listener_8);
           reply.writeNoException();
           return true;
       case 9:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String registrationToken_9 = data.readString();
           VoidListener listener_9 = VoidListenerStub.asInterface(data.readStrongBinder());
           deregisterConsole(registrationToken_9, listener_9);
           reply.writeNoException();
           return true;
       case 10:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           AppDescriptionListListener listener_10 = AppDescriptionListListenerStub.asInterface(data.readStrongBinder());
           listDeveloperApps(listener_10);
           reply.writeNoException();
           return true;
       case 11:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           VoidListener listener_11 = VoidListenerStub.asInterface(data.readStrongBinder());
           registerConsole(listener_11);
           reply.writeNoException();
           return true;
       case 12:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String loginCode_12 = data.readString();
           VoidListener listener_12 = VoidListenerStub.asInterface(data.readStrongBinder());
           confirmLogin(loginCode_12, listener_12);
           reply.writeNoException();
           return true;
       case 13:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           UserInfo user_13;
           if (0 != data.readInt()) {
               user_13 = UserInfo.CREATOR.createFromParcel(data);
           } else {
               user_13 = null;
           }
           // updateUser has the same marked UserInfo as saveUser but no create flag, so the
           // listener binder follows the user directly.
           VoidListener listener_13 = VoidListenerStub.asInterface(data.readStrongBinder());
           updateUser(user_13, listener_13);
           reply.writeNoException();
           return true;
       case 14:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           UserInfoListener listener_14 = UserInfoListenerStub.asInterface(data.readStrongBinder());
           fetchGamer(listener_14);
           reply.writeNoException();
           return true;
       case 15:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           UserInfoListener listener_15 = UserInfoListenerStub.asInterface(data.readStrongBinder());
           fetchUserInfo(listener_15);
           reply.writeNoException();
           return true;
       case 16:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String path_16 = data.readString();
           // Same int-to-boolean rule as case 8: extended is true for any nonzero int.
           boolean extended_16 = 0 != data.readInt();
           StringListener listener_16 = StringListenerStub.asInterface(data.readStrongBinder());
           requestPath(path_16, extended_16, listener_16);
           reply.writeNoException();
           return true;
       case 17:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String path_17 = data.readString();
           // Path is read first and the second string after it. Both are strings, so swapping the
           // order on either side would silently exchange the values.
           String params_17 = data.readString();
           StringListener listener_17 = StringListenerStub.asInterface(data.readStrongBinder());
           requestParams(path_17, params_17, listener_17);
           reply.writeNoException();
           return true;
       case 18:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String path_18 = data.readString();
           String form_18 = data.readString();
           StringListener listener_18 = StringListenerStub.asInterface(data.readStrongBinder());
           requestForm(path_18, form_18, listener_18);
           reply.writeNoException();
           return true;
       case 19:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String path_19 = data.readString();
           String headers_19 = data.readString();
           StringListener listener_19 = StringListenerStub.asInterface(data.readStrongBinder());
           requestHeaders(path_19, headers_19, listener_19);
           reply.writeNoException();
           return true;
       case 20:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String jsonOptions_20 = data.readString();
           Product product_20;
           // Case 20 reads two optional parcelables, product before purchasable, each behind its
           // own marker. A sender that skipped the product marker would have its purchasable
           // marker read as the product's.
           if (0 != data.readInt()) {
               product_20 = Product.CREATOR.createFromParcel(data);
           } else {
               product_20 = null;
           }
           Purchasable purchasable_20;
           if (0 != data.readInt()) {
               purchasable_20 = Purchasable.CREATOR.createFromParcel(data);
           } else {
               purchasable_20 = null;
           }
           StringListener listener_20 = StringListenerStub.asInterface(data.readStrongBinder());
           startPurchase(jsonOptions_20, product_20, purchasable_20, listener_20);
           reply.writeNoException();
           return true;
       case 21:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String uuid_21 = data.readString();
           StringListener listener_21 = StringListenerStub.asInterface(data.readStrongBinder());
           requestReceipts(uuid_21, listener_21);
           reply.writeNoException();
           return true;
       case 22:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           // Case 22 calls the startPurchase overload without a product. Its layout is that of
           // case 20 minus the product marker and body, and Java picks the three-argument method
           // from the argument count.
           String jsonOptions_22 = data.readString();
           Purchasable purchasable_22;
           if (0 != data.readInt()) {
               purchasable_22 = Purchasable.CREATOR.createFromParcel(data);
           } else {
               purchasable_22 = null;
           }
           StringListener listener_22 = StringListenerStub.asInterface(data.readStrongBinder());
           startPurchase(jsonOptions_22, purchasable_22, listener_22);
           reply.writeNoException();
           return true;
       case 23:
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String gameUuid_23 = data.readString();
           OuyaMod mod_23;
           // Case 23 layout: gameUuid, then the marked mod, the marked content Uri and the marked
           // screenshot Uri, then requestUuid, signature and the listener binder.
           if (0 != data.readInt()) {
               mod_23 = OuyaMod.CREATOR.createFromParcel(data);
           } else {
               mod_23 = null;
           }
           Uri contentUri_23;
           // Uri is rebuilt through Uri.CREATOR, the counterpart of the writeToParcel call the
           // proxy makes.
           if (0 != data.readInt()) {
               contentUri_23 = Uri.CREATOR.createFromParcel(data);
           } else {
               contentUri_23 = null;
           }
           Uri screenshotUri_23;
           if (0 != data.readInt()) {
               screenshotUri_23 = Uri.CREATOR.createFromParcel(data);
           } else {
               screenshotUri_23 = null;
           }
           // The two trailing strings come after all three optional objects, so where they are
           // found depends on the markers having been read correctly.
           String requestUuid_23 = data.readString();
           String signature_23 = data.readString();
           StringListener listener_23 = StringListenerStub.asInterface(data.readStrongBinder());
           uploadMod(gameUuid_23, mod_23, contentUri_23, screenshotUri_23, requestUuid_23, signature_23, listener_23);
           reply.writeNoException();
           return true;
       case 24:
           // Case 24 reads exactly the same layout as case 23 but calls updateMod instead of
           // uploadMod.
           data.enforceInterface("tv.zalvetra.console.internal.IOuyaStoreService");
           String gameUuid_24 = data.readString();
           OuyaMod mod_24;
           if (0 != data.readInt()) {
               mod_24 = OuyaMod.CREATOR.createFromParcel(data);
           } else {
               mod_24 = null;
           }
           Uri contentUri_24;
           if (0 != data.readInt()) {
               contentUri_24 = Uri.CREATOR.createFromParcel(data);
           } else {
               contentUri_24 = null;
           }
           Uri screenshotUri_24;
           if (0 != data.readInt()) {
               screenshotUri_24 = Uri.CREATOR.createFromParcel(data);
           } else {
               screenshotUri_24 = null;
           }
           String requestUuid_24 = data.readString();
           String signature_24 = data.readString();
           StringListener listener_24 = StringListenerStub.asInterface(data.readStrongBinder());
           updateMod(gameUuid_24, mod_24, contentUri_24, screenshotUri_24, requestUuid_24, signature_24, listener_24);
           reply.writeNoException();
           return true;

       }
       // Any code other than 1 to 24 and the descriptor query goes to Binder's default handling,
       // which handles the system codes it knows and otherwise returns false.
       return super.onTransact(code, data, reply, flags);
   }
}
