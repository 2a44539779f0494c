/*
 * Removes one bookmark row by its primary key, through the ORMLite DAO, off the main thread.
 */
package com.pelverix.task;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.DBHelper;
import com.pelverix.model.BookmarkItem;

/**
 * Deletes a bookmark by its uuid; true when one was deleted.
 */
public class DeleteBookmarkTask extends BaseRoboAsyncTask {

    private final String uuid;

    public DeleteBookmarkTask(Context context, String uuid) {
        super(context);
        this.uuid = uuid;
    }

    @Override
    protected Object run() throws Exception {
        Dao<BookmarkItem, String> dao = DBHelper.getDBHelperInstance().getDao(BookmarkItem.class);
        // deleteById returns the number of rows removed, so an unknown uuid gives 0 and the result
        // false.
        return dao.deleteById(uuid) > 0;
    }
}
