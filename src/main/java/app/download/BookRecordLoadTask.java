/*
 * Fetches update information for the books that have a reading record, asking the store API in
 * batches of 20 ids on a fixed thread pool. loadBookMap splits the book list into batches, drops
 * ids without a read record and hands each batch to a BatchLoader. All loaders write into one
 * shared ConcurrentHashMap keyed by book id and count down one shared CountDownLatch. The calling
 * thread waits on the latch, shuts the pool down and returns the map.
 */
package app.download;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookUpdateInfo;
import com.pelverix.model.NewBookUpdateInfo;

import download.ThreadPoolConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.BookStoreApi;

public class BookRecordLoadTask extends BaseRoboAsyncTask {

    @Inject
    ReadRecordDao readRecordDao;

    List<Book> books;

    private volatile boolean cancelled = false;

    @Override
    protected Object run() throws Exception {
        return loadBookMap();
    }

    public BookRecordLoadTask(Context context, List<Book> bookMap) {
        super(context);
        this.books = bookMap;
    }

    protected Map<String, BookUpdateInfo> loadBookMap() throws Exception {

        ConcurrentHashMap<String, BookUpdateInfo> resultMap = new ConcurrentHashMap<String, BookUpdateInfo>();

        int total = this.books.size();
        int batchSize = 20;

        int batchCnt = 0;
        // Ceiling division: 45 books give 45 % 20 = 5, so 45 / 20 + 1 = 3 batches covering indexes
        // 0-19, 20-39 and 40-44, while 40 books give exactly 2. An empty list gives 0 batches and
        // a latch of 0, so an empty map is returned at once.
        if (total % batchSize == 0) {
            batchCnt = total / batchSize;
        } else {
            batchCnt = total / batchSize + 1;
        }

        ExecutorService pool = Executors.newFixedThreadPool(ThreadPoolConfig.getCorePoolSize() + 1);

        // One count per batch. Each loader counts down in its finally block, so the wait ends even
        // when a batch call fails.
        CountDownLatch cdl = new CountDownLatch(batchCnt);

        for (int i = 0; i < batchCnt; i++) {
            List<String> bids = new ArrayList<String>();
            int start = i * batchSize;
            int end = batchSize + start;
            for (; start < end && start < total; start++) {
                Book b = this.books.get(start);
                String bid = b.getBookID();
                // 没有阅读记录的书跳过
                try{
                    // If the read-record lookup throws, the catch falls through and the id is
                    // still added; only a null record skips the book. A batch whose books are all
                    // skipped is still submitted with an empty id list.
                    if (readRecordDao.getReadRecord(bid) == null) continue;
                }catch (Exception e){
                    e.printStackTrace();
                }
                bids.add(bid);
            }
            BatchLoader loader = new BatchLoader(bids, resultMap, cdl);
            pool.submit(loader);
        }

        try {
            // If interrupted, the map is returned holding only the batches finished so far.
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            pool.shutdown();
        }

        return resultMap;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Loads one batch by converting each returned update flag to a BookUpdateInfo stored under its
     * book id. A failed conversion drops only that entry, and any Throwable from the call is
     * printed and swallowed.
     */
    public static class BatchLoader implements Runnable {

        final List<String> bookIds;

        final ConcurrentHashMap<String, BookUpdateInfo> resultMap;

        final CountDownLatch latch;

        public BatchLoader(List<String> bookIds, ConcurrentHashMap<String, BookUpdateInfo> resultMap,
                           CountDownLatch latch) {
            this.bookIds = bookIds;
            this.resultMap = resultMap;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                List<NewBookUpdateInfo> updateInfos = new BookStoreApi().getUpdateFlags(
                        bookIds);
                if (updateInfos != null && updateInfos.size() > 0) {
                    for (NewBookUpdateInfo newInfo : updateInfos) {
                        try {
                            BookUpdateInfo bui = newInfo.toOldModel();
                            resultMap.put(bui.getBookId(), bui);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
        }
    }
}
