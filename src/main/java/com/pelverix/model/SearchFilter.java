/*
 * Groups search filter options: books as plain strings, and authors, categories and tags as Tag
 * objects. Each list is returned as stored, or null when absent.
 */
package com.pelverix.model;

import java.util.List;

public class SearchFilter {
    private List<String> books;

    private List<Tag> authors;

    private List<Tag> category;

    private List<Tag> tag;

    public List<String> getBooks() {
        return books;
    }

    public List<Tag> getAuthors() {
        return authors;
    }

    public List<Tag> getCategory() {
        return category;
    }

    public List<Tag> getTag() {
        return tag;
    }
}
