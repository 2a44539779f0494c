/*
 * Wraps one list of recommended books; the setter stores the given list reference and the getter
 * returns that same list.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** Books recommended for a day. */
public class RecBooks implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookRecommend> books;

    public List<BookRecommend> getBooks() {
        return books;
    }

    public void setBooks(List<BookRecommend> books) {
        this.books = books;
    }
}
