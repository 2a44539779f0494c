/*
 * A read-only page of search results: a banner, an optional matching category, tag or author, two
 * book lists and an end flag. Every part is optional, so any accessor may return null, 0 or false
 * when that part is unset.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** A page of search results: the query's banner, a matching category, tag or author, and books. */
public class SearchResultPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tagDataSource;
    private SearchBanner queryRst;
    private CategoryRst categoryRst;
    private TagInfo tagRst;
    private AuthorInfo author;
    /**
     * releateBooks and books are separate lists, and either may be null.
     */
    private List<Book> releateBooks;
    private List<Book> books;
    private boolean isEnd;

    public int getTagDataSource() {
        return tagDataSource;
    }

    public SearchBanner getQueryRst() {
        return queryRst;
    }

    public CategoryRst getCategoryRst() {
        return categoryRst;
    }

    public TagInfo getTagRst() {
        return tagRst;
    }

    public AuthorInfo getAuthor() {
        return author;
    }

    public List<Book> getReleateBooks() {
        return releateBooks;
    }

    public List<Book> getBooks() {
        return books;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
