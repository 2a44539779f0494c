/*
 * Fetches built-in books for the user's group from the book store, at most once per interval, and
 * saves the new ones to the local book database. It also holds file-backed helpers for search
 * history and a built-in map. syncShelf submits one BookListFetcher to a single-thread pool when
 * the interval has passed and config flag A13 is 1. It waits on a latch that the fetcher releases
 * in its finally block, then reads the future's list. Books already on the shelf are skipped and
 * the rest are tagged and saved. The returned payload reports whether any of them were absent from
 * the built-in map.
 */
package tasks;

import ad.model.AdBookList;
import analytics.BookSortPayload;
import analytics.StatEvent;
import app.api.BookStoreApi;
import com.google.gson.reflect.TypeToken;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

public class ShelfSync {

    public static BookSortPayload syncShelf(BookDao bookDao) throws Exception {
        BookSortPayload trb = new BookSortPayload();
        List<Book> books = null;
        long gugl = UserManager.getLastBuiltInSyncTime();
        // Elapsed time since the last built-in sync. Math.abs means a stored time in the future
        // also counts as elapsed.
        long times = Math.abs(System.currentTimeMillis() - gugl);
        // One day in milliseconds (24 × 3600 × 1000); debug mode shortens it to 2 seconds, so the
        // fetch is allowed almost every call.
        long checkTimes = 86400000;
        if (GlobalConfig.isDebugModel()) {
            checkTimes = 2000;
        }
        Future future = null;
        ExecutorService executorService = null;
        CountDownLatch latch = null;
        if (times > checkTimes) {
            int door = UserManager.getAppConfig2().getA13();
            // The fetch is enabled only when the config value is exactly 1.
            boolean isOpenAd = Integer.valueOf(1).equals(door);
            if (isOpenAd) {
                executorService = Executors.newFixedThreadPool(1);
                latch = new CountDownLatch(1);
                future = executorService.submit(new BookListFetcher(UserManager.getGroupId(), latch));
            }
        }
        // latch is non-null only when a fetch was submitted; otherwise books stays null and
        // nothing is saved.
        if (latch != null) {
            // The fetcher counts down in finally, so this wait ends even when the fetch fails.
            // future.get then returns its list, which may be null or empty.
            try {
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                executorService.shutdown();
                books = (List<Book>) future.get();
            }
        }
        Map<String, String> buildMap = loadBuildInMap();
        int cnt = 0;
        long now = System.currentTimeMillis();
        List<Book> trbBooks = new ArrayList<>();
        if (books != null && books.size() > 0) {
            // One stat event object is shared by every book saved in this run.
            StatEvent statEvent = StatEvent.create("7");
            UserManager.isBookShelfPromptWithdraw();
            Map<String, String> bookMap = bookDao.getAllBookIdMap();
            for (Book book : books) {
                if (book == null) {
                    continue;
                }
                // Books already on the shelf are neither counted, returned nor saved again.
                if (bookMap != null && bookMap.containsKey(book.getBookID())) {
                    continue;
                }
                // For example, three new books with one of them already a key in the built-in map
                // give cnt 2, so needSort becomes true.
                if (!buildMap.containsKey(book.getBookID())) {
                    cnt++;
                }
                // The book is added to the result before saving, so a failed save still leaves it
                // in the payload. The error is printed and the loop moves on.
                try {
                    trbBooks.add(book);
                    book.setBookSF(statEvent);
                    // Category "1" keeps the saved book from failing checks such as
                    // BookCategoryCheckTask, which reject an empty or "0" category.
                    book.setPrimaryCategory("1");
                    book.setDownloadTime(now);
                    StatUtil.onEvent("Shelf_Inside_Book_Done","" + book.getBookTitle() + "_" + book.getBuiltText());
                    bookDao.saveBook(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        trb.setNeedSort(cnt > 0);
        trb.setBooks(trbBooks);
        return trb;
    }

    /**
     * Callable run on the pool by syncShelf. It must count down the latch on every path, which its
     * finally block ensures, or syncShelf would wait forever.
     */
    public static class BookListFetcher implements Callable {

        private final int groupId;
        private final CountDownLatch latch;

        public BookListFetcher(int groupId, CountDownLatch latch) {
            this.groupId = groupId;
            this.latch = latch;
        }

        @Override
        public Object call() throws Exception {
            return fetchBooks();
        }

        public List<Book> fetchBooks() throws Exception {
            List<Book> books = new ArrayList<>();
            List<Book> groups = null;
            try {
                BookStoreApi bookStoreApi = new BookStoreApi();
                AdBookList ptl = bookStoreApi.getBuiltInBooks(groupId);
                groups = ptl != null ? ptl.getBooks() : null;
                // Returning null here still runs the finally block, so the latch is released and
                // syncShelf gets null.
                if (groups == null || groups.size() == 0) {
                    return null;
                }
                List<String> syos = loadSearchHistory();
                if (syos == null) {
                    syos = new ArrayList<>();
                }
                for (Book book : groups) {
                    // Books whose ID equals an entry in the saved search history are left out.
                    if (syos.contains(book.getBookID())) {
                        continue;
                    }
                    books.add(book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
            return books;
        }
    }

    /**
     * Reads the search history as a JSON string array. A read failure, empty text, unparsable JSON
     * or JSON null all yield an empty list, never null.
     */
    public static List<String> loadSearchHistory() {
        String path = FileUtil.getSearchHistoryPath();
        String json = null;
        try {
            json = TextFileUtil.getTextByFilePath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Appends a non-blank keyword to the stored history, keeping duplicates, and keeps at most 50
     * entries. When the 51st entry is added, the oldest one at index 0 is dropped.
     */
    public static void addSearchHistory(String skeyword) {
        if (skeyword == null || skeyword.trim().length() == 0) {
            return;
        }
        List<String> searchList = loadSearchHistory();
        if (searchList == null) {
            searchList = new ArrayList<>();
        }
        searchList.add(skeyword);
        if (searchList.size() > 50) {
            searchList.remove(0);
        }
        try {
            String json = GsonUtil.getGson().toJson(searchList);
            TextFileUtil.saveTextToFilePath(FileUtil.getSearchHistoryPath(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a JSON object of string keys and values from the data directory. A read failure, a
     * parse failure or JSON null gives an empty map, never null.
     */
    public static Map<String, String> loadBuildInMap() {
        String path = FileUtil.getDataDirPath() + "build_in_handed_map.data";
        String json = null;
        try {
            json = TextFileUtil.getTextByFilePath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        if (StringUtil.isNotEmpty(json)) {
            try {
                Map<String, String> parsed = GsonUtil.getGson().fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
                map = parsed == null ? new HashMap<>() : parsed;
            } catch (Exception e) {
                e.printStackTrace();
                return map;
            }
        }
        return map;
    }

    /**
     * Writes the map as JSON to the same file that loadBuildInMap reads; write errors are printed
     * and ignored.
     */
    public static void saveBuildInMap(Map<String, String> maps) {
        try {
            TextFileUtil.saveTextToFilePath(FileUtil.getDataDirPath() + "build_in_handed_map.data", GsonUtil.getGson().toJson(maps));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
