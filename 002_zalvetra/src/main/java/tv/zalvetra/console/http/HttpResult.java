/*
 * Holds the status code and the whole response body, decoded as UTF-8 text and read eagerly in the
 * constructor, so the connection can be released as soon as it is built.
 */
package tv.zalvetra.console.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpResult {
    private int statusCode;
    private String body;

    public HttpResult(final HttpResponse resp) throws IOException {
        statusCode = resp.getStatusLine().getStatusCode();
        // A 204 response has no body to read, so the body becomes an empty string and is never
        // null for that status.
        if (statusCode != 204) {
            this.body = EntityUtils.toString(resp.getEntity(), "UTF-8");
        } else {
            this.body = "";
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
