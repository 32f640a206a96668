/*
 * Authenticated file upload that posts the file given to the constructor to the console-log
 * endpoint.
 */
package tv.zalvetra.console.api.tasks;

import java.io.File;

import tv.zalvetra.console.http.AuthFilePostRequest;

/**
 * @hide
 */
class ConsoleLogRequest extends AuthFilePostRequest {
    private static final String tag = ConsoleLogRequest.class.getSimpleName();

    public ConsoleLogRequest(final File file) {
        setFile(file);
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/console_logs";
    }
}
