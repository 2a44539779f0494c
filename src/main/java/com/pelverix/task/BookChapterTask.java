/*
 * Fetches one page of a book's reward records from the book store API in the background and
 * returns an AwardRecordPage.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AwardRecordPage;

/**
 * 书籍打赏记录分页task
 */
public class BookChapterTask extends BaseRoboAsyncTask {
    /**
     * Filled by injection, so run depends on it being set before it executes.
     */
    @Inject
    BookStoreApi bookRepo;

    private String bookId;

    private boolean refresh;

    private int index;

    private int count;

    public BookChapterTask(Context context, String bookId, boolean refresh, int index, int count) {
        super(context);
        this.bookId = bookId;
        this.refresh = refresh;
        this.index = index;
        this.count = count;
    }

    @Override
    protected Object run() throws Exception {
        return loadChapter();
    }

    /**
     * refresh, index and count pass straight to getBookAwardList; getIndex lets a caller match a
     * result to its page.
     */
    protected AwardRecordPage loadChapter() throws Exception {
        return bookRepo.getBookAwardList(bookId, refresh, index, count);
    }

    public int getIndex() {
        return index;
    }
}
