/*
 * Background task that requests one page of store books from the injected CommentService by
 * keyword, sort type, page, category and page size, and returns the BookListPage.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CommentService;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListPage;

public class LoadStoreBooksTask extends BaseRoboAsyncTask{

    @Inject
    CommentService bookService;


    private String keyword;

    private int sortType;

    private int page;

    private int categoryId;

    private int limit;


    public LoadStoreBooksTask(Context context,String keyword, int sortType, int page, int categoryId, int limit){
        super(context);
        this.keyword=keyword;
        this.sortType=sortType;
        this.page=page;
        this.categoryId=categoryId;
        this.limit=limit;
    }

    protected BookListPage load() throws Exception {

        return bookService.getStoreBooks(keyword,sortType,page, categoryId, limit);
    }

    @Override
    protected Object run() throws Exception {
        return this.load();
    }

    /**
     * Returns the page size the request was made with.
     */
    public int getLimit() {
        return limit;
    }
}
