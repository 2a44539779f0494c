/*
 * Brings a book's cached chapter list up to date with the chapters the server reports as changed
 * since the book's last online update time. Those changes are merged into the cached list by
 * chapter id, chapters with status -1 are removed, and the result is sorted. The list is then
 * written back to the chapter-list file and the book is saved with a new update time. When the
 * server reports nothing, the cached list is returned unchanged and nothing is written.
 */
package app.download;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraDao2;
import com.pelverix.model.Book;
import com.pelverix.model.BookUpdateInfo2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.util.FileUtil;

import app.api.BookStoreApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import kit.GsonUtil;
import kit.IOUtil;
import kit.StringUtil;

public class ChapterListSyncTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi chapterService;

    @Inject
    BookDao bookDao;

    private final Book book;

    private final long updateTime;

    @Override
    protected Object run() throws Exception {
        return loadChapterList();
    }

    /**
     * @param updateTime 保存到图书的线上最后更新时间,不大于0时使用当前时间
     */
    public ChapterListSyncTask(Context context, Book book, long updateTime) {
        super(context);
        this.book = book;
        this.updateTime = updateTime <= 0 ? System.currentTimeMillis() : updateTime;
    }

    protected List<ChapterInfo> loadChapterList() throws Exception {
        String bid = book.getBookID();
        List<ChapterInfo> oldChapterList = ChapterDownloadTask.getAndSaveChapterInfoList(bid);
        if ((oldChapterList == null || oldChapterList.size() == 0)) {
            oldChapterList = new ArrayList<>();
        }

        long old = 0;
        String oldLastUpdateTime = book.getLastUpdateTimeForOnLine();
        // Only an all-digit stored time is used. Anything else, or a value of 0, falls back to the
        // fixed 1988 time below.
        if (StringUtil.isNotEmpty(oldLastUpdateTime) && oldLastUpdateTime.matches("\\d+")) {
            try {
                old = Long.parseLong(oldLastUpdateTime);
            } catch (Exception e) {
            }
        }
        // 随便取一个千禧年之前的时间作为假的时间
        long fackTime = makeTimeMillis(1988, 8, 8, 8, 8, 8);
        if (old <= 0) old = fackTime;

        List<ChapterInfo> newChapterList = chapterService.getChaptersByLastUpdateTime(bid, old);
        if (newChapterList == null || newChapterList.size() == 0) return oldChapterList;

        // Keys keep their first-insertion order. For old [a, b, c] and new [b', d, c with status
        // -1], b' replaces b in place, d is added and c is removed, leaving a, b', d before
        // sorting.
        LinkedHashMap<String, ChapterInfo> mergeMap = new LinkedHashMap<>();

        for (ChapterInfo ci : oldChapterList) {
            ci.setBookId(bid);
            mergeMap.put(ci.getId(), ci);
        }

        // 状态为-1的章节从列表中移除
        for (ChapterInfo cn : newChapterList) {
            if (cn.getStatus() != -1) {
                mergeMap.put(cn.getId(), cn);
            } else {
                if (mergeMap.containsKey(cn.getId())) mergeMap.remove(cn.getId());
            }
        }

        oldChapterList.clear();

        oldChapterList.addAll(mergeMap.values());

        // Sorts by ChapterInfo's own ordering, so the final order does not depend on the merge
        // order.
        Collections.sort(oldChapterList);

        try {
            IOUtil.saveFileForText(FileUtil.getChapterListPath(bid),
                    GsonUtil.getGson().toJson(oldChapterList));
            // updateTime is already the current time when the constructor got 0 or less. A value
            // not later than the 1988 time is also replaced by now.
            if (updateTime > fackTime)
                book.setLastUpdateTimeForOnLine(String.valueOf(updateTime));
            else
            book.setLastUpdateTimeForOnLine(String.valueOf(System.currentTimeMillis()));
            bookDao.saveBook(book);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oldChapterList.size() > 0) {
            // The chapter count is recorded only for a non-empty list.
            BookExtraDao2.create(BookUpdateInfo2.getInstance(bid, oldChapterList.size()));
        }

        return oldChapterList;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    private static long makeTimeMillis(int year, int month, int day, int hour, int minute,
                                       int second) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 8 is set as 7.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }
}
