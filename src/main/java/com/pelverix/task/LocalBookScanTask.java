/*
 * Scans the book directory for epub, txt and pdf files, plus their "yl" variants, and imports each
 * file the database doesn't already know into BookDao. It then returns the book list of the given
 * group. Known files are matched by name without suffix against the DAO's url map. Unknown files
 * are imported from a side JSON file when one exists, otherwise from the file itself. Progress
 * messages go to the handler as files are processed, and the book count is stored in a static
 * shared under a lock.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.CharClassifier;
import bookinfo.BookInfoReader;
import app.device.DeviceInfo;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBookScanTask extends BaseRoboAsyncTask {

    /**
     * Guards lastScanTime, which every instance shares.
     */
    private static final Object lock = new Object();

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao bookGroupDao;

    Handler progressHandler = null;

    /**
     * Set from the constructor; reportProgress sends messages only while this is true.
     */
    boolean cancelled = false;

    private BookGroup group = null;

    public boolean isCancelled() {
        return cancelled;
    }

    public LocalBookScanTask(Context context, BookGroup group, Handler progressHandler, boolean cancelled) {
        super(context);
        this.group = group;
        this.progressHandler = progressHandler;
        this.cancelled = cancelled;

    }

    @Override
    public Object run() throws Exception {
        return scanBooks();
    }

    /**
     * Holds the book count from the last scan, written only through setLastScanTime.
     */
    private static long lastScanTime = 0L;

    private static void setLastScanTime(long time) {
        synchronized (lock) {
            lastScanTime = time;
        }
    }

    int scannedCount = 0;

    int totalFiles = 0;

    // Sends a progress message on every second scanned file when the flag is set
    private void reportProgress() {
        if (!isCancelled()) {
            return;
        }
        if (totalFiles == 0) {
            return;
        }
        // Only files that reach reportProgress are counted, so skipped files never advance the
        // percentage.
        scannedCount++;
        if (scannedCount % 2 == 0) {
            Message msg = Message.obtain();
            msg.what = DeviceInfo.EVENT_LOCAL_SCAN_PROGRESS;
            msg.arg1 = 0;
            // For example, 6 of 12 files gives 50%. Messages go out only on even counts.
            float per = (scannedCount * 100f) / totalFiles;
            msg.obj = "扫描进度" + Math.round(per) + "%(总共" + totalFiles + "本书)，已扫描" + scannedCount + "本";
            progressHandler.sendMessage(msg);
        }

    }

    public List<Book> scanBooks() throws Exception {
        long start = System.currentTimeMillis();
        // Loaded once per scan and used to check group ids read from JSON files.
        Map<String, BookGroup> bookGroupMap = bookGroupDao.getBookGroupMap();
        Map<String, BookDao.BookUrlEntry> book_url_listMap = bookDao.getBookUrlMapFromDB();
        // The extension check ignores case. listFiles returns null for an unreadable directory,
        // and that case is handled below.
        File[] f_arr = new File(PathUtil.getBookDir()).listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                if (f == null) {
                    return false;
                }
                String fn = f.getName().toLowerCase();
                return fn.endsWith(".epub") || fn.endsWith(".txt") || fn.endsWith(".pdf") || fn.endsWith(".ylepub") || fn.endsWith(".yltxt") || fn.endsWith(".ylpdf");
            }
        });
        Map<String, String> book_id_cache = new HashMap<String, String>();
        if (f_arr != null && f_arr.length > 0) {
            totalFiles = f_arr.length;
            for (File f : f_arr) {
                if (!f.isFile()) {
                    continue;
                }
                String file_name = FileUtil.getFileName(f);
                String fileNameNoSuffix = FileUtil.getFileNameNoSuffix(f);
                // A matching url entry means the file is already imported. The entry is removed,
                // so a second file with the same base name but another extension is treated as
                // new.
                if (book_url_listMap.containsKey(fileNameNoSuffix)) {
                    BookDao.BookUrlEntry bookUrlListEntry = book_url_listMap.get(fileNameNoSuffix);
                    book_id_cache.put(bookUrlListEntry.getBookId(), null);
                    book_url_listMap.remove(fileNameNoSuffix);
                    reportProgress();
                    continue;
                } else {
                    // Unknown files that ImportChecker flags are skipped without being imported or
                    // counted.
                    if(ImportChecker.shouldSkip(fileNameNoSuffix)){
                        continue;
                    }
                }
                try {
                    // For "yl" formats, a failed JSON import falls back to reading the file
                    // itself. For plain formats, a JSON failure reaches the outer catch and the
                    // file is skipped.
                    if (file_name.endsWith(".ylepub") || file_name.endsWith(".yltxt") || file_name.endsWith(".ylpdf")) {
                        String json_path = PathUtil.getBookJsonPath(f.getAbsolutePath());
                        if (null != json_path && FileUtil.fileExist(json_path)) {
                            try {
                                importJsonBook(json_path, bookDao, bookGroupMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                importLocalBook(f, file_name, bookDao);
                            }
                        } else {
                            importLocalBook(f, file_name, bookDao);
                        }
                        reportProgress();
                    } else if (file_name.endsWith(".epub") || file_name.endsWith(".txt") || file_name.endsWith(".pdf")) {
                        String json_path = PathUtil.getBookJsonPath(f.getAbsolutePath());
                        if (null != json_path && FileUtil.fileExist(json_path)) {
                            importJsonBook(json_path, bookDao, bookGroupMap);
                        } else {
                            // Without JSON, a plain file is parsed by BookFileParser. Its URL is
                            // stored lowercased, whereas importLocalBook keeps the path's case.
                            Book book = BookFileParser.parse(f);
                            book.setBookFormat(book.getBookTypeByBookURL(file_name).name());
                            book.setBookURL(f.getAbsolutePath().toLowerCase());
                            book.setGroupId(0);
                            bookDao.saveBook(book);
                        }
                        reportProgress();
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    // Per-file errors are logged so the scan continues with the next file.
                    e.printStackTrace();
                }

            }
        }
        setLastScanTime(bookDao.getBookCount());
        long end = System.currentTimeMillis();
        // Keep the scan visible for a short minimum duration
        if ((end - start) < 2000) {
            // A 300 ms scan sleeps 1700 ms. A 1500 ms scan sleeps 1000 ms because of the max, so
            // the total can reach 2500 ms.
            Thread.sleep(Math.max(1000, 2000 - (end - start)));
        }
        // group must be non-null by this point.
        return bookDao.getBookList(group.getGroupId(), bookGroupDao.getAllBookGroupIdMap());
    }

    public static void importJsonBook(String json_path, BookDao bookDao, Map<String, BookGroup> bookGroupMap) throws Exception {
        String jsonStr = FileUtil.getFileForText(json_path);
        Book book = GsonUtil.getGson().fromJson(jsonStr, Book.class);
        // A null parse result throws, which lets the "yl" path fall back to importLocalBook.
        if (book == null) throw new Exception("Invalid jsonStr");
        String cover_path = PathUtil.getBookCoverPath(book);
        if (null != cover_path && FileUtil.fileExist(cover_path)) {
            book.setBookCoverURL(cover_path);
        }
        // A nonzero group id is kept only if its string form is a key in the group map. Otherwise
        // the book goes to group 0.
        String groupIdStr = String.valueOf(book.getGroupId());
        if (book.getGroupId() != 0) {
            if (bookGroupMap == null || !bookGroupMap.containsKey(groupIdStr)) {
                book.setGroupId(0);
            }
        }
        bookDao.saveBook(book);
    }

    public static void importLocalBook(File f, String file_name, BookDao bookDao) throws Exception {
        // The target cover path is coverDir plus the full file name plus ".pngx".
        File png_path = new File(PathUtil.coverDir + file_name + ".pngx");
        // Look for an existing cover elsewhere and move it to the ".pngx" location
        if (!png_path.exists()) {
            // Candidates are tried in order: CharClassifier's path, coverDir name plus ".png",
            // then PathUtil's cover path for the file. The first one that exists wins.
            String org_png_path = CharClassifier.getCoverPath(f.getPath());
            if (org_png_path != null) {
                png_path = new File(org_png_path);
            }
            if (!png_path.exists()) {
                File png_path_bk = new File(PathUtil.coverDir + file_name + ".png");
                if (png_path_bk.exists()) {
                    png_path = png_path_bk;
                }
            }
            if (!png_path.exists()) {
                String cover_path = PathUtil.getCoverPathForFile(f.getAbsolutePath());
                File cover_bmp = new File(cover_path);
                if (cover_bmp.exists()) {
                    png_path = cover_bmp;
                }
            }
            if (png_path.exists()) {
                String tPath = PathUtil.coverDir + file_name + ".pngx";
                // The paths are compared ignoring case and spaces, so a candidate already at the
                // target isn't renamed onto itself. The rename result is not checked.
                if (!tPath.trim().toLowerCase().replace(" ", "").equalsIgnoreCase(png_path.getAbsolutePath().trim().toLowerCase().replace(" ", ""))) {
                    png_path.renameTo(new File(tPath));
                }
            }
        }

        // The target is checked again, so a cover is used only if it was already there or the move
        // succeeded. Otherwise the reader's cover URL is taken.
        File newFile = new File(PathUtil.coverDir + file_name + ".pngx");
        Book book = new Book();
        book.setBookURL(f.getAbsolutePath());
        book.setBookFormat(book.getBookTypeByBookURL(file_name).name());
        book.setBookSize((int) f.length());
        book.setBookFrom(0);
        BookInfoReader reader = new BookInfoReader();
        reader.getFromSDCard(f.getAbsolutePath());
        // The reader's metadata is used when it yields an id. Otherwise the id comes from the
        // lowercased path, the title is the file name with its suffix, and the author is a
        // placeholder.
        if (!TextUtils.isEmpty(reader.getBookID())) {
            book.setBookID(reader.getBookID());
            book.setBookTitle(reader.getBookTitle());
            book.setBookAuthor(reader.getBookAuthor());
            book.setBookAverageRating(((int) reader.getBookAverageRating()));
        } else {
            book.setBookID(CharClassifier.getBookId(f.getAbsolutePath().toLowerCase()));
            book.setBookTitle(file_name);
            book.setBookAuthor("匿名");
        }

        if (newFile.exists()) {
            book.setBookCoverURL(newFile.getAbsolutePath());
        } else {
            book.setBookCoverURL(reader.getBookCoverURL());
        }

        book.setGroupId(0);
        bookDao.saveBook(book);
    }
}
