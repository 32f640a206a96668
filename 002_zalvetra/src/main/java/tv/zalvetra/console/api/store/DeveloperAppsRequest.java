/*
 * GET request for the current gamer's developed apps, which carries the auth token as a URL query
 * parameter.
 */
package tv.zalvetra.console.api.store;

import tv.zalvetra.console.http.GetRequest;
import tv.zalvetra.console.http.TokenAware;

/**
 * Simple GET request to return the developer apps
 */
public class DeveloperAppsRequest extends GetRequest implements TokenAware {
    private String token;

    @Override
    public String getUrlPath() {
        return "/api/v1/gamers/me/apps/developed?auth_token=" + this.token;
    }

    @Override
    public void setToken(String token) {
        // reset() follows every token change, since getUrlPath puts the token into the URL.
        this.token = token;
        reset();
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
