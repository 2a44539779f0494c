/*
 * Two-way sync of reading progress for the logged-in account. Each local read record is turned
 * into a ReadProgress2 entry if its book is in the book table, is not imported, and has a book id
 * different from its md5 id. These entries are saved to the progress-param table with sid equal to
 * book id plus user id, then pushed with syncCloudBooks. On success the task fetches the server's
 * progress list and records the sync time. Server entries not already in the param table are then
 * applied to read records when they are at least as far along. The task returns the param table's
 * entries for the user in reversed order. Each stage appends its elapsed time to timingLog.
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
import com.pelverix.db.UpdateProgressDao;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.ReadProgress2;
import kit.DateUtil2;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateProgressTask extends AccountAuthenticatedTask {

    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    BookDao bookDao;
    @Inject
    UpdateProgressDao progressParamDao;
    @Inject
    ProgressSyncDateDao progressSyncDao;
    @Inject
    ReaderApi cloudService;

    public UpdateProgressTask(Context context) {
        super(context);
    }

    /**
     * Holds the per-run timing text. It is recreated at the start of each syncProgress call, and
     * nothing in this class reads it.
     */
    StringBuilder timingLog = null;

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return syncProgress(account);
    }

    protected List<ReadProgress2> syncProgress(Account account) throws Exception {
        timingLog = new StringBuilder();
        String userId = account.name;
        long start = System.currentTimeMillis();
        timingLog.append("开始时间:").append(String.valueOf(start)).append("\n");
        List<ReadRecord> readRecordList = readRecordDao.getReadRecordList();
        long sta1 = System.currentTimeMillis();
        timingLog.append("readRecordListTime:").append(String.valueOf(sta1-start)).append("\n");
        List<ReadProgress2> progressList = new ArrayList<ReadProgress2>();
        for (ReadRecord readRecord : readRecordList) {
            if (readRecord == null) {
                continue;
            }
            String bookId = readRecord.getBookId();
            if (bookId == null || bookId.trim().length() == 0) {
                continue;
            }
            Book book = null;
            try {
                book = bookDao.getBook(bookId);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Skips books that are absent or whose lookup threw, imported books, and books whose
            // id equals their md5 id, ignoring case.
            if (book == null || book.isImportedBook() || book.getBookID().equalsIgnoreCase(book.getMd5BookId())) {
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

        long sta2 = System.currentTimeMillis();

        timingLog.append("paramTime:").append(String.valueOf(sta2-sta1)).append("\n");

        // Local entries are saved before the upload, so they are among storedKeys below. A server
        // entry carrying the same book, date and percentages is then not applied again.
        for (ReadProgress2 progress2 : progressList) {
            progress2.setSid(progress2.getBookid() + userId);
            progress2.setUserId(userId);
            progressParamDao.saveUpdateProgressParam(progress2);
        }

        long sta3 = System.currentTimeMillis();
        timingLog.append("saveParamsTime:").append(String.valueOf(sta3-sta2)).append("\n");

        ProgressSyncDate syncDate = progressSyncDao.getProgressSyncDate(userId);

        long sta4 = System.currentTimeMillis();
        timingLog.append("readConfigTime:").append(String.valueOf(sta4-sta3)).append("\n");

        // These checks come after the local save. A missing user id or login password therefore
        // leaves the params stored but skips every network step and returns null.
        if (StringUtil.isEmpty(userId)) return null;
        if (StringUtil.isEmpty(getLoginPwd())) return null;

        // A failed upload returns null before any server data is read, so the stored sync date
        // stays unchanged.
        boolean isSyncSuccess = cloudService.syncCloudBooks(progressList);
        if (!isSyncSuccess) {
            return null;
        } else {
            List<ReadProgress2> list = cloudService.getProgressBooksByUserId(account.name,getLoginPwd());

            long sta5 = System.currentTimeMillis();
            timingLog.append("serviceTime:").append(String.valueOf(sta5-sta4)).append("\n");

            syncDate.setLastUpdateDate(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            syncDate.setUserId(userId);
            progressSyncDao.createOrUpdate(syncDate);
            List<ReadProgress2> storedParams = progressParamDao.getUpdateProgressParamList(userId);
            Map<String, String> storedKeys = new HashMap<String, String>();
            if (storedParams != null && storedParams.size() > 0) {
                for (ReadProgress2 readProgress2 : storedParams) {
                    // The dedupe key is book id, last read date, total percent and in-chapter
                    // percent concatenated as strings. A server entry matching a stored param on
                    // all four is skipped below.
                    storedKeys.put(readProgress2.getBookid() + readProgress2.getLastReadDate() + readProgress2.getTotalPercent() + readProgress2.getPerInChapter(), "");
                }
            }
            if (list != null && list.size() > 0) {
                // Server entries are applied in reverse of their returned order.
                Collections.reverse(list);
                // Used as a set of local book ids, with every value null. Setting userId here
                // changes only the in-memory records.
                Map<String, ReadRecord> localBookIds = new HashMap<String, ReadRecord>();
                for (ReadRecord readRecord : readRecordList) {
                    readRecord.setUserId(userId);
                    localBookIds.put(readRecord.getBookId(), null);
                }
                for (ReadProgress2 readProgress2 : list) {
                    if (storedKeys.containsKey(readProgress2.getBookid() + readProgress2.getLastReadDate() + readProgress2.getTotalPercent() + readProgress2.getPerInChapter())) {
                        continue;
                    }
                    try {
                        ReadRecord rd = null;
                        // A book with no local record gets a fresh record from createForBook;
                        // otherwise the stored record is loaded. Server progress wins when its
                        // total percent is equal or higher. For example, local 0.4 against server
                        // 0.6 is overwritten, while local 0.7 against server 0.6 is kept.
                        if (!localBookIds.containsKey(readProgress2.getBookid())) {
                            rd = ReadRecord.createForBook(readProgress2.getBookid());
                        } else {
                            rd = readRecordDao.getReadRecord(readProgress2.getBookid());
                        }
                        if (rd.getTotalPercent() <= readProgress2.getTotalPercent()) {
                            rd.setBookId(readProgress2.getBookid());
                            rd.setChapter(readProgress2.getChapter());
                            rd.setUserId(userId);
                            rd.setTotalPercent(readProgress2.getTotalPercent());
                            rd.setPerInChapter(readProgress2.getPerInChapter());
                            readRecordDao.saveReadRecordOffset(rd);
                        }
                        // Every non-duplicate server entry is saved as a param even when the local
                        // record was further ahead, so the next run skips it. An exception for one
                        // entry is printed and the loop continues.
                        readProgress2.setSid(readProgress2.getBookid() + userId);
                        readProgress2.setUserId(userId);
                        progressParamDao.saveUpdateProgressParam(readProgress2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The result is re-read from the param table, so it holds both uploaded and
            // server-applied entries for this user, reversed.
            List<ReadProgress2> savedParams = progressParamDao.getUpdateProgressParamList(userId);
            Collections.reverse(savedParams);

            long sta6 = System.currentTimeMillis();
            timingLog.append("saveServerDataTime:").append(String.valueOf(sta6-sta5)).append("\n");

            return savedParams;
        }
    }
}
