/*
 * Fetches one BookListPage by passing a page index, book id and chapter id to
 * ReaderApi.searchOtherUploadBooks on the background task. The page index stays readable
 * afterwards so callers can tell which page a result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListPage;

import javax.inject.Inject;
import app.api.ReaderApi;

public class PageFetchTask2 extends BaseRoboAsyncTask {

    @Inject
    ReaderApi bookService;
    private int pageIndex;
    private String bookId;
    private String chapterId;

    @Override
    protected Object run() throws Exception {
        return this.fetchPage();
    }

    public PageFetchTask2(Context context, int pageIndex, String bookId, String chapterId) {
        super(context);
        this.pageIndex = pageIndex;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    protected BookListPage fetchPage() throws Exception {
        return bookService.searchOtherUploadBooks(pageIndex, bookId, chapterId);
    }

    public int getPageIndex() {
        return pageIndex;
    }

}
