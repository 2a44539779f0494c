/*
 * One day's reading total: a date string and a whole number of minutes, both read-only here.
 */
package com.pelverix.model;

import java.io.Serializable;

/** Reading time of a day. */
public class ReadTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int minutes;

    public String getDate() {
        return date;
    }

    public int getMinutes() {
        return minutes;
    }
}
