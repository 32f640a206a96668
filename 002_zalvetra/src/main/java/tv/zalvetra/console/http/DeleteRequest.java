/*
 * Base for requests sent as HTTP DELETE: execute takes the URL from getUrlString, logs it when
 * debugging, and passes the URL, headers and credentials to HttpTransport.delete.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.net.URISyntaxException;

public abstract class DeleteRequest extends BaseRequest {
    private static final String TAG = DeleteRequest.class.getSimpleName();

    @Override
    public HttpResult execute(HttpTransport transport) throws URISyntaxException {
        String url = getUrlString();
        if (getDebug()) {
            Log.d(TAG, "Deleting from URL: " + url);
        }
        // A malformed URL surfaces here as URISyntaxException; I/O failures inside the transport
        // come back wrapped in RuntimeException.
        return transport.delete(url, getHeaders(), getUsername(), getPassword());
    }
}
