/*
 * Fetches the hot tag list from the injected BookStoreApi. run() hands back whatever loadHotTags()
 * gets from getTags(), so null and exceptions go straight to the base task.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.TagInfo;

import java.util.List;

public class HotTagsTask extends BaseRoboAsyncTask<List<TagInfo>> {

    @Inject
    BookStoreApi tagService;

    @Override
    protected List<TagInfo> run() throws Exception {
        return loadHotTags();
    }

    public HotTagsTask(Context context){
        super(context);
    }

    protected List<TagInfo> loadHotTags() throws Exception {
        return tagService.getTags();
    }

}
