/*
 * Background task that loads the books of one shelf group, optionally syncing built-in books from
 * the server first. loadBooks runs ShelfSync.syncShelf when needSort is set and then
 * loadGroupBooks. Errors from either are printed and swallowed, so a failed load returns null
 * instead of throwing. loadGroupBooks fills groups with per-group book counts when the group ID is
 * 0. It then deletes stale unread built-in books, records the total book count and returns the
 * group's books. Callers read the results afterwards through getGroups and getGroup.
 */
package tasks;

import android.content.Context;

import analytics.BookSortPayload;

import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShelfGroupLoadTask extends BaseRoboAsyncTask<List<Book>> {
    private static final String TAG = ShelfGroupLoadTask.class.getSimpleName();
    private final boolean needSort;

    @Override
    protected final boolean isOpened() {
        return false;
    }

    @Override
    protected List<Book> run() throws Exception {
        return loadBooks();
    }

    private BookGroup group;

    @Inject
    BookGroupDao groupDao;

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    /**
     * Filled only when the requested group ID is 0; otherwise it stays null.
     */
    List<BookGroup> groups = null;

    /**
     * Total number of stored books, taken after the stale built-in books are deleted.
     */
    long bookCount = 0;

    public ShelfGroupLoadTask(Context context, BookGroup group, boolean needSort) {
        super(context);
        this.group = group;
        this.needSort = needSort;
    }

    protected List<Book> loadBooks() throws Exception {
        if (needSort) {
            BookSortPayload trb = null;
            try {
                // A failed sync must not stop the shelf from loading, so its exception is printed
                // and the group books are still read.
                trb = ShelfSync.syncShelf(bookDao);
                if (trb != null) {
                    Logger.e(TAG, "trb.isNeedSort=" + trb.isNeedSort());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<Book> result = null;
        try {
            result = loadGroupBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<BookGroup> getGroups() {
        return groups;
    }

    public BookGroup getGroup() {
        return group;
    }

    private List<Book> loadGroupBooks() throws Exception {
        // Group ID 0 also loads every group with its book count; any other ID skips straight to
        // the read-record cleanup.
        if (group.getGroupId() == 0) {
            List<BookGroup> bookGroups = groupDao.getBookGroupList();
            groups = bookGroups;
            if (bookGroups != null && bookGroups.size() > 0) {
                Map<String, Integer> groupBookCountMap = bookDao.getBookCountByGroup();
                if (groupBookCountMap != null && groupBookCountMap.size() > 0) {
                    for (BookGroup bookGroup : bookGroups) {
                        // Counts are keyed by the group ID as a string, so group 3 looks up "3".
                        // Groups absent from the map keep the count they already had.
                        String bookGroupIdStr = "" + bookGroup.getGroupId();
                        if (!groupBookCountMap.containsKey(bookGroupIdStr)) {
                            continue;
                        }
                        int bookCount = groupBookCountMap.get(bookGroupIdStr);
                        bookGroup.setBookCount(bookCount);
                    }
                }
            }
        }
        List<ReadRecord> records=readRecordDao.getReadRecordList();
        // Used as a set of book IDs that have reading records; every value stored is null.
        Map<String,String> rertMap=new HashMap<>();
        if(records!=null&&records.size()>0){
            for(ReadRecord rr:records){
                rertMap.put(rr.getBookId(),null);
            }
        }
        // Cleanup errors are swallowed so that the count and book list below are still produced.
        try{
            List<String> biidsbl=bookDao.getBookIdListByBuildIn();
            List<Book> bbookList=bookDao.getBookListByIds(biidsbl);
            if(bbookList!=null&&bbookList.size()>0){
                long tn=System.currentTimeMillis();
                for(Book book:bbookList){
                    if(rertMap.containsKey(book.getBookID())){
                        continue;
                    }
                    // Age is the current time minus the download time, in milliseconds. 604800000
                    // is 7 × 86400000, so a book downloaded 8 days ago (691200000 ms) is deleted
                    // and one from 6 days ago stays.
                    long dt=book.getDownloadTime();
                    long _times=tn-dt;
                    // built-in books unread for more than 7 days are removed
                    if(_times> 604800000L){
                        bookDao.deleteBookById(book.getBookID());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Counted after the cleanup, so deleted books are excluded from the total.
        this.bookCount = bookDao.getBookCount();
        return bookDao.getBookList(group.getGroupId(), groupDao.getAllBookGroupIdMap());
    }

}
