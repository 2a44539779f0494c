/*
 * Fetches the primary title channels for a category id and returns the list itself rather than the
 * TitleList wrapper.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Channel;
import com.pelverix.model.TitleList;

import java.util.List;

public class PrimaryTitleTask extends BaseRoboAsyncTask {

    private final String categoryId;

    @Inject
    BookStoreApi tagService;

    @Override
    protected Object run() throws Exception {
        return loadPrimaryTitles();
    }

    public PrimaryTitleTask(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    protected List<Channel> loadPrimaryTitles() throws Exception {
        TitleList titleList = tagService.getPrimaryTitle(categoryId);
        // A null wrapper, a null list and an empty list all throw, so a successful result is
        // always a non-empty list.
        if (titleList == null || titleList.getPrimaryTitle() == null || titleList.getPrimaryTitle().size() == 0) {
            throw new Exception("loadPrimayTitle() result is empty");
        }
        return titleList.getPrimaryTitle();
    }

}
