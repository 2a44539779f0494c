/*
 * Reads all of a book's bookmark rows through the ORMLite DAO and keeps only the live ones. The
 * result is the filtered list, which may be empty.
 */
package com.pelverix.task;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.DBHelper;
import com.pelverix.model.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a book's bookmarks, newest first, leaving out the deleted ones.
 */
public class Comment extends BaseRoboAsyncTask {

    private final String bookId;

    public Comment(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        Dao<BookmarkItem, String> dao = DBHelper.getDBHelperInstance().getDao(BookmarkItem.class);
        // The query already sorts by lastModifyTime descending, and the loop below keeps that
        // order.
        List<BookmarkItem> rows = dao.queryBuilder().orderBy("lastModifyTime", false).where().eq("bookId", bookId).query();
        List<BookmarkItem> marks = new ArrayList<>();
        for (BookmarkItem item : rows) {
            // Rows with opState 2 are dropped; every other state is kept.
            if (item.getOpState() != 2) marks.add(item);
        }
        return marks;
    }
}
