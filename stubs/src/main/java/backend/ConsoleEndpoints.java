/*
 * Part of the backend stand-in (see BackendServer): what a console sends about itself, such as
 * crash reports.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Gamer;
import backend.BackendServer.Reply;

class ConsoleEndpoints implements BackendServer.Endpoints {
    @Override
    public Reply handle(BackendServer server, Call call) {
        if (call.is("POST", "api", "v1", "crash_report")) {
            Gamer gamer = server.gamer(call);
            if (gamer == null) {
                return BackendServer.unauthorized();
            }
            String report = call.params.get("report");
            if (report == null || report.isEmpty()) {
                return BackendServer.ok(Json.obj("success", false));
            }
            server.crashReports.add(report);
            return BackendServer.ok(Json.obj("success", true));
        }
        return null;
    }
}
