/*
 * Receives the product list requested by the confirmation dialog and either shows the product or
 * reports the error to the caller's listener and finishes the activity. Both paths do nothing once
 * the purchase has been cancelled, so an answer arriving after cancelPurchase has no effect.
 */
package tv.zalvetra.console.service.iap.ui;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ResultCallbackAdapter;

class ProductListCallback extends ResultCallbackAdapter<ArrayList<Product>> {
    final PurchaseConfirmationFragment fragment;

    ProductListCallback(PurchaseConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayList<Product> result) {
        if (!fragment.purchaseCancelled) {
            // Only the first entry is used, so the list must hold at least one product.
            final Product product = result.get(0);
            fragment.showProduct(product);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        if (!fragment.purchaseCancelled) {
            try {
                fragment.listener.onFailure(errorCode, errorMessage, optionalData);
            } catch (RemoteException e) {
                Log.e(PurchaseConfirmationFragment.class.getName(), "Unable to report purchase failure", e);
            }
            fragment.getActivity().finish();
        }
    }
}
