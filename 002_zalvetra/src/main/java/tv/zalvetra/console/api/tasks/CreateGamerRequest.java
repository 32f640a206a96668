/*
 * Unauthenticated POST that registers a gamer from a UserInfo, nesting each field under
 * "gamer[...]".
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.http.PostRequest;

public class CreateGamerRequest extends PostRequest {
    public CreateGamerRequest(final UserInfo userInfo, boolean dryRun) {
        addParameter("gamer[username]", userInfo.getUsername());
        addParameter("gamer[email]", userInfo.getEmail());
        addParameter("gamer[password]", userInfo.getPassword());
        // The same password is sent as its own confirmation, so the two can never differ.
        addParameter("gamer[password_confirmation]", userInfo.getPassword());
        if (userInfo.getDateOfBirth() != null) {
            // Date of birth is sent only when set, formatted with UserInfo.DATE_FORMAT.
            addParameter("gamer[date_of_birth]", "" + UserInfo.DATE_FORMAT.format(userInfo.getDateOfBirth().getTime()));
        }
        addParameter("gamer[gender]", userInfo.getGender());
        addParameter("gamer[email_opt_out]", userInfo.isEmailOptOut() ? "true" : "false");
        // With dryRun the parameter dryrun=true is added; otherwise it is omitted, not sent as
        // false.
        if (dryRun) {
            addParameter("dryrun", "true");
        }
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/gamers";
    }
}
