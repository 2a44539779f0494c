/*
 * Fetches one page of tag big data for a tag id through the injected BookStoreApi. It uses the
 * same getJingxuanTagBigData call that BookTagsTask makes for page 1, but with a page the caller
 * chooses.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookTagPage;

/**
 * 标签任务
 */
public class TagPageTask extends BaseRoboAsyncTask {

    private String targetId;
    private int page;

    @Inject
    BookStoreApi tagService;

    public TagPageTask(Context context, String tagId, int page) {
        super(context);
        this.targetId = tagId;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return loadTagPage();
    }

    protected BookTagPage loadTagPage() throws Exception {
        return tagService.getJingxuanTagBigData(targetId, page);
    }

    /**
     * Returns the page fixed at construction.
     */
    public int getPage() {
        return page;
    }
}
