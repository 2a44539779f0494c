package com.pelverix.adt;

/**
 * One step of a splash ad: 1 = loaded, 2 = exposed, 3 = failed.
 */
public class KaiPinStatus {
    private final int st;

    public KaiPinStatus(int st) {
        this.st = st;
    }

    public int getSt() {
        return st;
    }
}
