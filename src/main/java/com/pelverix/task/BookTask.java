/*
 * Runs a searchLenovo query for the given id through the injected ReaderApi and returns the
 * SearchFilter.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.SearchFilter;

public class BookTask extends BaseRoboAsyncTask {
    private String bookId;

    public BookTask(Context context, String id) {
        super(context);
        this.bookId = id;
    }

    @Inject
    ReaderApi bookService;

    @Override
    protected Object run() throws Exception {
        return loadBook();
    }

    protected SearchFilter loadBook() throws Exception {
        return bookService.searchLenovo(bookId);
    }

    /**
     * Answers false to the base class's isOpened hook for every instance.
     */
    @Override
    protected boolean isOpened() {
        return false;
    }
}
