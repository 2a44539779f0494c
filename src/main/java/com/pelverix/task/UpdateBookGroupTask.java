/*
 * Moves the given book ids into a group through BookDao.updateBooksGroupId and returns its integer
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;

import java.util.List;

public class UpdateBookGroupTask extends BaseRoboAsyncTask<Integer>{

    @Inject
    BookDao bookDao;

    List<String> bookIds;

    int groupId;

    @Override
    public Integer run() throws Exception {
        return updateGroup();
    }

    public UpdateBookGroupTask(Context context,List<String> bookIds, int groupId) {
        super(context);
        this.bookIds=bookIds;
        this.groupId=groupId;
    }

    public Integer updateGroup() throws Exception{
        // A null or empty id list returns null without touching the DAO, so callers must handle a
        // null result.
        if(null==bookIds||bookIds.size()==0) return null;
        return bookDao.updateBooksGroupId(bookIds,groupId);
    }
}
