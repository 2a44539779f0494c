/*
 * Sets a book's primary category to "0", saves it through BookDao and returns true; isOpened is
 * overridden to return false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

public class BookSaveTask2 extends BaseRoboAsyncTask {

    @Inject
    BookDao bookDao;

    private Book book;

    @Override
    public Object run() throws Exception {
        return saveBook();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public BookSaveTask2(Context context, Book book) {
        super(context);
        this.book=book;
    }

    public Boolean saveBook() throws Exception {
        book.setPrimaryCategory("0");
        bookDao.saveBook(book);
        // The DAO's return value is ignored, so only an exception signals that the save failed.
        return true;
    }


}
