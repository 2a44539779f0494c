package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

import app.download.ChapterDownloadTask;

/**
 * Adds books to the shelf: each is saved with the "added" primary category; for an online book
 * whose chapter list is not at hand yet, the list is fetched and saved too. The result is true
 * when every book was saved.
 */
public class AddToCartTask extends BaseRoboAsyncTask {

    @Inject
    BookDao bookDao;

    private final List<Book> books;

    private final boolean hasChapter;

    public AddToCartTask(Context context, List<Book> books) {
        super(context);
        this.books = books;
        this.hasChapter = false;
    }

    public AddToCartTask(Context context, Book book, boolean hasChapter) {
        super(context);
        this.books = new ArrayList<>();
        this.books.add(book);
        this.hasChapter = hasChapter;
    }

    public AddToCartTask(Context context, Book book) {
        this(context, book, false);
    }

    @Override
    protected Object run() throws Exception {
        boolean all = true;
        for (Book book : books) {
            book.setPrimaryCategory("1");
            if (book.isOnLineBook()) book.setBookFrom(1); // from the store: the reading history lists it
            book.setDownloadTime(System.currentTimeMillis());
            all &= bookDao.saveBook(book);
            if (!hasChapter && book.isOnLineBook()) {
                ChapterDownloadTask.getAndSaveChapterInfoList(book.getBookID());
            }
        }
        return all;
    }

    /** The screen closes once the book is added: the flag given with the book (true as the comic reader is left). */
    public boolean isNeedClose() {
        return hasChapter;
    }

    @Override
    protected void onSuccess(Object added) throws Exception {
        onSuccess((Boolean) added);
    }

    protected void onSuccess(Boolean added) throws Exception {
        super.onSuccess(added);
    }
}
