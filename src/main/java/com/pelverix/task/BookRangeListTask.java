/*
 * Passes partner and limit to the book store API's partner query and returns the resulting list as
 * the task result; errors from the call propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import app.api.BookStoreApi;

import java.util.List;

public class BookRangeListTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi bookService;

    String partner = null;

    int limit = 0;

    @Override
    public Object run() throws Exception {
        return loadBookRange();
    }

    public BookRangeListTask(Context context, String partner, int limit) {
        super(context);
        this.partner = partner;
        this.limit = limit;
    }

    /**
     * There is no check on partner or limit here; a null partner or a zero limit is handed to the
     * API as is.
     */
    public List<Book> loadBookRange() throws Exception {
        return bookService.getBooksByPartner(partner,limit);
    }
}
