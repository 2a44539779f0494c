/*
 * Fetches one book's detail, preferring the local BookDao copy and calling the book store API with
 * the id and source only on a local miss. isRemoteFetched reports afterwards which path loadBook
 * took.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import app.api.BookStoreApi;
import kit.StringUtil;

public class BookDetailTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi bookService;

    @Inject
    BookDao bookDao;

    private String bookId = null;

    private String source;

    /**
     * Set to true just before the remote call, so it stays true even when that call fails and
     * loadBook returns null.
     */
    private boolean remoteFetched;

    @Override
    public Object run() throws Exception {
        return loadBook();
    }

    public BookDetailTask(Context context, String bookId, String source) {
        super(context);
        this.bookId = bookId;
        this.source = source;
    }

    public boolean isRemoteFetched() {
        return remoteFetched;
    }

    public Book loadBook() throws Exception {
        // The local lookup is tried only for a non-empty id without ":::"; other ids go straight
        // to the API.
        if (StringUtil.isNotEmpty(bookId)&&!bookId.contains(":::")) {
            Book localbook = null;
            try {
                String[] ids = bookId.split(":::");
                localbook = bookDao.getBook(ids[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (localbook != null) {
                return localbook;
            }
        }

        remoteFetched = true;
        try {
            return bookService.getBookDetail(bookId,source).getBook();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
