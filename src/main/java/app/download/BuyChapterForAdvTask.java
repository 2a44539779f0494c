/*
 * Fetches the content of one chapter without any purchase or balance step, for the account the
 * task runs under, and stores it as a chapter file. buyChapter resolves the user id, refreshes the
 * chapter list, finds the requested chapter and records its position in startIndex, then loads the
 * content through the injected BookStoreApi. The text is written to disk only when it passes the
 * validity check and AdvStateTask reports valid free time, after which the book record is saved
 * through BookDao. The result is always null, so callers see the outcome through the saved file,
 * the book record and getStartIndex.
 */
package app.download;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.GuideActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterContentResponse;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import app.api.BookStoreApi;
import exception.LoadException;
import kit.IOUtil;
import kit.NetworkUtil;
import kit.StringUtil;

public class BuyChapterForAdvTask extends AccountAuthenticatedTask<ChapterContentResponse> {

    @Inject
    BookStoreApi buyService;

    @Inject
    BookDao bookDb;

    final Book book;
    String chapterId;
    final int buyMode = 1;

    private int startIndex = 0;//要购买的章节在章节列表中的位置

    /**
     * Starts as the account name and is replaced by the logged-in user's id when UserManager has a
     * user; getUserId returns it after a run.
     */
    private String userId = null;

    private int payNum = 0;

    public BuyChapterForAdvTask(Context context, Book book, String chapterId) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
    }

    @Override
    protected ChapterContentResponse run(Account account) throws Exception {
        return buyChapter(account);
    }

    public int getPayNum() {
        return payNum;
    }

    protected ChapterContentResponse buyChapter(Account account) throws Exception {
        String bookId;
        bookId = book.getBookID();
        userId = account.name;
        User user = UserManager.getUser();
        if (user != null) {
            userId = user.getUserID();
        }
        // The chapter list is fetched before the login and network checks, so an empty or failed
        // list throws first even when no user is logged in.
        List<ChapterInfo> chapterInfos = ChapterDownloadTask.getAndSaveChapterInfoList(bookId);
        if (chapterInfos == null || chapterInfos.size() == 0) {
            throw new Exception("获取章节信息失败");
        }
        if (StringUtil.isEmpty(userId))
            throw new Exception("请先登录");
        if (!NetworkUtil.isAvailable(this.getContext()))
            throw new LoadException();

        // Reset on every run so a previous run's index does not carry over.
        this.startIndex = 0;

        List<String> ids = new ArrayList<String>();
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();
        int coin = 0;

        if (StringUtil.isNotEmpty(chapterId)) {
            chapterId = chapterId.trim();
            boolean isFound = false;
            ChapterInfo chapterInfo = null;
            // Takes the first entry whose id equals the trimmed chapterId ignoring case, skipping
            // null entries; the break after one id limits the result to that single chapter.
            // Example: ids [a, b, c] and chapterId " B " give startIndex 1 and ids [b].
            for (int ii = 0; ii < chapterInfos.size(); ii++) {

                chapterInfo = chapterInfos.get(ii);

                if (chapterInfo == null) {
                    continue;
                }

                if (chapterInfo.getId().equalsIgnoreCase(chapterId) && !isFound) {
                    isFound = true;
                    startIndex = ii;
                }
                if (isFound) {
                    ids.add(chapterInfo.getId());
                    list.add(chapterInfo);
                    int coin2 = chapterInfo.getCoin();
                    coin += coin2;
                }
                if (ids.size() >= 1) break;
            }

        }

        FileUtil.getBookCacheDir(bookId,true);

        ChapterContent chapterContent = null;
        // Needs a matched chapter.
        if (ids.isEmpty()) {
            throw new Exception("未找到章节");
        }
        // The last argument is a fixed caller label passed to the API; only the first matched id
        // is requested.
        chapterContent =
                buyService.loadChapterContent(bookId,ids.get(0),"BuyChapterTaskForAdv");

        List<ChapterContent2> contentList = null;
        if(chapterContent!=null){
            contentList=new ArrayList<ChapterContent2>();
            contentList.add(chapterContent.buildOnLineChapterContent());
        }

        // The list holds at most the one loaded chapter; a failed write is printed and does not
        // stop the book record update below.
        if (contentList != null && contentList.size() > 0) {
            for (ChapterContent2 cc : contentList) {
                String conFlag = cc.getContent();
                if (conFlag.length() > 0) {
                    try {
                        String chapterPath = FileUtil.getChapterFilePath(bookId, cc.getID());
                        boolean isValidContent = ChapterDownloadTask.isValidContent(cc.getContent());
                        if (isValidContent && AdvStateTask.isFreeTimeValid()) {
                            IOUtil.saveFileForText(chapterPath, cc.getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The last update order comes from the last entry of the full chapter list, not from
            // the chapter just fetched.
            ChapterInfo lastChapterInfo = chapterInfos.get(chapterInfos.size() - 1);
            book.setLastUpdateChapterOrder(lastChapterInfo.getOrder());
            book.setDownloadStatus(1);
            long downloadTime = System.currentTimeMillis();
            int groupId = 0;
            Book bookTmp = bookDb.getBook(book.getBookID());
            // An existing record keeps its group, first download time and primary category; a book
            // not yet stored gets group 0 and the current time.
            if (bookTmp != null) {
                groupId = bookTmp.getGroupId();
                downloadTime = bookTmp.getDownloadTime();
                book.setPrimaryCategory(bookTmp.getPrimaryCategory());
            }
            book.setDownloadTime(downloadTime);
            book.setGroupId(groupId);
            bookDb.saveBook(book);
        }
        return null;
    }

    public static boolean checkGuide() {
        if (GuideActivity.hasNoPermissions()) {

        }

        return true;
    }

    @Override
    public AccountAuthenticatedTask.LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

}
