/*
 * Passes a source, book id and keyword to ServerApi.changeBindTel on the background task and
 * returns the LoginResponse it gives.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import analytics.LoginResponse;
import app.api.ServerApi;

public class BookQueryTask extends BaseRoboAsyncTask {

    @Inject
    ServerApi queryService;

    private String bookId;
    private String keyword;
    private String source;

    @Override
    protected Object run() throws Exception {
        return this.queryBooks();
    }

    public BookQueryTask(Context context, String bookId, String keyword, String source) {
        super(context);
        this.bookId = bookId;
        this.keyword = keyword;
        this.source = source;
    }

    protected LoginResponse queryBooks() throws Exception {
        return queryService.changeBindTel(source, bookId, keyword);
    }

}
