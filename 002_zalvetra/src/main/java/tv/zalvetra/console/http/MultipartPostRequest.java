/*
 * POST whose body is the entity from getMultipartEntity, handed to the transport's postEntity with
 * the built URL, a copy of the headers and the credentials.
 */
package tv.zalvetra.console.http;

import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.HttpEntity;

public abstract class MultipartPostRequest extends MultipartRequest {

    @Override
    public HttpResult execute(final HttpTransport transport) throws URISyntaxException {
        final HttpEntity entity = getMultipartEntity();
        final Map<String, String> headers = getHeaders();
        final String url = getUrlString();
        return transport.postEntity(url, headers, entity, getUsername(), getPassword());
    }
}
