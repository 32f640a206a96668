/*
 * One-shot receiver for a copy-complete broadcast in UploadLogFilesTask's gathering chain. It
 * unregisters itself, records the file written for step index, then starts the next step.
 */
package tv.zalvetra.console.api.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.List;

class LogCopyReceiver extends BroadcastReceiver {
    final UploadLogFilesTask outer;
    final File file;
    final List logs;
    final int index;

    LogCopyReceiver(UploadLogFilesTask outer, File file, List logs, int index) {
        this.outer = outer;
        this.file = file;
        this.logs = logs;
        this.index = index;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first keeps the next step's completion broadcast from also reaching this
        // receiver, which would add a file twice and run the chain twice.
        context.unregisterReceiver(this);

        Log.d("UploadLogFilesTask", "Gathered: " + file.getAbsolutePath());
        // The file is recorded without checking that it exists.
        logs.add(file);
        outer.gatherLog(index + 1, logs);
    }
}
