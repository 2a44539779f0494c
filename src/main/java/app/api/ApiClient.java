package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.core.sdk.core.Logger;
import com.pelverix.model.ApiRequest;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import exception.ApiException2;
import exception.CoinNotEnoughException;
import kit.GsonUtil;
import kit.HttpMethodHolder.HttpMethod;
import kit.StringUtil;
import kit.UrlParams;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the server APIs: builds the addresses, sends the requests with the common parameters
 * (as form fields, or as the JWT header "commonParam" for JWT requests) and reads the replies.
 * Every address lies under the base URL of the "server_config" settings ("base_url"); when none
 * is set the API host of the code stays the default. Addresses of other hosts keep their path
 * under that base URL.
 */
public class ApiClient {

    protected static final String TAG = "ApiClient";

    private static final String DEFAULT_BASE_URL = "https://api.bookapp.example/";

    /** The server time of the last reply, and the local time it came at. */
    private static volatile long serverTime, serverTimeAt;

    // ---------------------------------------------------------------- addresses

    /**
     * The base URL, ending with "/": the API host of the code, resolved under the configured
     * server.
     */
    public static String getBaseUrl() {
        String base = UrlParams.resolveUrl(DEFAULT_BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getMainHost() {
        String base = getBaseUrl();
        return base.substring(0, base.length() - 1);
    }

    public static String getMainBaseUrl() {
        return getMainHost();
    }

    /**
     * A legacy method name is served under "main/"; a path ("/WebApi/...") under the base URL.
     */
    public static String getMainUrl(String name) {
        if (StringUtil.isEmpty(name)) return name;
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        if (name.startsWith("/")) return getBaseUrl() + name.substring(1);
        return getBaseUrl() + "main/" + name;
    }

    /**
     * "/User/Sign" becomes the "api/User/Sign" path.
     */
    public static String getApiUrl(String path) {
        return getBaseUrl() + "api/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getCdnUrl(String path) {
        if (StringUtil.isEmpty(path)) return path;
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The scheme of the base URL, with "://".
     */
    public static String getProtocol() {
        return getBaseUrl().startsWith("https") ? "https://" : "http://";
    }

    public static String getChannelId(Context ctx) {
        String channel = UserManager.getChannelName();
        return channel == null ? "" : channel;
    }

    /**
     * False while the clock of the device is behind the time the server last reported, so a date
     * compared with the local clock cannot be trusted.
     */
    public static boolean isTimeExpired() {
        if (serverTime <= 0) return true;
        return serverTimeAt >= serverTime - TimeUnit.MINUTES.toMillis(10);
    }

    // ---------------------------------------------------------------- common parameters

    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> getDeviceInfoParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", StringUtil.isEmpty(UserManager.getDeviceId()) ? "" : UserManager.getDeviceId());
        map.put("platform", "android");
        map.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("model", String.valueOf(Build.MODEL));
        map.put("channel", getChannelId(null));
        return (Map<String, T>) map;
    }

    /**
     * The device parameters and the current user's id.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> map = getDeviceInfoParams();
        User user = UserManager.getCurrentUser();
        map.put("userId", user != null && user.getUserID() != null ? user.getUserID() : "");
        return map;
    }

    public static Map<String, String> buildHeaders(ApiRequest request) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Accept", "application/json");
        User user = UserManager.getCurrentUser();
        if (user != null && user.getUserID() != null) headers.put("userId", user.getUserID());
        if (request != null && request.isUseJWT()) headers.putAll(getJwtCommonParam(getCommonParams()));
        return headers;
    }

    /**
     * The parameters as a JWT (HS256, keyed with the two salts) under "commonParam".
     */
    public static Map<String, String> getJwtCommonParam(Map<String, ?> params) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> payload = new LinkedHashMap<>();
        if (params != null) payload.putAll(params);
        payload.put("iat", System.currentTimeMillis() / 1000);
        String body = b64.encodeToString(GsonUtil.getGson().toJson(payload).getBytes(StandardCharsets.UTF_8));
        String sig = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String key = getSalt1() + getSalt2();
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            sig = b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.e(TAG, "jwt sign", e);
        }
        Map<String, String> map = new HashMap<>();
        map.put("commonParam", head + "." + body + "." + sig);
        return map;
    }

    public static String getSalt1() {
        String tmp = UserManager.getString("salt1");
        // With no stored salt, a fixed constant is returned, so this never returns an empty value.
        if (StringUtil.isEmpty(tmp))
            return "SALT1_PLACEHOLDER";
        return tmp;
    }

