/*
 * GET request with an auth token, sent both in the query string and as the auth header that
 * setToken adds.
 */
package tv.zalvetra.console.http;

import java.util.SortedMap;

public abstract class AuthGetRequest extends GetRequest implements TokenAware {
    protected String token;

    public AuthGetRequest() {
        super();
    }

    @Override
    public SortedMap<String, String> getUrlParameters() {
        final SortedMap<String, String> params = super.getUrlParameters();
        params.put(AUTH_TOKEN, token);
        return params;
    }

    @Override
    public void setToken(final String identifier) {
        this.token = identifier;
        // Clearing the cached HttpGet makes the next execute rebuild the URL with the new token
        // instead of reusing the old one.
        reset();
        HttpHeaderUtils.addAuthHeader(this);
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean hasEncryptedContent() {
        return false;
    }
}
