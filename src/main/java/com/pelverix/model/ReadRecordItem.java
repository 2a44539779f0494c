/*
 * Holds one day's open counts by self and by others, along with that day's date string.
 */
package com.pelverix.model;

import kit.DateUtil2;

import java.io.Serializable;

public class ReadRecordItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0 and is raised by ReadRecord one open at a time.
     */
    private int openCountBySelf;

    public int getOpenCountBySelf() {
        return openCountBySelf;
    }

    public void setOpenCountBySelf(int openCountBySelf) {
        this.openCountBySelf = openCountBySelf;
    }

    public int getOpenCountByOther() {
        return openCountByOther;
    }

    public void setOpenCountByOther(int openCountByOther) {
        this.openCountByOther = openCountByOther;
    }

    /**
     * Declared after its accessors; it starts at 0.
     */
    private int openCountByOther;
    private String date;

    /**
     * Stamps the item with today's date in the yyyy-MM-dd format.
     */
    public ReadRecordItem() {
        String todayStr = DateUtil2.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        this.date = todayStr;
    }

    /**
     * Takes the date string as given, with no check of its format.
     */
    public ReadRecordItem(String date) {
        this.date = date;
    }
}
