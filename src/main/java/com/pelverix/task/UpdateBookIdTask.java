package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.core.sdk.core.Logger;

/**
 * Renames a book's id in the local database from oldId to newId on the background task and logs
 * any exception under this class's tag.
 */
public class UpdateBookIdTask extends BaseRoboAsyncTask {

    @Inject
    BookDao bookDao;

    private String oldId;

    private String newId;

    @Override
    protected Object run() throws Exception {
        return this.updateBookId();
    }

    public UpdateBookIdTask(Context context, String oldId,String newId) {
        super(context);
        this.oldId = oldId;
        this.newId = newId;
    }

    protected Boolean updateBookId() throws Exception {
        // True only when exactly one row changed: 0 rows for an unknown oldId, or 2 or more, both
        // give false.
        return 1 ==  bookDao.updateBookId(oldId,newId);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        Logger.e("UpdateBookIdTask", e.getMessage());
    }

}
