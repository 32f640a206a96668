/*
 * Started by FavoritesReceiver when a new favorite has no title. It fetches the app's details from
 * the store and lets FavoritesDetailCallback update the stored favorite and close the database.
 */
package tv.zalvetra.console.service.user;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.zalvetra.console.api.StoreServiceConnection;
import tv.zalvetra.console.api.store.AppDescription;

public class FavoritesFillerService extends Service {
    static final String TAG = FavoritesFillerService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry an appDescription extra, because its package name is read without
        // a null check.
        final AppDescription appDescription = intent.getParcelableExtra("appDescription");
        final String packageName = appDescription.getPackageName();
        final FavoritesDatabase favoritesList = new FavoritesDatabase(this);

        // The AppDescription does not have a title so fetch more details
        StoreServiceConnection.getInstance(this).fetchAppDetails(packageName,
            new FavoritesDetailCallback(this, appDescription, favoritesList, packageName));

        // START_NOT_STICKY means the service is not restarted after being killed, so a pending
        // fill is dropped.
        return START_NOT_STICKY;
    }
}
