/*
 * Buys a list of chapters for one book for an authenticated account and, when the free-time state
 * allows it, writes the returned chapter text to disk. The constructor snapshots pricing flags
 * from the Book, and run passes the account to purchase. purchase checks the network, price, batch
 * rules and balance. It then calls the store API either as a paid batch purchase or as a direct
 * fetch of a single chapter. Afterwards payNum, vipFree and the chapter list can be read through
 * the getters.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.R2aActivity;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.PurchaseResult;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import app.api.ApiClient;
import app.api.BookStoreApi;
import app.download.BuyChapterTask;
import app.download.ChapterDownloadTask;
import com.pelverix.util.FileUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import exception.CoinNotEnoughException;
import exception.LoadException;

import java.util.ArrayList;
import java.util.List;

public class BatchBuyTask extends AccountAuthenticatedTask {

    @Inject
    BookStoreApi purchaseService;

    String bookId = null;

    /**
     * Set by purchase: true when the book is VIP and the current VIP info reports remaining free
     * time.
     */
    private boolean vipFree = false;

    /**
     * Amount to charge. It is first taken from the purchase info and, on the zero-cost path,
     * replaced by the coins the server reports as used.
     */
    int payNum = 0;

    private final Book book;
    private final String bookFormat;
    final boolean vip;
    final boolean hasDiscount;
    final int discountGoldNum;
    List<ChapterInfo> chapters;
    private volatile int batchSize;
    private final boolean buyAll;

    @Override
    public Object run(Account account) throws Exception {
        return this.purchase(account);
    }

    /**
     * 批量购买
     *
     * @param context
     * @param book
     * @param chapters
     * @param batchSize
     */
    public BatchBuyTask(Context context, Book book, List<ChapterInfo> chapters, int batchSize) {
        super(context);
        this.book = book;
        this.bookId = this.book.getBookID();
        this.bookFormat = book.getBookFormat();
        this.vip = book.isVip();
        this.hasDiscount = book.hasDiscount();
        // The discount amount is kept only for discounted books; otherwise it is 0.
        if (this.hasDiscount) {
            this.discountGoldNum = book.getDiscountGoldNum();
        } else {
            this.discountGoldNum = 0;
        }
        this.chapters = chapters;
        this.batchSize = batchSize;
        this.buyAll = book.isNeedBuyAll();

    }

    public boolean isVipFree() {
        return vipFree;
    }

    /**
     * 购买指定章节的内容
     *
     * @param account
     * @return 是否购买成功
     * @throws Exception
     */
    public Boolean purchase(Account account) throws Exception {
        if (this.chapters == null || this.chapters.size() == 0) {
            // A null or empty chapter list returns null rather than false, before any network
            // check or request.
            return null;
        }

        // Fails fast with LoadException before any request when no network is available.
        if (!NetworkUtil.isAvailable(getContext()))
            throw new LoadException();
        // 需购买章节
        List<String> purchaseIds = new ArrayList<String>();
        int totalNeed = 0;
        for (ChapterInfo chapter : this.chapters) {
            purchaseIds.add(chapter.getId());
            totalNeed += chapter.getCoin();
        }

        // Buy-all books ignore per-chapter coins and are priced by book score times 100,
        // truncated, so a score of 12.5 gives 1250.
        if (book.isNeedBuyAll()) {
            totalNeed = (int) (book.getBookScore() * 100F);
        }

        String userId = account.name;
        // The account name is only the fallback id; a logged-in user's own id replaces it.
        User user = UserManager.getCurrentUser();

        if (user != null) {
            userId = user.getUserID();
        }

        String channelId = ApiClient.getChannelId(getContext());

        List<ChapterContent2> chapterContent2List = null;


        // The payable amount comes from the shared purchase-info calculation, which sees the
        // chapters, the total computed above and the book.
        this.payNum = R2aActivity.getPurchaseInfo(chapters, totalNeed, book).getPayNum();

        VipInfo vipInfo = UserManager.getVipInfo();

        vipFree = vip && vipInfo != null && vipInfo.getVipFreeTime() > 0;

        // Books marked as not batch-buyable accept exactly one chapter; more than one throws
        // before the balance check or any purchase.
        if (book.notBatchBuy()) {
            if (purchaseIds.size() > 1)
                throw new Exception("优惠类型：" + book.getBookTag() + "不支持批量下载或购买");
        }

        if (payNum > 0) {
            // The balance is gold plus coupons. With no logged-in user it stays 0, so any positive
            // payNum throws CoinNotEnoughException.
            int myGold = 0;
            if (user != null) {
                myGold = ((int) user.getAndroidGoldNum()) + (user.getCoupon());
            }
            if (myGold < payNum) {
                throw new CoinNotEnoughException("余额不足");
            }

        }

        // A positive total goes through the paid batch purchase; a total of zero or less fetches
        // only the first chapter id directly.
        if (totalNeed > 0) {
            boolean vipFree = vip && vipInfo != null && vipInfo.getVipFreeTime() > 0;
            BuyChapterTask.attachSource(book, getContext());
            // The VIP-free flag and buy-all mode are passed to the server call; a null result is
            // reported as a failure the user can retry.
            PurchaseResult purchaseResult = purchaseService.getChapterContentList(book, userId, purchaseIds, channelId, vipFree, buyAll);
            if (purchaseResult == null) {
                throw new Exception("购买失败！点击重试");
            }

            chapterContent2List = purchaseResult.getContentlist();

            if (purchaseIds.size() > 0) {
                String methodName = null;
                if (buyAll) {
                    methodName = "全本购买";
                } else {
                    int batchCount = purchaseIds.size();
                    // The batch sizes 10, 40 and 100 get their own label. Other counts fall into a
                    // hundred-wide bucket, so 57 chapters logs 自定义(0-100) and 250 logs
                    // 自定义(200-300).
                    if (batchCount == 10 || batchCount == 40 || batchCount == 100) {
                        methodName = "后" + batchCount + "章";
                    } else {
                        int temp = (batchCount / 100) * 100;
                        methodName = "自定义(" + temp + "-" + (temp + 100) + ")";
                    }
                }
                StatUtil.recordEvent("Purchase_Succeed", methodName + StatUtil.buildStatParams(book));
                // Ids are recorded as bought for this book only after a non-null purchase result
                // came back.
                ChapterDownloadTask.addAndSaveBuyedList(purchaseIds, bookId);
            }
        } else {
            ChapterContent2 chapterContent2 = purchaseService.getChapterContent(bookId,
                    userId, purchaseIds.get(0), channelId, bookFormat, "BatchDownloadAllTask->run()");
            if (chapterContent2 != null) {
                // On this path payNum is overwritten with the coins the server says it used for
                // the chapter.
                payNum = (int) chapterContent2.getSelfUsedCoin();
                chapterContent2List = new ArrayList<>();
                chapterContent2List.add(chapterContent2);

            }
        }

        boolean isSuccess = false;

        // Success only needs at least one chapter in the list, whether or not any text is written
        // to disk below.
        if (chapterContent2List != null && chapterContent2List.size() > 0) {
            isSuccess = true;
            // Text is saved only while the free-time state is valid. Each chapter with non-empty,
            // valid content is written to its chapter file, and a failure on one chapter is
            // printed and skipped so the rest still save.
            if (AdvStateTask.isFreeTimeValid()) {
                for (ChapterContent2 chapterContent2 : chapterContent2List) {
                    if (chapterContent2 != null) {
                        String content = chapterContent2.getContent();
                        if (StringUtil.isNotEmpty(content)) {
                            try {
                                String chapterId = chapterContent2.getID();
                                String filePath = com.pelverix.util.FileUtil.getChapterFilePath(bookId, chapterId);
                                if (ChapterDownloadTask.isValidContent(content)) {
                                    FileUtil.saveFileForText(filePath, chapterContent2.getContent());

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // When a start chapter id is set, its position in the refreshed, saved chapter list
            // goes to startIndex. Matching ignores case and stops at the first hit; startIndex
            // stays 0 if there is no match.
            if (StringUtil.isNotEmpty(startChapterId)) {
                List<ChapterInfo> chapterInfoList = ChapterDownloadTask.getAndSaveChapterInfoList(bookId);

                if (chapterInfoList != null && chapterInfoList.size() > 0) {
                    int size = chapterInfoList.size();

                    for (int i = 0; i < size; i++) {
                        ChapterInfo chapterInfo = chapterInfoList.get(i);
                        String chapterId = chapterInfo.getId();
                        if (startChapterId.equalsIgnoreCase(chapterId)) {
                            startIndex = i;
                            break;
                        }
                    }

                }
            }

        }

        return isSuccess;
    }

    private int startIndex = 0;

    private String startChapterId;

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getPayNum() {
        return payNum;
    }

    public Book getBook() {
        return book;
    }

}
