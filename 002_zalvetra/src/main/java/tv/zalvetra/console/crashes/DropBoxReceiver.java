/*
 * Watches the system broadcast for new DropBox entries. For a tag whose lowercase form contains
 * "crash", it starts CrashReportService with that tag and time so the service can copy the entry's
 * text to a report file. Other tags and other actions are only logged.
 */
package tv.zalvetra.console.crashes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.DropBoxManager;
import android.util.Log;

public class DropBoxReceiver extends BroadcastReceiver {
    
    private static final String TAG = DropBoxReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DropBoxManager.ACTION_DROPBOX_ENTRY_ADDED.equals(intent.getAction())) {
            String tag = intent.getStringExtra(DropBoxManager.EXTRA_TAG);
            // The match is a case-insensitive substring test, so any tag containing "crash" in any
            // case qualifies. A missing tag is ignored.
            if (tag != null && tag.toLowerCase().contains("crash")) {
                // A missing time extra reads as 0.
                long millis = intent.getLongExtra(DropBoxManager.EXTRA_TIME, 0);
                Log.v(TAG, "Starting service for tag: " + tag + ", time: " + millis);
                Intent svc = CrashReportService.saveReportIntent(tag, millis);
                context.startService(svc);
            } else {
                Log.d(TAG, "Ignoring dropbox tag: " + tag);
            }
        } else {
            Log.w(TAG, "Received unknown intent: " + intent.getAction());
        }
        
    }

}
