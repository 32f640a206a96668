/*
 * Relays every received broadcast to AppDownloadService with its action and extras, so
 * onStartCommand handles it like any other start intent.
 */
package tv.zalvetra.provider.app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The responsibility of this class is to forward all actions to the
 * AppDownloadService's onStartCommand method.
 */
public class AppDownloadServiceReceiver extends BroadcastReceiver {
    private static final String TAG = "AppDownloadServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received: " + intent.toString());
        forwardToService(context, intent);
    }

    private void forwardToService(Context context, Intent from) {
        final String action = from.getAction();
        final Intent to = new Intent(context, AppDownloadService.class);
        to.setAction(action);
        // Copying extras passes values such as extra_download_id and is_connected through to the
        // service.
        to.putExtras(from);
        context.startService(to);
    }
}
