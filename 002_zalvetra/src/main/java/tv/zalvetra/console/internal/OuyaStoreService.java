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
 * throw RemoteException when it crosses process boundaries.
 */
public interface OuyaStoreService extends IInterface {
    
    /**
     * connect and disconnect take the same listener type. addObserver and removeObserver also form
     * a pair with matching types.
     */
    public void connect(AppDescriptionListListener listener) throws RemoteException;
    public void disconnect(AppDescriptionListListener listener) throws RemoteException;
    public void updateUser(UserInfo userInfo, VoidListener listener) throws RemoteException;
    public void getProductDetails(String uuid, String sku, StringListener listener) throws RemoteException;
    public void purchaseItem(String uuid, Purchasable purchasable, StringListener listener) throws RemoteException;
    public void registerSession(TagListListener listener) throws RemoteException;
    public void subscribe(String uuid, AppDescriptionListListener listener) throws RemoteException;
    public void registerListener(StoreSectionListener listener) throws RemoteException;
    public void requestDownload(String uuid, AppDetailsListener2 listener) throws RemoteException;
    /**
     * uploadMod and updateMod take identical parameter lists, so only the method called tells them
     * apart.
     */
    public void uploadMod(String authToken, OuyaMod mod, Uri imageUri, Uri thumbnailUri, String filename, String modId, StringListener listener) throws RemoteException;
    public void updateMod(String authToken, OuyaMod mod, Uri imageUri, Uri thumbnailUri, String filename, String modId, StringListener listener) throws RemoteException;
    public void checkStatus(String authToken, StringListener listener) throws RemoteException;
    public void requestAuthToken(String uuid, StringListener listener) throws RemoteException;
    public void addObserver(UserInfoListener listener) throws RemoteException;
    public void removeObserver(UserInfoListener listener) throws RemoteException;
    public void purchaseProduct(String authToken, Product product, Purchasable purchasable, StringListener listener) throws RemoteException;
    public void updateUserFlag(UserInfo userInfo, boolean testFlag, VoidListener listener) throws RemoteException;
    public void cancelPurchase(String authToken, String purchaseUuid, StringListener listener) throws RemoteException;
    public void refundPurchase(String authToken, String purchaseUuid, StringListener listener) throws RemoteException;
    /**
     * resetCache is passed through as given, together with the auth token.
     */
    public void setSetting(String authToken, boolean resetCache, StringListener listener) throws RemoteException;
    public void registerUserListener(VoidListener listener) throws RemoteException;
    public void removeUserListener(String authToken, VoidListener listener) throws RemoteException;
    public void cancelRequest(String uuid, StringListener listener) throws RemoteException;
    public void fetchUserInfo(String authToken, VoidListener listener) throws RemoteException;
}
