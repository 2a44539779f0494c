/*
 * Loads the shelf sections for one category by calling the injected BookStoreApi's getJingxuanTags
 * with the id given at construction.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ShelfSection;

import java.util.List;

import app.api.BookStoreApi;

public class BookListLoadTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi userService;

    /**
     * The default of 0 is replaced by the constructor argument.
     */
    private int categoryId = 0;

    @Override
    protected Object run() throws Exception {
        return loadBooks();
    }

    public BookListLoadTask(Context context, int categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    protected List<ShelfSection> loadBooks() throws Exception {
        return userService.getJingxuanTags(categoryId);
    }
}
