/*
 * Contract for API requests that carry an access token: callers can set and read the token and ask
 * whether the request's entity is encrypted.
 */
package tv.zalvetra.console.http;

public interface TokenAware extends ApiRequest {
    public void setToken(String token);

    /**
     * @return The access token.
     */
    public String getToken();

    /**
     * @return true if the entity has encrypted content.
     */
    public boolean hasEncryptedContent();
}
