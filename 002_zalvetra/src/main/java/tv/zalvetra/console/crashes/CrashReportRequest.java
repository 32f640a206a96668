/*
 * Builds an authenticated POST that sends the text of one saved crash report file, as its "report"
 * parameter, to the crash report API path.
 */
package tv.zalvetra.console.crashes;

import android.util.Log;

import java.io.File;

import tv.zalvetra.util.FileUtils;
import tv.zalvetra.util.StreamUtils;
import tv.zalvetra.console.http.AuthPostRequest;

class CrashReportRequest extends AuthPostRequest {
    
    private static final String TAG = CrashReportRequest.class.getSimpleName();

    public CrashReportRequest(File file) {
        String json = StreamUtils.readFile(file);
        // An empty report file is deleted here and no parameter is added, so the request is still
        // built but carries no report.
        if (json.isEmpty()) {
            Log.w(TAG, "No text in report to send: " + file.toString());
            FileUtils.deleteFile(file);
        } else {
            addParameter("report", json);
        }
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/crash_report";
    }

}
