/*
 * Reads the book group list from BookGroupDao and returns it with a root group added at the front.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取书籍分组列表
 */
public class LoadBookGroupTask extends BaseRoboAsyncTask {
    @Inject
    BookGroupDao bookGroupDao;

    public LoadBookGroupTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return loadBookGroups();
    }


    protected List<BookGroup> loadBookGroups() throws Exception {
        List<BookGroup> list = bookGroupDao.getBookGroupList();
        if (list == null) {
            list = new ArrayList<>();
        }
        // The root entry with id 0 is always inserted at index 0, so the result is never empty; a
        // null list from the DAO becomes a list holding only this entry.
        BookGroup defBookGroup = new BookGroup(0, "书架根目录");
        list.add(0, defBookGroup);
        return list;
    }
}
