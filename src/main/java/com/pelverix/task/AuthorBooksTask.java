/*
 * Fetches, off the main thread, one page of the store's books by a given author; the author and
 * page go to the injected store API unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.api.BookStoreApi;

/**
 * One page of an author's books.
 */
public class AuthorBooksTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi service;

    private final String author;

    private final int page;

    public AuthorBooksTask(Context context, String author, int page) {
        super(context);
        this.author = author;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        // The result is whatever the store API returns for that author and page, passed on without
        // change.
        return service.getBooksByAuthor(author, page);
    }
}
