package com.pelverix.db;

import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelverix.model.Book;
import com.pelverix.task.WifiUploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The books of table _book. A book is on the shelf when its primaryCategory is "1"; deleting it
 * from the shelf sets "0" and keeps the row (cached chapters, reading records). Group 0 holds the
 * books outside any group, and books of a group that no longer exists.
 */
@Singleton
public class BookDao {

    private static volatile BookDao bookDao;

    public static BookDao getBookDao() {
        if (bookDao == null) {
            synchronized (BookDao.class) {
                if (bookDao == null) {
                    bookDao = new BookDao();
                }
            }
        }
        return bookDao;
    }

    public Book getBook(String bookId) throws Exception {
        if (bookId == null) {
            return null;
        }
        return getDao().queryForId(bookId);
    }

    public boolean saveBook(Book book) throws Exception {
        if (book == null || book.getBookID() == null) {
            return false;
        }
        Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(book);
        return status.isCreated() || status.isUpdated();
    }

    /** The shelf's books of a group (-1 all), the last added first. */
    public List<Book> getBookList(int groupId, Map<String, String> groupIdMap) throws Exception {
        List<Book> books = shelfQuery().orderBy("downloadTime", false).query();
        if (groupId == -1) {
            return books;
        }
        List<Book> result = new ArrayList<Book>();
        for (Book book : books) {
            int g = book.getGroupId();
            if (groupId == 0 ? (g == 0 || groupIdMap == null || !groupIdMap.containsKey(String.valueOf(g))) : g == groupId) {
                result.add(book);
            }
        }
        return result;
    }

    public long getBookCount() throws Exception {
        return shelfQuery().countOf();
    }

    /** Group id (as text) to the number of the shelf's books in it. */
    public Map<String, Integer> getBookCountByGroup() throws Exception {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (Book book : shelfQuery().query()) {
            String key = String.valueOf(book.getGroupId());
            Integer n = map.get(key);
            map.put(key, n == null ? 1 : n + 1);
        }
        return map;
    }

