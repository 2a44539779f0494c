package com.pelverix.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps at most maxSize values; adding one more drops the least recently used. Thread-safe. */
public class BoundedCache<V> {

    private final LinkedHashMap<Object, V> map;

    public BoundedCache(final int maxSize) {
        this.map = new LinkedHashMap<Object, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(Object key) {
        return map.get(key);
    }

    public synchronized boolean contains(Object key) {
        return map.containsKey(key);
    }

    public synchronized void put(Object key, V value) {
        map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }

    /** The keys, least recently used first. */
    public synchronized List<Object> getKeys() {
        return new ArrayList<Object>(map.keySet());
    }
}
