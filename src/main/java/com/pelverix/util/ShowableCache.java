package com.pelverix.util;

/** The laid-out contents of the last chapters, by chapter index (a BoundedCache). */
public class ShowableCache<V> extends BoundedCache<V> {

    public ShowableCache(int maxSize) {
        super(maxSize);
    }
}
