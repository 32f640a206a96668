/*
 * Authenticated GET for the signed-in gamer's own record.
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.AuthGetRequest;

public class CurrentGamerRequest extends AuthGetRequest {
    @Override
    public String getUrlPath() {
        return PATH;
    }

    private static final String PATH = "/api/v1/gamers/me";
}
