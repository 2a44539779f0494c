/*
 * Adapter row that ties a Book to the reader's overall progress as a float and the last read time
 * as a String. All three fields are mutable through plain setters, and the float's scale is not
 * fixed here.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class ReadProgress3 implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private Book book;

    private float totalPercent;

    private String lastReadTime;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
    public float getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(float totalPercent) {
        this.totalPercent = totalPercent;
    }

    public String getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
}
