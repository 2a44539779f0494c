/*
 * Groups books under a tag with an id and a name, plus an optional "more" entry that carries a
 * title and landing info.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BookTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private List<BookItem> books;
    /**
     * Stays null when the data supplies no "more" entry.
     */
    private BookTagMore more;

    public BookTagMore getMore() {
        return more;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<BookItem> getBooks() {
        return books;
    }
}
