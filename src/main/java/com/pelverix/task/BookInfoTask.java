/*
 * Fetches a book's reward information (RewardInfo) from the book store API in the background.
 */
package com.pelverix.task;

import android.content.Context;

import ad.model.RewardInfo;
import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

/**
 * 书籍打赏信息task
 */
public class BookInfoTask extends BaseRoboAsyncTask {
    @Inject
    BookStoreApi bookRepo;

    private String bookId;

    public BookInfoTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        return loadBookInfo();
    }

    protected RewardInfo loadBookInfo() throws Exception {
        // The second argument is fixed to false here; its meaning belongs to BookStoreApi.
        return bookRepo.getBookAwardInfo(bookId, false);
    }
}
