/*
 * Serves the in-app purchase binder interface for client apps, forwarding each call to the owning
 * IapService. Product, receipt, consume and status calls go to the service's billing or
 * purchaseManager objects, with listeners wrapped in callbacks tagged "OUYAIAPService". Purchases
 * go through IapService.startPurchase, which opens the purchase activity. Most calls then ask the
 * service to report a session for the calling package. The sessionEnded flag is the only
 * per-binder state: initialize() sets it, after which purchases and receipt requests run with the
 * test-mode argument set and skip the session report.
 */
package tv.zalvetra.console.service.iap;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.config.DeviceType;
import tv.zalvetra.console.internal.BundleListener;
import tv.zalvetra.console.internal.IapServiceStub;
import tv.zalvetra.console.internal.ProductListListener;
import tv.zalvetra.console.internal.StringListener;
import tv.zalvetra.console.service.ProductListCallback;
import tv.zalvetra.console.service.StringCallback;

class IapBinder extends IapServiceStub {
    final IapService service;
    /**
     * Starts false and is set only by initialize(); once set, it is passed as the test-mode
     * argument and suppresses session reporting in purchase and requestPurchases.
     */
    private boolean sessionEnded = false;

    IapBinder(final IapService service) {
        super();

        this.service = service;
    }

    @Override
    public void initialize() {
        sessionEnded = true;
    }

    @Override
    public void requestProducts(final String developerId,
                                final List<Purchasable> purchasables,
                                final ProductListListener listener) {
        // Delegates with product code 1, and requestProductsByCode already reports the session.
        // The second report below is dropped by reportSession, because the package name matches
        // the one just logged.
        requestProductsByCode(
                developerId,
                1,
                purchasables,
                listener);

        service.reportSession(service.getBaseContext());
    }

    @Override
    public void purchase(final String developerId, final Purchasable purchasable, final StringListener listener) {
        // The calling package must be resolved here, while the binder transaction is still in
        // progress, because the lookup relies on Binder.getCallingUid. No Product is passed, so
        // developerId must be non-null or startPurchase throws.
        IapService.startPurchase(
                service.getBaseContext(),
                callingPackage(),
                developerId,
                sessionEnded,
                false,
                null,
                purchasable,
                listener);

        if (!sessionEnded) {
            service.reportSession(service.getBaseContext());
        }
    }

    @Override
    public void requestPurchases(final String developerId, final StringListener listener) {
        service.billing.requestReceipts(
                callingPackage(),
                sessionEnded,
                false,
                service,
                new StringCallback("OUYAIAPService", listener));

        if (!sessionEnded) {
            service.reportSession(service.getBaseContext());
        }
    }

    @Override
    public void consumePurchase(final String purchaseUuid, final StringListener listener) {
        // Consuming a purchase is forwarded as requestGamerUuid with the purchase uuid; the
        // listener receives the string result through StringCallback.
        service.purchaseManager.requestGamerUuid(
                service,
                purchaseUuid,
                new StringCallback("OUYAIAPService", listener));

        service.reportSession(service.getBaseContext());
    }

    @Override
    public void requestProductsByCode(final String packageName,
                                      final int productCode,
                                      final List<Purchasable> productList,
                                      final ProductListListener listener) {
        // The service itself is passed as the Context argument for the billing request.
        service.billing.requestProductList(
                service,
                packageName,
                productCode,
                productList,
                new ProductListCallback("OUYAIAPService", listener));

        service.reportSession(service.getBaseContext());
    }

    @Override
    public void requestPurchaseStatus(String uuid, StringListener listener) {
        service.purchaseManager.requestGamerInfo(
                service,
                uuid,
                new StringCallback("OUYAIAPService", listener));

        service.reportSession(service.getBaseContext());
    }

    @Override
    public void startPurchaseFlow(final Bundle opts, final BundleListener listener) throws RemoteException {
        Log.d("OUYAIAPService", "enabling features");

        // With a null listener the options are ignored and nothing is reported back. Otherwise the
        // listener always gets a Bundle, which is empty unless the Xiaomi redirect was accepted.
        if (listener != null) {
            Bundle optsAccepted = new Bundle();

            // On Xiaomi devices the store redirect needs the developer's app id and key
            if (DeviceType.detect() == DeviceType.XIAOMI) {
                final String xiaomiAppId = opts.getString("com.xiaomi.app_id", null);
                final String xiaomiAppKey = opts.getString("com.xiaomi.app_key", null);

                // The redirect is enabled only when both values are present. For example, an app
                // id without a key leaves the Bundle empty.
                if ((xiaomiAppId != null) && (xiaomiAppKey != null)) {
                    optsAccepted.putBoolean("tv.zalvetra.enable_xiaomi_store_redirect", true);
                    optsAccepted.putString("tv.zalvetra.xiaomi_app_id", xiaomiAppId);
                    optsAccepted.putString("tv.zalvetra.xiaomi_app_key", xiaomiAppKey);
                }
            }

            listener.onSuccess(optsAccepted);
        }
    }

    /**
     * Valid only on a binder thread during an incoming call, since it resolves the caller's uid at
     * that moment.
     */
    private String callingPackage() {
        return IapService.getCallingPackageName(service);
    }
}
