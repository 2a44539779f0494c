/*
 * Fetches one slice of BookTag entries from the injected BookStoreApi by offset and limit, and
 * returns the list from run. getLimit exposes the requested limit so callers can compare it with
 * the size of the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import java.util.List;

import ad.model.BookTag;
import app.api.BookStoreApi;

public class PagedBookListTask2 extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi repository;

    final int offset;

    final int limit;

    public PagedBookListTask2(Context context, int offset, int limit) {
        super(context);
        this.offset = offset;
        this.limit = limit;
    }

    protected List<BookTag> loadBooks() throws Exception {
        return repository.getPinterestBooks(offset, limit);
    }

    @Override
    protected Object run() throws Exception {
        return loadBooks();
    }

    public int getLimit() {
        return limit;
    }
}
