/*
 * On BOOT_COMPLETED, starts three services in turn: ControllerService with BOOT set, the
 * crash-report upload, and the monitor update, also flagged BOOT. Any other action is logged as a
 * warning and ignored.
 */
package tv.zalvetra.console.service.controller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tv.zalvetra.console.crashes.CrashReportService;
import tv.zalvetra.metrics.Monitor;

public class OnBootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = OnBootBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            final Intent outputServices[] = new Intent[] {
                    new Intent(context, ControllerService.class).putExtra("BOOT", true),
                    CrashReportService.uploadIntent(),
                    Monitor.createUpdateIntent().putExtra("BOOT", true),
            };

            for (Intent toStart: outputServices) {
                // startService returns null when no service matches the intent, which is logged as
                // a failure; either way the loop goes on to the next intent.
                ComponentName cn = context.startService(toStart);
                Log.v(TAG, (cn == null ? "Failed to start: " : "Service started: ") + toStart.toString());
            }
        } else {
            Log.w(TAG, "Only handles boot intent");
        }
    }
}
