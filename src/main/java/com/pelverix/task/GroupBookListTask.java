/*
 * Loads a page of books for a rank item, choosing the by-type or by-rank API endpoint from the
 * item's services flag.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import com.pelverix.model.RankItem;
import app.api.BookStoreApi;

import java.util.List;

public class GroupBookListTask extends BaseRoboAsyncTask{

    @Inject
    BookStoreApi service;
    private RankItem source;
    private int page;

    @Override
    public Object run() throws Exception {
        return loadBooks();
    }

    public GroupBookListTask(Context context, RankItem source, int page) {
        super(context);
        this.source = source;
        this.page = page;
    }

    public List<Book> loadBooks() throws Exception{
        // Concatenating with "" turns any flag, including null, into text. Only "1" after trimming
        // selects getBooksByType, and null becomes "null", which selects the by-rank call.
        if ("1".equals((""+source.getIsServices()).trim())){
            return service.getBooksByType(source.getID(), page);
        }else{
            return service.getBooksByRank(source.getID(), page);
        }
    }
}
