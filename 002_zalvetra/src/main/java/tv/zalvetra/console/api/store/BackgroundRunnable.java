/*
 * Performs one blocking GET on whatever thread runs it and reports the outcome only through the
 * StringCallback, never by return value or thrown exception, so it is meant to be handed to an
 * executor or a new thread.
 */
package tv.zalvetra.console.api.store;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

import tv.zalvetra.console.http.HttpResult;
import tv.zalvetra.console.http.HttpTransport;
import tv.zalvetra.console.service.StringCallback;

/**
 * Fetches a URL off the caller's thread and hands its body to the callback; any status but 2xx,
 * or a failed connection, reaches the callback as an error.
 */
class BackgroundRunnable implements Runnable {
    private final String url;
    private final StringCallback callback;

    BackgroundRunnable(String url, StringCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpResult result = new HttpTransport().get(new HttpGet(url),
                    new HashMap<String, String>(), null, null);
            // Integer division groups statuses by hundreds: 200 and 204 give 2 and count as
            // success, while 304 gives 3 and 404 gives 4 and go to fail with the real status and
            // body.
            if (result.getStatusCode() / 100 == 2) {
                callback.onSuccess(result.getBody());
            } else {
                callback.fail(result.getStatusCode(), result.getBody());
            }
        } catch (RuntimeException e) {
            // Only unchecked exceptions are caught; they reach the callback with the fixed code
            // 3002 and the exception's message, which may be null.
            callback.fail(3002, e.getMessage());
        }
    }
}
