/*
 * Reads the books of one group from the local book database, typed as a list of Book.
 * loadBooksByGroup passes the group's id together with the map of all group ids from the group DAO
 * to the book DAO.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import java.util.List;

public class BookListByGroupTask extends BaseRoboAsyncTask<List<com.pelverix.model.Book>>
{
    
    @Inject
    com.pelverix.db.BookDao bookDao;
    
    @Inject
    com.pelverix.db.BookGroupDao bookGroupDao;
    
    private com.pelverix.model.BookGroup group;
    
    public BookListByGroupTask(Context context, com.pelverix.model.BookGroup group)
    {
        super(context);
        this.group = group;
    }
    
    @Override
    protected List<com.pelverix.model.Book> run() throws Exception
    {
        return loadBooksByGroup();
    }
    
    protected List<com.pelverix.model.Book> loadBooksByGroup() throws Exception
    {
        // This stays null only if the DAO itself returns null.
        List<com.pelverix.model.Book> books = null;
        try
        {
            // Every failure is printed and rethrown, including a null group, so callers get an
            // exception instead of null.
            books = bookDao.getBookList(group.getGroupId(), bookGroupDao.getAllBookGroupIdMap());
        } catch (Exception e)
        {
            // The stack trace is printed here, and the same exception is then thrown on to the
            // task.
            e.printStackTrace();
            throw e;
        }
        return books;
    }
    
}
