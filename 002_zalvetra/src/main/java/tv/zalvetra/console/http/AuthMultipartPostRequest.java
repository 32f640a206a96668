/*
 * Multipart POST whose token is kept in a field and sent only as the auth header that setToken
 * adds; no query parameter is added.
 */
package tv.zalvetra.console.http;

public abstract class AuthMultipartPostRequest extends MultipartPostRequest implements TokenAware {

    private String mToken;

    @Override
    public void setToken(final String identifier) {
        mToken = identifier;
        HttpHeaderUtils.addAuthHeader(this);
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public boolean hasEncryptedContent() {
        return false;
    }
}
