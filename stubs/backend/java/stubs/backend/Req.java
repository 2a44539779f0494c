// Stand-in for the app's own server: one request as the stand-in's endpoints see it.
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A request: its parameters (query, form, multipart or JSON body) and the calling user. */
final class Req {
    final Backend backend;
    String method;
    String path;
    String host;
    byte[] body = new byte[0];
    final Map<String, String> headers = new HashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> jwt = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Req(Backend backend) {
        this.backend = backend;
    }

    /** The first non-empty value among the keys, matched exactly first, then without case; null if none. */
    String s(String... keys) {
        for (String k : keys) {
            String v = params.get(k);
            if (v != null && !v.isEmpty()) return v;
        }
        for (String k : keys) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isEmpty()) return e.getValue();
            }
        }
        return null;
    }

    /** As s, but refuses the request when absent. */
    String need(String... keys) throws Backend.Fail {
        String v = s(keys);
        if (v == null) throw new Backend.Fail(400, "missing parameter " + keys[0]);
        return v;
    }

    int i(String key, int def) {
        String v = s(key);
        if (v == null) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean b(String key) {
        String v = s(key);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    /** A list parameter: a JSON array, or values split by commas or ":::". */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        String v = s(key);
        if (v == null) return out;
        v = v.trim();
        if (v.startsWith("[")) {
            for (Object o : Backend.GSON.fromJson(v, List.class)) {
                if (o == null) continue;
                String x = o instanceof Double && (Double) o == Math.floor((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
                out.add(x);
            }
            return out;
        }
        for (String x : v.replace(":::", ",").split(",")) {
            if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    /**
     * The caller's id: the JWT header's userId, else header userId, else the common parameter
     * userId (or its other spellings).
     */
    String callerId() {
        String id = jwt.get("userId");
        if (id == null || id.isEmpty()) id = headers.get("userid");
        if (id == null || id.isEmpty()) id = s("userId", "userID", "UserId", "UserID", "BookStore_uID");
        return id;
    }

    Store.User user() {
        String id = callerId();
        return id == null ? null : backend.store.users.get(id);
    }

    /** The calling user; refuses with 401 when the request names none that is known. */
    Store.User me() throws Backend.Fail {
        Store.User u = user();
        if (u == null) throw new Backend.Fail(401, "not logged in");
        return u;
    }

    /** This server's address as the app reached it, ending in "/". */
    String base() {
        return "http://" + (host == null ? "127.0.0.1:" + backend.port() : host) + "/";
    }

    int pageIndex() {
        int p = i("PageIndex", i("pageNumber", i("page", 1)));
        return Math.max(p, 1);
    }

    int pageSize(int def) {
        int n = i("PageSize", def);
        return n <= 0 ? def : n;
    }

    String lower(String key) {
        String v = s(key);
        return v == null ? "" : v.toLowerCase(Locale.ROOT);
    }
}
