/*
 * Stand-in for the console's backend server, which cannot be had here: a small in-memory HTTP server
 * on 127.0.0.1 that answers the paths the app calls, in the JSON its parsers read, computed from what
 * it is sent and what it holds. Errors come as {"error":{"code":...,"message":...}}. Billing answers
 * unpaid; only a test's own call marks something paid.
 *
 * Run on its own: java -cp stubs/target/classes backend.BackendServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** A reply with raw bytes, as a file download. */
    public static final class FileReply extends Reply {
        final byte[] bytes;

        public FileReply(byte[] bytes) {
            super(200, "");
            this.bytes = bytes;
        }
    }

    /** A request as the handlers see it: method, path segments, query and form parameters. */
    public static final class Call {
        public final String method;
        public final String[] path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, List<String>> multi = new LinkedHashMap<String, List<String>>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getPath();
            path = p.replaceAll("^/+|/+$", "").split("/");
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
                multi.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        }

        /** The auth token, from the auth_token parameter or the token header. */
        public String token() {
            String token = params.get("auth_token");
            return token != null ? token : headers.get("x-ouya-authtoken");
        }

        public boolean is(String m, String... segments) {
            if (!method.equals(m) || path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (!segments[i].equals("*") && !segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /** An answer: HTTP status and JSON body. */
    public static class Reply {
        final int status;
        final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A group of endpoints; answers null for a call that is not its own. */
    public interface Endpoints {
        Reply handle(BackendServer server, Call call) throws Exception;
    }

    /** A gamer account. */
    public static final class Gamer {
        public final String uuid = UUID.randomUUID().toString();
        public String username;
        public String email;
        public String password;
        public final List<String> consoles = new CopyOnWriteArrayList<String>();
        public final List<String> likes = new CopyOnWriteArrayList<String>();
        public double balance;
        /** The public key that the console registered, PEM-encoded. */
        public String publicKey;
        /** Paid products, as "gameOrDeveloperId/productIdentifier". */
        public final List<String> purchases = new CopyOnWriteArrayList<String>();
        /** Products whose next purchase a test approved, as "gameOrDeveloperId/productIdentifier". */
        public final List<String> approved = new CopyOnWriteArrayList<String>();
    }

    /** A product that a developer sells. */
    public static final class Product {
        public String identifier;
        public String name;
        public double price;
        public String type = "entitlement";
    }

    /** An app in the store. */
    public static final class App {
        public final String uuid = UUID.randomUUID().toString();
        public String packageName;
        public String title;
        public String version;
        public long size;
        public final List<String> tags = new ArrayList<String>();
        /** The gamer uuid of the app's developer, if one is set. */
        public String developer;
    }

    public final Map<String, Gamer> gamers = new ConcurrentHashMap<String, Gamer>();
    public final Map<String, Gamer> sessions = new ConcurrentHashMap<String, Gamer>();
    public final Map<String, App> apps = new ConcurrentHashMap<String, App>();
    public final Map<String, List<Product>> products = new ConcurrentHashMap<String, List<Product>>();
    public final Map<String, Double> vouchers = new ConcurrentHashMap<String, Double>();
    /** Firmware builds offered by GET /api/firmware_builds, as "version" to its file's bytes. */
    public final Map<String, byte[]> firmware = new ConcurrentHashMap<String, byte[]>();
    /** Metric events received, as "name data". */
    public final List<String> events = new CopyOnWriteArrayList<String>();
    /** The theme's background image, by file name; the empty name is no custom background. */
    public volatile String themeBackground = "";
    public final Map<String, byte[]> themeImages = new ConcurrentHashMap<String, byte[]>();
    public final List<String> consoleLogs = new CopyOnWriteArrayList<String>();
    public final List<String> crashReports = new CopyOnWriteArrayList<String>();
    /** Every call received, as "METHOD /path", for a run to see what reached the server. */
    public final List<String> log = new CopyOnWriteArrayList<String>();

    /** The community content (mods) that the server holds. */
    public final CommunityEndpoints community = new CommunityEndpoints();

    private final List<Endpoints> endpoints = new CopyOnWriteArrayList<Endpoints>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        endpoints.add(new StoreEndpoints());
        endpoints.add(new ConsoleEndpoints());
        endpoints.add(new UserEndpoints());
        endpoints.add(new BillingEndpoints());
        endpoints.add(community);
    }

    public void addEndpoints(Endpoints more) {
        endpoints.add(more);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the app as OUYA_SERVER_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what a test or a run sets up ----

    public Gamer addGamer(String username, String email, String password) {
        Gamer gamer = new Gamer();
        gamer.username = username;
        gamer.email = email;
        gamer.password = password;
        gamers.put(gamer.uuid, gamer);
        return gamer;
    }

    /** Signs a gamer in without a password, as a session that already exists. */
    public String sessionFor(Gamer gamer) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, gamer);
        return token;
    }

    public App addApp(String packageName, String title, String version, long size, String... tags) {
        App app = new App();
        app.packageName = packageName;
        app.title = title;
        app.version = version;
        app.size = size;
        for (String tag : tags) {
            app.tags.add(tag);
        }
        apps.put(app.uuid, app);
        return app;
    }

    public Product addProduct(String developerId, String identifier, String name, double price) {
        Product product = new Product();
        product.identifier = identifier;
        product.name = name;
        product.price = price;
        products.computeIfAbsent(developerId, k -> new CopyOnWriteArrayList<Product>()).add(product);
        return product;
    }

    /** The bytes of an app's package file: made from the app, its size as the app says. */
    public static byte[] apkBytes(App app) {
        byte[] bytes = new byte[(int) app.size];
        byte[] seed = app.uuid.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = seed[i % seed.length];
        }
        return bytes;
    }

    /** Billing answers unpaid: only a test's own call marks a product as paid for a gamer. */
    public void markPaid(Gamer gamer, String gameOrDeveloperId, String productIdentifier) {
        gamer.purchases.add(gameOrDeveloperId + "/" + productIdentifier);
    }

    /** Only a test's own call approves a purchase: the gamer's next purchase from that game or developer. */
    public void approvePurchase(Gamer gamer, String gameOrDeveloperId, String productIdentifier) {
        gamer.approved.add(gameOrDeveloperId + "/" + productIdentifier);
    }

    // ---- helpers for the endpoint groups ----

    /** The gamer that the call's token belongs to, or null. */
    public Gamer gamer(Call call) {
        String token = call.token();
        return token == null ? null : sessions.get(token);
    }

    /** The gamer whose console this is, or null. */
    public Gamer gamerOfConsole(String console) {
        for (Gamer gamer : gamers.values()) {
            if (gamer.consoles.contains(console)) {
                return gamer;
            }
        }
        return null;
    }

    public App app(String idOrPackage) {
        App app = apps.get(idOrPackage);
        if (app == null) {
            for (App a : apps.values()) {
                if (a.packageName.equals(idOrPackage)) {
                    app = a;
                }
            }
        }
        return app;
    }

    public static Reply ok(Object json) {
        return new Reply(200, Json.write(json));
    }

    public static Reply error(int status, int code, String message) {
        return new Reply(status, Json.write(Json.obj("error", Json.obj("code", code, "message", message))));
    }

    public static Reply unauthorized() {
        return error(401, 1000, "Invalid or expired auth token");
    }

    public static Map<String, Object> appJson(App app) {
        return Json.obj("uuid", app.uuid, "title", app.title, "packageName", app.packageName,
                "latestVersion", app.version, "apkFileSize", app.size, "tags", app.tags);
    }

    public static TreeSet<String> tagsOf(Iterable<App> apps) {
        TreeSet<String> tags = new TreeSet<String>();
        for (App app : apps) {
            tags.addAll(app.tags);
        }
        return tags;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            log.add(call.method + " " + exchange.getRequestURI().getPath());
            reply = null;
            for (Endpoints group : endpoints) {
                reply = group.handle(this, call);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = error(404, 4004, "No such resource: " + exchange.getRequestURI().getPath());
            }
        } catch (Exception e) {
            reply = error(500, 5000, String.valueOf(e));
        }
        byte[] bytes = reply instanceof FileReply ? ((FileReply) reply).bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof FileReply
                ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = new BackendServer(port).start();
        System.out.println("Backend stand-in listening on " + backend.url());
    }
}
