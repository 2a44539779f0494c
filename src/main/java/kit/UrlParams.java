package kit;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * URL parameters and plain OkHttp requests. Every request goes to the server that the
 * SharedPreferences file "server_config" names under "base_url", keeping its path.
 */
public class UrlParams {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private static volatile Context appContext;

    /** Gives the context whose "server_config" settings resolve every URL (UserManager.init calls it). */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Appends the parameters, URL-encoded, as a query; values are written with String.valueOf. */
    public static String appendParams(String url, Map<String, ?> params) {
        if (url == null || params == null || params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        if (url.endsWith("?") || url.endsWith("&")) sep = 0;
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getKey() == null) continue;
            if (sep != 0) sb.append(sep);
            sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
            sep = '&';
        }
        return sb.toString();
    }

    /** A GET with the parameters in its query, or a POST with them as form fields. */
    public static Request buildRequest(String url, HttpMethodHolder.HttpMethod method,
                                       Map<String, String> params, Map<String, String> headers) {
        Request.Builder b = new Request.Builder();
        if (method == HttpMethodHolder.HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
                }
            }
            b.url(url).post(form.build());
        } else {
            b.url(appendParams(url, params)).get();
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) b.header(e.getKey(), e.getValue());
            }
        }
        return b.build();
    }

    /**
     * Runs the request on the given client (null: the shared one) against the configured
     * server; null when it cannot be sent or answered.
     */
    public static Response execute(Request request, OkHttpClient client) {
        if (request == null) return null;
        try {
            Request r = request.newBuilder().url(resolveUrl(request.url().toString())).build();
            return (client != null ? client : CLIENT).newCall(r).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The URL under the configured base URL: an absolute URL keeps its path and query
     * ("https://stat.example/stat" -> base + "stat"), a relative one is appended. Unchanged when
     * no base URL is set or the URL is under it already.
     */
    public static String resolveUrl(String url) {
        Context context = appContext;
        if (url == null || context == null) return url;
        SharedPreferences sp = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
        String base = sp.getString("base_url", null);
        if (StringUtil.isEmpty(base) || url.startsWith(base)) return url;
        if (!base.endsWith("/")) base += "/";
        HttpUrl u = HttpUrl.parse(url);
        String rest = url;
        if (u != null) {
            rest = u.encodedPath() + (u.encodedQuery() != null ? "?" + u.encodedQuery() : "");
        }
        while (rest.startsWith("/")) rest = rest.substring(1);
        return base + rest;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
