/*
 * Writes each book of the given list to BookDao after merging it with the stored copy of the same
 * id, one book at a time.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

public class BookSaveTask extends BaseRoboAsyncTask{

    @Inject
    BookDao bookDao;

    List<Book> books=null;

    @Override
    public Object run() throws Exception {
        return saveBooks();
    }

    public BookSaveTask(Context context,List<Book> books) {
        super(context);
        this.books=books;
    }

    public  Boolean saveBooks() throws Exception{
        // Null or empty input returns false without touching the database.
        if (books==null||books.size()==0){
            return false;
        }
        for (Book book:books){
            try
            {
                // localBook is null when the book is not yet stored; it is passed to merge either
                // way.
                Book localBook = bookDao.getBook(book.getBookID());
                
                //通过比较两个对象，将本地book对象没有信息补充进去
                BookUpdater.merge(book, localBook);
                
                bookDao.saveBook(book);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected int getRetryCount() {
        return 1;
    }

}
