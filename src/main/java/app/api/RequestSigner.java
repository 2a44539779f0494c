package app.api;

import android.content.Context;

import com.pelverix.util.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Request-signing helper: the signing key, the request time and random request ids. The key is the
 * one the server shares with the app, read from the "sign_key" entry of the "server_config"
 * settings (empty when not set).
 */
public class RequestSigner {

    private static volatile Context context;

    /**
     * Keeps the application context the key is read through.
     */
    public static void init(Context ctx) {
        if (ctx != null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * The signing key.
     */
    public static String getSignKey() {
        Context ctx = context != null ? context : UserManager.getContext();
        if (ctx == null) return "";
        return ctx.getSharedPreferences("server_config", Context.MODE_PRIVATE).getString("sign_key", "");
    }

    /**
     * The request time, as the server reads it.
     */
    public static String getRequestTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * A random request id, after the given prefix when there is one.
     */
    public static String newRequestId(String prefix) {
        String id = UUID.randomUUID().toString().replace("-", "");
        return prefix == null ? id : prefix + id;
    }
}
