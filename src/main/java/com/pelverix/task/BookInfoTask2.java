/*
 * Loads the award summary list for the book id fixed at construction, through the injected card
 * service; run only delegates to loadBookInfo.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CardService;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ItemSummaryList;

public class BookInfoTask2 extends BaseRoboAsyncTask {

    @Inject
    CardService chapterService;

    private final String bookId;

    public BookInfoTask2(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        return loadBookInfo();
    }

    protected ItemSummaryList loadBookInfo() throws Exception {
        // Any service exception propagates and fails the task.
        return chapterService.getBookAwardSummary(bookId);
    }
}
