package com.pelverix.model;

/** A page of books found: a BookListResult under this name. */
public class SearchBookPage extends BookListResult {

    private static final long serialVersionUID = 1L;
}
