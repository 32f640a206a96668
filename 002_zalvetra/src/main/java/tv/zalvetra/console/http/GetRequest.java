/*
 * GET request that logs its URL when debug is on and sends the HttpGet cached by BaseRequest, with
 * headers and credentials.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.net.URISyntaxException;

public abstract class GetRequest extends BaseRequest {
    private static final String logTag = GetRequest.class.getSimpleName();

    public GetRequest() {
        super();
    }

    @Override
    public HttpResult execute(final HttpTransport transport) throws URISyntaxException {
        if (getDebug()) {
            Log.d(logTag, "Getting from URL: " + getUrlString());
        }
        // This cached object is the same one that abortGetRequest aborts.
        return transport.get(getHttpGet(), getHeaders(),
                             getUsername(), getPassword());
    }

}
