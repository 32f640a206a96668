/*
 * Part of the backend stand-in (see BackendServer): what a console sends about itself, such as
 * crash reports, the files it downloads and the firmware builds it may install.
 */
package backend;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.App;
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
        if (call.is("POST", "api", "v1", "events")) {
            if (server.gamer(call) == null) {
                return BackendServer.unauthorized();
            }
            String events = call.params.get("events");
            if (events == null || call.params.get("console_id") == null) {
                return BackendServer.error(422, 4022, "events and console_id are required");
            }
            // Each event is {"uuid":..,"timestamp":..,"name":..,"data":..}; keep its name and data.
            Matcher event = Pattern.compile("\"name\":\"((?:[^\"\\\\]|\\\\.)*)\",\"data\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(events);
            while (event.find()) {
                server.events.add(event.group(1) + " " + event.group(2));
            }
            return BackendServer.ok(Json.obj());
        }
        if (call.is("GET", "api", "v1", "themes")) {
            if (server.gamer(call) == null) {
                return BackendServer.unauthorized();
            }
            String name = server.themeBackground;
            return BackendServer.ok(Json.obj("background", name.isEmpty() ? "" : server.url() + "/files/themes/" + name));
        }
        if (call.is("GET", "files", "themes", "*")) {
            byte[] bytes = server.themeImages.get(call.path[2]);
            return bytes == null ? BackendServer.error(404, 4004, "No such file") : new BackendServer.FileReply(bytes);
        }
        if (call.is("GET", "files", "apps", "*")) {
            App app = server.app(call.path[2].replace(".apk", ""));
            return app == null ? BackendServer.error(404, 4004, "No such file")
                    : new BackendServer.FileReply(BackendServer.apkBytes(app));
        }
        if (call.is("GET", "files", "firmware", "*")) {
            byte[] bytes = server.firmware.get(call.path[2]);
            return bytes == null ? BackendServer.error(404, 4004, "No such file") : new BackendServer.FileReply(bytes);
        }
        if (call.is("GET", "api", "firmware_builds")) {
            // Authenticated or not, the console gets the builds the server holds.
            List<Object> builds = new ArrayList<Object>();
            for (Map.Entry<String, byte[]> build : server.firmware.entrySet()) {
                builds.add(Json.obj("filename", build.getKey(), "url", server.url() + "/files/firmware/" + build.getKey(),
                        "md5sum", md5(build.getValue()), "incremental", "false"));
            }
            return BackendServer.ok(Json.obj("result", builds));
        }
        return null;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
