/*
 * Relays the outcome of a product-list request to a ProductListListener, mapping success to
 * onProductList, error to onError and completion to onComplete. Every forward is skipped when the
 * listener is null, so a callback built without one drops all results. A RemoteException while
 * forwarding is logged with the tag and not rethrown.
 */
package tv.zalvetra.console.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.internal.ProductListListener;

public final class ProductListCallback extends ApiCallback<ArrayList<Product>> {
    private final String tag;
    private final ProductListListener listener;

    /**
     * Both arguments are kept as given; a null listener is allowed because each method checks for
     * it.
     */
    public ProductListCallback(final String tag, final ProductListListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final ArrayList<Product> productList) {
        try {
            if (listener != null) {
                listener.onProductList(productList);
            }
        } catch (final RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(final int errorNum, final String errorMessage, final Bundle details) {
        try {
            if (listener != null) {
                listener.onError(errorNum, errorMessage, details);
            }
        } catch (final RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            if (listener != null) {
                listener.onComplete();
            }
        } catch (final RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
