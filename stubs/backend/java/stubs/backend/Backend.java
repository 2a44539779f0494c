// Stand-in for the app's own server, which cannot be had: one loopback HTTP server for every host the app calls.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves the app's API on loopback. Paths are matched without case; every endpoint accepts its
 * parameters as query or form fields (also multipart or a JSON body). Replies come in the app's
 * formats: the new {status, code, data, t}, the legacy {status:"1"|"0", message, returnJSON,
 * extendInfo}, plain text, or raw bytes. State lives in memory and is fresh per start.
 */
public final class Backend {

    /** One endpoint: takes the request and returns the reply's data. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The reply format an endpoint answers in. */
    enum Style { NEW, LEGACY, TEXT, RAW }

    /** An endpoint's refusal, answered in its style with the given code. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Bytes with a content type, answered as they are. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        static Raw json(Object o) {
            return new Raw("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A legacy reply whose extendInfo carries more than the data. */
    static final class Legacy {
        final Object data;
        final Map<String, Object> extend;

        Legacy(Object data, Map<String, Object> extend) {
            this.data = data;
            this.extend = extend;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final class Route {
        final Style style;
        final Handler handler;

        Route(Style style, Handler handler) {
            this.style = style;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    final Store store;
    final String signKey;
    private HttpServer server;

    private Backend(String signKey) {
        this.signKey = signKey == null ? "" : signKey;
        this.store = new Store();
        AccountRoutes.register(this);
        BookRoutes.register(this);
        ShelfRoutes.register(this);
        SocialRoutes.register(this);
        WelfareRoutes.register(this);
        ConfigRoutes.register(this);
    }

    /** Starts a fresh stand-in on 127.0.0.1 (port 0 picks a free one) that checks signatures with signKey. */
    public static Backend start(int port, String signKey) {
        Backend b = new Backend(signKey);
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on " + port, e);
        }
        b.server.createContext("/", b::serve);
        b.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's `server_config` setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last issued to a phone number (the stand-in "sends" it by printing it), or null. */
    public String smsCode(String tel) {
        return store.smsCodes.get(tel);
    }

    /** Manual run: `Backend [port] [signKey]`; serves until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port, args.length > 1 ? args[1] : "");
        System.out.println("backend stand-in at " + b.baseUrl());
    }

    void on(Style style, Handler h, String... paths) {
        for (String p : paths) routes.put(norm(p), new Route(style, h));
    }

    void on(Handler h, String... paths) {
        on(Style.NEW, h, paths);
    }

    private static String norm(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r;
        try {
            r = read(ex);
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = norm(r.path);
        Route route = routes.get(key);
        if (route == null && (key.endsWith(".png") || key.endsWith(".jpg") || key.endsWith(".gif") || key.endsWith(".webp"))) {
            route = new Route(Style.RAW, ConfigRoutes::image);
        } else if (route == null && (key.endsWith(".html") || key.endsWith(".htm")
                || ("GET".equals(r.method) && r.headers.getOrDefault("accept", "").contains("text/html")))) {
            route = new Route(Style.RAW, req -> ConfigRoutes.page(req.path));
        }
        if (route == null) {
            log(r, 404);
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(newReply(404, "no such endpoint: " + r.path, null)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object out;
        try {
            synchronized (store) {
                out = route.handler.handle(r);
            }
        } catch (Fail f) {
            out = f;
        } catch (Exception e) {
            e.printStackTrace();
            out = new Fail(500, String.valueOf(e));
        }
        log(r, out instanceof Fail ? ((Fail) out).code : 200);
        reply(ex, route.style, out);
    }

    /** Request log: one line "code method path" a request, appended to the file the BACKEND_LOG environment variable names. */
    private static synchronized void log(Req r, int code) {
        String file = System.getenv("BACKEND_LOG");
        if (file == null || file.isEmpty()) return;
        try (java.io.FileWriter w = new java.io.FileWriter(file, true)) {
            w.write(code + " " + r.method + " " + r.path + "\n");
        } catch (IOException e) {
            System.err.println("backend log: " + e);
        }
    }

    private void reply(HttpExchange ex, Style style, Object out) throws IOException {
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            send(ex, 200, raw.type, raw.bytes);
            return;
        }
        Object body;
        switch (style) {
            case LEGACY:
                Map<String, Object> m = new LinkedHashMap<>();
                if (out instanceof Fail) {
                    m.put("status", "0");
                    m.put("message", ((Fail) out).getMessage());
                    m.put("returnJSON", null);
                    m.put("extendInfo", new HashMap<>());
                } else {
                    Legacy l = out instanceof Legacy ? (Legacy) out : new Legacy(out, new HashMap<>());
                    m.put("status", "1");
                    m.put("message", "success");
                    m.put("returnJSON", l.data);
                    m.put("extendInfo", l.extend);
                }
                body = m;
                break;
            case TEXT:
            case RAW:
                String text = out instanceof Fail ? "error:" + ((Fail) out).getMessage() : String.valueOf(out);
                send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                return;
            default:
                body = out instanceof Fail ? newReply(((Fail) out).code, ((Fail) out).getMessage(), null) : newReply(200, "ok", out);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The new reply: status and code are 200 when ok, both the error code otherwise. */
    static Map<String, Object> newReply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", code);
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        m.put("t", now());
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req(this);
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        r.body = readAll(ex.getRequestBody());
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/")) {
            Multipart.parse(r.body, type, r.params, r.files);
        } else if (type.contains("json") || (r.body.length > 0 && r.body[0] == '{')) {
            try {
                JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) putJson(e.getAsJsonObject(), r.params);
            } catch (RuntimeException ignored) {
                // not JSON after all: the raw body stays available
            }
        } else if (r.body.length > 0) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        readJwt(r);
        return r;
    }

    /** The JWT header `commonParam` carries the common parameters; its payload is read, its signature not checked. */
    private static void readJwt(Req r) {
        String jwt = r.headers.get("commonparam");
        if (jwt == null) return;
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) return;
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_').replace("=", "")), StandardCharsets.UTF_8);
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonObject()) putJson(e.getAsJsonObject(), r.jwt);
        } catch (RuntimeException ignored) {
            // an unreadable token identifies nobody
        }
    }

    private static void putJson(JsonObject o, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            into.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** MD5 of the text, as 32 lowercase hex digits. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's SignUtil.sign(text, key): MD5 hex of text followed by key. */
    String sign(String text) {
        return md5(text + signKey);
    }

    /** Checks a SignUtil.sign value; a mismatch is the code 1001 refusal. */
    void checkSign(String text, String given) throws Fail {
        if (given == null || !sign(text).equalsIgnoreCase(given.trim())) throw new Fail(1001, "sign error");
    }

    /** Reads SignUtil.encryptUserId(userId, key) = userId + "." + sign(userId); null when it does not check. */
    String decryptUserId(String tag) {
        if (tag == null) return null;
        int i = tag.lastIndexOf('.');
        if (i <= 0) return null;
        String id = tag.substring(0, i);
        return sign(id).equalsIgnoreCase(tag.substring(i + 1)) ? id : null;
    }
}
