package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pelverix.model.Book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kit.FileNameUtil;
import kit.IOUtil;
import kit.SdCardUtil;
import kit.StringUtil;

/** Files of the app: their paths (see PathUtil), per-book flags, and plain file operations. */
public class FileUtil {

    /** The preferences file and key where the chosen storage is kept (UserManager shares them). */
    static final String PREFS = "com_ireader_city_you_qi";
    static final String KEY_STORAGE = "KEY_APP_ROOT_DIR_2";

    private static volatile Context appContext;

    /** The app's root folder and its cover folder (follow the storage chosen at init). */
    public static volatile String basePath = PathUtil.getRootDir();
    public static volatile String coverDir = PathUtil.coverDir;

    /** The application, once init ran. */
    static Context getContext() {
        return appContext;
    }

    /** Places the root under the storage the user chose (or the default) and makes it. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        PathUtil.init(appContext, sp.getString(KEY_STORAGE, null));
        basePath = PathUtil.getRootDir();
        coverDir = PathUtil.coverDir;
    }

    /** Once storage may be written: settles the root there and empties the temporary folder. */
    public static void checkAndCleanStorage(Context context) {
        init(context);
        File[] tmp = new File(PathUtil.getTempDir()).listFiles();
        if (tmp != null) for (File f : tmp) IOUtil.deleteFile(f);
    }

    // ---- folders and paths ----

    public static String getRootDir() {
        return PathUtil.getRootDir();
    }

    public static String getDir() {
        return PathUtil.getRootDir();
    }

    public static String getStorageDir() {
        return PathUtil.getStorageDir();
    }

    public static String getStoragePath() {
        return PathUtil.getStorageDir();
    }

    public static String getExternalStoragePath() {
        File ext = Environment.getExternalStorageDirectory();
        return ext == null ? PathUtil.getStorageDir() : ext.getAbsolutePath();
    }

    public static String getDataDir() {
        return PathUtil.getDataDir();
    }

    public static String getDataDirPath() {
        return PathUtil.getDataDir();
    }

    public static String getCacheDir() {
        return PathUtil.getCacheDir();
    }

    public static String getCacheDirPath() {
        return PathUtil.getCacheDir();
    }

    public static String getCachePath(String name) {
        return PathUtil.getCacheDir() + name;
    }

    public static String getConfigDir() {
        return PathUtil.getConfigDir();
    }

    public static String getImageCacheDir() {
        return PathUtil.getImageDir();
    }

    public static String getImportDir() {
        return PathUtil.getImportDir();
    }

    /** A folder for copies of picked files. */
    public static String getDirPath() {
        return getDirPath("picked");
    }

    /** A named folder under the cache. */
    public static String getDirPath(String name) {
        String d = PathUtil.getCacheDir() + name + "/";
        new File(d).mkdirs();
        return d;
    }

    /** The user's picture as kept on this device. */
    public static String getUserIconPath(String userId) {
        return getUserIconDir() + userId + ".jpg";
    }

    public static String getUserIconDir() {
        String d = PathUtil.getRootDir() + "icon/";
        new File(d).mkdirs();
        return d;
    }

    /** Where a cropped picture (reader background, avatar) is written. */
    public static String getCropImagePath() {
        return PathUtil.getImageDir() + "crop.jpg";
    }

    public static String getDownloadPath(String apkName) {
        return PathUtil.getDownloadDir() + apkName + ".apk";
    }

    public static String getSearchHistoryPath() {
        return PathUtil.getDataDir() + "search_history.data";
    }

    /** Files kept on shared storage that remember the device id across installs. */
    public static List<String> getDeviceIdFilePaths(String from) {
        List<String> paths = new ArrayList<String>();
        paths.add(PathUtil.getDataDir() + ".device_id");
        File ext = Environment.getExternalStorageDirectory();
        if (ext != null) paths.add(ext.getAbsolutePath() + "/." + PathUtil.ROOT_NAME + "_device_id");
        return paths;
    }

    public static String getBookFilePath(Book book) {
        return PathUtil.getBookFilePath(book);
    }

    public static String getBookPath(Book book) {
        return PathUtil.getBookFilePath(book);
    }

    /** An online book's chapter list. */
    public static String getBookFilePath(String bookId) {
        return PathUtil.getChapterListFilePath(bookId);
    }

    /** The imported copy of a book, in the import folder under its own name. */
    public static String getBookFile(Book book) {
        String src = StringUtil.isNotEmpty(book.getTmpImportFilePath()) ? book.getTmpImportFilePath() : book.getBookURL();
        return PathUtil.getImportDir() + StringUtil.getFileName(src);
    }

    /** The file an import was converted or copied to first. */
    public static String getBookTempFile(Book book) {
        return book.getTmpImportFilePath();
    }

    /** The cover of a store book. */
    public static String getCoverPath(String bookId) {
        return PathUtil.getBookDir(bookId) + "cover.jpgx";
    }

    public static String getCoverPath(Book book) {
        return getCoverPath(book.getBookID());
    }

    public static String getBookDir(String bookId) {
        return PathUtil.getBookDir(bookId);
    }

    public static String getBookDirPath(String bookId) {
        return PathUtil.getBookDir(bookId);
    }

    public static String getOnlineBookDir(String bookId) {
        return PathUtil.getBookDir(bookId);
    }

    /** The book's chapter folder, made when asked to. */
    public static String getBookCacheDir(String bookId, boolean make) {
        String d = PathUtil.getRootDir() + "books/" + bookId + "/";
        if (make) new File(d).mkdirs();
        return d;
    }

    public static String getCartoonCacheDir(String bookId) {
        String d = PathUtil.getSecondaryCacheDir() + "cartoon/" + bookId + "/";
        new File(d).mkdirs();
        return d;
    }

