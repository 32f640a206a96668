/*
 * Copies crash text from the system DropBox into files under the cache directory and uploads those
 * files, all in one background IntentService that handles two actions. A save intent carries a
 * DropBox tag and time; the service reads the matching text entry and writes it to a file named by
 * the entry's timestamp. An upload intent sends each file as a CrashReportRequest, and its
 * UploadResultCallback deletes the file once the server reports success. The upload pass then
 * trims the directory to a size cap and sets an alarm that sends the upload intent again after a
 * configured interval. The reports directory is cached in a static field that every instance
 * shares.
 */
package tv.zalvetra.console.crashes;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.DropBoxManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import tv.zalvetra.util.FileUtils;
import tv.zalvetra.util.StreamUtils;
import tv.zalvetra.util.ThreadUtils;
import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.console.api.response.StatusResponse;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigKey;
import tv.zalvetra.console.config.Logger;

public class CrashReportService extends IntentService {
    
    static final String TAG = CrashReportService.class.getSimpleName();
    
    /**
     * onHandleIntent compares the incoming action with these two strings to choose between saving
     * one entry and uploading every file.
     */
    private static final String UPLOAD_CRASH_REPORTS = "tv.zalvetra.console.service.crashes.UPLOAD_CRASH_REPORTS";
    private static final String SAVE_CRASH_REPORT = "tv.zalvetra.console.service.crashes.SAVE_CRASH_REPORT";
    private static final String TAG_KEY = "crash_report_tag";
    private static final String TIME_KEY = "crash_report_time";
    
    public CrashReportService() {
        super(TAG);
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
    
    public static Intent uploadIntent() {
        return new Intent(UPLOAD_CRASH_REPORTS);
    }
    
    public static Intent saveReportIntent(String tag, long millis) {
        return new Intent(SAVE_CRASH_REPORT)
            .putExtra(TAG_KEY, tag)
            .putExtra(TIME_KEY, millis);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        ThreadUtils.assertNotOnMainThread();
        // Lowest priority keeps report I/O from competing with other threads of the process.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        
        if (UPLOAD_CRASH_REPORTS.equals(intent.getAction())) {
            
            uploadReports();
            
            // The interval is in seconds, and 3600 is the fallback default; the trigger below
            // multiplies by 1000, so 3600 gives 3,600,000 ms.
            int interval = Config.getInt(ConfigKey.UPLOAD_CRASH_REPORTS_INTERVAL, 3600);
            Logger.log(TAG, "Scheduling next upload in " + interval + " seconds");
            
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The same request code and the same intent are used each time, so each pass rearms
            // one alarm rather than adding a new one.
            PendingIntent pi = PendingIntent.getService(this, 1, uploadIntent(), 0);
            long triggerAtMillis = SystemClock.elapsedRealtime() + 1000 * interval;
            // ELAPSED_REALTIME does not wake the device, so an upload that falls due during sleep
            // waits until the device is awake.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, pi);
            
        } else if (SAVE_CRASH_REPORT.equals(intent.getAction())) {
            String tag = intent.getStringExtra(TAG_KEY);
            // A missing time reads as 0, which searches from the oldest entries for the tag.
            long millis = intent.getLongExtra(TIME_KEY, 0);
            saveDropBoxEntry(tag, millis);
            
        } else {
            Log.w(TAG, "Received unknown action: " + intent.getAction());
        }
        
    }

    @SuppressWarnings("deprecation")
    private void saveDropBoxEntry(String tag, long time) {
        DropBoxManager dbm = (DropBoxManager) getSystemService(Context.DROPBOX_SERVICE);
        // getNextEntry returns the first entry strictly after the given time. Stepping back 1 ms
        // lets the entry stamped exactly at the broadcast time match; for example, time 5000
        // searches after 4999.
        time = time - 1;
        
        DropBoxManager.Entry entry = null;
        try {
            entry = dbm.getNextEntry(tag, time);
            if (entry == null) {
                Log.w(TAG, "Null entry for tag");
            } else if ((entry.getFlags() & DropBoxManager.IS_TEXT) == 0) {
                Log.d(TAG, "Entry is not text");
            } else {
                writeEntryToFile(entry);
            }
            
        } finally {
            // This runs on every branch so the entry's underlying resources are released even if
            // writing fails.
            StreamUtils.closeQuietly(entry);
        }
        
    }

    @SuppressWarnings("deprecation")
    private void writeEntryToFile(DropBoxManager.Entry entry) {
        // Timestamp file names make name order equal age order whenever the numbers have the same
        // digit count, which pruneReports depends on.
        File file = reportFile(String.valueOf(entry.getTimeMillis()));
        Log.d(TAG, "Writing crash report to: " + file.toString());
        String contents = "Time: " + entry.getTimeMillis() + "\n" +
                entry.getText(4096);
        StreamUtils.writeFile(contents, file);
    }
    
    private void uploadReports() {
        Log.v(TAG, "Uploading crash reports...");
        
        File reportsDir = getReportsDir();
        
        // Each file is sent on its own. Only the callback removes a file, after a successful
        // response, so files that fail stay for the next pass.
        for (File f: reportsDir.listFiles()) {
            uploadReport(f);
        }
        
        // Pruning runs after the uploads are dispatched, which keeps stored reports bounded even
        // when uploads keep failing.
        pruneReports(reportsDir);
    }
    
    /**
     * The cap is 1024 * 100 = 102,400 bytes.
     */
    private static final long MAX_SIZE = 1024 * 100;
    
    /**
     * Deletes files in ascending name order until the directory total falls to MAX_SIZE or below.
     * For example, a 150,000-byte total with sorted files of 60,000, 50,000 and 40,000 bytes stops
     * after the first deletion, at 90,000.
     */
    void pruneReports(File reportsDir) {
        long size = FileUtils.directorySize(reportsDir);
        if (size < MAX_SIZE) {
            Log.v(TAG, String.format("Crash reports dir size [%d bytes] below thresh - nothing to delete", size));
            return;
        }
        
        File[] files = reportsDir.listFiles();
        // File.compareTo compares path names, so with same-length timestamp names the oldest
        // reports come first.
        Arrays.sort(files);
        
        for (int i=0; size > MAX_SIZE && i < files.length; ++i) {
            long fileSize = files[i].length();
            // The running total drops only when a deletion succeeds, so a file that cannot be
            // removed is skipped and the next one is tried.
            if (FileUtils.deleteFile(files[i])) {
                size -= fileSize;
            }
        }
        
    }

    File reportFile(String tag) {
        return new File(getReportsDir(), tag);
    }

    /**
     * The field is static, so the path is resolved once per process and then reused by every
     * service instance.
     */
    private static File reportsDir;

    private File getReportsDir() {
        if (reportsDir == null) {
            reportsDir = FileUtils.fileFromParts(getCacheDir().toString(), "/.reports");
        }
        // mkdirs runs on every call, which recreates the directory if it was removed after the
        // path was cached.
        reportsDir.mkdirs();
        // A failure is only logged, and callers still get the File back.
        if (!reportsDir.isDirectory()) {
            Log.w(TAG, "Could not create dir: " + reportsDir.toString());
        }
        return reportsDir;
    }

    private void uploadReport(File file) {
        Log.v(TAG, "Uploading file: " + file.toString());
        
        CrashReportRequest request = new CrashReportRequest(file);
        // The callback keeps this service and the file so that it can delete that exact file when
        // the upload succeeds.
        RequestDispatcher.executeAuthenticatedRequest(
            getBaseContext(), request, StatusResponse.class,
            new UploadResultCallback(this, file));
        
    }

}
