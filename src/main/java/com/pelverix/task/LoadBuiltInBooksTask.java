package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

import ad.model.AdBookList;
import app.api.BookStoreApi;

/**
 * Puts the store's built-in books into a shelf group; false when the store gives none.
 */
public class LoadBuiltInBooksTask extends BaseRoboAsyncTask<Boolean> {

    private final int groupId;

    public LoadBuiltInBooksTask(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    @Override
    protected Boolean run() throws Exception {
        return saveBuiltInBooks(groupId);
    }

    /**
     * Saves the built-in books not yet on the shelf into the group; false when there are none.
     */
    public static boolean saveBuiltInBooks(int groupId) throws Exception {
        AdBookList list = new BookStoreApi().getBuiltInBooks(groupId);
        List<Book> books = list == null ? null : list.getBooks();
        if (books == null || books.isEmpty()) return false;
        BookDao bookDao = BookDao.getBookDao();
        long now = System.currentTimeMillis();
        for (Book book : books) {
            if (book == null || bookDao.getBook(book.getBookID()) != null) continue;
            book.setGroupId(groupId);
            book.setPrimaryCategory("1");
            book.setDownloadTime(now);
            bookDao.saveBook(book);
        }
        return true;
    }

    public int getGroupId() {
        return groupId;
    }
}
