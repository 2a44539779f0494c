package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.api.BookStoreApi;
import kit.ToastUtil;

/**
 * Removes a book from the user's collection of the given type; mode 1 tells the user when it is
 * done, mode 2 stays silent.
 */
public class DeleteBookTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi service;

    private final String bookID;
    private final int type;
    private final int mode;

    public DeleteBookTask(Context context, String bookID, int type, int mode) {
        super(context);
        this.bookID = bookID;
        this.type = type;
        this.mode = mode;
    }

    @Override
    protected Object run() throws Exception {
        return service.addOrRemoveFavourite(bookID, type, 2);
    }

    @Override
    protected void onSuccess(Object removed) throws Exception {
        super.onSuccess(removed);
        if (mode == 1 && Boolean.TRUE.equals(removed)) ToastUtil.show(getContext(), "删除成功");
    }

    public String getBookID() {
        return bookID;
    }
}
