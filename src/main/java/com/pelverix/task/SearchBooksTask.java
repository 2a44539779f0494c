/*
 * Looks up one page of the store's books for a keyword through the injected BookStoreApi and
 * returns the list as the task's typed result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;

import java.util.List;

import app.api.BookStoreApi;

/**
 * One page of the store's books that match a keyword.
 */
public class SearchBooksTask extends BaseRoboAsyncTask<List<Book>> {

    @Inject
    BookStoreApi service;

    /**
     * Keyword and page are final, so fetching another page needs a new task.
     */
    private final String keyWord;

    private final int page;

    public SearchBooksTask(Context context, String keyWord, int page) {
        super(context);
        this.keyWord = keyWord;
        this.page = page;
    }

    @Override
    protected List<Book> run() throws Exception {
        return service.getBooksByKeyWords(keyWord, page);
    }
}
