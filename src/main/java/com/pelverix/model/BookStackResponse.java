/*
 * Wraps the list of book-stack categories returned as one response.
 */
package com.pelverix.model;

import java.util.List;

public class BookStackResponse {
    private List<BookStackCategory> bookStackCategories;

    public List<BookStackCategory> getBookStackCategories() {
        return bookStackCategories;
    }
}
