package com.pelverix.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The form in which a downloaded book key is stored with the book: URL-safe Base64 of its text. */
public class KeyCodec {

    public static String encode(String key) {
        if (key == null) return null;
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
