/*
 * Implements the store binder interface by passing each call to the StoreApi of the owning
 * StoreService, with the service as Context. Each incoming listener is wrapped in a callback
 * object tagged for logging, and that callback relays results back to the calling app. The wrapper
 * matches the listener type; for example, StringListener gets a StringCallback. Purchase and
 * receipt calls go to IapService and ApiClient instead, and run only for the console's own
 * package.
 */
package tv.zalvetra.console.service.store;

import android.net.Uri;

import tv.zalvetra.console.TagListRelay;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.billing.ApiClient;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.internal.AppDescriptionListListener;
import tv.zalvetra.console.internal.AppDetailsListener;
import tv.zalvetra.console.internal.StoreBinderStub;
import tv.zalvetra.console.internal.StoreSectionListener;
import tv.zalvetra.console.internal.StringListener;
import tv.zalvetra.console.internal.TagListListener;
import tv.zalvetra.console.internal.UserInfoListener;
import tv.zalvetra.console.internal.VoidListener;
import tv.zalvetra.console.service.AppDetailsCallback;
import tv.zalvetra.console.service.AppListCallback;
import tv.zalvetra.console.service.StringCallback;
import tv.zalvetra.console.service.UserInfoCallback;
import tv.zalvetra.console.service.VoidCallback;
import tv.zalvetra.console.service.iap.IapService;

class StoreServiceBinder extends StoreBinderStub {
    /**
     * Owning service. Its storeApi field is read on every call, so it must be set before the
     * binder is used, which the service constructor does.
     */
    final StoreService service;

    StoreServiceBinder(StoreService s) {
        service = s;
    }

    @Override
    public void getDownloadLink(String uuid, StringListener callback) {
        service.storeApi.getDownloadLink(service, uuid, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void getAppDetails(String identifier, AppDetailsListener callback) {
        service.storeApi.getAppDetails(service, identifier, new AppDetailsCallback("OUYAStoreService", callback));
    }

    @Override
    public void listApps(AppDescriptionListListener callback) {
        service.storeApi.listApps(service, new AppListCallback("OUYAStoreService", callback));
    }

    @Override
    public void listAppsByTag(String tag, AppDescriptionListListener callback) {
        service.storeApi.listAppsByTag(service, tag, new AppListCallback("OUYAStoreService", callback));
    }

    @Override
    public void listTags(TagListListener callback) {
        // Tag listing wraps the listener in TagListRelay rather than in one of the service package
        // callbacks.
        service.storeApi.listTags(service, new TagListRelay("OUYAStoreService", callback));
    }

    @Override
    public void getStoreSection(StoreSectionListener callback) {
        service.storeApi.getStoreSection(service, new StoreSectionCallback("OUYAStoreService", callback));
    }

    @Override
    public void runInBackground(String uuid, StringListener callback) {
        // Unlike the other store calls, this one passes no Context to StoreApi.
        service.storeApi.runInBackground(uuid, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void saveUser(UserInfo user, boolean create, VoidListener callback) {
        service.storeApi.saveUser(service, user, create, new VoidCallback("OUYAStoreService", callback));
    }

    @Override
    public void deregisterConsole(String registrationToken, VoidListener callback) {
        // StoreResetCallback clears the stored accounts on success before relaying success to
        // callback.
        service.storeApi.deregisterConsole(service, registrationToken, new StoreResetCallback(service, "OUYAStoreService", callback));
    }

    @Override
    public void listDeveloperApps(AppDescriptionListListener callback) {
        service.storeApi.listDeveloperApps(service, new AppListCallback("OUYAStoreService", callback));
    }

    @Override
    public void registerConsole(VoidListener callback) {
        service.storeApi.registerConsole(service, new VoidCallback("OUYAStoreService", callback));
    }

    @Override
    public void confirmLogin(String loginCode, VoidListener callback) {
        service.storeApi.confirmLogin(service, loginCode, new VoidCallback("OUYAStoreService", callback));
    }

    @Override
    public void updateUser(UserInfo user, VoidListener callback) {
        service.storeApi.updateUser(service, user, new VoidCallback("OUYAStoreService", callback));
    }

    @Override
    public void fetchGamer(UserInfoListener callback) {
        service.storeApi.fetchGamer(service, new UserInfoCallback("OUYAStoreService", callback));
    }

    @Override
    public void fetchUserInfo(UserInfoListener callback) {
        service.storeApi.fetchUserInfo(service, new UserInfoCallback("OUYAStoreService", callback));
    }

    @Override
    public void requestPath(String path, boolean extended, StringListener callback) {
        service.storeApi.requestPath(service, path, extended, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void requestParams(String path, String params, StringListener callback) {
        service.storeApi.requestParams(service, path, params, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void requestForm(String path, String form, StringListener callback) {
        service.storeApi.requestForm(service, path, form, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void requestHeaders(String path, String headers, StringListener callback) {
        service.storeApi.requestHeaders(service, path, headers, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void startPurchase(String jsonOptions, Product callbackProduct, Purchasable purchasable,
            StringListener callback) {
        // Only a caller whose package name equals the console's own may purchase through this
        // binder. For any other caller the method returns without invoking callback, so that
        // caller never gets a response.
        String callingPackageName = IapService.getCallingPackageName(service);
        if (callingPackageName.equals("tv.zalvetra.console")) {
            // This overload passes jsonOptions as the second argument and passes callbackProduct
            // through. The three-argument overload passes jsonOptions as the third argument with a
            // null product; the false and true flags are the same in both.
            IapService.startPurchase(service, jsonOptions, null, false, true, callbackProduct, purchasable, callback);
        }
    }

    @Override
    public void requestReceipts(String uuid, StringListener callback) {
        String callingPackageName = IapService.getCallingPackageName(service);
        if (callingPackageName.equals("tv.zalvetra.console")) {
            // Receipts are fetched through ApiClient, not StoreApi, behind the same caller check
            // as purchases.
            ApiClient.getInstance().requestReceipts(uuid, false, true, service, new StringCallback("OUYAStoreService", callback));
        }
    }

    @Override
    public void startPurchase(String jsonOptions, Purchasable purchasable, StringListener callback) {
        String callingPackageName = IapService.getCallingPackageName(service);
        if (callingPackageName.equals("tv.zalvetra.console")) {
            IapService.startPurchase(service, null, jsonOptions, false, true, null, purchasable, callback);
        }
    }

    @Override
    public void uploadMod(String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri,
            String requestUuid, String signature, StringListener callback) {
        // uploadMod and updateMod take identical arguments and differ only in which StoreApi
        // method they call.
        service.storeApi.uploadMod(service, gameUuid, mod, contentUri, screenshotUri, 
                requestUuid, signature, new StringCallback("OUYAStoreService", callback));
    }

    @Override
    public void updateMod(String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri,
            String requestUuid, String signature, StringListener callback) {
        service.storeApi.updateMod(service, gameUuid, mod, contentUri, screenshotUri,
                requestUuid, signature, new StringCallback("OUYAStoreService", callback));
    }
}
