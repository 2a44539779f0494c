package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.api.BookStoreApi;

/**
 * One page (20 books) of the search result of a keyword.
 */
public class LoadSearchResultTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi service;

    private final String key;

    private final int page;

    public LoadSearchResultTask(Context context, String key, int page) {
        super(context);
        this.key = key;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return service.searchBooks(key, page, 20);
    }
}
