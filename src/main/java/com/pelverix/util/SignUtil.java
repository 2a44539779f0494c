package com.pelverix.util;

import java.security.MessageDigest;

/**
 * Request signatures shared with the server: the MD5 of a text followed by the signing key.
 */
public class SignUtil {

    /**
     * Lowercase hex MD5 of text + key (UTF-8).
     */
    public static String sign(String text, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(((text == null ? "" : text) + (key == null ? "" : key)).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user id followed by "." and its signature, so the server can trust the id it is handed.
     */
    public static String encryptUserId(String userId, String key) {
        return userId + "." + sign(userId, key);
    }
}
