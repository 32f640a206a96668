/*
 * Runs on each response the shared client receives. When debugging is on, it logs the id and URL
 * that RequestLoggingInterceptor stored. It also replaces a gzip-encoded entity with a
 * GzipResponseEntity, so later readers such as HttpResult get decompressed text.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

final class ResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(final HttpResponse response, final HttpContext context) {
        Object id = context.getAttribute("id");
        Object url = context.getAttribute("url");
        if (HttpTransport.debugEnabled) {
            Log.d("HTTP", "Response " + id + ": " + url + " (status: "
                    + response.getStatusLine() + ")");
        }
        if (HttpTransport.debugEnabled) {
        }
        final HttpEntity entity = response.getEntity();
        if (entity != null) {
            final Header encoding = entity.getContentEncoding();
            if (encoding != null) {
                // Content-Encoding may list several codings. gzip is matched without regard to
                // case, and the entity is wrapped at most once.
                for (HeaderElement element : encoding.getElements()) {
                    if (element.getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipResponseEntity(response.getEntity()));
                        break;
                    }
                }
            }
        } else {
            // A missing entity is expected for 204 No Content, so only other statuses log a
            // warning.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NO_CONTENT) {
                Log.w("HTTP", "HttpResponse entity is null.");
            }
        }
    }

}
