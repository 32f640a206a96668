/*
 * Completes a favorite that lacked details. On success it merges the fetched AppDescription into
 * the stored one and replaces the database row; on failure it logs. Either way it closes the
 * FavoritesDatabase it was given, taking ownership of it from FavoritesFillerService.
 */
package tv.zalvetra.console.service.user;

import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.CallbackAdapter;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.api.store.AppDetails;

class FavoritesDetailCallback extends CallbackAdapter {

    final FavoritesFillerService service;
    final AppDescription description;
    final FavoritesDatabase favorites;
    final String packageName;

    FavoritesDetailCallback(FavoritesFillerService s, AppDescription a,
            FavoritesDatabase f, String p) {
        service = s;
        description = a;
        favorites = f;
        packageName = p;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to AppDetails, so fetchAppDetails must deliver that type.
        applyDetails((AppDetails)result);
    }

    public void applyDetails(AppDetails details) {
        description.merge(details.appDescription);
        // The row is keyed by the package name captured at the start, not by one read back from
        // the merged description.
        favorites.replaceFavorite(packageName, description);
        favorites.close();
    }

    @Override
    public void onFailure(int responseCode, String errorMessage, Bundle optionalData) {
        Log.e(FavoritesFillerService.TAG,
                "Couldn't get missing AppDescription data for favorite: "
                + description);
        favorites.close();
    }
}
