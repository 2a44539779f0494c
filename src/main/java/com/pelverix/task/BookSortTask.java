/*
 * Prepares the shelf list. It works on a copy of the given books, fills in missing last-read
 * times, separates out free books, finds the last-read book and drops it from the list, then sorts
 * the rest with BookComparator using sortType. A free book has source "7", config flag A15 set to
 * 1, and an id not yet in the built-in map. After sorting, free ids are added to that map and
 * saved, so a book counts as free only on the first sort that sees it. getLastReadBook and
 * getFreeBooks expose these side results after run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.util.BookComparator;
import com.pelverix.util.UserManager;
import com.core.sdk.core.Logger;
import kit.StringUtil;
import tasks.ShelfSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookSortTask extends BaseRoboAsyncTask<List<Book>> {

    private final String taskTag = "BookSortTask";

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao bookIdDao;

    List<Book> books;

    int sortType;

    /**
     * Written on the worker thread during sortBooks and read afterwards through the getters.
     */
    volatile Book lastReadBook=null;

    volatile List<Book> freeBooks=null;

    @Override
    public List<Book> run() throws Exception {
        return sortBooks();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public BookSortTask(Context context, List<Book> books, int sortType) {
        super(context);
        // The copy lets the later removals and sorting leave the caller's list untouched.
        this.books = new ArrayList<Book>(books);
        this.sortType = sortType;
    }

    public List<Book> getBooks() {
        return this.books;
    }

    public List<Book> sortBooks() throws Exception {
        if (books == null) {
            books = new ArrayList<Book>();
        }
        Map<String, String> buildinMap = ShelfSync.loadBuildInMap();
        AppConfig2 appConfig2 = UserManager.getAppConfig2();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        freeBooks=new ArrayList<Book>();
        Map<String,Book> currentBookMap=new HashMap<String, Book>();
        // These are fallback read times. Books with no read record get 1, 2, 3 and so on in list
        // order. Books whose record date fails to parse get 100000, 100001 and so on. Both ranges
        // sit far below real millisecond timestamps, and an unparseable date ranks above a
        // never-read book.
        int genDateNumber=100000;
        int recentReadId=1;
        for (Book book : books) {
            currentBookMap.put(book.getBookID(),book);
            // The "DEFAULT" entry is still put in currentBookMap, but it gets no read time and is
            // never classed as free.
            if ("DEFAULT".equalsIgnoreCase(book.getBookID())) {
                continue;
            }
            if ("7".equals(book.getFromSource()) && appConfig2.getA15() == 1&&!buildinMap.containsKey(book.getBookID())) {
                freeBooks.add(book);
                continue;
            } else {
                    // Only books without a positive time are filled in, from the read record's
                    // date in "yyyy-MM-dd HH:mm:ss" form.
                    if (book.getLastReadTime() <= 0) {
                        ReadRecord readRecord = ReadRecordDao.getReadRecordDao().getReadRecord(book.getBookID());
                        if (readRecord != null) {
                            String dateString = readRecord.getReadDate();
                            try {
                                book.setLastReadTime(sdf.parse(dateString).getTime());
                            } catch (Exception e) {
                                Logger.e(tag,"日期转换出错,dateStr="+dateString);
                                book.setLastReadTime(genDateNumber);
                                genDateNumber++;
                            }
                        } else {
                            book.setLastReadTime(recentReadId);
                            recentReadId++;
                        }
                    }
            }
        }

        // Free books are left out of the sorted list and returned separately by getFreeBooks.
        if(freeBooks.size()>0){
            books.removeAll(freeBooks);
        }


        try{
            // The stored last-read id wins when it names a book that exists and is on the shelf.
            // Otherwise read records are scanned newest first, and the first book still on the
            // shelf is used.
            String bookId = UserManager.getLastReadBookId();
            if(StringUtil.isNotEmpty(bookId)){
                try{
                    Book book = bookDao.getBook(bookId);
                    if(null!=book){
                        if(book.is_exists_of_book_shelf()){
                            lastReadBook=book;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            if(null==lastReadBook){
                List<String> lastBookIds = this.bookIdDao.getBookIdListOrderByDateDesc();
                for (String bid:lastBookIds){
                    Book book = bookDao.getBook(bid);
                    if(null!=book&&book.is_exists_of_book_shelf()){
                        lastReadBook=book;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(null!=lastReadBook){
                // The instance held in the list is looked up by id and removed, so the last-read
                // book is absent from the sorted result. If it isn't in the list, nothing is
                // removed.
                if(currentBookMap.containsKey(lastReadBook.getBookID())){
                    Logger.e("BookSortTask","globalLastReadBook="+lastReadBook.getBookTitle());
                    books.remove(currentBookMap.get(lastReadBook.getBookID()));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.e("BookSortTask","books.size()="+books.size());
        Collections.sort(this.books, new BookComparator(sortType));
        // Writing the free ids into the built-in map keeps later sorts from putting them into
        // freeBooks again.
        if(null!=freeBooks&&freeBooks.size()>0){
            for (Book b:freeBooks){
                buildinMap.put(b.getBookID(),"-");
            }
            ShelfSync.saveBuildInMap(buildinMap);
        }
        return this.books;
    }

    public Book getLastReadBook(){
        return lastReadBook;
    }

    public List<Book> getFreeBooks(){
        return freeBooks;
    }
}