    public static String getSalt2() {
        String tmp = UserManager.getString("salt2");
        if (StringUtil.isEmpty(tmp))
            return "SALT2_PLACEHOLDER";
        return tmp;
    }

    // ---------------------------------------------------------------- requests

    /**
     * Posts the request's parameters with the common ones, and reads the reply as the given type.
     */
    public <T> T requestByDef(ApiRequest request, Map<String, ?> params, Type type) throws Exception {
        Map<String, Object> form = new LinkedHashMap<>();
        if (!request.isUseJWT()) form.putAll(getCommonParams());
        if (params != null) form.putAll(params);
        return execute(UrlParams.buildRequest(request.getUrl(), HttpMethod.POST, strings(form), buildHeaders(request)), type);
    }

    public <T> T requestGet(String url, Type type) throws Exception {
        return requestGet(url, null, type);
    }

    public <T> T requestGet(String url, Map<String, ?> params, Type type) throws Exception {
        if (HttpUrl.parse(url) == null) throw new ApiException2(getFileName(url), "bad url " + url);
        return execute(UrlParams.buildRequest(url, HttpMethod.GET, strings(params), buildHeaders(null)), type);
    }

    public <T> T requestPost(String url, Map<String, ?> params, Type type) throws Exception {
        return requestPost(url, params, type, null);
    }

    /**
     * A form post with extra headers (cookies ...).
     */
    public <T> T requestPost(String url, Map<String, ?> params, Type type, Map<String, String> headers) throws Exception {
        Map<String, String> all = buildHeaders(null);
        if (headers != null) all.putAll(headers);
        return execute(UrlParams.buildRequest(url, HttpMethod.POST, strings(params), all), type);
    }

    /**
     * Posts the parameters and the files as a multipart form.
     */
    public <T> T uploadFiles(Map<String, File> files, String url, Map<String, ?> params, Type type) throws Exception {
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : strings(params).entrySet()) mb.addFormDataPart(e.getKey(), e.getValue());
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                mb.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
        }
        if (files == null && params == null) mb.addFormDataPart("", "");
        return execute(new Request.Builder().url(url).post(mb.build()).headers(Headers.of(buildHeaders(null))).build(), type);
    }

    /** The parameters with a value, as text. */
    private static Map<String, String> strings(Map<String, ?> params) {
        Map<String, String> out = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) out.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private <T> T execute(Request request, Type type) throws Exception {
        String name = getFileName(request.url().encodedPath());
        Response res = UrlParams.execute(request, null);
        if (res == null) throw new ApiException2(name, "no response");
        try (Response response = res) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new ApiException2(name, "http " + response.code());
            }
            if (type == Bitmap.class) {
                return (T) BitmapFactory.decodeStream(body.byteStream());
            }
            String text = body.string();
            if (type == String.class) return (T) text;
            T result = GsonUtil.getGson().fromJson(text, type);
            if (result instanceof ApiResponse) noteServerTime(((ApiResponse<?>) result).getT());
            return result;
        }
    }

    private static void noteServerTime(String t) {
        if (StringUtil.isEmpty(t)) return;
        try {
            serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(t).getTime();
            serverTimeAt = System.currentTimeMillis();
        } catch (Exception e) {
            // an unreadable time is not noted
        }
    }

    // ---------------------------------------------------------------- replies

    /**
     * The last part of an address, which names the endpoint in errors.
     */
    protected String getFileName(String url) {
        return url == null ? "" : StringUtil.getFileName(url);
    }

    /**
     * Status 200 and 304 are answers; anything else failed.
     */
    protected boolean isNotSuccessCode(int status) {
        return status != 200 && status != 304;
    }

    protected boolean isNotOkCode(int status) {
        return status != 200;
    }

    protected void checkResult(ApiResponse response, ApiRequest request) throws Exception {
        checkResultByUrl(response, getFileName(request.getUrl()));
    }

    protected void checkPostResult(ApiResponse response, ApiRequest request) throws Exception {
        checkResultByUrl(response, getFileName(request.getUrl()));
    }

    /**
     * Throws when there is no reply or its status is no answer: CoinNotEnoughException for code
     * 1003 (not enough coins), else ApiException2 with the server's message.
     */
    protected void checkResultByUrl(ApiResponse response, String name) throws Exception {
        if (response == null) throw new ApiException2(name, name + " : result is empty");
        if (response.getCode() == 1003) throw new CoinNotEnoughException(response.getMsg());
        if (isNotSuccessCode(response.getStatus())) {
            throw new ApiException2(name, StringUtil.isEmpty(response.getMsg()) ? "status " + response.getStatus() : response.getMsg());
        }
    }
}
