/*
 * Keeps wifi switched off while wired ethernet is connected and switches it back on when ethernet
 * is not. On creation it sets ethernet as the preferred network once, and records this in private
 * preferences so later creations skip the step. Each start intent is handled on the IntentService
 * worker thread. A BOOT extra syncs wifi to the current ethernet state, and an eth_state extra
 * from EthernetBroadcastReceiver switches wifi according to the reported state code.
 */
package tv.zalvetra.console.service.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * IntentService that ensures that we always prioritize Ethernet when available
 */
public class NetworkPriorityService extends IntentService {
    private static final String TAG = NetworkPriorityService.class.getSimpleName();

    public NetworkPriorityService() {
        // The name passed to IntentService labels its worker thread.
        super("OUYANetworkPriorityService");
    }

    @Override public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NetworkPriority service created! " + System.identityHashCode(this));
        setEthernetPriority();
    }

    @Override public void onHandleIntent(Intent intent) {
        if (intent != null) {
            // At boot, wifi is enabled exactly when ethernet is not connected; for example,
            // ethernet up gives setWifiState(false).
            if (intent.getBooleanExtra("BOOT", false)) {
                setWifiState(isEthernetConnected() == false);
            } else if (intent.hasExtra("eth_state")) {
                int ethernetState = intent.getIntExtra("eth_state", 4);
                // States 3 and 5 turn wifi off unconditionally. States 4 and 7 turn it on only
                // after re-checking that ethernet is really down. Any other value leaves wifi
                // unchanged.
                if (ethernetState == 3 || ethernetState == 5) {
                    setWifiState(false);
                } else if (ethernetState == 4 || ethernetState == 7) {
                    if (isEthernetConnected() == false) {
                        setWifiState(true);
                    }
                }
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "NetworkPriority service destroyed!");
    }

    private void setWifiState(boolean enabled) {
        Log.d(TAG, "Setting wifi enabled state to  " + enabled);
        ((WifiManager)getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    }

    /**
     * Returns false when the platform reports no ethernet NetworkInfo at all, so a device without
     * an ethernet interface counts as disconnected.
     */
    private boolean isEthernetConnected() {
        ConnectivityManager connectivity =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ethernet = connectivity.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return ethernet != null && ethernet.isConnected();
    }

    private void setEthernetPriority() {
        SharedPreferences preferences = getSharedPreferences("OuyaNetPriorityPrefs", MODE_PRIVATE);
        // The flag makes the preference change run once per app data. If ConnectivityManager is
        // unavailable, the flag stays false and the next creation tries again.
        if (preferences.getBoolean("hasResetDefaultPriority", false) == false) {
            ConnectivityManager c = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (c != null) {
                c.setNetworkPreference(ConnectivityManager.TYPE_ETHERNET);
                Log.d(TAG, "oneTimeSetPreferredNetwork successfully set to ethernet");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("hasResetDefaultPriority", true);
                // commit writes synchronously, so the flag is stored before the service goes on to
                // handle intents.
                editor.commit();
            }
        }
    }
}
