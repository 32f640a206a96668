/*
 * POST that uploads a file or stream through the transport, with the built URL, the request's
 * headers minus Content-Type, and the credentials.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

public abstract class FilePostRequest extends BodyRequest {
    private static final String logTag = PostRequest.class.getSimpleName();
    private File file;
    private InputStream stream;

    public void setFile(final File file) {
        this.file = file;
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = super.getHeaders();
        // Only the copy is changed; the stored headers keep any Content-Type.
        headers.remove("Content-Type");
        return headers;
    }

    @Override
    public HttpResult execute(final HttpTransport transport) throws URISyntaxException {
        final String url = getUrlString();
        if (getDebug()) {
            Log.d(logTag, "Posting file to URL: " + url);
        }
        // A file wins over a stream; with neither set, nothing is sent and execute returns null,
        // which callers must handle.
        return
            file != null ? transport.postFile(url, getHeaders(), file,
                    getUsername(), getPassword()) :
            stream != null ? transport.postStream(url, getHeaders(), stream,
                    getUsername(), getPassword()) :
            null;
    }

}
