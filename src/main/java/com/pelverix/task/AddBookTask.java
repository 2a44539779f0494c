/*
 * Searches the book store API by keyword, takes the first result, marks it with primary category
 * "1", the current download time and the optional source event, then saves it through BookDao.
 * When the save succeeds and history recording was requested, the book is kept for getAddedBook
 * and its id is appended to that day's pending-record JSON file. run returns a message string
 * rather than the book. setBookSource only takes effect if it is called before the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import analytics.StatEvent;
import app.api.BookStoreApi;
import kit.DateUtil2;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.TextFileUtil;

import java.util.ArrayList;
import java.util.List;

public class AddBookTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi service;

    @Inject
    BookDao bookDao;

    private String searchKey;

    private StatEvent bookSource = null;

    private boolean recordHistory;

    private Book addedBook;

    @Override
    protected Object run() throws Exception {
        return addBook();
    }

    public AddBookTask(Context context, String searchKey, boolean recordHistory) {
        super(context);
        this.searchKey=searchKey;
        this.recordHistory=recordHistory;
    }

    protected String addBook() throws Exception{
        // Only page 1 is requested. A null or empty result returns the failure text without saving
        // anything.
        List<Book> booksBySearch = service.getBooksByKeyWords(searchKey, 1);
        if(null==booksBySearch||booksBySearch.size()==0){
            return "书籍信息获取失败";
        }
        Book book = booksBySearch.get(0);
        book.setPrimaryCategory("1");
        book.setDownloadTime(System.currentTimeMillis());
        book.setBookSF(bookSource);
        boolean b = bookDao.saveBook(book);
        // addedBook stays null unless the save succeeded and recordHistory is true, so
        // getAddedBook returns null in every other case.
        if(b&&recordHistory){
            addedBook=book;
            saveRecentBookId(book.getBookID());
        }
        // The result is the book title followed by a success or failure suffix.
        return b?(book.getBookTitle()+"添加成功"):(book.getBookTitle()+"添加失败");
    }

    // Appends the book id to the list file of the current day
    private void saveRecentBookId(String bookId) {
        // Any failure while reading, parsing or writing the file is swallowed, so the book is
        // still reported as added.
        try {
            String nowDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            String rBookFilePath = PendingAddRecordTask.pendingFilePath(nowDate);
            List<String> rList = null;
            if (FileUtil.fileExist(rBookFilePath)) {
                String r_book_ids_json = TextFileUtil.getTextByFilePath(rBookFilePath);
                rList = GsonUtil.getGson().fromJson(r_book_ids_json, new TypeToken<List<String>>() {
                }.getType());
            }
            // A fresh list is started when the file is missing or its content parses to null.
            if (rList == null) {
                rList = new ArrayList<String>();
            }
            // Ids are not checked for duplicates, so adding the same book twice on one day stores
            // its id twice.
            rList.add(bookId);
            String r_book_ids_json = GsonUtil.getGson().toJson(rList);
            TextFileUtil.saveTextToFilePath(rBookFilePath, r_book_ids_json);
        } catch (Exception e) {
        }
    }

    public AddBookTask setBookSource(StatEvent bookSource) {
        this.bookSource = bookSource;
        return this;
    }

    public Book getAddedBook() {
        return addedBook;
    }
}
