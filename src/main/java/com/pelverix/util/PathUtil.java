package com.pelverix.util;

import android.content.Context;
import android.os.Environment;

import com.pelverix.db.DBHelper;
import com.pelverix.model.Book;

import java.io.File;

import kit.StringUtil;

/**
 * Where the app keeps its files. Everything lies under the root folder "AIReader" of the storage
 * the user picked (UserManager.getBookDirPath(); the device's shared storage by default, the app's
 * own external or internal files folder when that cannot be written). Folder paths end in "/".
 */
public class PathUtil {

    /** The app's database file name (DBHelper opens it). */
    public static final String DB_NAME = DBHelper.DATABASE_NAME;
    static final String ROOT_NAME = "AIReader";

    private static volatile String root = defaultStorage() + "/" + ROOT_NAME + "/";
    private static volatile Context appContext;

    /** Cover images of local books. */
    public static volatile String coverDir = root + "cover/";
    /** Downloaded reader fonts. */
    public static volatile String fontDir = root + "fonts/";
    /** The copy of the database that a backup keeps. */
    public static volatile String dbBackupPath = root + "backup/" + DB_NAME;

    private static String defaultStorage() {
        File ext = Environment.getExternalStorageDirectory();
        return ext == null ? "/sdcard" : ext.getAbsolutePath();
    }

    /** Puts the root under the given storage, or the first writable fallback, and makes it. */
    static void init(Context context, String storage) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String[] candidates = {storage, defaultStorage(),
                context.getExternalFilesDir(null) == null ? null : context.getExternalFilesDir(null).getAbsolutePath(),
                context.getFilesDir().getAbsolutePath()};
        for (String s : candidates) {
            if (s == null || s.length() == 0) continue;
            File dir = new File(s, ROOT_NAME);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                setRoot(dir.getAbsolutePath() + "/");
                return;
            }
        }
    }

    private static void setRoot(String r) {
        root = r;
        coverDir = r + "cover/";
        fontDir = r + "fonts/";
        PathConfig.FONT_DIR = fontDir;
        dbBackupPath = r + "backup/" + DB_NAME;
    }

    /** The storage (volume) that holds the root. */
    public static String getStorageDir() {
        String r = root.substring(0, root.length() - 1);
        return r.substring(0, r.lastIndexOf('/'));
    }

    private static String dir(String name) {
        String d = root + name;
        new File(d).mkdirs();
        return d;
    }

    public static String getRootDir() {
        new File(root).mkdirs();
        return root;
    }

    public static String getDataDir() {
        return dir("data/");
    }

    public static String getCacheDir() {
        return dir("cache/");
    }

    /** The second cache (images of lists and pages), cleared with the first. */
    public static String getSecondaryCacheDir() {
        return dir("secondary/");
    }

    public static String getTempDir() {
        return dir("temp/");
    }

    public static String getImageDir() {
        return dir("images/");
    }

    public static String getConfigDir() {
        return dir("config/");
    }

    /** Downloaded app packages. */
    public static String getDownloadDir() {
        return dir("download/");
    }

    /** Books imported from other apps' files. */
    public static String getImportDir() {
        return dir("import/");
    }

    /** Books received by the Wi-Fi upload. */
    public static String getUploadDir() {
        return dir("upload/");
    }

    /** Online books, one folder per book id. */
    public static String getBookDir() {
        return dir("books/");
    }

    public static String getBookDir(String bookId) {
        return dir("books/" + bookId + "/");
    }

    public static String getChapterFilePath(String bookId, String chapterId) {
        return getBookDir(bookId) + chapterId + ".txt";
    }

    public static String getChapterListFilePath(String bookId) {
        return getBookDir(bookId) + "chapters.json";
    }

    public static String getReadProgressFilePath(String bookId) {
        return getBookDir(bookId) + "progress.json";
    }

    /** The cached banner list. */
    public static String getCacheFile() {
        return getCacheDir() + "banner_list.data";
    }

    public static String getHotKeysCachePath() {
        return getCacheDir() + "hot_keys.data";
    }

    /** The description beside a local book file: its name with ".json" for its suffix. */
    public static String getBookJsonPath(String bookFilePath) {
        if (bookFilePath == null) return null;
        int dot = bookFilePath.lastIndexOf('.');
        int slash = bookFilePath.lastIndexOf('/');
        return (dot > slash ? bookFilePath.substring(0, dot) : bookFilePath) + ".json";
    }

    /** The cover made for a local book file. */
    public static String getCoverPathForFile(String bookFilePath) {
        new File(coverDir).mkdirs();
        return coverDir + new File(bookFilePath).getName() + ".jpg";
    }

    /** The local copy of an image named by its URL. */
    public static String getImageFile(String url) {
        return getImageDir() + kit.Md5Util.toMd5(url) + ".jpgx";
    }

    public static String getImageFilePath(String url) {
        return getImageFile(url);
    }

    /** The name a folder is renamed to before it is deleted, so its path is free at once. */
    public static String getBakPath(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p + "_bak_" + System.currentTimeMillis();
    }

    public static String getDbPath() {
        return appContext == null ? root + DB_NAME : appContext.getDatabasePath(DB_NAME).getAbsolutePath();
    }

    public static String getBackupPath() {
        dir("backup/");
        return dbBackupPath;
    }

    public static String getBackupZipPath() {
        return dir("backup/") + "books.zip";
    }

    /**
     * The book's own file: a local book's path, a downloaded book's file in the download folder,
     * or an online book's folder.
     */
    public static String getBookFilePath(Book book) {
        String url = book.getBookURL();
        if (url != null && url.startsWith("/")) return url;
        if (StringUtil.isEmpty(url) && StringUtil.isNotEmpty(book.getTmpImportFilePath())) return book.getTmpImportFilePath();
        if (book.isDownloadBook() && StringUtil.isNotEmpty(url)) return getDownloadDir() + StringUtil.getFileName(url);
        return getBookDir(book.getBookID());
    }

    /** The text of a txt book. */
    public static String getTextFilePath(Book book) {
        return getBookFilePath(book);
    }

    /** The description saved beside a downloaded book, named by its URL. */
    public static String getBookInfoPath(String bookUrl) {
        return getBookJsonPath(getDownloadDir() + StringUtil.getFileName(bookUrl));
    }

    /** Where an epub book is unpacked. */
    public static String getUnzipPath(Book book) {
        return dir("unzip/" + book.getBookID() + "/");
    }

    /** The cover of a local or downloaded book. */
    public static String getBookCoverPath(Book book) {
        return getCoverPathForFile(getBookFilePath(book));
    }

    /** The text file an imported book (mobi, umd ...) is converted to. */
    public static String getImportFilePath(Book book) {
        return getImportDir() + book.getBookID() + ".txt";
    }
}
