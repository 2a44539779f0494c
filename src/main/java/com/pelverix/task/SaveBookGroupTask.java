/*
 * Background task that saves a book group and moves books into it. run first creates or updates
 * the group, so the saved group's ID is available, and then assigns that ID to every listed book.
 * In create mode it also resolves the listed IDs, fetches each from the book store API, and saves
 * the returned books into the group with the stat event set by setSf. The saved group is the
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.BookImportUtil;
import analytics.StatEvent;

import java.util.List;

/**
 * BookGroupTask
 */
public class SaveBookGroupTask extends BaseRoboAsyncTask<BookGroup> {
    /**
     * run checks only for MODE_CREATE, so add and update behave the same here.
     */
    public static final int MODE_ADD = 0x1;
    public static final int MODE_UPDATE = 0x2;
    public static final int MODE_CREATE = 0x3;

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao bookGroupDao;

    List<String> bookIdList=null;

    int mode=MODE_ADD;

    BookGroup bookGroup;

    /**
     * Volatile, so a value set through setSf is visible to the thread running run; it stays null
     * if never set.
     */
    private volatile StatEvent sf;

    public SaveBookGroupTask(Context context,BookGroup bookGroup,int opMode,List<String> bookIds){
        super(context);
        this.mode=opMode;
        this.bookGroup=bookGroup;
        this.bookIdList=bookIds;
    }



    @Override
    public BookGroup run() throws Exception {

        try{
            // A save failure is logged and passed on to the caller, so no books are moved.
            this.bookGroup=bookGroupDao.createOrUpdateBookGroup(bookGroup);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        if(bookIdList!=null&&bookIdList.size()>0) {
            // Uses the ID of the group returned by the save, which replaces the group passed to
            // the constructor.
            bookDao.updateBooksGroupId(bookIdList, bookGroup.getGroupId());
            if (mode == SaveBookGroupTask.MODE_CREATE) {
                BookStoreApi bookStoreApi = new BookStoreApi();
                // A null result skips the store fetch, but the group assignment above has already
                // been made.
                List<String> bookIdNewList = BookImportUtil.resolveBookIds(bookIdList);
                if (bookIdNewList != null) {
                    for (int i = 0; i < bookIdNewList.size(); i++) {
                        String bookId = bookIdNewList.get(i);
                        List<Book> bookList = bookStoreApi.getBooksByIds(bookId);
                        for (Book b : bookList) {
                            b.setGroupId(this.bookGroup.getGroupId());
                            // Each fetched book is saved with primary category "1" and the saved
                            // group's ID.
                            b.setPrimaryCategory("1");
                            b.setBookSF(getSf());
                            bookDao.saveBook(b);
                        }
                    }
                }
            }
        }


        return this.bookGroup;
    }


    private StatEvent getSf() {
        return sf;
    }


    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SaveBookGroupTask setSf(StatEvent sf) {
        this.sf = sf;
        return this;
    }


    public int getMode() {
        return mode;
    }

    public List<String> getBookIdList() {
        return bookIdList;
    }
}
