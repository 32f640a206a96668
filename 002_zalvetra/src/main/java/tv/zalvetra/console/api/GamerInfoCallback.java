/*
 * Wraps a caller's callback for a gamer-info request so that replies also pass through a local
 * UserUuidCache. A successful reply is forwarded unchanged, then parsed so that the gamer's
 * username and uuid are stored under the gamer id. On error and on completion, the callback
 * instead gets a reply rebuilt from the first account's stored username and the uuid the cache
 * returns for it. That rebuilt reply has the same {"gamer":{username, uuid}} shape as the network
 * JSON.
 */
package tv.zalvetra.console.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class GamerInfoCallback extends ApiCallback<String> {

    final UserGateway gateway;

    final ApiCallback callback;

    final UserUuidCache cache;

    final String gamerId;

    final Context context;

    GamerInfoCallback(UserGateway gateway, ApiCallback callback, UserUuidCache cache,
            String gamerId, Context context) {
        this.gateway = gateway;
        this.callback = callback;
        this.cache = cache;
        this.gamerId = gamerId;
        this.context = context;
    }

    @Override
    public void onSuccess(String response) {
        // The caller gets the raw reply before caching is tried, so a malformed body still reaches
        // it and only the cache write is skipped.
        callback.onSuccess(response);

        try {
            // Also write it to the cache
            JSONObject jsonResponse = new JSONObject(response);
            JSONObject jsonGamer = jsonResponse.getJSONObject("gamer");

            String gamerName = jsonGamer.getString("username");
            String uuid = jsonGamer.getString("uuid");

            cache.save(gamerId, gamerName, uuid);
        } catch (JSONException e) {
            Log.e("UserGateway", "Could not read JSON response", e);
        }
    }

    @Override
    public void onError(int code, String message, Bundle info) {
        respondWithGamer();
    }

    @Override
    public void onComplete() {
        respondWithGamer();
    }

    private void respondWithGamer() {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        // With no account of this type nothing is delivered, so on this path the wrapped callback
        // receives neither the error nor a result.
        if (accounts.length > 0) {
            try {
                String gamerName = am.getUserData(accounts[0], "username");
                String uuid = cache.lookup(gamerId, gamerName);

                // Reconstruct JSON as if it came from network
                JSONObject response = new JSONObject();
                JSONObject gamer = new JSONObject();
                gamer.put("username", gamerName);
                // If the cache lookup yields null, org.json's put removes the key, so the rebuilt
                // gamer object then has no uuid field.
                gamer.put("uuid", uuid);
                response.put("gamer", gamer);

                String safeResponse = response.toString();
                callback.onSuccess(safeResponse);
            } catch (JSONException e) {
                Log.e("UserGateway", "Unable to construct JSON response", e);
            }
        }
    }
}
