package com.pelverix.model;

/**
 * The vertical position (sy) where the next showable of a page is laid out, and the last step it
 * moved (tagged "duan" when it was a paragraph gap).
 */
public class LayoutCursor {

    private int sy;
    private int lastValue;
    private String lastTag;

    public void reset(int sy) {
        this.sy = sy;
        this.lastValue = 0;
        this.lastTag = null;
    }

    public void increment(int value) {
        increment(value, null);
    }

    public void increment(int value, String tag) {
        this.sy += value;
        this.lastValue = value;
        this.lastTag = tag;
    }

    public int getSy() {
        return sy;
    }

    public void setSy(int sy) {
        this.sy = sy;
    }

    public int getLastValue() {
        return lastValue;
    }

    /** Whether the last step was a paragraph gap. */
    public boolean checkLastIsDuan() {
        return "duan".equals(lastTag);
    }
}
