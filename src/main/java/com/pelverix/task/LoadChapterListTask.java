/*
 * Background task that fetches one page for a book by calling the injected ReaderApi's
 * getUserDynamics with the book ID and page index, and returns the TransListResult.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.TransListResult;

public class LoadChapterListTask extends BaseRoboAsyncTask{

    @Inject
    ReaderApi bookService;

    private String bookId;

    private int pageIndex;

    public LoadChapterListTask(Context context,String bookId, int pageIndex){
        super(context);
        this.bookId=bookId;
        this.pageIndex=pageIndex;
    }

    protected TransListResult load() throws Exception {

        return bookService.getUserDynamics(bookId, pageIndex);
    }

    @Override
    protected Object run() throws Exception {
        return this.load();
    }

    /**
     * Lets the caller match a finished result to the page it asked for.
     */
    public int getPageIndex() {
        return pageIndex;
    }
}
