/*
 * Builds the authenticated GET path for a developer's current gamer, e.g. developer id "abc" gives
 * "/api/v1/developers/abc/current_gamer".
 */
package tv.zalvetra.console.api.billing;

import tv.zalvetra.console.http.AuthGetRequest;

public class CurrentGamerRequest extends AuthGetRequest {
    private String developerId;

    public CurrentGamerRequest(String developerId) {
        this.developerId = developerId;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/developers/" + developerId + "/current_gamer";
    }
}
