package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** A category found by a search and its books. */
public class CategoryRst implements Serializable {

    private static final long serialVersionUID = 1L;

    private CategoryBooks cats;
    private List<Book> books;

    public CategoryBooks getCats() {
        return cats;
    }

    public List<Book> getBooks() {
        return books;
    }
}
