/*
 * Loads the Apprentice record for a book id through the injected ReaderApi when the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Apprentice;

import javax.inject.Inject;

public class BookExtraTask extends BaseRoboAsyncTask {
    private String bookId;

    public BookExtraTask(Context context, String id) {
        super(context);
        this.bookId = id;
    }

    /**
     * This field is filled by injection after construction, and it must be set before run is
     * called.
     */
    @Inject
    ReaderApi bookService;

    @Override
    protected Object run() throws Exception {
        return loadBookExtra();
    }

    protected Apprentice loadBookExtra() throws Exception {
        return bookService.getApprentice(bookId);
    }
}
