/*
 * Pairs a book id and title with a key string; all three fields can be changed through setters,
 * and nothing here checks or combines them.
 */
package com.pelverix.model;

import java.io.Serializable;

/** The download key of a book. */
public class BookKeyModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    private String key;
    private String bookTitle;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }
}
