package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;
import tasks.ShelfGroupLoadTask;

/**
 * Loads the shelf books of a group (-1: all), like ShelfGroupLoadTask, keeping only those whose
 * title holds the keyword (when one is given) and, when asked, only online books.
 */
public class LoadBooksTask extends ShelfGroupLoadTask {

    private final String keyword;

    private final boolean onlyOnline;

    public LoadBooksTask(Context context, BookGroup group, boolean needSort, String keyword, boolean onlyOnline) {
        super(context, group, needSort);
        this.keyword = keyword;
        this.onlyOnline = onlyOnline;
    }

    @Override
    protected List<Book> loadBooks() throws Exception {
        List<Book> books = super.loadBooks();
        if (books == null || (StringUtil.isEmpty(keyword) && !onlyOnline)) return books;
        List<Book> kept = new ArrayList<>();
        for (Book book : books) {
            if (onlyOnline && !book.isOnLineBook()) continue;
            if (StringUtil.isNotEmpty(keyword) && (book.getBookTitle() == null || !book.getBookTitle().contains(keyword))) continue;
            kept.add(book);
        }
        return kept;
    }
}
