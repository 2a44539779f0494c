/*
 * Persists per-book reading records through an ORMLite DAO and keeps a static CacheMap of them,
 * created with 100 and keyed by book id, shared by every instance. Lookups go to the cache first
 * and fall back to the database, and each save or delete updates the cache before the database
 * write. Removal is usually logical: deleteReadRecordLogically sets isDelLogically to 1 and the
 * save methods clear it back to 0, while deleteReadRecord drops the rows. The DAO comes from
 * DBHelper's shared instance, and getReadRecordDao hands out one lazily created instance.
 */
package com.pelverix.db;

import com.core.sdk.core.CacheMap;
import com.core.sdk.core.Logger;
import com.google.inject.Singleton;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.ReadingHistoryItem;
import com.pelverix.util.CollectionUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import kit.DateUtil2;
import kit.StringUtil;

@Singleton
public class ReadRecordDao {

    /**
     * Static, so all ReadRecordDao instances share it; writers lock on it, while getRecord and
     * getCacheMapSize read it without the lock.
     */
    private static final CacheMap<String, ReadRecord> cache_rr_map = new CacheMap<String, ReadRecord>(100);

    Dao<ReadRecord, String> dao = null;

    /**
     * Holder for getReadRecordDao; volatile so the double-checked creation publishes a fully built
     * instance.
     */
    private static volatile ReadRecordDao rrDao = null;

