/*
 * Hosts the in-app purchase service: it loads configuration, holds the billing and user gateway
 * singletons, and hands an IapBinder to clients that bind on an OUYA device or in debug builds.
 * startPurchase packs the purchase request, including the client's listener binder, into an intent
 * for IapPurchaseActivity. reportSession logs an "odk_session" metric for the calling package, but
 * only when that package differs from the last one logged.
 */
package tv.zalvetra.console.service.iap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserGateway;
import tv.zalvetra.console.api.billing.ApiClient;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.internal.StringListener;
import tv.zalvetra.console.service.iap.ui.IapPurchaseActivity;
import tv.zalvetra.metrics.MetricsUtil;

public class IapService extends Service {
    /**
     * Static, so the last reported package is shared by every instance of the service in the
     * process. It starts null, so the first call always logs.
     */
    private static String lastPackageName = null;

    ApiClient billing;
    UserGateway purchaseManager;

    public IapService() {
        super();

        Config.reload();

        billing = ApiClient.getInstance();
        purchaseManager = UserGateway.getInstance();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // On other devices, unless debug is configured, onBind returns null and binding clients
        // receive no IapBinder.
        if (OuyaFacade.isOuyaDevice(this) || Config.isDebug()) {
            return new IapBinder(this);
        } else {
            return null;
        }
    }

    public static void startPurchase(final Context context,
                                     final String callingPackageName,
                                     final String developerId,
                                     final boolean testMode,
                                     final boolean fromLauncher,
                                     final Product product,
                                     final Purchasable purchasable,
                                     final StringListener listener) {
        // At least one way to identify the purchase is required. The activity receives whichever
        // of DeveloperId and PRODUCT are non-null.
        if (developerId == null && product == null) {
            throw new RuntimeException("Must supply either developerId or Product!");
        }

        Intent intent = new Intent(context, IapPurchaseActivity.class);
        if (callingPackageName != null) {
            intent.putExtra("game_id", callingPackageName);
        }

        if (developerId != null) {
            intent.putExtra("DeveloperId", developerId);
        }

        intent.putExtra("TestMode", testMode);

        if (product != null) {
            intent.putExtra("PRODUCT", product);
        }

        if (fromLauncher) {
            intent.putExtra("FROM_LAUNCHER", true);
        }

        intent.putExtra("Purchasable", purchasable);
        // The listener is an IPC interface, so its binder is wrapped in a Parcelable to travel as
        // an intent extra. The activity side rebuilds it through BinderWrapperCreator.
        intent.putExtra("LISTENER", new ParcelableBinderWrapper(listener.asBinder()));

        // NEW_TASK is required because the context may be a Service rather than an Activity.
        // MULTIPLE_TASK lets each purchase open its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        context.startActivity(intent);
    }

    public static String getCallingPackageName(Context context) {
        // Binder.getCallingUid returns the uid of the process making the current IPC call. Outside
        // a transaction it returns this process's own uid.
        int callerUid = Binder.getCallingUid();

        // A uid can map to several packages; only the first returned one is used.
        String packageName = context.getPackageManager().getPackagesForUid(callerUid)[0];
        return packageName;
    }

    final void reportSession(Context context) {
        String packageName;

        // A NullPointerException, for example when no packages are returned for the uid, silently
        // skips the report.
        try {
            packageName = getCallingPackageName(context);
        } catch (NullPointerException e) {
            return;
        }

        // Consecutive calls from the same package log once. For the sequence A, A, B, A, three
        // metrics are logged: A, B and then A.
        if (packageName.equals(lastPackageName)) {
            return;
        }

        lastPackageName = packageName;

        long currentTime = System.currentTimeMillis();

        MetricsUtil.logMetric(
                context,
                "odk_session",
                "package",
                packageName,
                "time",
                Long.toString(currentTime));
    }
}
