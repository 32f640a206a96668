/*
 * Binder callback for product requests: one method delivers the product list, one reports an error
 * code, message and optional extras, and one signals completion.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Product;

public interface ProductListListener extends IInterface {
    
    public void onProductList(List<Product> products) throws RemoteException;
    public void onError(int errorCode, String message, Bundle optionalData) throws RemoteException;
    public void onComplete() throws RemoteException;
}
