/*
 * Fetches one page of the reader API's top-upload listing for a title. The page number is kept so
 * that callers can read it back.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.UserListPage;

import app.api.ReaderApi;

/**
 * One page of the users who uploaded books matching the title, with their books.
 */
public class FriendListTask extends BaseRoboAsyncTask<UserListPage> {

    @Inject
    ReaderApi service;

    private final int page;

    private final String title;

    public FriendListTask(Context context, int page, String title) {
        super(context);
        this.page = page;
        this.title = title;
    }

    @Override
    protected UserListPage run() throws Exception {
        return service.getTopUploadBooks(title, page);
    }

    /**
     * Returns the page this task requested, so a caller can match a result to its page.
     */
    public int getPage() {
        return page;
    }
}
