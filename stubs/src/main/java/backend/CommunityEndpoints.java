/*
 * Part of the backend stand-in (see BackendServer): community content (mods) of the games. It keeps
 * the mods it is sent, sorts and pages them, serves their archives and screenshots, and keeps the
 * gamers' ratings and flags, and answers each mod with the gamer whose console uploaded it. A new
 * mod is taken only when its request signature decrypts, with the private key the stand-in holds, to
 * the request's own uuid.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import backend.BackendServer.Call;
import backend.BackendServer.Gamer;
import backend.BackendServer.Reply;

public class CommunityEndpoints implements BackendServer.Endpoints {
    /** Error code for a second flag of the same mod by the same gamer. */
    public static final int ALREADY_FLAGGED = 2045;

    public static final class Mod {
        public final String uuid = UUID.randomUUID().toString();
        public String game;
        public final Map<String, String> fields = new ConcurrentHashMap<String, String>();
        public final List<String> tags = new CopyOnWriteArrayList<String>();
        public byte[] content;
        public byte[] screenshot;
        public int revision = 1;
        public long createdAt;
        public long updatedAt;
        public boolean published = true;
        /** The gamer who uploaded it. */
        public Gamer author;
        /** Scores by gamer uuid. */
        public final Map<String, Integer> ratings = new ConcurrentHashMap<String, Integer>();
        public final List<String> flags = new CopyOnWriteArrayList<String>();
    }

    /** The key pair whose public half a game passes to its client to sign publish challenges. */
    public static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final Map<String, Mod> mods = new ConcurrentHashMap<String, Mod>();
    private final AtomicLong clock = new AtomicLong();

    @Override
    public Reply handle(BackendServer server, Call call) throws Exception {
        if (call.is("GET", "community_content", "*", "*")) {
            Mod mod = mods.get(call.path[1]);
            if (mod == null) {
                return null;
            }
            return new BackendServer.FileReply(call.path[2].equals("content.zip") ? mod.content : mod.screenshot);
        }
        if (call.path.length < 5 || !call.path[0].equals("api") || !call.path[2].equals("games")
                || !call.path[4].equals("community_content")) {
            return null;
        }
        String game = call.path[3];
        if (call.path.length == 5 && call.method.equals("GET")) {
            return search(server, call, game);
        }
        if (call.path.length == 5 && call.method.equals("POST")) {
            return create(server, call, game);
        }
        Mod mod = mods.get(call.path[5]);
        if (mod == null || !mod.game.equals(game) || !mod.published) {
            return BackendServer.error(404, 4004, "No such community content: " + call.path[5]);
        }
        Gamer gamer = server.gamer(call);
        if (call.path.length == 6 && call.method.equals("GET")) {
            return BackendServer.ok(item(server, mod, gamer));
        }
        if (call.path.length == 6 && call.method.equals("PUT")) {
            Map<String, Object> form = multipart(call);
            if (!signed(form)) {
                return BackendServer.error(403, 2010, "Invalid request signature");
            }
            fill(mod, form);
            mod.revision++;
            mod.updatedAt = clock.incrementAndGet();
            return BackendServer.ok(Json.obj("uuid", mod.uuid));
        }
        if (call.path.length == 6 && call.method.equals("DELETE")) {
            mod.published = false;
            return BackendServer.ok(Json.obj());
        }
        if (gamer == null) {
            return BackendServer.unauthorized();
        }
        if (call.is("PUT", "*", "*", "*", "*", "*", "*", "ratings")) {
            int score = call.params.containsKey("score") ? Integer.parseInt(call.params.get("score")) : 0;
            if (score < 1 || score > 5) {
                return BackendServer.error(400, 2020, "A score from 1 to 5 is required");
            }
            mod.ratings.put(gamer.uuid, score);
            return BackendServer.ok(Json.obj());
        }
        if (call.is("PUT", "*", "*", "*", "*", "*", "*", "flags")) {
            if (mod.flags.contains(gamer.uuid)) {
                return BackendServer.error(422, ALREADY_FLAGGED, "Already flagged");
            }
            mod.flags.add(gamer.uuid);
            return BackendServer.ok(Json.obj());
        }
        return null;
    }

    private Reply search(BackendServer server, Call call, String game) {
        String sort = call.params.get("sort");
        String category = call.params.get("category");
        List<Mod> found = new ArrayList<Mod>();
        for (Mod mod : mods.values()) {
            if (mod.game.equals(game) && mod.published
                    && (category == null || category.equals(mod.fields.get("category")))) {
                found.add(mod);
            }
        }
        Comparator<Mod> order = "created_at".equals(sort) ? Comparator.comparingLong((Mod m) -> m.createdAt)
                : "updated_at".equals(sort) ? Comparator.comparingLong((Mod m) -> m.updatedAt)
                : Comparator.comparingDouble(CommunityEndpoints::average);
        found.sort(order.reversed());
        int offset = call.params.containsKey("offset") ? Integer.parseInt(call.params.get("offset")) : 0;
        int limit = call.params.containsKey("limit") ? Integer.parseInt(call.params.get("limit")) : found.size();
        Gamer gamer = server.gamer(call);
        List<Object> page = new ArrayList<Object>();
        for (int i = offset; i < found.size() && page.size() < limit; i++) {
            page.add(item(server, found.get(i), gamer));
        }
        return BackendServer.ok(Json.obj("communityContentCount", found.size(), "communityContent", page));
    }

    private Reply create(BackendServer server, Call call, String game) throws Exception {
        Map<String, Object> form = multipart(call);
        if (!signed(form)) {
            return BackendServer.error(403, 2010, "Invalid request signature");
        }
        if (!(form.get("community_content[content]") instanceof byte[])) {
            return BackendServer.error(400, 2011, "Content is required");
        }
        Mod mod = new Mod();
        mod.game = game;
        // An upload carries no session: its author is the gamer whose console sent it.
        mod.author = server.gamerOfConsole(call.headers.get("x-ouya-console-id"));
        fill(mod, form);
        mod.createdAt = mod.updatedAt = clock.incrementAndGet();
        mods.put(mod.uuid, mod);
        return BackendServer.ok(Json.obj("uuid", mod.uuid));
    }

    private static void fill(Mod mod, Map<String, Object> form) {
        for (Map.Entry<String, Object> field : form.entrySet()) {
            String name = field.getKey();
            if (name.equals("community_content[content]")) {
                mod.content = (byte[]) field.getValue();
            } else if (name.equals("community_content[screenshot_attributes][file]")) {
                mod.screenshot = (byte[]) field.getValue();
            } else if (name.equals("community_content[tags][]")) {
                mod.tags.clear();
                for (Object tag : (List<?>) field.getValue()) {
                    mod.tags.add((String) tag);
                }
            } else if (name.startsWith("community_content[")) {
                mod.fields.put(name.substring(18, name.length() - 1), (String) field.getValue());
            }
        }
    }

    /** Whether request[signature] is request[uuid] encrypted with the public key of KEYS. */
    private static boolean signed(Map<String, Object> form) {
        Object challenge = form.get("request[uuid]");
        Object signature = form.get("request[signature]");
        if (!(challenge instanceof String) || !(signature instanceof String)) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode((String) signature));
            return challenge.equals(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private static double average(Mod mod) {
        double sum = 0;
        for (int score : mod.ratings.values()) {
            sum += score;
        }
        return mod.ratings.isEmpty() ? 0 : sum / mod.ratings.size();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> item(BackendServer server, Mod mod, Gamer gamer) {
        String files = server.url() + "/community_content/" + mod.uuid;
        return Json.obj("uuid", mod.uuid, "title", mod.fields.get("title"),
                "category", mod.fields.get("category"), "description", mod.fields.get("description"),
                "metaInfo", mod.fields.get("meta_info"), "tags", mod.tags, "revision", mod.revision,
                "author", mod.author == null ? "" : mod.author.username,
                "authorUuid", mod.author == null ? null : mod.author.uuid,
                "fileSize", mod.content.length, "md5sum", md5(mod.content), "flagged", gamer != null && mod.flags.contains(gamer.uuid),
                "contentUrl", files + "/content.zip",
                "rating", Json.obj("average", average(mod), "count", mod.ratings.size(),
                        "user", gamer == null ? null : mod.ratings.get(gamer.uuid)),
                "screenshot", Json.obj("type", "image/jpeg", "urls",
                        Json.obj("full", files + "/screenshot.jpg", "thumbnail", files + "/screenshot.jpg")));
    }

    /** The fields of a multipart/form-data body: text as String, files as byte[], repeated "[]" fields as a List. */
    private static Map<String, Object> multipart(Call call) {
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        String type = call.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Object value = head.contains("filename=") ? data : new String(data, StandardCharsets.UTF_8);
            if (name.group(1).endsWith("[]")) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) form.computeIfAbsent(name.group(1), k -> new ArrayList<Object>());
                list.add(value);
            } else {
                form.put(name.group(1), value);
            }
        }
        return form;
    }
}
