/*
 * Loads the books for a list of IDs from the local book DAO and indexes them by book ID, so the
 * caller can look each one up directly.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListByIdsTask extends BaseRoboAsyncTask<Map<String, Book>> {

    @Inject
    BookDao bkDao;

    private List<String> bookIds;

    public BookListByIdsTask(Context context, List<String> bookIds) {
        super(context);
        this.bookIds = bookIds;
    }

    @Override
    protected Map<String, Book> run() throws Exception {
        List<Book> list = bkDao.getBookListByIds(this.bookIds);
        // When nothing matches, the result is null rather than an empty map, so callers must check
        // for null.
        if (list==null || list.size() == 0)
            return null;
        Map<String, Book> map = new HashMap<String, Book>();
        // Entries are keyed by each book's own ID. If two books share an ID, the later one
        // replaces the earlier.
        for (Book item : list)
            map.put(item.getBookID(), item);
        return map;
    }

    public List<String> getBookIds(){
        return this.bookIds;
    }

}
