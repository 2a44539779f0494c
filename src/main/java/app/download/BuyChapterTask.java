/*
 * Buys or fetches one chapter of a book for the current user, checks the balance for paid chapters
 * and saves the returned text as chapter files. buyChapter resolves the user id, refreshes the
 * chapter list, finds the requested chapter, and asks R2aActivity for the amount to pay, which it
 * keeps in payNum. A chapter with a positive price goes through the purchase call and is recorded
 * as bought; a free one is loaded directly. Either way valid text is written to disk, the book
 * record is saved through BookDao, and a purchase statistic is sent only for a completed purchase.
 */
package app.download;

import android.accounts.Account;
import android.content.Context;

import analytics.StatEvent;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.R2aActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterContentResponse;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.BookStoreApi;
import com.pelverix.db.BookDao;
import kit.IOUtil;
import kit.NetworkUtil;
import kit.StringUtil;

import exception.CoinNotEnoughException;
import exception.LoadException;

public class BuyChapterTask extends AccountAuthenticatedTask<ChapterContentResponse> {

    @Inject
    BookStoreApi buyService;

    @Inject
    BookDao bookDb;

    /**
     * Shared with the caller and changed in place: source, download state, group and timestamps
     * are set on it during a run.
     */
    final Book book;
    String chapterId;//要购买的章节

    final int buyMode = 1;

    private int startIndex = 0;//要购买的章节在章节列表中的位置

    private String userId = null;

    private int payNum = 0;

