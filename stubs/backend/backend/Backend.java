package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xyz.fenveza.relaxation.BuildConfig;

/**
 * Stand-in for the app's backend server (not available here): a small HTTP server on the app's
 * base URL that keeps its state in memory, seeds it from the JSON files in stubs/backend/data and
 * computes each answer from the request. Each area of the app registers its endpoints from its own
 * *Routes class.
 */
public final class Backend {

    /** One call: its query parameters, the parts of the path matched by "{name}", and its JSON body. */
    public static final class Request {
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> path = new HashMap<>();
        public JsonObject body = new JsonObject();
    }

    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private static Backend instance;

    public final Gson gson = new Gson();
    /**
     * Google purchase tokens and Amazon receipt ids that count as paid, each with the product it was
     * bought for (such as "year_uhd"); empty unless a test adds one.
     */
    public final Map<String, String> validReceipts = new ConcurrentHashMap<>();
    /** Free-form state of the routes, keyed by name; cleared by reset(). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer server;
    private volatile boolean up = true;

    private Backend() throws IOException {
        URI uri = URI.create(BuildConfig.BASE_URL);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::serve);
        CoreRoutes.register(this);
        HomeRoutes.register(this);
        LoginRoutes.register(this);
        SettingsRoutes.register(this);
        server.start();
    }

    /** The running backend, started on the first call and reset to its seeded state. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) instance = new Backend();
        instance.reset();
        return instance;
    }

    public void reset() {
        state.clear();
        validReceipts.clear();
        up = true;
    }

    /** While down, every call answers 503, as an unreachable server would fail. */
    public void setUp(boolean up) {
        this.up = up;
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** A map kept in the state under the given name, made on first use. */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> table(String name) {
        return (Map<K, V>) state.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /**
     * The account signed in on a device, or null. Devices live in table("devices") (Long device id to
     * JsonObject, whose "account" is the e-mail of the account signed in there) and accounts in
     * table("accounts") (e-mail to JsonObject with id, email, name, password as sha1, and so on).
     */
    public JsonObject account(long deviceId) {
        JsonObject device = this.<Long, JsonObject>table("devices").get(deviceId);
        if (device == null || !device.has("account")) return null;
        return this.<String, JsonObject>table("accounts").get(device.get("account").getAsString());
    }

    /** An answer in the ClientKey form: status "ok" or "error", and a message. */
    static JsonObject answer(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    /** The parsed content of stubs/backend/data/<file>. */
    public JsonElement data(String file) {
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/backend/data", file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            Request request = new Request();
            Route route = match(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), request);
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.query.put(URLDecoder.decode(kv[0], "UTF-8"),
                            kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (body.isJsonObject()) request.body = body.getAsJsonObject();
            if (!up) {
                code = 503;
                answer = "{\"status\":\"error\",\"message\":\"Service unavailable\"}";
            } else if (route == null) {
                code = 404;
                answer = "{\"status\":\"error\",\"message\":\"Not found\"}";
            } else {
                answer = gson.toJson(route.handle(request));
            }
        } catch (Exception e) {
            code = 500;
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("message", String.valueOf(e.getMessage()));
            answer = error.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route match(String method, String path, Request request) {
        String[] parts = path.substring(1).split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            String[] pattern = key[1].split("/");
            if (!key[0].equals(method) || pattern.length != parts.length) continue;
            Map<String, String> found = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                if (pattern[i].startsWith("{")) found.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                else same = pattern[i].equals(parts[i]);
            }
            if (same) {
                request.path.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }
}
