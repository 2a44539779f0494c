/*
 * Holds advertising display settings as a mutable bean: a tip text, whether an ad should be shown,
 * a source type, a free-time value and an always-no-ad flag. Each value is read or written through
 * plain accessors, with no checks.
 */
package com.pelverix.model;

public class AdConfig {
    private String tips;
    private boolean needShowAdv;
    /**
     * Starts at 0 until setFromType assigns another value.
     */
    private int fromType = 0;
    private long freeTime;
    /**
     * Defaults to false. Its accessors drop the "is" prefix, so bean-style tools see the property
     * as alwaysNoAdv.
     */
    private boolean isAlwaysNoAdv = false;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isNeedShowAdv() {
        return needShowAdv;
    }

    public void setNeedShowAdv(boolean needShowAdv) {
        this.needShowAdv = needShowAdv;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public boolean isAlwaysNoAdv() {
        return isAlwaysNoAdv;
    }

    public void setAlwaysNoAdv(boolean alwaysNoAdv) {
        isAlwaysNoAdv = alwaysNoAdv;
    }

    public void setFreeTime(long freeTime) {
        this.freeTime = freeTime;
    }
}
