package com.yq.adt;

/**
 * Where a small ad sits inside a text page: its top (in page pixels) and its height.
 */
public class AdvertSmallItem {
    private int height;
    private int drawStartY;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDrawStartY() {
        return drawStartY;
    }

    public void setDrawStartY(int drawStartY) {
        this.drawStartY = drawStartY;
    }
}
