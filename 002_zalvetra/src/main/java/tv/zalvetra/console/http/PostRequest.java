/*
 * POST that sends getRequestBody as a string through the transport's postString, with the built
 * URL, headers and credentials, and logs the URL when debug is on.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.net.URISyntaxException;

public abstract class PostRequest extends BodyRequest {
    private static final String logTag = PostRequest.class.getSimpleName();

    @Override
    public HttpResult execute(final HttpTransport transport) throws URISyntaxException {
        final String url = getUrlString();
        if (getDebug()) {
            Log.d(logTag, "Posting to URL: " + url);
        }
        return transport.postString(url, getHeaders(),
                                    getRequestBody(), getUsername(), getPassword());
    }

}
