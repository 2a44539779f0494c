/*
 * Reads the local note summary map, keyed by book id, from PageInfoPositionRecordDao and returns
 * it unchanged as the task result, with no network call and no account involved.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;

import java.util.Map;

public class UserNotesNumTask extends BaseRoboAsyncTask {

    @Inject
    PageInfoPositionRecordDao noteDao;

    @Override
    public Object run() throws Exception {
        return loadNoteBooks();
    }

    public UserNotesNumTask(Context context) {
        super(context);
    }

    public Map<String, BookSummary> loadNoteBooks() throws Exception {
         return noteDao.getPageInfoPositionRecordAllBookId();
    }

}
