/*
 * Background task that refreshes a stored book. It reloads the book by ID, sets primary category
 * "1" and the current download time, resets the group to 0 if that group no longer exists, and
 * saves the book. The result is true when the book was found and false otherwise. Exceptions are
 * also logged under the tag UpdateBookIdTask.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;

import java.util.Map;

public class UpdateBookTask extends BaseRoboAsyncTask<Boolean> {

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao bookGroupDao;

    private Book book;

    public UpdateBookTask(Context context, Book book) {
        super(context);
        this.book = book;
    }


    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return book.getBookID();
    }


    protected Boolean updateBook() throws Exception {
        Map<String, String> allBookGroupIdMap = bookGroupDao.getAllBookGroupIdMap();
        Book tmpBook = bookDao.getBook(book.getBookID());
        if (tmpBook != null) {
            tmpBook.setPrimaryCategory("1");
            tmpBook.setDownloadTime(System.currentTimeMillis());
            // Group IDs are map keys stored as strings, so the int ID is converted before the
            // check; for example, group 5 must appear as "5".
            if (!allBookGroupIdMap.containsKey(String.valueOf(tmpBook.getGroupId()))) {
                tmpBook.setGroupId(0);
            }
            bookDao.saveBook(tmpBook);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Boolean run() throws Exception {

        return this.updateBook();
    }


    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        Logger.e("UpdateBookIdTask", e.getMessage());
    }
}
