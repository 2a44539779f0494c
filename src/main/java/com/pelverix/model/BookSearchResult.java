package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** A page of books found. */
public class BookSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<com.pelverix.model.BookItem> books;
    private boolean isEnd;
    private int bookCount;

    public List<com.pelverix.model.BookItem> getBooks() {
        return books;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public int getBookCount() {
        return bookCount;
    }
}
