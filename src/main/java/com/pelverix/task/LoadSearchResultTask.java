package com.pelverix.task;

import com.pelverix.model.UserPage;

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

    private UserPage friendInfo;

    @Override
    protected Object run() throws Exception {
        if (page == 1) {
            // The friends' uploads matching the keyword go above the first page; without them the
            // search still answers.
            try {
                friendInfo = service.getTopUploadBooks(key);
            } catch (Exception e) {
                friendInfo = null;
            }
        }
        return service.searchBooks(key, page, 20);
    }

    public int getPageIndex() {
        return page;
    }

    public UserPage getFriendInfo() {
        return friendInfo;
    }
}
