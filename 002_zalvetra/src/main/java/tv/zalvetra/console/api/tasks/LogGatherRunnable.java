/*
 * Runs on a background thread once all broadcast copies are done: it zips the collected logs and
 * uploads the zip. An IOException while zipping is reported through callback.fail with code -1.
 */
package tv.zalvetra.console.api.tasks;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

class LogGatherRunnable implements Runnable {
    final UploadLogFilesTask outer;
    final List logs;

    LogGatherRunnable(UploadLogFilesTask outer, List logs) {
        this.outer = outer;
        this.logs = logs;
    }

    @Override
    public void run() {
        try {
            File zip = outer.zipLogs(logs);
            // The upload result is handled by LogUploadCallback.
            outer.uploadFile(zip);
        } catch (IOException e) {
            Log.e("UploadLogFilesTask", "IOException while gathering logs: " + e);
            outer.callback.fail(-1, e.getMessage());
        }
    }
}
