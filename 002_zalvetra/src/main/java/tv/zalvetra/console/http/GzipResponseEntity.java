/*
 * Wraps a gzip-encoded response entity so that reading it yields decompressed bytes through
 * CountingGzipInputStream, and reports the length as unknown because the decompressed size isn't
 * known in advance.
 */
package tv.zalvetra.console.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipResponseEntity extends HttpEntityWrapper {
    boolean contentConsumed = false;

    public GzipResponseEntity(HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }

    @Override
    public InputStream getContent() throws IOException {
        // A non-repeatable entity gives out its stream only once; each later call returns null.
        if (isRepeatable() || !contentConsumed) {
            contentConsumed = true;
            return new CountingGzipInputStream(wrappedEntity.getContent());
        }
        return null;
    }

    @Override
    public long getContentLength() {
        // -1 is the HttpEntity convention for an unknown content length.
        return -1;
    }
}
