/*
 * Part of the backend stand-in (see BackendServer): a gamer's likes, wallet, cards, vouchers and
 * log uploads. It is a billing stand-in: every card is refused, only vouchers it holds redeem, and
 * a new gamer's wallet is empty.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import backend.BackendServer.Call;
import backend.BackendServer.Gamer;
import backend.BackendServer.Reply;

class UserEndpoints implements BackendServer.Endpoints {
    @Override
    public Reply handle(BackendServer server, Call call) {
        if (call.is("GET", "api", "v1", "developers", "*", "current_gamer")) {
            Gamer gamer = server.gamer(call);
            if (gamer == null) {
                return BackendServer.unauthorized();
            }
            // Each developer sees its own id for the gamer.
            String uuid = UUID.nameUUIDFromBytes((call.path[3] + "/" + gamer.uuid).getBytes(StandardCharsets.UTF_8)).toString();
            return BackendServer.ok(Json.obj("gamer", Json.obj("uuid", uuid, "username", gamer.username)));
        }
        if (call.is("POST", "api", "v1", "payment_form")) {
            // The card processor's form: it refuses every card.
            return new Reply(200, "DECLINED OTT=" + call.params.get("OTT"));
        }
        if (call.path.length < 3 || !call.path[0].equals("api")) {
            return null;
        }
        Gamer gamer = server.gamer(call);
        boolean mine = call.is("GET", "api", "v1", "likes") || call.is("POST", "api", "v1", "likes")
                || call.is("DELETE", "api", "v1", "likes", "*") || call.is("GET", "api", "v1", "wallet")
                || call.is("POST", "api", "v1", "credit_card") || call.is("PUT", "api", "v1", "credit_card")
                || call.is("PUT", "api", "v1", "vouchers", "*", "redeem") || call.is("POST", "api", "v1", "console_logs");
        if (!mine) {
            return null;
        }
        if (gamer == null) {
            return BackendServer.unauthorized();
        }
        if (call.is("GET", "api", "v1", "likes")) {
            return BackendServer.ok(Json.obj("likes", gamer.likes));
        }
        if (call.is("POST", "api", "v1", "likes")) {
            String id = call.params.get("id");
            if (id == null || id.isEmpty()) {
                return BackendServer.error(422, 4022, "id is required");
            }
            if (!gamer.likes.contains(id)) {
                gamer.likes.add(id);
            }
            return BackendServer.ok(Json.obj());
        }
        if (call.is("DELETE", "api", "v1", "likes", "*")) {
            return gamer.likes.remove(call.path[3]) ? BackendServer.ok(Json.obj())
                    : BackendServer.error(404, 4004, "Not liked: " + call.path[3]);
        }
        if (call.is("GET", "api", "v1", "wallet")) {
            return BackendServer.ok(Json.obj("balance", gamer.balance));
        }
        if (call.is("POST", "api", "v1", "credit_card")) {
            return BackendServer.ok(Json.obj("redirect_url", server.url() + "/api/v1/payment_form",
                    "one_time_token", UUID.randomUUID().toString()));
        }
        if (call.is("PUT", "api", "v1", "credit_card")) {
            String body = call.params.get("body");
            if (body == null || !body.contains("APPROVED")) {
                return BackendServer.error(402, 2013, "The card was declined");
            }
            return BackendServer.ok(Json.obj("balance", gamer.balance));
        }
        if (call.is("PUT", "api", "v1", "vouchers", "*", "redeem")) {
            Double amount = server.vouchers.remove(call.path[3]);
            if (amount == null) {
                return BackendServer.error(404, 2028, "Unknown voucher code");
            }
            gamer.balance += amount;
            return BackendServer.ok(Json.obj("balance", gamer.balance));
        }
        // POST /api/v1/console_logs: a log file, kept as it came.
        server.consoleLogs.add(new String(call.body, StandardCharsets.ISO_8859_1));
        return BackendServer.ok(Json.obj());
    }
}
