/*
 * Imports a list of books into the local database one at a time, counting successes. Each book's
 * outcome is recorded as "true" or "false", keyed by book id. For each book, the file is first
 * copied from its temp location if the final file is missing; then stats are recorded and the book
 * is saved through BookDao. run returns the success count, and totalCount and getAddBookToDBStatus
 * let callers report the outcome.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.BookStats;
import com.pelverix.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.zip.commons.FileUtils;

public class BookImportTask2 extends BaseRoboAsyncTask<Integer> {

    @Inject
    BookDao bookDao;

    private List<Book> bookList;

    private int successCount = 0;
    private Map<String, String> addBookToDBStatus = new HashMap<String, String>();

    public BookImportTask2(Context context, List<Book> books) {
        super(context);
        this.bookList = books;
    }

    @Override
    protected Integer run() throws Exception {
        // A null or empty list is an error, not a zero result.
        if(bookList==null||bookList.size()==0){
            throw new Exception("bookList is null!");
        }

        // An exception thrown by a save stops the loop, so later books get no status. Books
        // sharing an id overwrite each other's status entry.
        for(Book b:bookList){
            boolean isHandled = this.handleBookToDB(b);
            if(isHandled){
                successCount++;
                addBookToDBStatus.put(b.getBookID(),"true");
            }else{
                addBookToDBStatus.put(b.getBookID(),"false");
            }
        }

        return successCount;
    }


    /**
     * Counts from the list itself; for example, 5 books with 3 saved gives 3 of 5.
     */
    public int totalCount(){
        return bookList==null?0:bookList.size();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    private boolean handleBookToDB(Book book) throws Exception {
        try {
            File newBook = new File(FileUtil.getBookFile(book));
            if (!newBook.exists()) {
                File orgBook = new File(FileUtil.getBookTempFile(book));
                // Only a non-empty temp file is copied. A copy failure is printed, and the book is
                // still saved.
                if (orgBook.exists() && orgBook.length() > 0)
                    FileUtils.copyFile(orgBook, newBook);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BookStats.recordBook(getContext(), book.getBookID(), book.getBookScore(), 1);
        // The primary category is forced to "1" and the download time is set to now before the
        // save.
        book.setPrimaryCategory("1");
        book.setDownloadTime(System.currentTimeMillis());
        return bookDao.saveBook(book);
    }

    public Map<String, String> getAddBookToDBStatus() {
        return addBookToDBStatus;
    }
}
