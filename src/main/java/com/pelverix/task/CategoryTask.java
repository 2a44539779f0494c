/*
 * Loads the book list for a numeric category id through the injected ReaderApi.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListResult;

import javax.inject.Inject;

public class CategoryTask extends BaseRoboAsyncTask {

    private int categoryId;

    /**
     * This field is set by injection after the constructor runs, so loadCategory needs it filled
     * before run.
     */
    @Inject
    ReaderApi bookService;

    @Override
    protected Object run() throws Exception {
        return loadCategory();
    }

    public CategoryTask(Context context, int category) {
        super(context);
        this.categoryId = category;
    }

    protected BookListResult loadCategory() throws Exception {
        return bookService.searchBooks(categoryId);
    }

    /**
     * Exposes the category id fixed at construction.
     */
    public int getCategoryId() {
        return categoryId;
    }
}
