/*
 * Sends requests as HTTP DELETE while carrying an access token. setToken stores the token, calls
 * reset, then attaches an auth header through HttpHeaderUtils. getUrlParameters also adds the
 * token to the query as auth_token, so the server receives it in both places.
 */
package tv.zalvetra.console.http;

import java.util.SortedMap;

public abstract class AuthenticatedRequest extends DeleteRequest implements TokenAware {

    protected String token;

    @Override
    public SortedMap<String, String> getUrlParameters() {
        SortedMap<String, String> ret = super.getUrlParameters();
        ret.put("auth_token", token);
        return ret;
    }

    @Override
    public void setToken(String newToken) {
        this.token = newToken;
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
