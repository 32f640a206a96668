/*
 * Part of the backend stand-in (see BackendServer): sign-in sessions, gamers, consoles and the
 * store's catalogue.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.App;
import backend.BackendServer.Call;
import backend.BackendServer.Gamer;
import backend.BackendServer.Reply;

class StoreEndpoints implements BackendServer.Endpoints {
    @Override
    public Reply handle(BackendServer server, Call call) {
        if (call.is("POST", "api", "v1", "sessions")) {
            return signIn(server, call);
        }
        if (call.is("GET", "api", "v1", "tags")) {
            List<Object> tags = new ArrayList<Object>();
            for (String tag : BackendServer.tagsOf(server.apps.values())) {
                tags.add(Json.obj("name", tag, "title", tag));
            }
            return BackendServer.ok(Json.obj("tags", tags));
        }
        if (call.is("GET", "api", "v1", "discover")) {
            List<Object> children = new ArrayList<Object>();
            for (String tag : BackendServer.tagsOf(server.apps.values())) {
                children.add(Json.obj("name", tag, "title", tag));
            }
            return BackendServer.ok(Json.obj("name", "discover", "title", "Discover", "children", children));
        }
        if (call.is("GET", "api", "v1", "apps")) {
            String tag = call.params.get("tag");
            List<Object> list = new ArrayList<Object>();
            for (App app : server.apps.values()) {
                if (tag == null || app.tags.contains(tag)) {
                    list.add(BackendServer.appJson(app));
                }
            }
            return BackendServer.ok(Json.obj("apps", list));
        }
        if (call.is("GET", "api", "v1", "apps", "*", "download")) {
            if (server.gamer(call) == null) {
                return BackendServer.unauthorized();
            }
            App app = server.app(call.path[3]);
            if (app == null) {
                return BackendServer.error(404, 4004, "No such app: " + call.path[3]);
            }
            return BackendServer.ok(Json.obj("app", Json.obj("uuid", app.uuid,
                    "downloadLink", server.url() + "/files/apps/" + app.uuid + ".apk")));
        }
        if (call.is("GET", "api", "v1", "gamers", "me", "apps", "developed")) {
            Gamer gamer = server.gamer(call);
            if (gamer == null) {
                return BackendServer.unauthorized();
            }
            List<Object> list = new ArrayList<Object>();
            for (App app : server.apps.values()) {
                if (gamer.uuid.equals(app.developer)) {
                    list.add(BackendServer.appJson(app));
                }
            }
            return BackendServer.ok(Json.obj("apps", list));
        }
        if (call.is("GET", "api", "v1", "apps", "*")) {
            App app = server.app(call.path[3]);
            if (app == null) {
                return BackendServer.error(404, 4004, "No such app: " + call.path[3]);
            }
            return BackendServer.ok(Json.obj("app", BackendServer.appJson(app)));
        }
        if (call.is("POST", "api", "v1", "gamers", "me", "consoles")) {
            Gamer gamer = server.gamer(call);
            if (gamer == null) {
                return BackendServer.unauthorized();
            }
            String console = call.params.get("console_id");
            if (console == null || console.isEmpty()) {
                return BackendServer.error(422, 4022, "console_id is required");
            }
            if (!gamer.consoles.contains(console)) {
                gamer.consoles.add(console);
            }
            return BackendServer.ok(Json.obj());
        }
        if (call.is("GET", "api", "v1", "consoles", "*")) {
            Gamer gamer = server.gamerOfConsole(call.path[3]);
            if (gamer != null) {
                return BackendServer.ok(Json.obj("console", Json.obj("id", call.path[3], "gamerUsername", gamer.username)));
            }
            return BackendServer.error(404, 4004, "No such console: " + call.path[3]);
        }
        if (call.is("DELETE", "api", "v1", "consoles", "*")) {
            boolean found = false;
            for (Gamer gamer : server.gamers.values()) {
                found |= gamer.consoles.remove(call.path[3]);
            }
            return found ? BackendServer.ok(Json.obj())
                    : BackendServer.error(404, 4004, "No such console: " + call.path[3]);
        }
        if (call.is("POST", "api", "v1", "gamers")) {
            String username = call.params.get("gamer[username]");
            String email = call.params.get("gamer[email]");
            String password = call.params.get("gamer[password]");
            if (username == null || username.isEmpty() || email == null || password == null || password.isEmpty()) {
                return BackendServer.error(422, 2002, "Username, email and password are required");
            }
            if (!password.equals(call.params.get("gamer[password_confirmation]"))) {
                return BackendServer.error(422, 2003, "Password confirmation does not match");
            }
            for (Gamer gamer : server.gamers.values()) {
                if (gamer.username.equals(username) || gamer.email.equals(email)) {
                    return BackendServer.error(422, 2004, "Username or email is taken");
                }
            }
            if (!"true".equals(call.params.get("dryrun"))) {
                server.addGamer(username, email, password);
            }
            return BackendServer.ok(Json.obj());
        }
        if (call.is("PUT", "api", "v1", "gamers", "me")) {
            Gamer gamer = server.gamer(call);
            if (gamer == null) {
                return BackendServer.unauthorized();
            }
            if (call.params.containsKey("gamer[username]")) {
                gamer.username = call.params.get("gamer[username]");
            }
            if (call.params.containsKey("gamer[email]")) {
                gamer.email = call.params.get("gamer[email]");
            }
            if (call.params.containsKey("gamer[password]")) {
                gamer.password = call.params.get("gamer[password]");
            }
            return BackendServer.ok(Json.obj());
        }
        if (call.is("POST", "api", "v1", "gamers", "confirmation")) {
            String login = call.params.get("login");
            for (Gamer gamer : server.gamers.values()) {
                if (gamer.username.equals(login) || gamer.email.equals(login)) {
                    return BackendServer.ok(Json.obj());
                }
            }
            return BackendServer.error(404, 4004, "No such gamer: " + login);
        }
        if (call.path.length >= 3 && call.path[0].equals("api") && call.path[2].equals("echo")) {
            // The generic JSON requests: answer what was asked, so a caller sees its own request.
            return BackendServer.ok(Json.obj("method", call.method, "path", String.join("/", call.path),
                    "params", call.params));
        }
        if (call.is("GET", "api", "v1", "gamers", "me")) {
            Gamer gamer = server.gamer(call);
            if (gamer == null) {
                return BackendServer.unauthorized();
            }
            return BackendServer.ok(Json.obj("gamer", gamerJson(gamer)));
        }
        return null;
    }

    static Map<String, Object> gamerJson(Gamer gamer) {
        return Json.obj("uuid", gamer.uuid, "username", gamer.username, "email", gamer.email,
                "founder", false);
    }

    private static Reply signIn(BackendServer server, Call call) {
        String login = call.params.get("username");
        String password = call.params.get("password");
        for (Gamer gamer : server.gamers.values()) {
            if ((gamer.username.equals(login) || gamer.email.equals(login))
                    && gamer.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                server.sessions.put(token, gamer);
                return BackendServer.ok(Json.obj("token", token));
            }
        }
        return BackendServer.error(401, 2001, "Invalid username or password");
    }
}
