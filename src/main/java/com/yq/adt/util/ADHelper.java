package com.yq.adt.util;

import android.net.Uri;

import java.util.Map;

/**
 * Small text helpers of the ad module.
 */
public class ADHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Adds the params to the url's query, e.g. ("http://a/b.png", {k=v}) gives "http://a/b.png?k=v".
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }
}
