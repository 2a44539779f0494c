package com.yq.adt.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps weak references to objects that should be freed (ads, activities), by key, so a heap dump
 * shows which of them are still alive.
 */
public class OOMDebugUtil {
    private static final Map<String, WeakReference<Object>> OBJECTS = new ConcurrentHashMap<>();

    public static String buildKey(Object obj) {
        return obj == null ? "null" : obj.getClass().getSimpleName() + "_" + obj.hashCode();
    }

    public static void addObject(Object obj) {
        addObject(buildKey(obj), obj);
    }

    public static void addObject(String key, Object obj) {
        if (key == null || obj == null) {
            return;
        }
        OBJECTS.put(key, new WeakReference<>(obj));
    }
}
