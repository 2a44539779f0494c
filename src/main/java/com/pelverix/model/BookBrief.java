/*
 * Carries a book's title and id as read-only values with no setters.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BookBrief implements Serializable{

    private static final long serialVersionUID = 1L;

    private String title;

    private String bookId;

    public String getTitle() {
        return title;
    }

    public String getBookId() {
        return bookId;
    }
}
