/*
 * Receives the result of the log-zip upload. On success, error or completion alike it deletes the
 * temporary zip first, then passes the same outcome to the task's VoidCallback. The zip is
 * therefore removed whether the upload worked or not.
 */
package tv.zalvetra.console.api.tasks;

import android.os.Bundle;
import android.util.Log;

import java.io.File;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.util.FileUtils;

class LogUploadCallback extends ApiCallback<Void> {
    final UploadLogFilesTask outer;
    final File file;

    LogUploadCallback(UploadLogFilesTask outer, File file) {
        this.outer = outer;
        this.file = file;
    }

    @Override
    public void onSuccess(Void response) {
        FileUtils.deleteFile(file);
        // The upload returns no payload, so the caller gets a null result.
        outer.callback.onSuccess((Void) null);
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        Log.e("UploadLogFilesTask", "http request failed with code "+errorCode);
        FileUtils.deleteFile(file);
        // The error code, message and extra data are passed through unchanged.
        outer.callback.onError(errorCode, errorMessage, optionalData);
    }

    @Override
    public void onComplete() {
        Log.e("UploadLogFilesTask", "http request cancelled");
        FileUtils.deleteFile(file);
        outer.callback.onComplete();
    }
}
