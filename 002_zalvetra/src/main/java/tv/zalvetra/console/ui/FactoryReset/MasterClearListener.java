/*
 * Entry point of the factory reset flow: a matching broadcast starts FactoryResetActivity, whose
 * dialog asks for confirmation.
 */
package tv.zalvetra.console.ui.FactoryReset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The MasterClearListener is a broadcast receiver that listens for tv.zalvetra.intent.action.MASTER_CLEAR intents and
 * launches FactoryResetActivity when it receives one.
 */
public class MasterClearListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("tv.zalvetra.intent.action.MASTER_CLEAR")) {
            Log.d("MasterClearListener", "Received master clear");
            Intent launchIntent = new Intent(context, FactoryResetActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's non-activity context.
            // MULTIPLE_TASK lets each broadcast open another task rather than bring an existing
            // one forward.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(launchIntent);
        }
    }
}
