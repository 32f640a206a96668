/*
 * Declares the store's cross-process API. It covers download links and app details, app and tag
 * listings, store sections, user and console account operations, generic requests by path,
 * purchases and receipts, and uploading or updating mods. Each call names the listener type for
 * its kind of result: StringListener for raw string replies, VoidListener for operations with no
 * payload, and dedicated listeners for app, tag, section and user results.
 */
package tv.zalvetra.console.internal;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Every method returns void, so results come back only through the listener argument. Any call may
 * throw RemoteException when it crosses process boundaries. StoreBinderStub numbers the methods
 * 1 to 24 in this order.
 */
public interface OuyaStoreService extends IInterface {
    /**
     * The link comes back as a string through the listener.
     */
    public void getDownloadLink(String uuid, StringListener listener) throws RemoteException;
    /**
     * The outcome arrives as success, failure or cancellation on the AppDetailsListener.
     */
    public void getAppDetails(String identifier, AppDetailsListener listener) throws RemoteException;
    public void listApps(AppDescriptionListListener listener) throws RemoteException;
    public void listAppsByTag(String tag, AppDescriptionListListener listener) throws RemoteException;
    public void listTags(TagListListener listener) throws RemoteException;
    public void getStoreSection(StoreSectionListener listener) throws RemoteException;
    public void runInBackground(String uuid, StringListener listener) throws RemoteException;
    /**
     * The boolean is passed through with the user record. The listener reports only completion or
     * error, with no payload.
     */
    public void saveUser(UserInfo user, boolean create, VoidListener listener) throws RemoteException;
    public void deregisterConsole(String registrationToken, VoidListener listener) throws RemoteException;
    public void listDeveloperApps(AppDescriptionListListener listener) throws RemoteException;
    public void registerConsole(VoidListener listener) throws RemoteException;
    public void confirmLogin(String loginCode, VoidListener listener) throws RemoteException;
    public void updateUser(UserInfo user, VoidListener listener) throws RemoteException;
    /**
     * Takes no input argument, so the result depends only on the service side.
     */
    public void fetchGamer(UserInfoListener listener) throws RemoteException;
    public void fetchUserInfo(UserInfoListener listener) throws RemoteException;
    /** Generic GET of the JSON request's path. */
    public void requestPath(String path, boolean extended, StringListener listener) throws RemoteException;
    /** Generic POST. */
    public void requestParams(String path, String params, StringListener listener) throws RemoteException;
    /** Generic PUT. */
    public void requestForm(String path, String form, StringListener listener) throws RemoteException;
    /** Generic DELETE. */
    public void requestHeaders(String path, String headers, StringListener listener) throws RemoteException;
    /**
     * startPurchase is overloaded, and the two forms differ only in the Product argument. Because
     * transactions are dispatched by number rather than by name, each overload has its own code.
     */
    public void startPurchase(String jsonOptions, Product product, Purchasable purchasable, StringListener listener) throws RemoteException;
    /**
     * Receipts come back as one string through the listener.
     */
    public void requestReceipts(String uuid, StringListener listener) throws RemoteException;
    public void startPurchase(String jsonOptions, Purchasable purchasable, StringListener listener) throws RemoteException;
    /**
     * The mod content and screenshot are passed as URIs rather than data, along with a request
     * uuid and a signature.
     */
    public void uploadMod(String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, StringListener listener) throws RemoteException;
    /**
     * Takes the same arguments as uploadMod, and the result also comes back through a
     * StringListener.
     */
    public void updateMod(String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, StringListener listener) throws RemoteException;
}