    public ReadRecord getReadRecord(String bookId) {
        if (StringUtil.isEmpty(bookId)) {
            return null;
        }
        // Lookups run in order: cache, then primary key, then a bookID column query; a hit from
        // either query is put back into the cache.
        ReadRecord rr = getRecord(bookId);
        if (rr != null) {
            return rr;
        }
        try {
            rr = getDao().queryForId(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rr != null) {
            addRecord(rr, true);
            return rr;
        }
        try {
            QueryBuilder<ReadRecord, String> qb = getDao().queryBuilder();
            // Runs only when no row has bookId as its primary key; if several rows share the
            // bookID, the last one returned is used.
            qb.setWhere(qb.where().eq("bookID", bookId));
            List<ReadRecord> arr = qb.query();
            if (arr != null && arr.size() > 0) {
                rr = arr.get(arr.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rr != null) {
            addRecord(rr, true);
        }
        return rr;
    }

    public void deleteReadRecord(String bookId) throws Exception {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        // The cache entry goes first, so later reads cannot return the record from memory even if
        // the delete below throws.
        removeRecord(bookId, true);
        DeleteBuilder<ReadRecord, String> db = getDao().deleteBuilder();
        db.setWhere(db.where().eq("bookID", bookId));
        db.delete();
    }

    public void saveReadRecord(ReadRecord record) throws Exception {
        if (record == null || StringUtil.isEmpty(record.getBookId())) {
            return;
        }
        addRecord(record, true);
        // Each save stamps the current time as yyyy-MM-dd HH:mm:ss and clears the logical delete
        // flag, restoring a record removed by deleteReadRecordLogically.
        record.setLastReadDate(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        record.setIsDelLogically(0);
        getDao().createOrUpdate(record);
    }

    public void saveReadRecordOffset(ReadRecord record) throws Exception {
        if (record == null || StringUtil.isEmpty(record.getBookId())) {
            return;
        }
        addRecord(record, true);
        String lastReadDate = record.getLastReadDate();
        // Unlike saveReadRecord, an existing lastReadDate is kept; only one that
        // CollectionUtils.isValid rejects is replaced by the current time.
        if (!CollectionUtils.isValid(lastReadDate)) {
            lastReadDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        record.setLastReadDate(lastReadDate);
        record.setIsDelLogically(0);
        getDao().createOrUpdate(record);
    }

    public List<ReadRecord> getReadRecordList() {
        List<ReadRecord> arr = null;
        try {
            arr = getDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All rows are returned, logically deleted ones included, but only those with
        // isDelLogically 0 are cached; the lock is held once for the whole loop, so addRecord is
        // told not to lock again.
        if (arr != null && arr.size() > 0) {
            synchronized (cache_rr_map) {
                for (ReadRecord record : arr) {
                    if (record.getIsDelLogically() != 0) {
                        continue;
                    }
                    addRecord(record, false);
                }
            }
        }
        return arr;
    }

    public String getLastReadBookStr() throws Exception {
        // Returns "bookID,bookTitle" of the one record with the latest lastReadDate that has a
        // matching book, or null when there is none.
        String sql = "select b.bookID,b.bookTitle from _book_read_record r,_book b where r.bookID=b.bookID and r.lastReadDate is not null order by r.lastReadDate desc limit 1";
        GenericRawResults<String[]> grs = getDao().queryRaw(sql);
        List<String[]> arr = grs.getResults();
        if (arr != null && arr.size() > 0) {
            for (String[] row : arr) {
                return row[0] + "," + row[1];
            }
        }
        return null;
    }

    public List<String> getBookIdList() throws Exception {
        // Every record's book id, logically deleted ones included; an empty list when the table is
        // empty.
        String sql = "select bookID from _book_read_record ";
        GenericRawResults<String[]> grs = getDao().queryRaw(sql);
        List<String[]> arr = grs.getResults();
        List<String> ret = new ArrayList<String>();
        if (arr != null && arr.size() > 0) {
            for (String[] row : arr) {
                ret.add(row[0]);
            }
        }
        return ret;
    }

    public List<String> getBookIdListOrderByDateDesc() throws Exception {
        // Sorted by the millisecond column rather than the date text; each date is also written to
        // the error log.
        String sql = "select bookID,lastReadDate from _book_read_record order by lastReadDate_millis desc";
        GenericRawResults<String[]> grs = getDao().queryRaw(sql);
        List<String[]> arr = grs.getResults();
        List<String> ret = new ArrayList<String>();
        Logger.e("ReadRecordDao", "=========================");
        if (arr != null && arr.size() > 0) {
            for (String[] row : arr) {
                ret.add(row[0]);
                Logger.e("ReadRecordDao", "lastReadDate=" + row[1]);
            }
        }
        return ret;
    }

    public List<ReadingHistoryItem> getLastReadingRecord() throws Exception {
        // At most the 50 newest records joined with their books, skipping logically deleted
        // records and books whose bookFrom is not 1.
        String sql = "SELECT b.bookID, b.bookTitle, b.bookAuthor, b.bookCoverURL, r.lastReadDate_millis, b.primaryCategory, r.chapterTitle "
                + "FROM _book_read_record AS r, _book AS b WHERE r.bookID = b.bookID AND r.isDelLogically = 0 AND b.bookFrom = 1 "
                + "ORDER BY r.lastReadDate_millis DESC LIMIT 50";
        GenericRawResults<ReadingHistoryItem> rows = getDao().queryRaw(sql, new RawRowMapper<ReadingHistoryItem>() {
            @Override
            public ReadingHistoryItem mapRow(String[] columnNames, String[] resultColumns) {
                // Constructor arguments follow the SELECT order: id, title, author, cover URL,
                // last read millis, primary category, chapter title.
                return new ReadingHistoryItem(resultColumns[0], resultColumns[1], resultColumns[2], resultColumns[3],
                        resultColumns[4], resultColumns[5], resultColumns[6]);
            }
        });
        List<ReadingHistoryItem> readingHistoryList = rows.getResults();
        // getResults has already read every row into the list, so closing the raw results does not
        // empty what is returned.
        rows.close();
        return readingHistoryList;
    }

    // 逻辑删除阅读记录
    public void deleteReadRecordLogically(String[] bookIDs) throws Exception {
        // An empty array would produce an IN clause with no values, so it is rejected up front.
        if (bookIDs == null || bookIDs.length < 1) {
            throw new IllegalArgumentException("args invalid cause sql statement maybe error");
        }
        // Cache entries are evicted under one lock before the database update runs.
        synchronized (cache_rr_map) {
            for (String bookId : bookIDs) {
                removeRecord(bookId, false);
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append("_book_read_record ").append("SET ").append("isDelLogically").append(" = 1 ").append("WHERE ")
                .append("bookID").append(" IN ");
        builder.append("(");
        // One placeholder per id: for three ids the loop writes "(?,?,?," and the final comma is
        // replaced, giving "(?,?,?)".
        for (int i = 0; i < bookIDs.length; i++) {
            builder.append("?");
            builder.append(",");
        }
        builder.replace(builder.length() - 1, builder.length(), ")");
        String sql = builder.toString();
        // The ids are bound to the placeholders in array order.
        getDao().executeRaw(sql, bookIDs);
    }

    private Dao<ReadRecord, String> getDao() throws Exception {
        // Double-checked lazy fetch from the shared DBHelper instance rather than an injected one.
        if (dao == null) {
            synchronized (ReadRecordDao.class) {
                if (dao == null) {
                    dao = DBHelper.getDBHelperInstance().getDao(ReadRecord.class);
                }
            }
        }
        return dao;
    }

    /**
     * Lazily creates one instance for callers that do not use injection.
     */
    public static com.pelverix.db.ReadRecordDao getReadRecordDao() {
        if (rrDao == null) {
            synchronized (com.pelverix.db.ReadRecordDao.class) {
                if (rrDao == null) {
                    rrDao = new ReadRecordDao();
                }
            }
        }
        return rrDao;
    }

    private void addRecord(ReadRecord record, boolean lockCache) {
        if (record == null) {
            return;
        }
        String fid = record.getBookId();
        if (StringUtil.isEmpty(fid)) {
            return;
        }
        // lockCache is false only when the caller already holds the cache_rr_map lock, as
        // getReadRecordList does; records without a book id are never cached.
        if (lockCache) {
            synchronized (cache_rr_map) {
                cache_rr_map.put(record.getBookId(), record);
            }
        } else {
            cache_rr_map.put(record.getBookId(), record);
        }
    }

    private void removeRecord(String fid, boolean lockCache) {
        if (StringUtil.isEmpty(fid)) {
            return;
        }
        if (lockCache) {
            synchronized (cache_rr_map) {
                cache_rr_map.remove(fid);
            }
        } else {
            cache_rr_map.remove(fid);
        }
    }

    /**
     * Returns null for an empty id or a cache miss, so callers fall back to the database.
     */
    private ReadRecord getRecord(String fid) {
        if (StringUtil.isEmpty(fid)) {
            return null;
        }
        if (cache_rr_map.containsKey(fid)) {
            return cache_rr_map.get(fid);
        }
        return null;
    }

    /**
     * Count of cached records, read without taking the lock.
     */
    public int getCacheMapSize() {
        return cache_rr_map.size();
    }

}
