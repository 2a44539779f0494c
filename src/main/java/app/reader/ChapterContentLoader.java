/*
 * Loads a book's chapter list and turns chapter text into typed paragraph items for the page
 * layout base class. The chapter list comes from a JSON cache file or, failing that, from the book
 * store API, and is then cached to disk and in the reading activity. Text for one chapter is
 * downloaded, or it is replaced by a LoadException message or a blank placeholder. That text is
 * split into a title item, body paragraphs and an optional advert item, and a pending scroll
 * position may be recorded on the shared position. Pay status and book-start checks read the same
 * chapters list, so resetPosition must run before any of them.
 */
package app.reader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.core.sdk.core.Logger;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.AdItem;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;
import com.yq.adt.NativeAdResponse;

import app.api.BookStoreApi;
import app.download.BuyChapterTask;
import app.download.ChapterDownloadTask;
import exception.LoadException;

import kit.GsonUtil;
import kit.StringUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on the chapters, position and book state held by PageLayoutManager; chapters is replaced
 * in resetPosition.
 */
public class ChapterContentLoader extends PageLayoutManager {

    public ChapterContentLoader(Context context, ReaderStyle readerStyle,
                                ReadRecord readRecord, Book book) {
        super(context, readerStyle, readRecord, book);
    }

    /**
     * The list must be fetched first because ensureInitialized reads chapters; any fetch failure
     * propagates to the caller.
     */
    public void initSizes() throws Exception {
        resetPosition();
        ensureInitialized();
    }

