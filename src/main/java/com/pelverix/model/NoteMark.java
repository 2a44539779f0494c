/*
 * Records a rectangle given by start and end x and y, a PagePositionRecord and a note-tag flag.
 * All fields are set once by the constructor; ppr alone is package-visible rather than private, so
 * code in the same package can replace it.
 */
package com.pelverix.model;

public class NoteMark {
    private float startX;
    private float endX;
    private float startY;
    private float endY;
    PagePositionRecord ppr = null;
    private boolean isNoteTag;

    public NoteMark(float startX, float endX, float startY,
                    float endY, PagePositionRecord ppr,
                    boolean isNoteTag) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.ppr = ppr;
        this.isNoteTag = isNoteTag;
    }

    public float getStartX() {
        return startX;
    }

    public float getEndX() {
        return endX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }

    public PagePositionRecord getPpr() {
        return ppr;
    }

    public boolean isNoteTag() {
        return isNoteTag;
    }
}
