/*
 * Loads one page of the book series that contain a given book, through the card service, using the
 * book id and page index set at construction.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CardService;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookData;

public class ChapterLoadTask3 extends BaseRoboAsyncTask {

    @Inject
    CardService chapterService;

    private final String bookId;

    /**
     * The default of 1 is always overwritten by the constructor argument.
     */
    private int pageIndex = 1;

    public ChapterLoadTask3(Context context, String bkId, int pageIndex) {
        super(context);
        this.bookId = bkId;
        this.pageIndex = pageIndex;
    }

    @Override
    protected Object run() throws Exception {
        return loadChapter();
    }

    /**
     * Fetches one page of the book lists that hold the book. Service exceptions propagate to the
     * task.
     */
    protected BookData loadChapter() throws Exception {
        return chapterService.getSeriesOfBook(bookId, pageIndex);
    }

    /**
     * Returns the page that was requested, so results can be tied to their page number.
     */
    public int getPageIndex() {
        return pageIndex;
    }
}
