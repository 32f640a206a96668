/*
 * Binder interface for in-app purchases. It covers initialization, product lookup by list or by
 * category code, starting a purchase, listing and consuming purchases, status lookup, and a
 * bundle-based purchase flow. Results come back only through the listener arguments.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Purchasable;

public interface IapServiceDefinition extends IInterface {

    public void initialize() throws RemoteException;
    public void requestProducts(String applicationId, List<Purchasable> purchasables, ProductListListener listener) throws RemoteException;
    public void purchase(String uuid, Purchasable purchasable, StringListener listener) throws RemoteException;
    public void requestPurchases(String applicationId, StringListener listener) throws RemoteException;
    public void consumePurchase(String productIdentifier, StringListener listener) throws RemoteException;
    public void requestPurchaseStatus(String uuid, StringListener listener) throws RemoteException;
    public void startPurchaseFlow(Bundle purchaseRequest, BundleListener listener) throws RemoteException;
    /**
     * IapServiceStub assigns this method transaction code 6, even though it is declared last here.
     */
    public void requestProductsByCode(String applicationId, int categoryCode, List<Purchasable> purchasables, ProductListListener listener) throws RemoteException;
}
