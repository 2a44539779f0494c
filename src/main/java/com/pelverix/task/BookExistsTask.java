package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;

import java.util.List;

import app.download.ChapterDownloadTask;
import kit.StringUtil;

/**
 * Whether the book is on the shelf; also gets its chapter list (the saved one, else the store's).
 */
public class BookExistsTask extends BaseRoboAsyncTask {

    @Inject
    BookDao bookDao;

    private final Book book;

    private List<ChapterInfo> localChapters;

    public BookExistsTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    public Object run() throws Exception {
        return checkExists();
    }

    public boolean isBookExists() throws Exception {
        Book saved = bookDao.getBook(book.getBookID()); // a book deleted from the shelf keeps its row, category "0"
        return saved != null && !StringUtil.isEmpty(saved.getPrimaryCategory()) && !"0".equals(saved.getPrimaryCategory().trim());
    }

    /**
     * Gets the chapter list, then answers whether the book is on the shelf.
     */
    public Boolean checkExists() throws Exception {
        localChapters = ChapterDownloadTask.getAndSaveChapterInfoList(book.getBookID());
        return isBookExists();
    }

    public List<ChapterInfo> getLocalChapters() {
        return localChapters;
    }
}
