/*
 * Handles the server reply for one crash report upload. The report file is deleted only when the
 * response reports success, so in every other case it stays for the next upload pass. Errors are
 * only logged.
 */
package tv.zalvetra.console.crashes;

import android.os.Bundle;
import android.util.Log;

import java.io.File;

import tv.zalvetra.util.FileUtils;
import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.response.ApiResponse;

class UploadResultCallback extends ApiCallback<ApiResponse> {
    
    final File file;
    final CrashReportService service;
    
    UploadResultCallback(CrashReportService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // A response can arrive and still report failure; in that case the file is kept.
        if (response.isSuccess()) {
            Log.v(CrashReportService.TAG, "Received success from server on upload");
            FileUtils.deleteFile(file);
        } else {
            Log.e(CrashReportService.TAG, "Received 200 response from server but success was false... ??");
        }
    }

    @Override
    public void onError(int errorCode, String message, Bundle optionalData) {
        Log.e(CrashReportService.TAG, "http request failed with code: " + errorCode + " message: " + message);
    }

    /**
     * There is nothing left to do here, because deletion already happened in onSuccess.
     */
    @Override
    public void onComplete() {
    }

}
