package tv.zalvetra.console.http;

import java.net.URISyntaxException;

/**
 * ApiTask calls getRetries() for the attempt count and execute() on each attempt. On failure it
 * calls constructApiResponse() with status -1.
 */
public interface ApiRequest {
    /**
     * Gets the URL string for this request.
     */
    public String getUrlString();

    /**
     * Gets the URL path for this request
     */
    public String getUrlPath();

    /**
     * Sets the root url for this request.
     */
    public void setBaseUrl(String baseUrl);

    /**
     * Get the number of retries that you'd like.
     */
    public int getRetries();

    /**
     * Add a header that will be included with this request.
     */
    public void addHeader(String key, String value);

    /**
     * Performs this request with the given transport.
     */
    public HttpResult execute(HttpTransport httpTransport) throws URISyntaxException;

    /**
     * Convert the given string into an ApiResponse.
     */
    public ApiResponse constructApiResponse(int status, String body);
}
