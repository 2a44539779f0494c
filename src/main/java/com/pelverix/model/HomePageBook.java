package com.pelverix.model;

/** A book of a user's home page: a Book under this name. */
public class HomePageBook extends Book {

    private static final long serialVersionUID = 1L;
}
