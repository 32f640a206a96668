/*
 * Forwards every OuyaStoreService call over a Binder to the store service, where
 * StoreBinderStub.onTransact decodes it. Each method obtains a data parcel and a reply parcel and
 * writes the service descriptor token. It then writes its arguments in declaration order and the
 * listener's binder last, transacts synchronously with a literal code from 1 to 24 and calls
 * readException. Both parcels are recycled in finally, so they go back even when transact or
 * readException throws. The codes and write order must stay in step with the stub's switch.
 */
package tv.zalvetra.console.internal;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Client side of OuyaStoreService: writes each call's arguments in the order that
 * StoreBinderStub.onTransact reads them.
 */
class StoreServiceProxy implements OuyaStoreService {
    /**
     * The service binder every call targets. asBinder returns it so this proxy can be passed on as
     * the same remote object.
     */
    private IBinder remote;

    StoreServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void getDownloadLink(String uuid, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            // The token lets the stub's enforceInterface reject a parcel meant for another
            // interface.
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(uuid);
            // A null listener becomes a null binder, which the stub's listener asInterface turns
            // back into a null listener instead of a proxy.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 1 is case 1 in StoreBinderStub. Flags 0 makes the call block until the stub has
            // run getDownloadLink and written its reply.
            remote.transact(1, _data, _reply, 0);
            // readException rethrows an exception the service recorded in the reply and returns
            // normally after writeNoException. Results come back only through the listener.
            _reply.readException();
        } finally {
            // The reply is recycled before the data. Both come from Parcel.obtain and must not be
            // touched after recycle.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void getAppDetails(String identifier, AppDetailsListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(identifier);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 2 pairs with the stub's getAppDetails case, and the identifier string comes
            // before the listener binder.
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void listApps(AppDescriptionListListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            // With no other arguments, only the token and the listener binder are written.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void listAppsByTag(String tag, AppDescriptionListListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(tag);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 4 differs from the code 3 used by listApps only by the tag string before the
            // listener.
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void listTags(TagListListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // For code 5 the stub decodes this binder with TagListListenerStub.asInterface.
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void getStoreSection(StoreSectionListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // For code 6 the stub rebuilds this binder with StoreSectionListenerStub.asInterface,
            // so a listener in another process gets its callbacks through
            // StoreSectionListenerProxy.
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void runInBackground(String uuid, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(uuid);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 7 has the same layout as code 1, a string and then a listener, so only the code
            // tells the stub to call runInBackground.
            remote.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void saveUser(UserInfo user, boolean create, VoidListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            // The UserInfo is marked with a 1 followed by its parcel, or a lone 0 for null. The
            // stub reads the marker before deciding to call UserInfo.CREATOR.
            if (user != null) {
                _data.writeInt(1);
                user.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The boolean travels as 1 or 0, and the stub treats any nonzero int as true.
            _data.writeInt(create ? 1 : 0);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void deregisterConsole(String registrationToken, VoidListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(registrationToken);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 9 carries the registration token string followed by the listener.
            remote.transact(9, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void listDeveloperApps(AppDescriptionListListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Codes 10 and 11 write identical layouts, the token and the listener only, so the
            // number alone selects listDeveloperApps or registerConsole.
            remote.transact(10, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void registerConsole(VoidListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(11, _data, _reply, 0);
            // A RemoteException from transact or readException propagates after finally has
            // recycled the parcels.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void confirmLogin(String loginCode, VoidListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(loginCode);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(12, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void updateUser(UserInfo user, VoidListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            // Same marker scheme as saveUser, but no create flag follows, so the stub reads the
            // listener binder straight after the user.
            if (user != null) {
                _data.writeInt(1);
                user.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(13, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void fetchGamer(UserInfoListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Codes 14 and 15 share one layout, so swapping them would call fetchUserInfo for
            // fetchGamer and the reverse without any error.
            remote.transact(14, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void fetchUserInfo(UserInfoListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(15, _data, _reply, 0);
            // fetchUserInfo uses the same UserInfoListener type as fetchGamer, and the stub
            // decodes both with UserInfoListenerStub.asInterface.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestPath(String path, boolean extended, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(path);
            // extended is written after the path and before the listener, in the slot that the
            // stub's case 16 reads as an int.
            _data.writeInt(extended ? 1 : 0);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestParams(String path, String params, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(path);
            // Two strings in a row: the stub reads path first and params second. Both are strings,
            // so a swapped order would pass unnoticed.
            _data.writeString(params);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(17, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestForm(String path, String form, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(path);
            // Code 18 writes the same string, string, binder layout as codes 17 and 19; only the
            // code decides whether the second string is a form or headers.
            _data.writeString(form);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(18, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestHeaders(String path, String headers, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(path);
            _data.writeString(headers);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(19, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startPurchase(String jsonOptions, Product product, Purchasable purchasable, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            // The options string is written first in both startPurchase overloads, so the stub
            // reads it before any marker.
            _data.writeString(jsonOptions);
            // Product and purchasable each get their own marker. With a null product only a 0 is
            // written, and the purchasable marker follows immediately.
            if (product != null) {
                _data.writeInt(1);
                product.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (purchasable != null) {
                _data.writeInt(1);
                purchasable.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 20 is the four-argument overload and the three-argument one below uses 22. The
            // stub picks the matching overload from the number of arguments it passes.
            remote.transact(20, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void requestReceipts(String uuid, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(uuid);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 21 is a uuid string followed by the listener, the same layout as codes 1 and 7.
            remote.transact(21, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startPurchase(String jsonOptions, Purchasable purchasable, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            _data.writeString(jsonOptions);
            // No product marker is written here, so the stub's case 22 expects the purchasable
            // marker straight after the options string.
            if (purchasable != null) {
                _data.writeInt(1);
                purchasable.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The listener binder is always last, after every value argument, in every method of
            // this proxy.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(22, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void uploadMod(String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            // Code 23 layout: gameUuid, then the marked mod, the marked content Uri and the marked
            // screenshot Uri, then requestUuid, signature and the listener binder.
            _data.writeString(gameUuid);
            if (mod != null) {
                _data.writeInt(1);
                mod.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Uri.writeToParcel is paired with Uri.CREATOR on the stub side. Each Uri gets its own
            // marker, so either or both may be null.
            if (contentUri != null) {
                _data.writeInt(1);
                contentUri.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (screenshotUri != null) {
                _data.writeInt(1);
                screenshotUri.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The two trailing strings are written after all three optional objects, so adding or
            // dropping a marker above shifts where the stub finds them.
            _data.writeString(requestUuid);
            _data.writeString(signature);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Flags 0 makes this call wait for the stub to return, which only means that uploadMod
            // was called without an exception.
            remote.transact(23, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void updateMod(String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, StringListener listener) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("tv.zalvetra.console.internal.IOuyaStoreService");
            // updateMod writes exactly the uploadMod layout; only code 24 tells the stub to call
            // updateMod.
            _data.writeString(gameUuid);
            if (mod != null) {
                _data.writeInt(1);
                mod.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (contentUri != null) {
                _data.writeInt(1);
                contentUri.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (screenshotUri != null) {
                _data.writeInt(1);
                screenshotUri.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(requestUuid);
            _data.writeString(signature);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 24 is the highest code the stub handles; a higher one goes to Binder's default
            // handling.
            remote.transact(24, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
