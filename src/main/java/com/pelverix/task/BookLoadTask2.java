/*
 * Fetches detail data for one book from the injected BookStoreApi, passing the book id and the
 * extra string straight through. run returns the resulting BookDetailData as a plain Object.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.detail.BookDetailData;
import app.api.BookStoreApi;

public class BookLoadTask2 extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi repository;

    private final String bookId;
    private final String extra;
    public BookLoadTask2(Context context, String bookId, String extra) {
        super(context);
        this.bookId = bookId;
        this.extra=extra;
    }

    protected BookDetailData loadBook() throws Exception {
        return repository.getBookDetail(bookId,extra);
    }

    @Override
    protected Object run() throws Exception {
        return loadBook();
    }

}
