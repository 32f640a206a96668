/*
 * Answers ordered broadcasts that add, remove, list or check favorites, reading and writing
 * FavoritesDatabase and returning the answer in the result extras. Every reply sets RESULT_OK with
 * a Bundle. Add, remove and check return a favorite boolean, and the list action returns a
 * favorites parcelable list. Adding a favorite with no title also starts FavoritesFillerService to
 * fill in its details later.
 */
package tv.zalvetra.console.service.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import tv.zalvetra.console.api.store.AppDescription;

public class FavoritesReceiver extends BroadcastReceiver {
    public static final String TAG = FavoritesReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "No action provided");
            return;
        }
        // Results set with setResult only reach the sender of an ordered broadcast, so unordered
        // broadcasts are rejected before the database is opened.
        if (!isOrderedBroadcast()) {
            Log.e(TAG, "Must be ordered to receive response");
            return;
        }
        Log.d(TAG, "Got action: " + action);
        Bundle favoritesResult;
        // The database is opened before the action is examined and closed at the end of this
        // method.
        FavoritesDatabase favoritesList = new FavoritesDatabase(context);
        if (action.equals("tv.zalvetra.console.action.ADD_FAVORITE")) {
            if (!intent.hasExtra("appDescription")) {
                Log.e(TAG, "App description not provided");
                return;
            }
            AppDescription appDescription = intent.getParcelableExtra("appDescription");
            favoritesList.addFavorite(appDescription);
            favoritesResult = new Bundle();
            favoritesResult.putBoolean("favorite", true);
            // The reply is set before the filler starts, so the sender sees favorite=true straight
            // away while the title is filled in later.
            setResult(Activity.RESULT_OK, null, favoritesResult);
            // Without a title, fill in the missing details in the background
            if (appDescription.getTitle() == null) {
                Intent fillFavoritesDetailsIntent = new Intent(context, FavoritesFillerService.class);
                fillFavoritesDetailsIntent.putExtra("appDescription", appDescription);
                context.startService(fillFavoritesDetailsIntent);
            }
        } else if (action.equals("tv.zalvetra.console.action.REMOVE_FAVORITE")) {
            if (!intent.hasExtra("packageName")) {
                Log.e(TAG, "No package name provided");
                return;
            }
            String packageName = intent.getStringExtra("packageName");
            favoritesList.removeFavorite(packageName);
            favoritesResult = new Bundle();
            favoritesResult.putBoolean("favorite", false);
            setResult(Activity.RESULT_OK, null, favoritesResult);
        } else if (action.equals("tv.zalvetra.console.action.GET_FAVORITES")) {
            // Returns the stored descriptions newest first, in the order getFavorites produces.
            ArrayList<AppDescription> favoritesGetList = favoritesList.getFavorites();
            favoritesResult = new Bundle();
            favoritesResult.putParcelableArrayList("favorites", favoritesGetList);
            setResult(Activity.RESULT_OK, null, favoritesResult);
        } else if (action.equals("tv.zalvetra.console.action.IS_FAVORITE")) {
            if (!intent.hasExtra("packageName")) {
                Log.e(TAG, "No package name provided");
                return;
            }
            String packageName = intent.getStringExtra("packageName");
            boolean isFavorite = favoritesList.isFavorite(packageName);
            favoritesResult = new Bundle();
            favoritesResult.putBoolean("favorite", isFavorite);
            setResult(Activity.RESULT_OK, null, favoritesResult);
        }
        // An unrecognised action falls through to here with no result set.
        favoritesList.close();
    }
}