    /** Id to title of the shelf's books. */
    public Map<String, String> getAllBookIdMap() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (Book book : shelfQuery().query()) {
            map.put(book.getBookID(), book.getBookTitle());
        }
        return map;
    }

    /** Ids of the shelf's built-in books (source "7"). */
    public List<String> getBookIdListByBuildIn() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Book book : shelfQuery().query()) {
            if ("7".equals(book.getFromSource())) {
                ids.add(book.getBookID());
            }
        }
        return ids;
    }

    public List<Book> getBookListByIds(List<String> ids) throws Exception {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<Book>();
        }
        return getDao().queryBuilder().where().in("bookID", ids.toArray()).query();
    }

    /** The books of the ids whose writing status is one of the given. */
    public List<Book> getBookListByIds(List<String> ids, int[] writeStatus) throws Exception {
        if (ids == null || ids.isEmpty() || writeStatus == null || writeStatus.length == 0) {
            return new ArrayList<Book>();
        }
        Object[] states = new Object[writeStatus.length];
        for (int i = 0; i < writeStatus.length; i++) {
            states[i] = writeStatus[i];
        }
        Where<Book, String> where = getDao().queryBuilder().where();
        return where.and(where.in("bookID", ids.toArray()), where.in("writestatus", states)).query();
    }

    public List<Book> queryBookListByGroupIds(List<Integer> groupIds) throws Exception {
        if (groupIds == null || groupIds.isEmpty()) {
            return new ArrayList<Book>();
        }
        return getDao().queryBuilder().where().in("groupId", groupIds.toArray()).query();
    }

    public int deleteBookById(String bookId) throws Exception {
        return getDao().deleteById(bookId);
    }

    /** Takes the books off the shelf; their rows stay. */
    public int deleteBooksLogically(List<String> bookIds) throws Exception {
        if (bookIds == null || bookIds.isEmpty()) {
            return 0;
        }
        UpdateBuilder<Book, String> ub = getDao().updateBuilder();
        ub.updateColumnValue("primaryCategory", "0");
        ub.where().in("bookID", bookIds.toArray());
        return ub.update();
    }

    public int updateBookId(String oldId, String newId) throws Exception {
        Book book = getBook(oldId);
        if (book == null) {
            return 0;
        }
        return getDao().updateId(book, newId);
    }

    public Integer updateBooksGroupId(List<String> bookIds, int groupId) throws Exception {
        if (bookIds == null || bookIds.isEmpty()) {
            return 0;
        }
        UpdateBuilder<Book, String> ub = getDao().updateBuilder();
        ub.updateColumnValue("groupId", groupId);
        ub.where().in("bookID", bookIds.toArray());
        return ub.update();
    }

    /** Moves the books of the groups to group 0. */
    public int updateBookGroupIdToZero(List<Integer> groupIds) throws Exception {
        if (groupIds == null || groupIds.isEmpty()) {
            return 0;
        }
        UpdateBuilder<Book, String> ub = getDao().updateBuilder();
        ub.updateColumnValue("groupId", 0);
        ub.where().in("groupId", groupIds.toArray());
        return ub.update();
    }

    /** Imported books (bookFrom 2) on the shelf. */
    public List<Book> getBookListByImported() throws Exception {
        return getDao().queryBuilder().where().eq("primaryCategory", "1").and().eq("bookFrom", 2).query();
    }

    /** Id to file path of every imported book. */
    public Map<String, String> queryForImported() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (Book book : getDao().queryForEq("bookFrom", 2)) {
            map.put(book.getBookID(), book.getBookURL());
        }
        return map;
    }

    public Map<String, String> queryForImportedToBookReview() throws Exception {
        return queryForImported();
    }

    /** The books on the shelf that came over Wi-Fi. */
    private List<Book> getBookListByWifi() throws Exception {
        return getDao().queryBuilder().where().eq("primaryCategory", "1").and().eq("bookFrom", WifiUploadTask.BOOK_FROM_WIFI).query();
    }

    /** The files the Wi-Fi page lists: name (title and type) and size of each book received over Wi-Fi. */
    public List<Map<String, String>> getBookListByWifiUpload() throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Book book : getBookListByWifi()) {
            Map<String, String> file = new LinkedHashMap<String, String>();
            file.put("name", wifiFileName(book));
            file.put("size", String.valueOf(book.getBookSize()));
            file.put("bookId", book.getBookID());
            list.add(file);
        }
        return list;
    }

    /** The book received over Wi-Fi that the Wi-Fi page names. */
    public Book getBookByWifiAndTitle(String fileName) throws Exception {
        if (fileName == null) {
            return null;
        }
        for (Book book : getBookListByWifi()) {
            if (fileName.equalsIgnoreCase(wifiFileName(book)) || fileName.equals(book.getBookTitle())) {
                return book;
            }
        }
        return null;
    }

    /** Book files by their name without extension. */
    public Map<String, BookUrlEntry> getBookUrlMapFromDB() throws Exception {
        Map<String, BookUrlEntry> map = new HashMap<String, BookUrlEntry>();
        for (Book book : getDao().queryBuilder().where().isNotNull("bookURL").query()) {
            String url = book.getBookURL();
            String name = url.substring(url.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            map.put(dot > 0 ? name.substring(0, dot) : name, new BookUrlEntry(book.getBookID(), url));
        }
        return map;
    }

    private static String wifiFileName(Book book) {
        String format = book.getBookFormat();
        return book.getBookTitle() + (format == null ? "" : "." + format.toLowerCase(Locale.ENGLISH));
    }

    private QueryBuilder<Book, String> shelfQuery() throws Exception {
        QueryBuilder<Book, String> qb = getDao().queryBuilder();
        qb.where().eq("primaryCategory", "1");
        return qb;
    }

    private Dao<Book, String> getDao() throws Exception {
        return DBHelper.getDBHelperInstance().getDao(Book.class);
    }

    /** A book file known to the shelf. */
    public static class BookUrlEntry {

        private final String bookId;
        private final String bookUrl;

        public BookUrlEntry(String bookId, String bookUrl) {
            this.bookId = bookId;
            this.bookUrl = bookUrl;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookUrl() {
            return bookUrl;
        }
    }
}
