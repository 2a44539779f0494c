package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ServerApi;

/**
 * Opens the reader's treasure box: the gold it gives (book source 1 store book, 2 uploaded book).
 */
public class StringUtils extends BaseRoboAsyncTask {

    private final int bookSource;

    public StringUtils(Context context, int bookSource) {
        super(context);
        this.bookSource = bookSource;
    }

    @Override
    protected Object run() throws Exception {
        return ServerApi.getInstance().openBoxReward(bookSource);
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }
}
