// Stands in for the maker's core SDK class com.core.sdk.core.CacheMap.
package com.core.sdk.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** A synchronized map that keeps at most the given number of entries, dropping the eldest. */
public class CacheMap<K, V> {

    private final Map<K, V> map;

    public CacheMap(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized int size() {
        return map.size();
    }
}
