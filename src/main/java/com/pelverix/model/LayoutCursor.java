package com.pelverix.model;

/**
 * The vertical position (sy) where the next showable of a page is laid out, and the last step it
 * moved (tagged "duan" when it was a paragraph gap).
 */
public class LayoutCursor {

    private float sy;
    private float lastValue;
    private String lastTag;

    public void reset(float sy) {
        this.sy = sy;
        this.lastValue = 0;
        this.lastTag = null;
    }

    public void increment(float value) {
        increment(value, null);
    }

    public void increment(float value, String tag) {
        this.sy += value;
        this.lastValue = value;
        this.lastTag = tag;
    }

    public float getSy() {
        return sy;
    }

    public void setSy(float sy) {
        this.sy = sy;
    }

    public float getLastValue() {
        return lastValue;
    }

    /** Whether the last step was a paragraph gap. */
    public boolean checkLastIsDuan() {
        return "duan".equals(lastTag);
    }
}
