/*
 * File POST with an auth token: setToken stores it, adds it as a body parameter and as the auth
 * header, and getUrlParameters also puts it in the query string.
 */
package tv.zalvetra.console.http;

import java.util.SortedMap;

public abstract class AuthFilePostRequest extends FilePostRequest implements TokenAware {
    protected String token;


    @Override
    public SortedMap<String, String> getUrlParameters() {
        final SortedMap<String, String> params = super.getUrlParameters();
        // Before setToken the token is null, which getUrlString writes as an empty value.
        params.put(AUTH_TOKEN, token);
        return params;
    }


    @Override
    public void setToken(final String identifier) {
        this.token = identifier;
        reset();
        addParameter(AUTH_TOKEN, token);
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
