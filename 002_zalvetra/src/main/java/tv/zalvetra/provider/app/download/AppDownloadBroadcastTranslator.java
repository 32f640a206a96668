/*
 * Broadcast receiver whose onReceive body is empty, so every intent delivered to it is dropped
 * with no effect.
 */
package tv.zalvetra.provider.app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppDownloadBroadcastTranslator extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
    }
}
