/*
 * Fetches the default search words from ReaderApi as a BookListResult2 and returns it as the task
 * result. isOpened returns false, and service exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListResult2;

import app.api.ReaderApi;

/**
 *  读取搜索关键字默认的文字提示
 */
public class LoadSearchHinitTxtTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi service;

    public LoadSearchHinitTxtTask(Context context) {
        super(context);
    }

    protected BookListResult2 loadSearchHintText() throws Exception {
        return service.getSearchDefaultWords();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return loadSearchHintText();
    }

}
