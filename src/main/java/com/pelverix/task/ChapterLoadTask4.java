/*
 * Loads a SeriesListResult by passing the index, tag and count given at construction to
 * CardService.loadSeries on the background task.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.SeriesListResult;
import app.api.CardService;

public class ChapterLoadTask4 extends BaseRoboAsyncTask {

    @Inject
    CardService chapterService;
    private int index;
    private String tag;
    private int count;

    @Override
    protected Object run() throws Exception {
        return this.loadData();
    }

    public ChapterLoadTask4(Context context, int index, String tag, int count) {
        super(context);
        this.index = index;
        this.tag = tag;
        this.count = count;

    }

    protected SeriesListResult loadData() throws Exception {
        return chapterService.loadSeries(index, tag, count);
    }

    /**
     * Exposes the requested count so result handlers can compare it with what actually came back.
     */
    public int getCount() {
        return count;
    }
}
