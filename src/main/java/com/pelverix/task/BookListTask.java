/*
 * Fetches one page of books for a tag from the book store API; run returns the list unchanged, and
 * any exception from the call propagates out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import app.api.BookStoreApi;

import java.util.List;

public class BookListTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi bookService;

    private final String tag;

    private final int pageNo;

    @Override
    protected Object run() throws Exception {
        return loadBooks();
    }

    public BookListTask(Context context, String tag, int pageNo) {
        super(context);
        this.tag = tag;
        this.pageNo = pageNo;
    }

    /**
     * pageNo is passed through as given; no bounds are checked here.
     */
    protected List<Book> loadBooks() throws Exception {
       return bookService.getBooksByTag(tag,pageNo);
    }
}
