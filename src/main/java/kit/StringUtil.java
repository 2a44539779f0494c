package kit;

import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Locale;

/** String checks and conversions used across the app. */
public class StringUtil {

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** False when both are null or equal. */
    public static boolean isNotEquals(String a, String b) {
        return a == null ? b != null : !a.equals(b);
    }

    /** Lower case in the root locale; null becomes "" so callers may chain. */
    public static String toLowerCase(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    public static String toUpperCase(String s) {
        return s == null ? "" : s.toUpperCase(Locale.ROOT);
    }

    /** Drops carriage returns, line feeds and tabs and trims; null stays null. */
    public static String replaceTrim_R_N(String s) {
        if (s == null) return null;
        return s.replaceAll("[\\r\\n\\t]", "").trim();
    }

    /** URL-decodes UTF-8 text; text that does not decode is returned as it is. */
    public static String decode(String s) {
        if (s == null) return null;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The last path segment of a URL or path, without query or fragment. */
    public static String getFileName(String url) {
        if (url == null) return null;
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        int h = s.indexOf('#');
        if (h >= 0) s = s.substring(0, h);
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /** True when the text parses as a JSON object or array. */
    public static boolean isValidJsonStr(String s) {
        if (isEmpty(s)) return false;
        String t = s.trim();
        if (!(t.startsWith("{") || t.startsWith("["))) return false;
        try {
            JsonParser.parseString(t);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
