/*
 * Fetches the hot search words of one tag id through the injected ReaderApi when the background
 * task runs; the tag id is fixed when the task is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ReaderApi;

/**
 * The hot search words of a category.
 */
public class LoadHotWordsTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi service;

    private final int tagId;

    public LoadHotWordsTask(Context context, int tagId) {
        super(context);
        this.tagId = tagId;
    }

    @Override
    protected Object run() throws Exception {
        return service.getHotWords(tagId);
    }

    /**
     * Returns the tag id the task was made with, so a caller can match the words to their tag.
     */
    public int getTabType() {
        return tagId;
    }
}
