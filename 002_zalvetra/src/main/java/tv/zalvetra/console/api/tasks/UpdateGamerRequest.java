/*
 * Authenticated PUT that updates the current gamer's username and email.
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.http.AuthPutRequest;

public class UpdateGamerRequest extends AuthPutRequest {
    public UpdateGamerRequest(final UserInfo userInfo) {
        addParameter("gamer[username]", userInfo.getUsername());
        addParameter("gamer[email]", userInfo.getEmail());
        final String password = userInfo.getPassword();
        // Password fields are sent only for a non-empty password, so null or "" sends neither the
        // password nor its confirmation.
        if (password != null && !password.isEmpty()) {
            addParameter("gamer[password]", userInfo.getPassword());
            addParameter("gamer[password_confirmation]", userInfo.getPassword());
        }
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/gamers/me";
    }
}
