/*
 * Authenticated POST that links a console to the current gamer, sending the id as console_id.
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.AuthPostRequest;

public class GamerConsolesRequest extends AuthPostRequest {
    public GamerConsolesRequest(final String consoleId) {
        addParameter("console_id", consoleId);
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/gamers/me/consoles";
    }
}