    public static String getChapterFilePath(String bookId, String chapterId) {
        return PathUtil.getChapterFilePath(bookId, chapterId);
    }

    public static String getChapterContentPath(String bookId, String chapterId) {
        return PathUtil.getChapterFilePath(bookId, chapterId);
    }

    public static String getChapterMp3Path(String bookId, String chapterId) {
        return PathUtil.getBookDir(bookId) + chapterId + ".mp3";
    }

    public static String getChapterListPath(String bookId) {
        return PathUtil.getChapterListFilePath(bookId);
    }

    /** The ids of the book's bought chapters. */
    public static String getBuyedListPath(String bookId) {
        return PathUtil.getBookDir(bookId) + "buyed.json";
    }

    /** The name a file is renamed to before it is deleted. */
    public static String getBackupPath(String path) {
        return PathUtil.getBakPath(path);
    }

    // ---- per-book flags (a file in the book's folder holding "1" or "0") ----

    private static boolean flag(String bookId, String name) {
        return "1".equals(IOUtil.getFileForText(PathUtil.getBookDir(bookId) + name));
    }

    private static void flag(String bookId, String name, boolean on) {
        IOUtil.saveFileForText(PathUtil.getBookDir(bookId) + name, on ? "1" : "0");
    }

    /** Whether chapters of the book are bought automatically; off until set. */
    public static boolean isAutoBuy(String bookId) {
        return flag(bookId, ".auto_buy");
    }

    public static void setAutoBuy(String bookId, boolean on) {
        flag(bookId, ".auto_buy", on);
    }

    public static boolean isAutoBuyEnabled(String bookId) {
        return isAutoBuy(bookId);
    }

    public static void setAutoBuyEnabled(String bookId, boolean on) {
        setAutoBuy(bookId, on);
    }

    public static void saveAutoBuy(String bookId, boolean on) {
        setAutoBuy(bookId, on);
    }

    /** The book was bought before (its automatic buying is on). */
    public static boolean isBookDownloaded(String bookId) {
        return isAutoBuy(bookId);
    }

    /** Whether the book is read free with ads instead of buying chapters. */
    public static boolean isAutoBuyOption(String bookId) {
        return flag(bookId, ".free_with_ads");
    }

    public static void setAutoBuyOption(String bookId, boolean on) {
        flag(bookId, ".free_with_ads", on);
    }

    public static boolean isUseAdvertRequest(String bookId) {
        return isAutoBuyOption(bookId);
    }

    public static boolean isBookFileExist(String bookId) {
        return isAutoBuyOption(bookId);
    }

    // ---- device ----

    /** Outside mainland China (by the device's locale), where WeChat targets are not offered. */
    public static boolean isOverseas() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** Whether WeChat can be offered: it is installed and the device is not overseas. */
    public static boolean isWeixinEnabled() {
        return !isOverseas() && appContext != null && PackageUtils.isAppInstalled(appContext, "com.tencent.mm");
    }

    public static float getAvailCountForSDCard(String path) {
        return SdCardUtil.getAvailCountForSDCard(path);
    }

    // ---- files ----

    public static boolean fileExist(String path) {
        return IOUtil.fileExist(path);
    }

    public static long getFileSize(String path) {
        File f = path == null ? null : new File(path);
        return f != null && f.isFile() ? f.length() : 0;
    }

    public static boolean mkDir(String path) {
        return IOUtil.mkDir(path);
    }

    public static boolean delete(String path) {
        return IOUtil.delete(path);
    }

    public static boolean deleteFile(File f) {
        return IOUtil.deleteFile(f);
    }

    public static boolean deleteFile(String path) {
        return IOUtil.delete(path);
    }

    public static boolean deleteDir(File dir) {
        return IOUtil.deleteFile(dir);
    }

    /** Renames the file or folder to a free name, then deletes it, so its path is free at once. */
    public static boolean deleteFileByRename(String path) {
        if (path == null) return false;
        File f = new File(path);
        if (!f.exists()) return false;
        File to = new File(PathUtil.getBakPath(path));
        return IOUtil.deleteFile(f.renameTo(to) ? to : f);
    }

    /** Copies a file, making the target's folders; false on failure. */
    public static boolean copyFile(String from, String to) {
        if (from == null || to == null || !new File(from).isFile()) return false;
        try {
            return saveFileForInputStream(to, new FileInputStream(from));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the stream to the path (closing the stream); false on failure. */
    public static boolean saveFileForInputStream(String path, InputStream in) {
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean saveFileForText(String path, String text) {
        return IOUtil.saveFileForText(path, text);
    }

    public static String getFileForText(String path) {
        return IOUtil.getFileForText(path);
    }

    public static void serialize(Serializable object, String path) throws Exception {
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    public static Object unSerialize(InputStream in) throws Exception {
        ObjectInputStream oin = new ObjectInputStream(in);
        try {
            return oin.readObject();
        } finally {
            oin.close();
        }
    }

    // ---- names ----

    public static String getFileName(File f) {
        return f == null ? null : f.getName();
    }

    /** The name without its suffix. */
    public static String getFileNameNoSuffix(File f) {
        return f == null ? null : getFileNameNoSuffix(f.getName());
    }

    public static String getFileNameNoSuffix(String path) {
        return FileNameUtil.getFileNameNoSuffix(path);
    }

    /** The suffix with its dot (".txt") of the last path segment; "" when there is none. */
    public static String getFileSuffix(String path) {
        return kit.FileHelper.getFileSuffix(path);
    }

    public static String getFileSuffix(File f) {
        return f == null ? null : getFileSuffix(f.getName());
    }
}
