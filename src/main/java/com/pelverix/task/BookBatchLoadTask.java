/*
 * Loads books for an id string from the book store API, falling back to the local BookDao when the
 * remote call fails or returns nothing. The fallback runs only when ids is non-empty and holds no
 * ":::" separator, and then it yields at most one book.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import app.api.BookStoreApi;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookBatchLoadTask extends BaseRoboAsyncTask<List<Book>> {
    @Inject
    BookStoreApi service;

    @Inject
    BookDao bookDao;

    String ids = null;

    public BookBatchLoadTask(Context context, String ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public List<Book> run() throws Exception {

        List<Book> books = null;

        // A failed remote call is only logged, which leaves books null so the local fallback below
        // still runs.
        try {
            books = service.getBooksByIds(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (books != null && books.size() > 0) {
            return books;
        }

        if (StringUtil.isNotEmpty(ids)&&!ids.contains(":::")) {
            Book localbook = null;
            try {
                // Since ids has no ":::" here, split returns a one-element array holding the whole
                // string.
                String[] ids = this.ids.split(":::");
                localbook = bookDao.getBook(ids[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (localbook != null) {
                books = new ArrayList<Book>();
                books.add(localbook);
            }
        }

        // May return null when neither the remote nor the local lookup finds anything.
        return books;
    }



    public String getIds() {
        return ids;
    }
}
