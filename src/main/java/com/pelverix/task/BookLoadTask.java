/*
 * Opens a book by fetching its metadata and its chapter list in parallel on a two-thread pool,
 * then, when a record id is given, stores a read record pointing at the matching chapter. Each
 * callable counts down a shared CountDownLatch in its finally block, so the caller's await returns
 * once both have finished, whether they succeeded or failed. The book comes from BookDao if
 * present, else from the API, and is then saved locally. The caller receives the Book, or null for
 * an empty book id.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import app.api.BookStoreApi;
import app.reader.ChapterContentLoader;
import kit.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BookLoadTask extends BaseRoboAsyncTask {

    /**
     * Loads a book from BookDao first and, on a miss, from the API with an empty source, caching
     * the remote result in the DAO.
     */
    public static class  BookFetchCallable implements Callable {

        private final String bookId;
        private final BookDao bookDao;
        private final CountDownLatch latch;


        @Override
        public Object call() throws Exception {
            return fetchBook();
        }

        public BookFetchCallable(String bookId, BookDao bookDao, CountDownLatch latch) {
            this.bookId = bookId;
            this.bookDao = bookDao;
            this.latch = latch;
        }

        public Book fetchBook() throws Exception{
            Book book=null;
            // The outer try makes sure the latch is counted down even when the remote fetch or the
            // save throws; without it loadBookWithRecord would wait forever.
            try{
                try{
                    book=bookDao.getBook(bookId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (book==null){
                    book  = BookStoreApi.newInstance().getBookDetail(bookId,"").getBook();
                    if (book!=null){
                        // Books pulled from the API get primary category "1" before being saved.
                        book.setPrimaryCategory("1");
                        bookDao.saveBook(book);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                latch.countDown();
            }
            return book;
        }
    }

    /**
     * Returns the chapter list from ChapterContentLoader, or null on failure, and counts down the
     * latch in every case.
     */
    public static class ChapterListCallable implements Callable{

        private final String bookId;
        private final CountDownLatch latch;

        public ChapterListCallable(String bookId, CountDownLatch latch) {
            this.bookId = bookId;
            this.latch = latch;
        }

        @Override
        public Object call() throws Exception {
            return fetchChapterList();
        }

        public List<ChapterInfo> fetchChapterList() throws Exception{
            try{
                return ChapterContentLoader.getChapterList(bookId);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
               latch.countDown();
            }
            return null;
        }
    }

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    private String bookId;

    private String recordId;

    @Override
    protected Object run() throws Exception {
         return loadBookWithRecord();
    }

    public BookLoadTask(Context context,String bookId,String recordId) {
        super(context);
        this.bookId=bookId;
        this.recordId=recordId;
    }

    protected Book  loadBookWithRecord() throws Exception{

        if (StringUtil.isEmpty(bookId)){
            return null;
        }

        // A fresh pool is created per call; shutdown below lets the submitted tasks finish but
        // accepts no new ones.
        ExecutorService executorService= Executors.newFixedThreadPool(2);

        // The count of 2 matches the two submitted callables, each counting down once.
        CountDownLatch latch=new CountDownLatch(2);

        Future<Book> fBook=executorService.submit(new BookFetchCallable(bookId,bookDao,latch));

        Future<List<ChapterInfo>> fChapterInfo= executorService.submit(new ChapterListCallable(bookId,latch));

        try{
            latch.await();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            executorService.shutdown();

            // 定位到记录对应的章节并保存阅读记录
            if (StringUtil.isNotEmpty(recordId)) {
                try {
                    // The latch has already reached zero, so this get does not block; a null or
                    // empty list skips the record update.
                    List<ChapterInfo> chapterInfoList = fChapterInfo.get();
                    if (chapterInfoList != null && chapterInfoList.size() > 0) {
                        ReadRecord readRecord = readRecordDao.getReadRecord(bookId);
                        if (readRecord == null) {
                            readRecord = ReadRecord.create(bookId);
                        }
                        // Example: if recordId matches the third chapter, the chapter index is set
                        // to 2; with no match the record keeps its existing index but is still
                        // saved.
                        for (int i = 0; i < chapterInfoList.size(); i++) {
                            ChapterInfo c = chapterInfoList.get(i);
                            if (recordId.equalsIgnoreCase(c.getId())) {
                                readRecord.setChapterIndex(Math.max(0, i - 0));
                                break;
                            }
                        }
                        readRecordDao.saveReadRecord(readRecord);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Any exception from the book callable would surface here wrapped in an
        // ExecutionException, but fetchBook catches its own errors and returns null instead.
        return fBook.get();
    }

}
