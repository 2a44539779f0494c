package com.pelverix.model;

/** A page of books found (service/GetBooksByKeyWords): the search result page with the number of books matched. */
public class BookSearchResult extends SearchResultPage {

    private static final long serialVersionUID = 1L;

    private int bookCount;

    public int getBookCount() {
        return bookCount;
    }
}