    /**
     * Clamps the saved index into range: with 12 chapters a saved 15 becomes 11 and -3 becomes 0.
     * An empty list loads nothing. A failure on the current chapter propagates, while failures on
     * its neighbours are only printed.
     */
    private void ensureInitialized() throws Exception {
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        int targetIdx = position.getChapterIndex();
        if (targetIdx < 0) {
            targetIdx = 0;
        } else if (targetIdx >= chapters.size()) {
            targetIdx = chapters.size() - 1;
        }

        // 加载当前章节 (c1)
        loadChapter(true, targetIdx, "c1");
        // 依次预加载前后章节 (c6, c7)，失败不影响当前章节
        int p = targetIdx - 1, n = targetIdx + 1;
        // At chapter 0, p is -1, so only the next chapter is preloaded; at the last chapter only
        // the previous one is.
        boolean hasP = p >= 0 && p < chapters.size();
        boolean hasN = n >= 0 && n < chapters.size();
        if (hasP) {
            try { loadChapter(true, p, "c6"); } catch (Exception e) { e.printStackTrace(); }
        }
        if (hasN) {
            try { loadChapter(true, n, "c7"); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * The same list object is stored here and handed to the activity's cache, so both see the same
     * entries.
     */
    public void resetPosition() throws Exception {
        List<ChapterItem> chapters = fetchChapterList(book.getBookID());
        this.chapters = chapters;
        BookReadingActivityNew.cacheChapters(book.getBookID(), chapters);
    }


    /**
     * Returns the text to paginate: downloaded content, a LoadException message, or two full-width
     * spaces when nothing usable came back.
     */
    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        ChapterInfo chapterInfo = chapters.get(chapterIndex).getChapterInfo();
        if (chapterInfo == null) {
            return null;
        }
        // A type 1 entry takes its content from the following entry's info, so such an entry needs
        // a successor in the list.
        if (chapterInfo.getType() == 1) {
            chapterInfo = chapters.get(chapterIndex + 1).getChapterInfo();
            if (chapterInfo == null) {
                return null;
            }
        }

        ChapterContent2 chapterContent;
        try {
            BuyChapterTask.attachSource(book, getContext());
            // The per-book advert-request flag is set on the info before the download call, which
            // receives that info.
            boolean isUseAdvertRequest = FileUtil.isUseAdvertRequest(book.getBookID());
            chapterInfo.setUseAdvertRequest(isUseAdvertRequest);
            chapterContent = ChapterDownloadTask.getAndSaveChapterContentStr(chapterInfo, book, chapterIndex, getContext());
        } catch (Exception e) {
            // 带提示信息的加载异常直接作为章节内容显示
            if (e instanceof LoadException) {
                // A LoadException with a message is shown to the reader as the chapter text; one
                // with an empty message, or any other exception, is rethrown.
                if (StringUtil.isNotEmpty(e.getMessage())) {
                    return e.getMessage();
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        String content = "　　";
        if (chapterContent != null) {
            content = chapterContent.getContent();
            // Any coins spent during this download mean the chapter was bought automatically, so a
            // purchase event is reported.
            if (chapterContent.getSelfUsedCoin() > 0) {
                StatUtil.reportEvent("Purchase_Succeed", "自动购买" + StatUtil.buildBookParam(this.book));
            }
        }
        if (content == null || content.length() <= 0) {
            content = "　　";
        }
        return content;
    }

    /**
     * Builds the item list in this order: a type 3 title, then body paragraphs of type 0, or type
     * 2 when the text is exactly the network-error message, then at most one advert item.
     */
    @Override
    public ArrayList<BaseContent> splitChapter(String content, int chapterIndex) throws Exception {
        if (content == null || content.trim().length() == 0) {
            content = "　　";
        }
        final String ERROR_REFRESH = "网络不好,请检查网络设置\n重新获取";
        boolean isError = ERROR_REFRESH.equals(content);

        ArrayList<BaseContent> baseContents = new ArrayList();

        addTypedParagraph(baseContents, book.getBookTitle(), 3);
        // Empty pieces from consecutive separators, such as a \r\n pair, are skipped by the blank
        // check below.
        String[] ss = normalizeText(content).split("##p#");
        int ttype = isError ? 2 : 0;
        for (String s : ss) {
            if (s == null || s.trim().length() == 0) {
                continue;
            }
            // 过长段落按 2000 字符切分
            if (s.length() > 2000) {
                // A 4500-character paragraph becomes chunks of 2000, 2000 and 500, each added as
                // its own item of the same type.
                int start = 0;
                while (start < s.length()) {
                    int end = start + 2000;
                    if (end > s.length()) {
                        end = s.length();
                    }
                    // Stops the loop if a chunk would be empty, so it cannot spin without moving
                    // start.
                    if (start == end) {
                        break;
                    }
                    addTypedParagraph(baseContents, s.substring(start, end), ttype);
                    start = end;
                }
            } else {
                addTypedParagraph(baseContents, s, ttype);
            }
        }
        // An advert is only considered for chapters before the last one, when adverts are allowed,
        // and when the list holds at least two items.
        if (!containsTitle(baseContents) && chapterIndex < (getChapterCount() - 1)
                && canShowAdv(book, getChapter(chapterIndex)) && baseContents.size() >= 2) {
            ADRunnable ar = MainActivity.getAdForNetwork();
            String chapterTitle = getChapterTitle(chapterIndex);
            if (ar != null) {
                boolean isAdVideo;
                // Ad entities are requested with a key built from the chapter title, the video key
                // first.
                NativeAdResponse nar = ar.getAdvertEntity("ONLINE_VIDEO_" + chapterTitle, null);

                if (nar != null) {
                    // The item counts as video only when the video entity came from the Wi-Fi ad
                    // source; any other source gives a non-video item.
                    isAdVideo = ar == MainActivity.getWifiAd();
                } else {
                    if (ar == MainActivity.getWifiAd()) {
                        Logger.e("FLAG_CHAPTER_MIDDLE_TAG", "createShowableList(R),视频获取失败，偿试获取大图");
                        // Only when the source is the Wi-Fi one does a missing video fall back to
                        // an image entity from the mobile source.
                        nar = MainActivity.getMobileAd().getAdvertEntity("ONLINE_IMG_" + chapterTitle, null);
                    }
                    isAdVideo = false;
                }

                if (nar != null) {
                    String adJson = GsonUtil.getGson().toJson(nar);
                    AdItem item = new AdItem(adJson, isAdVideo);
                    item.setFrom(1);
                    baseContents.add(item);

                    Logger.e("FLAG_CHAPTER_MIDDLE_TAG", "createShowableList(A),添加成功,chapter_title=" + chapterTitle);
                } else {
                    // Even on failure an "EMPTY" item is added; its from code records why: 1 means
                    // added, -1 means no entity, -2 means no ad source.
                    AdItem item = new AdItem("EMPTY", false);
                    item.setFrom(-1);
                    baseContents.add(item);
                    Logger.e("FLAG_CHAPTER_MIDDLE_TAG", "createShowableList(B),添加失败,nar is null,chapter_title=" + chapterTitle);
                }
            } else {
                AdItem item = new AdItem("EMPTY", false);
                item.setFrom(-2);
                baseContents.add(item);
                Logger.e("FLAG_CHAPTER_MIDDLE_TAG", "createShowableList(C),添加失败,ar is null,chapter_title=" + chapterTitle);
            }
        }

        // 记录待定位的段落及偏移，仅处理一次
        if (position != null && position.getChapterIndex() == chapterIndex && position.isPendingTrim()) {
            // Keeps all but the last two items, measured from the list size: with 10 items keep is
            // 8. If item 8 has 350 characters the offset becomes 250 (its last 100 characters);
            // with 80 characters it becomes 0.
            int keep = baseContents.size() - 2;
            if (keep > 0) {
                position.setKeepCount(keep);
                BaseContent bc = baseContents.get(keep);
                int len = (bc != null && bc.getContent() != null) ? bc.getContent().length() : 0;
                int off = len > 100 ? len - 100 : 0;
                position.setTrimOffset(off);
            }
            // The flag is cleared even when keep is 0 or less, so the trim is attempted only once
            // for that chapter.
            position.setPendingTrim(false);
        }

        return baseContents;
    }

    /**
     * Besides the base check, the reader is at the book start when on the first showable item at
     * offset 0 and no earlier chapter has type 2. On chapter 0, cidx is -1, so this returns false,
     * as it does on any exception.
     */
    @Override
    public boolean isAtBookStart() {
        if (super.isAtBookStart()) return true;
        try {
            if (getStartShowable() == 0 && getStartIndexOfShowable() == 0) {
                boolean r = true;
                int cidx = position.getChapterIndex() - 1;
                if (cidx >= 0 && cidx < getChapterCount()) {
                    // 之前存在类型为 2 的章节时不算书首
                    for (int i = cidx; i >= 0; i--) {
                        ChapterInfo c = chapters.get(i).getChapterInfo();
                        if (c != null && c.getType() == 2) {
                            r = false;
                            break;
                        }
                    }
                    return r;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The checks run in priority order: VIP free time, book-level free, global free, discount
     * price, then the per-chapter purchase price. Only a positive price reaches canAutoDownload;
     * for example, a discount of 5 asks whether 5 can be paid automatically.
     */
    @Override
    public int getChapterStatus(int chapterIndex) {
        ChapterInfo chapterInfo = chapters.get(chapterIndex).getChapterInfo();
        VipInfo vipInfo = UserManager.getVipInfo();

        int payNum = 0;
        String tmpLogCoinInfo;
        if (getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            tmpLogCoinInfo = "VIP";
            payNum = 0;
        } else if (getBook().hasFree()) {
            tmpLogCoinInfo = "限免";
            payNum = 0;
        } else if (User.hasGlobalFree()) {
            tmpLogCoinInfo = User.getTextOnGlobalFree();
            payNum = 0;
        } else if (getBook().hasDiscount()) {
            payNum = getBook().getDiscountGoldNum();
            tmpLogCoinInfo = getBook().getDiscountGoldNum() + "分一章";
        } else {
            payNum = R2aActivity.getPurchaseInfoForChapter(chapterInfo, chapterInfo.getCoin(), book).getPayNum();
            tmpLogCoinInfo = payNum + "金币";
        }
        Logger.d(tag, "getAndSaveChapterContentStr(),tmpLogCoinInfo=" + tmpLogCoinInfo);

        if (payNum > 0) {
            int state = ChapterDownloadTask.canAutoDownload(chapterInfo, getBook(), payNum);
            Logger.d(tag, "getAndSaveChapterContentStr(),state=" + state);
            return state;
        } else {
            return ChapterDownloadTask.STATUS_OK;
        }
    }

    /**
     * Both parameters are ignored; only the user-level advert flag decides.
     */
    @Override
    public boolean canShowAdv(Book book, ChapterItem chapterItem) {
        return UserManager.canShowAdvert();
    }

    /**
     * Reads the cached JSON list when the file is over 10 bytes; otherwise, or when the cache is
     * empty or fails to parse, it fetches from the API and rewrites the cache.
     */
    private static List<ChapterItem> fetchChapterList(String bookId) throws Exception {
        List<ChapterInfo> tmpList = null;
        String bookFilePath = FileUtil.getBookFilePath(bookId);

        File cacheFile = new File(bookFilePath);

        if (cacheFile.exists() && cacheFile.length() > 10) {
            try {
                Type type = new TypeToken<List<ChapterInfo>>() {
                }.getType();
                String fileforText = FileUtil.getFileForText(cacheFile.getAbsolutePath());
                tmpList = GsonUtil.getGson().fromJson(fileforText, type);
            } catch (Exception e) {
                // A cache that fails to parse is deleted, and control falls through to the network
                // path.
                FileUtil.deleteFile(cacheFile);
            }
        }


        if (tmpList != null && tmpList.size() > 0) {
            return toChapterPages(tmpList, bookId);
        }
        ChapterDownloadTask.checkNetworkAvailable();
        BookStoreApi bookStoreApi = new BookStoreApi();
        try {
            // One retry is made after a failed API call; if the second call also fails, its
            // exception propagates.
            tmpList = bookStoreApi.getAllChapters(bookId);
        } catch (Exception e) {
            tmpList = bookStoreApi.getAllChapters(bookId);
        }

        if (tmpList == null || tmpList.size() == 0) {
            throw new Exception("获取章节列表失败！");
        }

        FileUtil.mkDir(FileUtil.getBookDir(bookId));

        // Null entries are left in the list, so indexes stay aligned with the server's order; only
        // non-null ones get the book id.
        for (ChapterInfo chapterInfo : tmpList) {
            if (chapterInfo != null) {
                chapterInfo.setBookId(bookId);
            }
        }

        try {
            // A failed cache write is only printed; the fetched list is still returned.
            FileUtil.saveFileForText(bookFilePath, GsonUtil.getGson().toJson(tmpList));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toChapterPages(tmpList, bookId);
    }

    /**
     * Follows the same cache-then-network flow as fetchChapterList but returns the raw ChapterInfo
     * list without wrapping it.
     */
    public static List<ChapterInfo> getChapterList(String bookId) throws Exception {
        List<ChapterInfo> tmpList = null;
        String bookFilePath = FileUtil.getBookFilePath(bookId);

        File cacheFile = new File(bookFilePath);

        if (cacheFile.exists() && cacheFile.length() > 10) {
            try {
                Type type = new TypeToken<List<ChapterInfo>>() {
                }.getType();
                String fileforText = FileUtil.getFileForText(cacheFile.getAbsolutePath());
                tmpList = GsonUtil.getGson().fromJson(fileforText, type);
            } catch (Exception e) {
                FileUtil.deleteFile(cacheFile);
            }
        }

        if (tmpList != null && tmpList.size() > 0) {
            return tmpList;
        }
        ChapterDownloadTask.checkNetworkAvailable();
        BookStoreApi bookStoreApi = new BookStoreApi();
        try {
            tmpList = bookStoreApi.getAllChapters(bookId);
        } catch (Exception e) {
            tmpList = bookStoreApi.getAllChapters(bookId);
        }

        if (tmpList == null || tmpList.size() == 0) {
            throw new Exception("获取章节列表失败！");
        }

        FileUtil.mkDir(FileUtil.getBookDir(bookId));

        for (ChapterInfo chapterInfo : tmpList) {
            if (chapterInfo != null) {
                chapterInfo.setBookId(bookId);
            }
        }

        try {
            FileUtil.saveFileForText(bookFilePath, GsonUtil.getGson().toJson(tmpList));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    /**
     * Wraps each entry in source order, null ones included, so item i always matches src index i.
     */
    private static List<ChapterItem> toChapterPages(List<ChapterInfo> src, String bookId) {
        List<ChapterItem> result = new ArrayList<>();
        if (src != null && src.size() > 0) {
            for (int i = 0, len = src.size(); i < len; i++) {
                ChapterInfo chapterInfo = src.get(i);
                result.add(new ChapterItem(bookId, chapterInfo));
            }
        }
        return result;
    }

    // 将 <p>、<br> 标签和换行统一替换为段落分隔符 ##p#
    public static String normalizeText(String text) {
        // The (?i) flag makes the tag names case-insensitive, and \r and \n are each replaced
        // separately: "a<BR/>b\r\nc" becomes "a##p#b##p###p#c". A null text throws here, which is
        // why splitChapter replaces null first.
        return text
                .replaceAll("<(\\s)*[/]*(?i)p[/]*(\\s)*>", "##p#")
                .replaceAll("<(\\s)*[/]*(?i)br[/]*(\\s)*>", "##p#")
                .replaceAll("[\r\n]", "##p#")
                .trim();
    }

}
