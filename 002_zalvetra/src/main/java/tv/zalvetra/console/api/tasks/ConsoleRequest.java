/*
 * Unauthenticated GET for one console, with the id appended raw to the path: "abc" gives
 * "/api/v1/consoles/abc".
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.GetRequest;

public class ConsoleRequest extends GetRequest {
    private String consoleId;

    public ConsoleRequest(final String consoleId) {
        this.consoleId = consoleId;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/consoles/" + this.consoleId;
    }
}
