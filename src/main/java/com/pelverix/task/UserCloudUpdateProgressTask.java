/*
 * Uploads local reading progress changed since the last successful sync. It reads the account's
 * last sync time; unless built with force, it returns null when that time is under 2 hours ago on
 * Wi-Fi or under 4 hours otherwise. Records read after the sync time, or with no last read date,
 * are matched to their books in one batch query. The matches are filtered to books that are not
 * imported and whose id differs from the md5 id, then sent with syncCloudBooks. A successful
 * upload stores the new sync time and calls UserManager.onProgressSynced. The result is the upload
 * outcome, or null when the task skips.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.ReadProgress2;
import com.pelverix.util.UserManager;
import kit.DateUtil2;
import kit.NetworkUtil;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCloudUpdateProgressTask extends AccountAuthenticatedTask {

    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    BookDao bookDao;
    @Inject
    ProgressSyncDateDao progressSyncDao;
    @Inject
    ReaderApi cloudService;

    public UserCloudUpdateProgressTask(Context context) {
        super(context);
    }

    /**
     * Accumulates stage timings across runs of the same instance; getTimingLog returns its text.
     */
    private StringBuilder timingLog = new StringBuilder();

    /**
     * Holds the sync time written by the last successful upload on this instance.
     */
    private String lastSyncDate = "";

    public UserCloudUpdateProgressTask(Context context, boolean force) {
        super(context);
        this.force = force;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public boolean isSingleTask() {
        return !force;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return uploadLocalProgress(account);
    }

    /**
     * Set only by the two-argument constructor. Field initializers run before the constructor
     * body, so the value passed in replaces this default.
     */
    private boolean force = false;

    protected Boolean uploadLocalProgress(Account account) throws Exception {
        String userId = account.name;
        ProgressSyncDate syncDate = progressSyncDao.getProgressSyncDate(userId);
        String lastUpdateDate = syncDate.getLastUpdateDate();
        if (StringUtil.isEmpty(userId)) return null;
        if (StringUtil.isEmpty(getLoginPwd())) return null;

        long now = System.currentTimeMillis();
        // Parsed with the same pattern used when a new sync time is saved below.
        long lastSyncTime = DateUtil2.getMillonsByDateStr(lastUpdateDate, "yyyy-MM-dd HH:mm:ss");

        if (!force) {
            if (NetworkUtil.isWifi(getContext())) {
                // The intervals are 7,200,000 ms and 14,400,000 ms. For example, off Wi-Fi a sync
                // made 3 hours ago (10,800,000 ms) is still skipped.
                if (now - lastSyncTime < 2 * 60 * 60 * 1000) {
                    // Wi-Fi下2小时内不重复同步
                    return null;
                }
            } else {
                if (now - lastSyncTime < 4 * 60 * 60 * 1000) {
                    // 非Wi-Fi下4小时内不重复同步
                    return null;
                }
            }
        }


        long sta1 = System.currentTimeMillis();
        List<ReadRecord> readRecordList = readRecordDao.getReadRecordList();
        long sta2 = System.currentTimeMillis();
        timingLog.append("读取本地阅读记录耗时:").append(sta2 - sta1).append("\n");
        List<ReadProgress2> progressList = new ArrayList<ReadProgress2>();
        List<ReadRecord> filterRecord = new ArrayList<>();
        List<String> filterIds = new ArrayList<>();
        for (ReadRecord readRecord : readRecordList) {
            if (readRecord == null) {
                continue;
            }
            String bookId = readRecord.getBookId();
            if (StringUtil.isEmpty(bookId)) {
                continue;
            }


            // A record with no last read date is always kept. A record read at or before the last
            // sync time is skipped as already uploaded.
            if (StringUtil.isNotEmpty(readRecord.getLastReadDate()) && DateUtil2.getMillonsByDateStr(readRecord.getLastReadDate(), "yyyy-MM-dd HH:mm:ss") <= lastSyncTime) {
                continue;
            }

            filterRecord.add(readRecord);
            filterIds.add(bookId);
        }
        if (filterIds.size() == 0) {
            return null;
        }
        // Records whose book is not returned by this batch lookup are dropped in the loop below.
        List<Book> books = bookDao.getBookListByIds(filterIds);
        Map<String, Book> bookMap = new HashMap<>();
        for (Book book : books) {
            bookMap.put(book.getBookID(), book);
        }
        // If no book matches, the task returns null without a server call and keeps the old sync
        // time.
        if (bookMap.size() == 0) {
            return null;
        }
        Book book = null;
        for (ReadRecord readRecord : filterRecord) {
            String bookId = readRecord.getBookId();
            if (bookId == null || bookId.trim().length() == 0) {
                continue;
            }
            // Applies the same book filter as the full sync task: absent, imported, or id equal to
            // md5 id, ignoring case.
            if ((book = bookMap.get(bookId)) == null || book.isImportedBook() || book.getBookID().equalsIgnoreCase(book.getMd5BookId())) {
                continue;
            }

            ReadProgress2 progress2 = new ReadProgress2(readRecord.getBookId(), readRecord.getChapter(), readRecord.getPerInChapter(), readRecord.getTotalPercent(), readRecord.getLastReadDate());
            progress2.setBookTitle(book.getBookTitle());
            progress2.setBookAuthor(book.getBookAuthor());
            progress2.setBookCoverURL(book.getBookCoverURL());
            progress2.setEbookURL(book.getBookURL());
            progress2.setBookSize(book.getBookSize());
            progress2.setBookScore((int) book.getBookScore());
            progress2.setBookid(book.getBookID());
            progressList.add(progress2);
        }
        long sta4 = System.currentTimeMillis();
        timingLog.append("获取可符合条件数据耗时:").append(sta4 - sta2).append("\n");
        timingLog.append("本次同步进度书籍:").append(progressList.size()).append("\n");
        if (progressList.size() == 0) {
            return null;
        }
        // A failed upload leaves the sync time unchanged, so the same records are retried on a
        // later run; the method then returns false rather than null.
        boolean isSyncSuccess = cloudService.syncCloudBooks(progressList);

        long sta5 = System.currentTimeMillis();
        timingLog.append("服务器耗时:").append(sta5 - sta4).append("\n");

        if (isSyncSuccess) {
            syncDate.setLastUpdateDate(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            syncDate.setUserId(userId);
            lastSyncDate = syncDate.getLastUpdateDate();
            progressSyncDao.createOrUpdate(syncDate);
            UserManager.onProgressSynced();
        }
        long sta6 = System.currentTimeMillis();
        timingLog.append("保存最后同步时间耗时:").append(sta6 - sta5).append("\n");
        return isSyncSuccess;
    }

    public String getTimingLog() {
        return this.timingLog.toString();
    }
}
