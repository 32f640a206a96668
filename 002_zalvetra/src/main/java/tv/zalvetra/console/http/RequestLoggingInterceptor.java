/*
 * Runs before each request the shared client sends. It asks for gzip responses, sets the
 * User-Agent, and stores the request line and a sequence number in the execution context.
 * ResponseInterceptor reads those back so that its log line pairs with this request.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class RequestLoggingInterceptor implements HttpRequestInterceptor {

    @Override
    public void process(final HttpRequest request, final HttpContext context) {
        // addHeader adds to any Accept-Encoding header the caller already set instead of replacing
        // it, while the User-Agent is always overwritten.
        request.addHeader("Accept-Encoding", "gzip");
        request.setHeader("User-Agent", HttpTransport.getUserAgent());
        if (HttpTransport.debugEnabled) {
            String url = request.getRequestLine().toString();
            Log.d("HTTP", "Request " + HttpTransport.requestCounter + ": " + url);
        }
        context.setAttribute("url", request.getRequestLine());
        context.setAttribute("id", HttpTransport.requestCounter);
        HttpTransport.requestCounter++;
    }

}
