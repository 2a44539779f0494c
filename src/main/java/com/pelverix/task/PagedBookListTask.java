/*
 * Loads one page of tagged books from the book store API, choosing the endpoint from
 * MainActivity's free-zone switch and the remote flag, and converts each BookItem into a Book.
 * After a successful load, end holds the page's end flag for the caller to read.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookPage2;
import app.api.BookStoreApi;

import java.util.ArrayList;
import java.util.List;

public class PagedBookListTask extends BaseRoboAsyncTask {

    String tag = null;
    int pageNo = 0;

    @Inject
    BookStoreApi bookService;

    /**
     * Only updated when a page is returned; a null page leaves the previous value.
     */
    boolean end;

    /**
     * Declared volatile so that a value written by setRemote on another thread is visible when run
     * executes.
     */
    volatile boolean remote = false;

    @Override
    public Object run() throws Exception {
        return loadBookPage();
    }

    public PagedBookListTask(Context context, String tag, int pageNo) {
        super(context);
        this.tag = tag;
        this.pageNo = pageNo;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PagedBookListTask setRemote(boolean remote) {
        this.remote = remote;
        return this;
    }

    public List<Book> loadBookPage() throws Exception {

        // 判断MainActivity是否显示免费专区

        BookPage2 bookPage2 = null;

        if (MainActivity.isFreeZoneEnabled()) {
            // remote only matters when the free zone is enabled; otherwise getBookTagBooks is used
            // regardless.
            if(remote){
                bookPage2 = bookService.getFreeBookTagBooksAlt(tag,pageNo);
            }else{
                bookPage2 = bookService.getFreeBookTagBooks(tag, pageNo);
            }
        } else {
            bookPage2 = bookService.getBookTagBooks(tag, pageNo);
        }

        if(bookPage2 == null){
            return null;
        }

        this.end = bookPage2.isEnd();

        List<BookItem> bookItems = bookPage2.getBooks();
        List<Book> books = new ArrayList<Book>();
        for(BookItem bookItem : bookItems){
            Book book = bookItem.toBook();
            books.add(book);
        }
        return books;
    }

}
