/*
 * Reads from the local database, in the background, the book group matching a tag id.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

public class BookGroupTask extends BaseRoboAsyncTask<BookGroup> {
    @Inject
    BookGroupDao dao;

    String tagId;

    String bagName;

    public BookGroupTask(Context context,String tagId, String bagName) {
        super(context);
        this.tagId=tagId;
        this.bagName=bagName;
    }

    @Override
    protected BookGroup run() throws Exception {
        // The lookup uses tagId only; dao is filled by injection and must be set before run.
        return dao.getBookGroupByTagId(tagId);
    }
}
