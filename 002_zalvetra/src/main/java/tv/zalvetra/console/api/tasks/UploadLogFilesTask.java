/*
 * Collects diagnostic logs and uploads them as one zip. gatherLog walks commands by index: each
 * step broadcasts a copy request and registers a LogCopyReceiver, which calls gatherLog with the
 * next index when the completion broadcast arrives. After the last command, or at once if the
 * hardware check fails, a LogGatherRunnable on a new thread zips the files plus logcat and
 * dumpstate output, then calls uploadFile. LogUploadCallback deletes the zip and reports to
 * callback.
 */
package tv.zalvetra.console.api.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.api.VoidParser;
import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.console.config.FileUtils;
import tv.zalvetra.console.service.VoidCallback;

/**
 * @hide
 */
public class UploadLogFilesTask {
    /**
     * Parallel to logPaths: gatherLog bounds the index by commands.length but also indexes
     * logPaths, so both arrays must keep the same length.
     */
    private static final String[] commands = {
            "su -c dmesg",
            "su -c dumpsys"
    };

    private static final String[] logPaths = {
            FileUtils.getStorageDirectory() + "/dmesg",
            FileUtils.getStorageDirectory() + "/dumpsys"
    };

    private Context context;
    /**
     * Package-visible so the helper classes can report the outcome through it.
     */
    VoidCallback callback;

    /**
     * Returns once the first broadcast is sent or the upload thread is started; the result arrives
     * later through callback.
     */
    public static void start(final Context context, final VoidCallback callback) {
        UploadLogFilesTask self = new UploadLogFilesTask(context, callback);
        self.run();
    }

    private UploadLogFilesTask(final Context context, final VoidCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void run() {
        gatherLog(0, new ArrayList<File>());
    }

    void gatherLog(final int index, final List<File> logs) {
        // The hardware check runs at every step; if it fails at index 0, no broadcasts are sent
        // and only logcat and dumpstate are gathered.
        if (index >= commands.length || !OuyaFacade.getInstance().isOuyaHardware()) {
            uploadLogs(logs);
        } else {
            // The name is the path plus a random number from 0 to 999 plus ".log": at index 0 a
            // random value of 0.4175 gives the suffix "dmesg417.log".
            final File file = new File(logPaths[index] + ((int) (Math.random()*1000))+".log");

            final Intent intent = new Intent();
            intent.setAction("tv.zalvetra.kmsg.ACTION_COPY_LOG");
            intent.putExtra("output_filename", file.getAbsolutePath());
            intent.putExtra("command", commands[index]);
            // The broadcast carries the output file path and the command to run for whatever
            // component handles this action.
            context.sendBroadcast(intent);

            IntentFilter completeFilter = new IntentFilter("tv.zalvetra.kmsg.ACTION_COPY_LOG_COMPLETE");
            BroadcastReceiver receiver = new LogCopyReceiver(this, file, logs, index);
            // The chain resumes only when a completion broadcast reaches this receiver.
            context.registerReceiver(receiver, completeFilter);
        }
    }

    private void uploadLogs(final List<File> logs) {
        new Thread(new LogGatherRunnable(this, logs)).start();
    }

    /**
     * Builds the zip in the default temp directory: broadcast-gathered logs first, then logcat and
     * dumpstate. Null entries from failed commands are skipped. Each file is copied line by line
     * and deleted once added, and the caller owns the returned zip.
     */
    final File zipLogs(final List<File> logs) throws IOException {
        final List<File> tmpFiles = new ArrayList<File>();
        // So dmesg/dumpsys logs are first in the zip file
        tmpFiles.addAll(logs);
        tmpFiles.add(runCommandToFile("logcat", "logcat -v time -d"));
        tmpFiles.add(runCommandToFile("dumpstate", "dumpstate"));

        File temp = File.createTempFile("logs", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));

        for (final File tmp : tmpFiles) {
            if (tmp != null) {
                out.putNextEntry(new ZipEntry(tmp.getName()));
                BufferedReader tmpIn = new BufferedReader(new FileReader(tmp));
                String line;
                while ((line = tmpIn.readLine()) != null) {
                    // Lines are re-encoded with the platform default charset and each ends with a
                    // single '\n', whatever line endings the source had.
                    out.write(line.getBytes());
                    out.write('\n');
                }
                tmpIn.close();
                tv.zalvetra.util.FileUtils.deleteFile(tmp);
            }
        }
        out.close();

        return temp;
    }

    /**
     * Captures only the command's standard output, reading until end of stream. It returns null on
     * IOException, so zipLogs skips that entry.
     */
    private File runCommandToFile(final String name, final String command) {
        Log.v("UploadLogFilesTask", "Gathing log: "+name);
        File temp = null;

        try {
            temp = File.createTempFile(name, ".log");
            FileOutputStream fOut = new FileOutputStream(temp);

            Process logcatProc = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(logcatProc.getInputStream()));

            String line;
            while ((line = in.readLine()) != null) {
                fOut.write(line.getBytes());
                fOut.write('\n');
            }
            fOut.close();
        } catch (IOException e) {
            Log.e("UploadLogFilesTask", "IOException while executing command: ["+command+"] to file: "+name+" exception: "+e);
            // Null tells zipLogs to leave this command out of the zip.
            temp = null;
        }

        return temp;
    }

    /**
     * The file is handed to LogUploadCallback, which deletes it when the request finishes.
     */
    void uploadFile(final File file) {
        Log.v("UploadLogFilesTask", "Uploading file: "+file.toString());
        RequestDispatcher.executeAuthenticatedRequest(context,
                new ConsoleLogRequest(file),
                VoidParser.class,
                new LogUploadCallback(this, file));
    }

}