    public BuyChapterTask(Context context, Book book, String chapterId) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
    }

    /**
     * Copies the statistics source from the launching activity's intent onto the book, only when
     * the book has no source yet and the context is a SupperActivity with a non-null event.
     */
    public static void attachSource(Book book, Context context) {
        if (book != null && context != null && StringUtil.isEmpty(book.getFromSource())) {
            if (context instanceof SupperActivity) {
                SupperActivity supperActivity = (SupperActivity) context;
                StatEvent statEvent2 = supperActivity.getSfByIntent();
                if (statEvent2 != null) {
                    book.setBookSF(statEvent2);
                }
            }
        }
    }

    @Override
    protected ChapterContentResponse run(Account account) throws Exception {
        return buyChapter(account);
    }

    /**
     * Holds the amount computed in buyChapter; 0 until a run reaches that step.
     */
    public int getPayNum2() {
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
        // Chapter list retrieval comes before the login and network checks, so a failed list is
        // reported first.
        List<ChapterInfo> chapterInfos = ChapterDownloadTask.getAndSaveChapterInfoList(bookId);
        if (chapterInfos == null || chapterInfos.size() == 0) {
            throw new Exception("获取章节信息失败");
        }
        if (StringUtil.isEmpty(userId))
            throw new Exception("请先登录");
        if (!NetworkUtil.isAvailable(this.getContext()))
            throw new LoadException();

        // Reset each run; if the chapter is not found ids stays empty, coin stays 0, and the free
        // branch below throws.
        this.startIndex = 0;

        List<String> ids = new ArrayList<String>();
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();

        int coin = 0;

        if (StringUtil.isNotEmpty(chapterId)) {
            chapterId = chapterId.trim();
            boolean isFound = false;
            ChapterInfo chapterInfo = null;

            /**
             * 找到要购买的章节，并累计其价格
             */
            for (int ii = 0; ii < chapterInfos.size(); ii++) {
                chapterInfo = chapterInfos.get(ii);
                if (chapterInfo == null) continue;
                if (chapterInfo.getId().equalsIgnoreCase(chapterId) && !isFound) {
                    isFound = true;
                    startIndex = ii;
                }
                if (isFound) {
                    ids.add(chapterInfo.getId());
                    list.add(chapterInfo);
                    coin += chapterInfo.getCoin();
                }
                if (ids.size() >= 1) break;
            }
        }


        String channelId = ApiClient.getChannelId(getContext());
        boolean needBuyVip = book.isVip();//是否为vip书籍

        boolean needBuyAll = book.isNeedBuyAll();//是否需要整本购买

        String bookFormat = book.getBookFormat();

        int finalCoin = 0;

        /**
         * 计算实际需支付的数量
         */
        this.payNum = R2aActivity.getPurchaseInfo(list, coin, book).getPayNum();

        finalCoin = this.payNum;

        // Balance is the Android gold count cast to int, plus coupons when the book accepts all
        // payment types. Example: gold 30, coupons 20, payNum 45 passes with coupons (50) and
        // throws without them (30); with no user the balance is 0, so any positive amount throws.
        if (finalCoin > 0) {
            int gold = 0;
            if (user != null) {
                gold = (int) user.getAndroidGoldNum();
                if (this.book.paySupportAll()) {
                    gold += user.getCoupon();
                }
            }
            if (gold < finalCoin) {
                throw new CoinNotEnoughException("余额不足");
            }
        }

        ChapterContentResponse chapterContentResponse = null;
        List<ChapterContent2> contentList = null;
        ChapterContent2 chapterContent = null;
        // The branch is chosen by the chapter's listed price, not by payNum, so a priced chapter
        // with payNum 0 still goes through the purchase call.
        if (coin > 0) {
            VipInfo vipInfo = UserManager.getVipInfo();
            boolean vipFree = false;
            // The VIP free flag is sent only for VIP books and only while the stored VIP info
            // shows remaining free time.
            if (needBuyVip) {
                if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    vipFree = true;
                }
            }
            attachSource(book, getContext());
            chapterContentResponse = buyService.getChapterContentList(book, userId, ids, channelId, vipFree, needBuyAll);
            if (chapterContentResponse == null) {
                throw new Exception("购买失败！点击重试");
            }
            contentList = chapterContentResponse.getContentlist();
            String oldBookId = bookId;
            if (ids.size() > 0) {
                List<String> idsValue = new ArrayList<String>();
                for (String id : ids) {
                    idsValue.add(id);
                }
                // The bought ids are saved through ChapterDownloadTask after a non-null purchase
                // response, passed as a separate list copy.
                ChapterDownloadTask.addAndSaveBuyedList(idsValue, oldBookId);
            }
        } else {
            if (ids.isEmpty()) {
                throw new Exception("未找到章节");
            }
            // Free path: only the first matched id is requested, and chapterContentResponse stays
            // null.
            chapterContent = buyService.getChapterContent(bookId, userId, ids.get(0), channelId, bookFormat, "BuyChapterTask->run()");
            if (chapterContent != null) {
                contentList = new ArrayList<ChapterContent2>();
                contentList.add(chapterContent);
            }
        }


        // Each chapter is written separately; a failure on one is printed and the loop goes on to
        // the rest and the book update.
        if (contentList != null && contentList.size() > 0) {
            for (ChapterContent2 cc : contentList) {
                String conFlag = cc.getContent();
                if (conFlag.length() > 0) {
                    try {
                        String chapterPath = FileUtil.getChapterFilePath(bookId, cc.getID());
                        boolean isValidContent = ChapterDownloadTask.isValidContent(cc.getContent());
                        // Text is saved only when it passes the content check and AdvStateTask
                        // reports valid free time.
                        if (isValidContent && AdvStateTask.isFreeTimeValid()) {
                            IOUtil.saveFileForText(chapterPath, cc.getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Order comes from the last entry of the full chapter list, so the record reflects the
            // newest chapter known.
            ChapterInfo lastChapterInfo = chapterInfos.get(chapterInfos.size() - 1);
            book.setLastUpdateChapterOrder(lastChapterInfo.getOrder());
            book.setDownloadStatus(1);
            long downloadTime = System.currentTimeMillis();
            int groupId = 0;
            // A stored record supplies group, first download time and primary category; otherwise
            // group 0 and the current time are used.
            Book bookTmp = bookDb.getBook(book.getBookID());
            if (bookTmp != null) {
                groupId = bookTmp.getGroupId();
                downloadTime = bookTmp.getDownloadTime();
                book.setPrimaryCategory(bookTmp.getPrimaryCategory());
            }
            book.setDownloadTime(downloadTime);
            book.setGroupId(groupId);
            bookDb.saveBook(book);
        }

        // Only the paid path sets chapterContentResponse, so free fetches send no purchase event.
        if (chapterContentResponse != null) {
            StatUtil.onEvent("Purchase_Succeed", "单章购买" + StatUtil.getBookDesc(book));
        }

        // Null for the free path; the purchase response otherwise.
        return chapterContentResponse;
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
