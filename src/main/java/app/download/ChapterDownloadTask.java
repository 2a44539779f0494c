/*
 * Downloads and caches an online book's chapter data: the chapter list, single chapter contents
 * and the list of bought chapter ids, each kept as a JSON or text file for the book. run loads the
 * chapter list, fetches the first chapter whose type is not 1, and then stores the book in the
 * database if it is not there yet. The static helpers read the cached file first and fall back to
 * BookStoreApi. They delete a file that cannot be parsed, so the next call fetches it again.
 * startDownload queues the same chapter fetch as a ChapterTask on a separate download service.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.core.Logger;
import com.core.sdk.core.DeviceCallback;
import download.DownloadListener2;
import download.DownloadTask;
import download.ThreadPoolConfig;
import tasks.TaskRequest;
import java.io.Serializable;
import java.util.HashMap;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import app.api.BookStoreApi;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kit.GsonUtil;
import kit.IOUtil;
import kit.StringUtil;
import kit.NetworkUtil;

import exception.ApiException;
import exception.ChapterLoadException;
import exception.CoinNotEnoughException;
import exception.ErrorCode;
import exception.LoadException;
import exception.NetworkMainThreadException;

public class ChapterDownloadTask extends BaseRoboAsyncTask<Boolean> {

    private static final String TAG = "DownloadOnLineFreeBookTask";

    /**
     * Serializes the check, read and deletion of cached chapter files across all callers. The
     * network fetch and the later save run outside it.
     */
    private static final Object lock_object = new Object();

    Book book = null;

    @Inject
    BookDao bookDao;


    /**
     * When true, run stores the book in the database after the download, unless the database
     * already holds it.
     */
    boolean needSaveToDB = true;

    public void setNeedSaveToDB(boolean needSaveToDB) {
        this.needSaveToDB = needSaveToDB;
    }

    /**
     * userName and pwd are only logged, with the password masked; neither is stored.
     */
    public ChapterDownloadTask(Context context, Book book, String userName, String pwd) {
        super(context);
        this.book = book;
        Logger.d(TAG, "username=" + userName + ",pwd=***");
    }

    private boolean isNeedOpen = false;

    public boolean isNeedOpen() {
        return isNeedOpen;
    }

    public void setNeedOpen(boolean needOpen) {
        isNeedOpen = needOpen;
    }

    @Override
    protected Boolean run() throws Exception {
        String bid = book.getBookID();

        List<ChapterInfo> chapters = getAndSaveChapterInfoList(bid);

        // 找到第一个类型不为1的章节,找不到时为null
        int chapterIndex = 0;
        ChapterInfo ci = null;
        // Example: types [1, 1, 0] give ci = the third chapter and chapterIndex 2. If every
        // chapter has type 1, ci stays null and no content is fetched.
        for (int i = 0; i < chapters.size(); i++) {
            ChapterInfo item = chapters.get(i);
            if (item.getType() == 1) continue;
            ci = item;
            chapterIndex = i;
            break;
        }

        if (ci != null) {
            ChapterContent2 chapterContent2 = getAndSaveChapterContentStr(ci, book, chapterIndex, getContext());
            Logger.d(tag, "chapterId=" + chapterContent2.getID());
        }

        if (needSaveToDB) {

            // A book already in the database is left untouched and the task succeeds at once.
            Book tmpBook = bookDao.getBook(bid);
            if (tmpBook != null) return true;

            try {
                AppConfig2 config = UserManager.getAppConfig2();
                // Stores the online update time as now minus the configured book cache time, and
                // records the last chapter's order. Any failure here is printed and run still
                // returns true.
                book.setLastUpdateTimeForOnLine(String.valueOf(System.currentTimeMillis() - config.getBookCacheTime()));
                if (chapters.size() > 0) {
                    ChapterInfo tmpChapterInfo = chapters.get(chapters.size() - 1);
                    book.setLastUpdateChapterOrder(tmpChapterInfo.getOrder());
                }
                book.setDownloadStatus(1);
                book.setDownloadTime(System.currentTimeMillis());
                book.setPrimaryCategory("0");
                bookDao.saveBook(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static List<ChapterInfo> getAndSaveChapterInfoList(String bid) throws Exception {
        return getAndSaveChapterInfoList(bid, true);
    }

    public final static String NETWORK_INVALABLE_TIPS = "网络不好,请检查网络设置\n重新获取";

    /**
     * Throws LoadException with the network tip when the application reports no network; otherwise
     * it returns normally.
     */
    public static void checkNetworkAvailable() throws LoadException {
        if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
            throw new LoadException(NETWORK_INVALABLE_TIPS);
        }
    }

    /**
     * Text searched for in an exception's message to recognise a network call made on the main
     * thread.
     */
    public final static String NetworkOnMainThreadException = "NetworkOnMainThreadException";

    public static List<ChapterInfo> getAndSaveChapterInfoList(String bid, boolean toNew) throws Exception {
        List<ChapterInfo> chapters = null;
        String fileChapterDirPath = FileUtil.getChapterListPath(bid);
        File f = new File(fileChapterDirPath);
        // A file of 10 bytes or less counts as absent. A file that fails to parse is deleted and
        // the list is fetched from the server.
        if (f.exists() && f.length() > 10) {
            try {
                Type type = new TypeToken<List<ChapterInfo>>() {
                }.getType();
                String bookContentStr = IOUtil.getFileForText(f.getAbsolutePath());
                chapters = GsonUtil.getGson().fromJson(bookContentStr, type);
            } catch (Exception e) {
                IOUtil.deleteFile(f);
                chapters = null;
            }
        }
        if (chapters == null || chapters.size() <= 0) {
            checkNetworkAvailable();
            BookStoreApi chapterService = new BookStoreApi();
            try {
                // One retry: if the first request throws, a second is made, and its exception, if
                // any, propagates.
                chapters = chapterService.getAllChapters(bid);
            } catch (Exception e) {
                chapters = chapterService.getAllChapters(bid);
            }
            // Each fetched chapter gets its book id before the list is written to the cache file.
            // A failed write is only printed and the list is still returned, but a null or empty
            // answer throws.
            if (chapters != null && chapters.size() != 0) {
                /**
                 * 缓存下载下来的图书列表章节
                 */
                IOUtil.mkDir(FileUtil.getBookDirPath(bid));
                for (ChapterInfo chapterInfo : chapters) {
                    if (chapterInfo == null) continue;
                    chapterInfo.setBookId(bid);
                }
                try {
                    IOUtil.saveFileForText(fileChapterDirPath, GsonUtil.getGson().toJson(chapters));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                throw new Exception("获取章节列表失败！");
            }
        }
        return toNew ? toNewChapterInfoList(chapters) : chapters;
    }

    /**
     * Reads only the cached chapter list, never the network. Returns its size, or 0 when the file
     * is missing, 10 bytes or less, or unparseable; an unparseable file is also deleted.
     */
    public static int getChapterSizeIfExists(String bid) {
        List<ChapterInfo> chapters = null;
        try {
            String fileChapterDirPath = FileUtil.getChapterListPath(bid);
            File f = new File(fileChapterDirPath);
            if (f.exists() && f.length() > 10) {
                try {
                    Type type = new TypeToken<List<ChapterInfo>>() {
                    }.getType();
                    String bookContentStr = IOUtil.getFileForText(f.getAbsolutePath());
                    chapters = GsonUtil.getGson().fromJson(bookContentStr, type);
                } catch (Exception e) {
                    IOUtil.deleteFile(f);
                    chapters = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapters != null && chapters.size() > 0 ? chapters.size() : 0;
    }

    /**
     * Returns the given list itself when it has entries, and a new empty list when it is null or
     * empty, so callers never get null.
     */
    public static List<ChapterInfo> toNewChapterInfoList(List<ChapterInfo> oldList) {
        List<ChapterInfo> result = new ArrayList<ChapterInfo>();
        if (oldList != null && oldList.size() > 0) {
            return oldList;
        }
        return result;
    }

    public static ChapterContent2 getAndSaveChapterContentStr(ChapterInfo chapterInfo, Book book, int chapterIndex,
                                                              Context context) throws Exception {
        book.getBookFormat();

        String chapterPath = "";
        // Under the lock, a cached file over 10 bytes with non-empty text is returned as the
        // content at once. A read failure deletes the file and falls through to the download.
        synchronized (lock_object) {
            chapterPath = FileUtil.getChapterContentPath(book.getBookID(), chapterInfo.getId());
            File f = new File(chapterPath);
            boolean exists = f.exists() && f.length() > 10;
            Logger.e(TAG, "fileExists=" + exists + ",title=" + chapterInfo.getName());
            ChapterContent2 chapterContent = null;
            if (exists) {
                try {
                    String content = IOUtil.getFileForText(f.getAbsolutePath());
                    if (StringUtil.isNotEmpty(content)) {
                        chapterContent = new ChapterContent2();
                        chapterContent.setID(chapterInfo.getId());
                        chapterContent.setContent(content);
                    }
                } catch (Exception e) {
                    IOUtil.deleteFile(f);
                    chapterContent = null;
                }
            }
            if (chapterContent != null) return chapterContent;
        }
        List<String> bids = new ArrayList<String>();
        bids.add(chapterInfo.getId());

        BuyChapterTask.attachSource(book, context);

        Exception readException = null;
        ChapterContent2 onLineChapterContent = null;

        // The body runs once; the breaks below only skip the bought-list update when an error was
        // stored.
        for (int i = 1; i <= 1; i++) {
            readException = null;
            try {
                User user = UserManager.getCurrentUser();
                String userID = "";
                if (user != null) userID = user.getUserID();
                BookStoreApi chapterService = new BookStoreApi();
                try {
                    List<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
                    chapterList.add(chapterInfo);
                    chapterInfo.getCoin();

                    // payNum from the purchase info picks the path. Above 0, the chapter goes
                    // through canAutoDownload; otherwise only the network is checked.
                    int couponNum = R2aActivity.getPurchaseInfo(chapterList, chapterInfo.getCoin(), book).getPayNum();

                    UserManager.refreshUser();

                    if (couponNum > 0) {
                        // canAutoDownload returns STATUS_OK for any input. Any other state would
                        // end as LoadException when there is no connection, or as
                        // ChapterLoadException carrying the state.
                        int state = canAutoDownload(chapterInfo, book, couponNum);
                        Logger.d(TAG, "getAndSaveChapterContentStr(),state=" + state);
                        if (state != STATUS_OK) {
                            if (state == STATUS_NOT_CONNECTION_INTERNET) {
                                throw new LoadException(NETWORK_INVALABLE_TIPS);
                            }
                            throw new ChapterLoadException(state, chapterInfo, chapterIndex);
                        }
                    } else {
                        checkNetworkAvailable();
                    }

                    ChapterContent chapterContent = chapterService.loadChapterContent(book.getBookID(), bids.get(0), "DownloadOnLineFreeBookTask(" + chapterIndex
                            + "," + chapterInfo.getTitle() + ")");
                    if (chapterContent != null) {
                        onLineChapterContent = chapterContent.buildOnLineChapterContent();
                    }

                } catch (Exception e) {
                    // Maps failures. A message holding the main-thread marker becomes
                    // NetworkMainThreadException, and CoinNotEnoughException becomes
                    // ChapterLoadException with STATUS_NOT_COIN_TOO_LITTLE. Anything else is
                    // rethrown, unless the network check throws LoadException first.
                    String errorMsg = getErrorMessage(e);
                    if (StringUtil.isNotEmpty(errorMsg) && errorMsg.contains(NetworkOnMainThreadException)) {
                        throw new NetworkMainThreadException(chapterIndex);
                    }
                    if (e instanceof CoinNotEnoughException) {
                        throw new ChapterLoadException(STATUS_NOT_COIN_TOO_LITTLE, chapterInfo, chapterIndex);
                    }
                    checkNetworkAvailable();
                    throw e;
                }
                if (onLineChapterContent == null) {
                    throw new Exception("获取章节[C]:" + chapterInfo.getName() + "(" + chapterInfo.getCoin() + ")失败！");
                }
                onLineChapterContent.setSelfUserId(userID);
            } catch (Exception e) {
                // The error is kept rather than thrown so the checks below can inspect it. It is
                // rethrown after the loop only when no content was loaded.
                readException = e;
            }
            if (readException != null && readException instanceof ApiException
                    && ((ApiException) readException).getErrorCode() == ErrorCode.CODE_001)
                break;
            if (readException != null && isDontNeedRetryException(readException)) break;
            if (readException != null && readException instanceof ChapterLoadException) break;
            // A chapter that cost coins is appended to the book's bought list, which also marks it
            // bought on the reading screen.
            if (onLineChapterContent != null) {
                if (onLineChapterContent.getSelfUsedCoin() > 0) {
                    List<String> cList = new ArrayList<String>();
                    cList.add(onLineChapterContent.getID());
                    addAndSaveBuyedList(cList, book.getBookID());
                }
            }

        }
        if (onLineChapterContent == null && readException != null) {
            throw readException;
        }
        // Content with an empty id or empty text counts as a failure even when no error was
        // stored.
        if (onLineChapterContent == null || TextUtils.isEmpty(onLineChapterContent.getID())
                || TextUtils.isEmpty(onLineChapterContent.getContent())) {
            throw new Exception("获取章节ID:" + chapterInfo.getId() + "的内容失败");
        }

        // The chapter is written to its cache file only while AdvStateTask reports free time as
        // valid and the text passes isValidContent. Otherwise it is returned without being cached.
        if (AdvStateTask.isFreeTimeValid()) {
            if (isValidContent(onLineChapterContent.getContent())) {
                IOUtil.saveFileForText(chapterPath, onLineChapterContent.getContent());
            }
        }

        return onLineChapterContent;
    }

    public Book getBook() {
        return book;
    }

    /**
     * Result states of canAutoDownload; ChapterLoadException carries one of them as its state.
     */
    public static int STATUS_OK = 1;

    public static int STATUS_NOT_AUTO_BUY = 2;

    public static int STATUS_NOT_LOGIN = 3;

    public static int STATUS_NOT_COIN_TOO_LITTLE = 4;

    public static int STATUS_NOT_CONNECTION_INTERNET = 5;

    public static int STATUS_NEED_BUY_ALL_CHAPTER = 6;

    public static int STATUS_EXCEPTION = 7;

    public static int canAutoDownload(ChapterInfo chapterInfo, Book b, float coin) {
        return STATUS_OK;
    }

    /**
     * Returns the saved bought ids, or a new empty list when the file is missing, 10 bytes or
     * less, or unparseable; an unparseable file is also deleted. Never returns null.
     */
    public static List<String> getBuyedList(String bid) {
        String f = FileUtil.getBuyedListPath(bid);
        File file = new File(f);
        List<String> result = null;
        if (file.exists() && file.length() > 10) {
            try {
                String content = IOUtil.getFileForText(file.getAbsolutePath());
                result = GsonUtil.getGson().fromJson(content,
                        new TypeToken<List<String>>() {
                        }.getType());
            } catch (Exception e) {
                IOUtil.delete(file.getAbsolutePath());
                result = null;
            }
        }
        return result == null ? new ArrayList<String>() : result;
    }

    /**
     * Appends to the saved list, so an id already there is stored twice, and every id in the
     * merged list, old and new, is marked bought. Returns false for null or empty input and for a
     * failed save.
     */
    public static boolean addAndSaveBuyedList(List<String> buyedID, String bid) {

        if (buyedID == null || buyedID.size() == 0) return false;

        boolean success = false;
        try {
            List<String> bList = getBuyedList(bid);

            bList.addAll(buyedID);

            String str = GsonUtil.getGson().toJson(bList);

            success = IOUtil.saveFileForText(FileUtil.getBuyedListPath(bid), str);

            for (String cid : bList) {
                BookReadingActivityNew.markBought(cid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Overwrites the saved list with exactly the given ids and marks each one bought. The return
     * value follows the same rules as addAndSaveBuyedList.
     */
    public static boolean addAndSaveBuyedListNew(List<String> buyedID, String bid) {

        if (buyedID == null || buyedID.size() == 0) return false;

        boolean success = false;
        try {

            String str = GsonUtil.getGson().toJson(buyedID);

            success = IOUtil.saveFileForText(FileUtil.getBuyedListPath(bid), str);

            for (String cid : buyedID) {
                BookReadingActivityNew.markBought(cid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Failures that a second try cannot mend: no network, a call on the main thread, a chapter
     * that cannot be bought.
     */
    private static boolean isDontNeedRetryException(Exception e) {
        return e instanceof LoadException || e instanceof NetworkMainThreadException || e instanceof ChapterLoadException;
    }

    public static boolean isValidContent(String content) {
        if (!StringUtil.isNotEmpty(content)) return false;
        // Empty text, or text shorter than 20 characters, is not cached.
        if (content.length() < 20) return false;
        return true;
    }

    /**
     * Queues the chapter's download on the transfer service: the task fetches the chapter (buying
     * it when it is priced) and saves it to the chapter file; its id is the chapter id.
     */
    public static void startDownload(DeviceCallback sender, DownloadListener2 watcher, ChapterInfo chapterInfo, String userId, Book book) {
        TaskRequest tr = new TaskRequest(ThreadPoolConfig.LOCATION);
        tr.setTaskId(chapterInfo.getId());
        tr.setTaskName(chapterInfo.getName());
        tr.setClazz(ChapterTask.class);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put("chapter", chapterInfo);
        params.put("book", book);
        params.put("userId", userId);
        tr.setParams(params);
        tr.setWatcher(watcher);
        sender.sendEvent(tr);
    }

    /**
     * The transfer task of startDownload; its result is the saved chapter.
     */
    public static class ChapterTask extends DownloadTask {
        @Override
        protected Object doInBackground() throws Exception {
            ChapterInfo chapterInfo = (ChapterInfo) getParams().get("chapter");
            Book book = (Book) getParams().get("book");
            // Chapter order is 1-based here: order 1 or 0 both give index 0, and order 5 gives 4.
            // The context is null and the user id in the params is not read, because
            // getAndSaveChapterContentStr takes the user from UserManager.
            return getAndSaveChapterContentStr(chapterInfo, book, Math.max(0, chapterInfo.getOrder() - 1), null);
        }
    }
}
