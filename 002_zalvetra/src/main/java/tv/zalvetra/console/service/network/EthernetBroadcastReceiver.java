/*
 * Turns every broadcast it receives into a start request for NetworkPriorityService. It copies the
 * integer eth_state extra when one is present, and the service then decides what to do with wifi.
 */
package tv.zalvetra.console.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * BroadcastReceiver that forwards ethernet state changes to the NetworkPriorityService
 */
public class EthernetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = EthernetBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Got action: " + action);
        // Start NetworkPriorityService to handle this information
        Intent localIntent = new Intent();
        localIntent.setClass(context, NetworkPriorityService.class);
        // The extra is copied only when it is present. Without it, the service's intent handler
        // takes no action, but starting the service still runs its one-time setup on creation.
        if (intent.hasExtra("eth_state")) {
            int newState = intent.getIntExtra("eth_state", 4);
            localIntent.putExtra("eth_state", newState);
        }
        context.startService(localIntent);
    }
}
