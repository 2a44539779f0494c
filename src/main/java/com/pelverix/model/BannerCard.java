/*
 * Holds one banner card's images, title, description and landing target, plus three view-state
 * fields. Only the view-state fields have setters, so the content stays as first assigned. The
 * scroll count, offset and last position start at -1, 0 and -1 and change as the banner's
 * indicator and scroll move.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BannerCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<EntranceIcon> imgs;

    private String title;

    private String desc;

    private LandInfo land;

    // 当前指示器滚动的次数
    private int scrollCount = -1;

    // 当前滑动的距离
    private int xOffsetValue = 0;
    // 上次选中的位置
    private int lastPosition = -1;

    public List<EntranceIcon> getImgs() {
        return imgs;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public LandInfo getLand() {
        return land;
    }

    public int getScrollCount() {
        return scrollCount;
    }

    public void setScrollCount(int scrollCount) {
        this.scrollCount = scrollCount;
    }

    public int getxOffsetValue() {
        return xOffsetValue;
    }

    public void setxOffsetValue(int xOffsetValue) {
        this.xOffsetValue = xOffsetValue;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
