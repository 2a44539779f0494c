/*
 * Finds the last-read book by taking the first comma-separated field of the record string from
 * ReadRecordDao as a book id and loading it from BookDao. Returns null when there is no record,
 * and overrides getRetryCount to return 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

import kit.StringUtil;

/**
 *  加载上次阅读的书籍
 */
public class LoadLastReadBookTask extends BaseRoboAsyncTask {

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao bookDao;

    public LoadLastReadBookTask(Context context) {
        super(context);
    }

    public Book loadLastReadBook() throws Exception {
        String lastReadBookStr=readRecordDao.getLastReadBookStr();
        if(StringUtil.isEmpty(lastReadBookStr)){
            return null;
        }else{
            // Example: a record "abc,12" yields book id "abc"; a string with no comma is used
            // whole.
            String[] abs=lastReadBookStr.split(",");
            String bookId=abs[0];
            return bookDao.getBook(bookId);
        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @Override
    public Object run() throws Exception {
        return loadLastReadBook();
    }
}
