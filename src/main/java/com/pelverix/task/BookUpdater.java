package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.api.BookStoreApi;

/**
 * Fetches a book's detail from the store and saves it over the local copy, keeping what only the
 * local copy knows.
 */
public class BookUpdater extends BaseRoboAsyncTask<Book> {

    @Inject
    BookDao bookDao;

    private final String bookId;

    public BookUpdater(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Book run() throws Exception {
        Book book = BookStoreApi.newInstance().getBookDetail(bookId, "BookUpdater").getBook();
        if (book == null) return null;
        merge(book, bookDao.getBook(bookId));
        bookDao.saveBook(book);
        return book;
    }

    /**
     * Fills each field that book leaves empty (null, "" or 0) with the local copy's value.
     */
    public static void merge(Book book, Book localBook) {
        if (book == null || localBook == null) return;
        for (Class<?> c = Book.class; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(book);
                    boolean empty = v == null || "".equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0);
                    if (empty) {
                        Object local = f.get(localBook);
                        if (local != null) f.set(book, local);
                    }
                } catch (Exception e) {
                    // a field that cannot be read stays as the server sent it
                }
            }
        }
    }
}
