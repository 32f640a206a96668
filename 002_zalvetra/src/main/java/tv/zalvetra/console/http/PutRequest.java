/*
 * PUT that sends getRequestBody as a string through the transport's putString, with the built URL,
 * headers and credentials, and logs the URL when debug is on.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.net.URISyntaxException;

public abstract class PutRequest extends BodyRequest {
    private static final String logTag = PutRequest.class.getSimpleName();

    @Override
    public HttpResult execute(final HttpTransport transport) throws URISyntaxException {
        final String url = getUrlString();
        if (getDebug()) {
            Log.d(logTag, "Putting to URL: " + url);
        }
        return transport.putString(url, getHeaders(),
                                   getRequestBody(), getUsername(), getPassword());
    }

}
