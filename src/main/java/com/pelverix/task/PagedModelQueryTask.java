/*
 * Queries tail recommendations for a keyword, one page at a time, and returns a BookTagsResult
 * from run. Unlike the other tasks here, it gets the API through ReaderApi.getInstance() rather
 * than an injected field.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookTagsResult;

import app.api.ReaderApi;

public class PagedModelQueryTask extends BaseRoboAsyncTask {

    private final String keyword;

    private int page;
    private int pageSize;

    public PagedModelQueryTask(Context context, int page, int pageSize, String keyword) {
        super(context);
        this.page=page;
        this.pageSize=pageSize;
        this.keyword = keyword;
    }

    protected BookTagsResult loadPage() throws Exception {
        return ReaderApi.getInstance().getBookTailRecommend(page, pageSize, keyword);
    }

    @Override
    protected Object run() throws Exception {
        return loadPage();
    }

    public int getPageSize(){
        return this.pageSize;
    }

}
