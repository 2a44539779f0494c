/*
 * Turns a book's chapters into screen pages and paints each page onto a full-screen bitmap.
 * Subclasses read the chapter list and each chapter's text and cut it into showables; this class
 * caches those lists per chapter, breaks them into lines that fit the page, and tracks a start and
 * end cursor for the page on screen. The navigation methods set the chapter index in the shared
 * ReadRecord and then call buildPageInfo. That method lays out forward from a start point or
 * backward from an end point under a lock, decides which advert, if any, goes on the page from
 * static and instance counters, and draws stored underline marks from a static map shared by all
 * instances. Chapters load inline only when a caller off the main thread asks for it, otherwise on
 * a ChapterLoaderThread, and each build asks for loads of the neighbouring chapters.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.adt.AdvProxyByChapterPageV2;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.AdvLayoutHelper;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.PageInfo;
import com.pelverix.core.PaintUtils;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.AdItem;
import com.pelverix.model.Book;
import com.pelverix.model.FontHelper;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LayoutCursor;
import com.pelverix.model.NoteMark;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.SmallAdItem;
import com.pelverix.task.LoadAdvertSelfTask;
import com.pelverix.util.EpubChapterParser;
import com.pelverix.util.ShowableCache;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.old.CharClassifier;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.AdvertSmallItem;
import com.yq.adt.NativeAdResponse;

import ad.model.AdConfig;
import ad.model.AdPositionList;
import app.download.ChapterDownloadTask;
import tracker.ActivityTracker;
import statusbar.StatusBarInfo;
import exception.ChapterLoadException;
import exception.LoadingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.DensityUtil;
import kit.ExceptionUtil;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.UriUtil;
import com.pelverix.model.TextContent;

/**
 * Base for one reader session over one book. A subclass must fill chapters (through resetPosition
 * or initSizes) before any navigation call, because isAtBookEnd, isLastChapter, getChapterTitle
 * and loadChapter all read chapters.size() without a null check. The cursor fields below are
 * shared by every build, which is why buildPageInfo runs under a lock on tag.
 */
public abstract class PageLayoutManager implements PageController {

    /**
     * Page-turn counter shared by all instances. buildPageInfo adds one for each CURRENT or NEXT
     * build and takes one off for a PREVIOUS build only while it is above 1. markTurnNext and
     * markTurnReset set it back to 0. With a23 = 4, an in-content advert is wanted when this count
     * is 0, 5, 10 and so on.
     */
    private static volatile AtomicLong advCounter = new AtomicLong(0L);

    /**
     * Phase written by resetFlags (0), markTurnNext (1) and markTurnReset (2). Only
     * canInsertAdv(2) reads it: in phase 1, with at most one turn counted and at least one
     * in-content advert already added, a chapter-break advert is allowed whatever the turn gap.
     */
    private static volatile int advPhase = 0;

    /**
     * Underline and note records keyed by rid, shared by every instance, kept in insertion order.
     * A second record with the same rid replaces the first. Changes show only on the next page
     * build, because drawMarks reads the map while painting.
     */
    private static LinkedHashMap<String, PagePositionRecord> marks = new LinkedHashMap<>();

    /**
     * Starts a fresh turn count in phase 1, which lets canInsertAdv(2) pass right after the reset
     * when an in-content advert has been added.
     */
    public static void markTurnNext() {
        advCounter.set(0L);
        advPhase = 1;
    }

    /**
     * Starts a fresh turn count in phase 2. buildPageInfo calls this every time it puts an advert
     * on a page, so the turn count for the next in-content advert starts again from there.
     */
    public static void markTurnReset() {
        advCounter.set(0L);
        advPhase = 2;
    }

    private static long getTurnCount() {
        return advCounter.get();
    }

    /**
     * Ignores book and chapterItem and defers to the user setting. A subclass can override this to
     * switch adverts off per book or chapter.
     */
    public boolean canShowAdv(Book book, ChapterItem chapterItem) {
        return UserManager.isAdvEnabled();
    }



    /**
     * Besides naming log lines and advert request sources, this string is the monitor that
     * buildPageInfo synchronizes on, so at most one page build of this instance runs at a time.
     */
    protected final String tag = PageLayoutManager.class.getSimpleName();
    private ReaderStyle style = null;
    /**
     * The reader's position. Navigation changes its chapter index before a build, and
     * buildPageInfo writes the page start back into it when done.
     */
    protected volatile ReadRecord position = null;
    /**
     * Filled by the subclass. Indexes into this list are the chapter indexes used as keys
     * everywhere else.
     */
    protected volatile List<ChapterItem> chapters = null;
    private volatile Context context = null;
    private Paint textPaint = null;

    /**
     * Showable lists keyed by chapter index. Put here by loadChapter or ChapterLoaderThread and
     * read by every build; a missing entry makes buildPageInfo throw LoadingException.
     */
    protected final ShowableCache<ArrayList<BaseContent>> showableCache = new ShowableCache<ArrayList<BaseContent>>(5);

    /**
     * Start of the page on screen: index of its first showable in the chapter and the character
     * offset inside that showable.
     */
    private int startShowable = 0;
    private int startIndexOfShowable = 0;


    /**
     * End of the page: the showable and offset where the next page starts. When both equal the
     * showable count and the last showable's length, the page is the chapter's last.
     */
    private int endShowable = 0;
    private int endIndexOfShowable = 0;


    /**
     * Extra pixels added to the line height for a font label returned by
     * FontHelper.getFontStyleLable; labels not in the map add nothing.
     */
    Map<String, Integer> fontOffsets = null;


    /**
     * False until ensureInitialized copies the record's start into the cursor once; reset sets it
     * back so the next call copies again.
     */
    private boolean initialized = false;


    /**
     * Chapter indexes, as decimal strings, whose load is running. loadChapter returns at once for
     * a key present here, and every load path removes its key in a finally block, so a failed load
     * can be retried.
     */
    private final ConcurrentHashMap<String, String> loadingChapters = new ConcurrentHashMap<>();

    /**
     * Set when a backward build stops because an image did not fit. getPrePageInfo2 then stays in
     * the current chapter even if the start cursor reads 0,0.
     */
    private boolean turnFlag = false;


    /**
     * One layout unit and a padding in pixels. Every size in the layout is a multiple of one of
     * these, so both must be set before the first build.
     */
    private int unitPx = 0;
    private int paddingPx = 0;

    /**
     * 顶部标题栏的高度
     */
    int headerHeight = 0;

    /**
     * Log tag for the advert decisions in buildPageInfo and canInsertAdv.
     */
    final String advFilterTag = "FILTER_ADV_FLAG";

    /**
     * Set by a subclass for EPUB books. When null, EPUB images get height 0 in layout and no
     * bitmap when drawn, so they are skipped.
     */
    protected EpubChapterParser epubHelper = null;


    /**
     * Clone of the position record of the last page built. getTargetPageInfo with isUseCache
     * restores it after a preview build.
     */
    private PagePositionRecord lastMark = null;

    /**
     * Both underline colours come from the same global value; createLinePaint picks one for action
     * type 1 and the other for the rest, and uses nightAccentColor for every line at night.
     */
    private final int lineColor = GlobalConfig.GLOBAL_COLOR;
    private final int highlightLineColor = GlobalConfig.GLOBAL_COLOR;
    private final int grayColor = 0xff7f7f7f;// 灰色字体

    private final int titleDayColor = 0xff806855;// 白天的章节二级标题的颜色
    private final int titleNightColor = 0xff646363;// 黑夜的章节二级标题的颜色

    private final int textDayColor = 0xffa4a39f;// 白天页眉字体颜色
    private final int textNightColor = 0xff2b2b2b;// 夜晚页眉字体颜色

    private final int accentColor = 0xFFFFBA00;// 白天标题色
    private final int nightAccentColor = 0xFF2A4A74;// 夜晚标题色


    /**
     * 已阅读多长时间
     */
    private AtomicLong readDuration = new AtomicLong(0L);

    /**
     * 上一页的时间
     */
    private long lastPageTime = 0L;

    private AtomicLong loadCounter = new AtomicLong(0L);

    private List<Bitmap> bitmapCache = new ArrayList<>();


    private Paint boldTitlePaint = null;



    private Paint headerPaint = null;

    private Paint bannerPaint = null;


    private Paint notePaint = null;

    final String[] adTypes = new String[]{"52", "51", "53", "3","11","12","4"};

    /**
     * In-content adverts added since the last video advert: buildPageInfo adds one after each
     * non-video insert and sets it to 0 after a video one. When it is a positive multiple of a24,
     * a video advert is tried.
     */
    private volatile AtomicLong advAddCount = new AtomicLong(0);

    /**
     * Pages built since the last advert placement. It only counts while insertAdvFlag is true and
     * setInsertAdv sets it back to 0; canInsertAdv needs it above 1 (above 2 for chapter-break
     * adverts).
     */
    private volatile AtomicLong turnsSinceInsert = new AtomicLong(0);

    /**
     * Pages built without an in-content advert. The small card advert is placed only when this
     * count is a multiple of a31 + 1; with a31 = 2 that is at counts 0, 3, 6 and so on.
     */
    private volatile AtomicLong skippedAdvCount = new AtomicLong(0);

    /**
     * Pages built since resetFlags. canInsertAdv(1) requires max(count − 2, 1) to reach a23, so no
     * in-content advert appears in the first pages of a session unless a23 is 1 or less.
     */
    private volatile AtomicLong pagesBuilt = new AtomicLong(0);

    /**
     * Becomes true at the first advert placement and stays so until resetFlags; from then on, each
     * page build advances turnsSinceInsert.
     */
    private volatile AtomicBoolean insertAdvFlag = new AtomicBoolean(false);

    /** 用于在两个章节内广告源之间轮换 */
    private final AtomicLong advRotation = new AtomicLong(2);


    /**
     * resetFlags and reset run before context, style, record and book are assigned, so an override
     * of onLayoutChanged called from reset sees them null.
     */
    public PageLayoutManager(Context context, ReaderStyle style, ReadRecord record, Book book) {
        super();
        resetFlags();
        reset();
        this.context = context;
        this.style = style;
        this.position = record;
        this.book = book;
        // unitPx is still 0 here, so this always takes the 1dp size that the font offsets below
        // multiply.
        if (unitPx == 0) {
            unitPx = DensityUtil.dip2px_v2(SupperApplication.getInstance(), 1f);
        }
        // These offsets use the 1dp unitPx; initUnitSizes replaces unitPx afterwards, but the map
        // keeps the first value.
        fontOffsets = new HashMap<>();
        fontOffsets.put("方正宋刻本秀楷体", unitPx * 2);// 方正宋刻本秀楷体
        fontOffsets.put("方正萤雪体", unitPx * 2);// 方正萤雪体
        fontOffsets.put("方正龙爪体", unitPx * 1);// 方正龙爪体
        fontOffsets.put("方正喵呜体", unitPx * 3);// 方正喵呜体
        fontOffsets.put("方正书宋体", unitPx * 3);// 方正书宋体
        fontOffsets.put("方正仿宋体", unitPx * 3);// 方正仿宋体
        fontOffsets.put("方正楷体", unitPx * 4);// 方正楷体
        fontOffsets.put("方正黑体", unitPx * 3);// 方正黑体
        // The default font adds no extra height.
        fontOffsets.put("默认", 0);
        initUnitSizes();

    }



    /**
     * Assigned once in the constructor. Its book type picks the image source, the chapter id
     * format and whether errors reach the listener.
     */
    protected final Book book;



    public Book getBook() {
        return this.book;
    }

    /** Reads the chapter list and loads the chapter at the record and its neighbours. */
    public abstract void initSizes() throws Exception;

    /** Reads the book's chapter list into chapters. */
    public abstract void resetPosition() throws Exception;

    /** The raw text of a chapter. */
    public abstract String getChapterText(int chapterIndex) throws Exception;

    /** Cuts a chapter's text into showables: paragraphs, pictures, adverts. */
    public abstract ArrayList<BaseContent> splitChapter(String content, int chapterIndex) throws Exception;


    /**
     * Runs while paddingPx is still 0: paddingPx becomes the pixel size for 10dp and unitPx its
     * tenth, rounded up. If DensityUtil.dip2px_v2 gives 27 for 10dp, unitPx = ceil(2.7) = 3 and
     * paddingPx is then raised to the floor of 30.
     */
    private void initUnitSizes() {
        if (unitPx == 0 || paddingPx == 0) {
            paddingPx = DensityUtil.dip2px_v2(SupperApplication.getInstance(), 10f);
            unitPx = (int) Math.ceil((double) paddingPx / 10.0D);
            if (paddingPx < 30) {
                paddingPx = 30;
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 0 while chapters is null, so preloading at the end of buildPageInfo finds nothing to load.
     */
    public int getChapterCount() {
        return chapters != null ? chapters.size() : 0;
    }

    /**
     * 设置记录信息.
     */
    public void setRecord(ReadRecord record) {
        // The end cursor is left at 0,0, so the next forward build starts from the record's start.
        // The record must not be null.
        resetCursor();
        this.position = record;
        this.startShowable = record.getStartShowable();
        this.startIndexOfShowable = record.getStartIndexOfShowable();
    }

    /**
     * 获取下一页PageInfo信息.
     */
    public PageInfo getNextPageInfo2() throws Exception {
        // Flow: copy the start once, stop with null at the book's end, make sure the current
        // chapter is cached, move to the next chapter if the previous page ended the chapter, then
        // lay out forward from the end cursor.
        ensureInitialized();

        if (isAtBookEnd()) {
            return null;
        }

        int chapterIndex = position.getChapterIndex();

        ArrayList<BaseContent> baseContents = showableCache.get(chapterIndex);
        // On the main thread loadChapter turns this request into a background load, so the cache
        // is still empty right after and LoadingException is thrown; callers off the main thread
        // get the list at once.
        if (baseContents == null || baseContents.size() == 0) {
            // 刚性要求要加载到内存，才能继续操作，不能加载完后再判断
            loadChapter(true, chapterIndex,"b1");// 同步方法
            baseContents = showableCache.get(chapterIndex);
            if (baseContents == null) throw new LoadingException("章节(" + getChapterTitle(chapterIndex) + ")加载中~");
        }
        int itemSize = baseContents.size();
        // Chapter-end test. With 12 showables and a last showable of 40 characters, it passes once
        // endShowable ≥ 11 and endIndexOfShowable ≥ 39, which holds after buildPageInfo sets the
        // end to (12, 40) on a chapter's last page.
        if (!(endShowable >= itemSize - 1 && endIndexOfShowable >= getLastContentLength() - 1)) {
        } else {
            int nextChapterIndex = chapterIndex + 1;
            ArrayList<BaseContent> nextContents = showableCache.get(nextChapterIndex);
            // The list fetched here is only for loading; if the next chapter is still missing,
            // buildPageInfo throws LoadingException for it.
            if (nextContents == null) {// 同步方法
                loadChapter(true, nextChapterIndex,"b2");
                nextContents = showableCache.get(nextChapterIndex);
            }
            position.setChapterIndex(nextChapterIndex);
            // A new chapter starts at showable 0, offset 0, which buildPageInfo reads from the
            // cleared end cursor.
            resetCursor();
        }
        PageInfo pi = null;
        try {
            // For a NEXT build the page begins where the last one ended.
            pi = buildPageInfo(endShowable, endIndexOfShowable, SimpleReaderView.PageDirection.NEXT, "getNextPageInfo()");
        } catch (Exception e) {
            StatUtil.logError("A004:"+ ExceptionUtil.getStackTrace(e));
            e.printStackTrace();
            throw e;
        }
        if (pi == null) {
            throw new Exception("getPageInfo pi is null by getNextPageInfo");
        }
        // Only forward turns add to the reading time.
        accumulateReadTime();
        return pi;
    }

    private void resetCursor() {
        this.startShowable = 0;
        this.startIndexOfShowable = 0;
        this.endShowable = 0;
        this.endIndexOfShowable = 0;
    }

    /**
     * 获取上一页PageInfo信息.
     */
    public PageInfo getPrePageInfo2() throws Exception {
        // Flow: copy the start once, stop with null at the book's start, make sure the current
        // chapter is loaded, step back a chapter when the page starts at the chapter's start, then
        // lay out backward ending at the start cursor.
        ensureInitialized();

        if (isAtBookStart()) {
            return null;
        }

        int chapterIndex = position.getChapterIndex();
        int preChapterIndex = chapterIndex - 1;

        ArrayList<BaseContent> baseContents = showableCache.get(chapterIndex);
        // The result is not checked; if the chapter is still missing, buildPageInfo throws
        // LoadingException.
        if (baseContents == null || baseContents.size() == 0) {
            // 刚性要求要加载到内存，才能继续操作，不能加载完后再判断
            loadChapter(true, chapterIndex,"b3");// 同步方法
        }
        // The page stays in this chapter when it does not start at 0,0 or when the last backward
        // build stopped at an image (turnFlag).
        if (turnFlag || startShowable != 0 || startIndexOfShowable != 0) {
        } else {
            ArrayList<BaseContent> preBaseContents = showableCache
                    .get(preChapterIndex);
            if (preBaseContents == null) {
                loadChapter(true, preChapterIndex,"b4");// 同步方法
                preBaseContents = showableCache.get(preChapterIndex);
                if (preBaseContents == null) throw new LoadingException("章节(" + getChapterTitle(preChapterIndex) + ")加载中~");
            }
            // The chapter index must change before getLastContentLength, which reads the length of
            // the last showable of the position's chapter. The anchor becomes the last character
            // of the previous chapter's last showable: with 30 showables and a last one of 25
            // characters, it is (29, 24).
            position.setChapterIndex(preChapterIndex);
            startShowable = preBaseContents.size() - 1;
            startIndexOfShowable = getLastContentLength() - 1;
        }
        PageInfo pi = null;
        try {
            // For PREVIOUS, buildPageInfo treats these two values as the end of the page and fills
            // lines backward from them.
            pi = buildPageInfo(startShowable, startIndexOfShowable,
                    SimpleReaderView.PageDirection.PREVIOUS, "getPrePageInfo()");
        } catch (Exception e) {
            StatUtil.logError("A005:"+ExceptionUtil.getStackTrace(e));
            e.printStackTrace();
            throw e;
        }
        if (pi == null) {
            throw new Exception("getPageInfo pi is null by getPrePageInfo");
        }
        return pi;

    }

    /**
     * Copies the record's start into the cursor on the first call after construction or reset;
     * later calls keep whatever the builds have set.
     */
    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        startShowable = position.getStartShowable();
        startIndexOfShowable = position.getStartIndexOfShowable();
        initialized = true;
    }


    /**
     * 获取当前页的PageInfo信息.
     */
    public PageInfo getCurPageInfo2() throws Exception {
        // Builds from the record's start rather than the cursor fields, so the page on screen can
        // be redrawn after a style change. It still counts as a turn for advCounter.
        ensureInitialized();
        int sst = position.getStartShowable();
        int siost = position.getStartIndexOfShowable();
        PageInfo pi = null;
        try {
            pi = buildPageInfo(sst, siost, SimpleReaderView.PageDirection.CURRENT, "getCurPageInfo()");
        } catch (Exception e) {
            StatUtil.logError("A006:"+ExceptionUtil.getStackTrace(e));
            e.printStackTrace();
            throw e;
        }
        if (pi == null) {
            throw new Exception("getPageInfo pi is null by getCurPageInfo");
        }
        return pi;
    }

    /**
     * 获取目标页的内容.
     */
    public PageInfo getTargetPageInfo(ReadRecord position, boolean isUseCache)
            throws Exception {
        // With isUseCache, lastMark must not be null, because it is cloned before the build; the
        // clone restores cursor, chapter and record after the page for another position has been
        // built, so the reader's place does not move. If the build throws, nothing is restored.
        ensureInitialized();
        PagePositionRecord copyMark = null;
        if (isUseCache) {
            copyMark = getLastMark().clone();
        }
        int sst = position.getStartShowable();
        int siost = position.getStartIndexOfShowable();
        // Only the chapter index of this.position changes here; buildPageInfo reads the chapter
        // from it and writes the start back into it.
        this.position.setChapterIndex(position.getChapterIndex());
        PageInfo pi = null;
        try {
            pi = buildPageInfo(sst, siost, SimpleReaderView.PageDirection.CURRENT, "getTargetPageInfo()");
        } catch (Exception e) {

            StatUtil.logError("A001:" + ExceptionUtil.getStackTrace(e));
            e.printStackTrace();
            throw e;
        }
        if (isUseCache && copyMark != null) {// 需要复原
            restoreFromMark(copyMark);
        }

        return pi;
    }

    /**
     * 获取文字画笔
     */
    public Paint getTextPaint() {
        // Created on first use from the current style; setStyle replaces it.
        if (textPaint == null) {
            textPaint = PaintUtils.createPaint(style, context);
        }
        return textPaint;
    }


    /**
     * A null style is ignored. The paint is rebuilt at once so the next build measures lines with
     * the new font and size.
     */
    public void setStyle(ReaderStyle style) {
        if (style == null)
            return;
        this.style = style;
        textPaint = PaintUtils.createPaint(style, context);
        onLayoutChanged();
    }


    /**
     * True only at chapter 0 with the start cursor at 0,0.
     */
    public boolean isAtBookStart() {
        return position.getChapterIndex() == 0 && startShowable == 0 && startIndexOfShowable == 0;
    }

    /**
     * False while the current chapter is not cached. Otherwise true when the chapter is the last
     * one and the end cursor has reached the last showable and at least its last character.
     */
    public boolean isAtBookEnd() {
        int chapterSize = chapters.size();
        int chapterIndex = position.getChapterIndex();
        ArrayList<BaseContent> baseContents = showableCache.get(chapterIndex);
        if (baseContents == null) {
            return false;
        }
        int itemSize = baseContents.size();
        return chapterIndex >= chapterSize - 1 && endShowable >= itemSize - 1 && endIndexOfShowable >= getLastContentLength() - 1;
    }


    public boolean isFirstChapter() {
        int current = position.getChapterIndex();
        return current == 0;
    }


    /**
     * Any index at or past the last chapter counts as last.
     */
    public boolean isLastChapter() {
        int current = position.getChapterIndex();
        return current >= chapters.size() - 1;
    }


    public ReadRecord getPosition() {
        return position;
    }

    /**
     * 重置方法,主要目的就是清理所有缓存,重头再来
     */
    public void reset() {
        // Empties the chapter cache, so the next build must load again, and clears the reading
        // time; the advert counters are left as they are.
        this.initialized = false;
        showableCache.clear();
        onLayoutChanged();
        resetLastPageTime();
        readDuration.set(0L);
    }

    public ReaderStyle getReaderStyle() {
        return style;
    }

    public List<ChapterItem> getChapters() {
        return chapters;
    }


    /**
     * 页面位图生成后的回调，默认不做处理
     */
    public static void onBitmapReady(Bitmap bitmap, boolean isRefresh, String from) {
    }

    /**
     * 通知ui布局已经改变，默认不做处理
     */
    public void onLayoutChanged() {
    }


    /**
     * Loads one chapter off the calling thread and stores it in the cache. Failures go to
     * reportError, and the chapter's loading key is removed in any case so the chapter can be
     * asked for again.
     */
    public class ChapterLoaderThread extends Thread {
        private int chapterIndex;

        public ChapterLoaderThread(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        @Override
        public void run() {
            try {
                ArrayList<BaseContent> list = loadShowables(chapterIndex);
                if (list != null) {
                    showableCache.put(chapterIndex, list);
                }
                if (GlobalConfig.isDebugModel()) {
                    if (showableCache != null) {
                        Logger.e("TAG_FILTER_BY_LOAD_CHAPTER", "CutShowableThread->run"
                                + "(),mShowableMap.keyList="
                                + GsonUtil.getGson().toJson(showableCache.getKeys()));
                    }
                }
            } catch (Exception e) {
                reportError(e);
            } finally {
                loadingChapters.remove("" + chapterIndex);
            }
        }

    }


    /**
     * Clamps the index into the chapter range, so -3 becomes 0 and 50 with 40 chapters becomes 39,
     * and returns at once if that chapter is already loading. The froms argument only labels the
     * log line.
     */
    protected final void loadChapter(boolean isSync, int chapterIndex,String... froms)
            throws Exception {
        chapterIndex = chapterIndex > 0 ? chapterIndex : 0;
        chapterIndex = chapterIndex < chapters.size() ? chapterIndex : chapters.size() - 1;
        String where_from = "";
        String key = "" + chapterIndex;
        if (loadingChapters.containsKey(key)) {
            return;
        }
        loadingChapters.put(key, "");
        if(froms!= null && froms.length>0){
            where_from = "from="+froms[0];
        }
        // A synchronous request from the main thread is turned into a background load so the UI
        // thread is not blocked on reading and splitting text.
        AtomicBoolean tmp_sync = new AtomicBoolean(isSync);// 主线程中强制改为异步加载
        // Compares thread ids to tell whether the caller is the main looper's thread.
        if (tmp_sync.get() && Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            tmp_sync.set(false);
        }
        Logger.e("TAG_FILTER_BY_LOAD_CHAPTER", "cutShowableList("
                + chapterIndex + "," + getChapterTitle(chapterIndex)
                + ")_"+where_from+",tmp_sync=" + isSync + ",sync=" + tmp_sync.get());
        if (tmp_sync.get() != isSync) {
            Logger.e("TAG_FILTER_BY_LOAD_CHAPTER", "不能在主线程里面做耗时操作~");
        }
        // Inline load: an exception from reading or splitting goes to the caller, and the key is
        // still removed.
        if (tmp_sync.get()) {
            try {
                ArrayList<BaseContent> list = loadShowables(chapterIndex);
                if (list != null) {
                    showableCache.put(chapterIndex, list);
                }
            } finally {
                loadingChapters.remove(key);
            }

        } else {
           new ChapterLoaderThread(chapterIndex).start();
        }
    }


    /**
     * Only online books report to the listener. A ChapterLoadException is passed on only when it
     * concerns the chapter being read, so failed preloads of neighbour chapters stay silent; any
     * other error is always passed on. Errors thrown by the listener are printed and dropped.
     */
    public void reportError(Throwable e) {
        e.printStackTrace();
        if (book.getBookType() == Book.BookType.ONLINE == true) {
            try {
               ReaderEventListener readerListener = BookReadingActivityNew.getFirstListener();
                if(readerListener!=null){
                    if(e instanceof ChapterLoadException == true){
                        if(((ChapterLoadException)e).getChapterIndex() == getPosition().getChapterIndex()){
                            readerListener.onReadError(e,tag+"_A");
                        }
                    } else {
                        readerListener.onReadError(e,tag+"_B");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 根据页面状态加载数据
     *
     * @param chapterIndex 章节编号
     * @return
     * @throws Exception
     */
    private final ArrayList<BaseContent> loadShowables(int chapterIndex)
            throws Exception {
        // Null for an empty list or an index out of range. A chapter already cached comes back as
        // the same list instead of being read again.
        if (chapters == null || chapters.size() == 0
                || chapterIndex < 0 || chapterIndex >= (chapters.size())
                ) {
            return null;
        }
        if(showableCache != null && showableCache.contains(chapterIndex)){
            return showableCache.get(chapterIndex);
        }
        int index = chapterIndex < chapters.size() ? chapterIndex : chapters.size() - 1;
        String str = getChapterText(index);
        return splitChapter(str,index);
    }


    /**
     * The current chapter must be cached. An empty list throws here, since no chapter-end offset
     * exists for it.
     */
    private final String getLastContent() {
        int chapterIndex = position.getChapterIndex();
        ArrayList<BaseContent> baseContents = showableCache.get(chapterIndex);
        int lastShowableSize = baseContents.size();
        if (lastShowableSize == 0) {
            throw new RuntimeException("curShowableSize is zero");
        }
        BaseContent bc = baseContents.get(lastShowableSize - 1);
        return bc.getContent();
    }

    private final int getLastContentLength() {
        return getLastContent().length();
    }


    /**
     * Total characters across contents. buildPageInfo uses it to find the offset where the kept
     * lines of a paragraph begin.
     */
    private final int sumContentLength(List<BaseContent> contents) {
        int result = 0;
        for (BaseContent baseContent : contents) {
            result = result + baseContent.getContent().length();
        }
        return result;
    }


    /**
     * Breaks a string into lines of at most width pixels with textPaint. If the character after a
     * break is one of the listed punctuation marks, the break moves one character back so the mark
     * does not open a line. If it is a word character, the break moves back past up to 20 word
     * characters: for a line ending in "ab" before "cd", cutSize drops by 2 and "ab" moves down.
     * If the whole line is word characters, cutSize reaches 0 and the original break is kept.
     */
    private List<BaseContent> splitByWidth(String chapterStr, int width, int showableIndex) {
        int tmpSize = 0;
        List<BaseContent> result = new ArrayList<BaseContent>();
        float ss[] = new float[]{1.0F};
        // breakText writes the measured width into ss[0]; the loop stops when nothing was measured
        // or the string is used up.
        for (int li = 0; ss[0] > 0 && li < chapterStr.length(); ) {
            int j = textPaint.breakText(chapterStr, li,
                    chapterStr.length(), true, width, ss);
            if (j <= 0)
                break;
            int breakEnd = li + j;
            int cutSize;
            if (breakEnd < chapterStr.length()) {
                String nextStr = chapterStr.substring(breakEnd, breakEnd + 1);
                if (nextStr != null && (nextStr.equals("，") || nextStr.equals("。")
                        || nextStr.equals("；") || nextStr.equals("、")
                        || nextStr.equals("！") || nextStr.equals("？")
                        || nextStr.equals("”") || nextStr.equals(".")
                        || nextStr.equals(","))) {
                    cutSize = j - 1;// 回退一个汉字
                } else {
                    cutSize = j;
                }
                if (nextStr != null && nextStr.toCharArray().length == 1
                        && CharClassifier.isWordChar(nextStr.toCharArray()[0])) {
                    int maxNumberLength = 20;
                    for (int loopTimes = 0; loopTimes < maxNumberLength && cutSize > 0; loopTimes++) {
                        String tmpTmpStr = chapterStr.substring(breakEnd - 1, breakEnd);
                        if (tmpTmpStr.toCharArray().length != 1
                                || !CharClassifier.isWordChar(tmpTmpStr.toCharArray()[0])) {
                            break;
                        }
                        breakEnd--;
                        cutSize--;
                    }
                }
            } else {
                cutSize = j;
            }
            // j is only replaced when the adjusted cut still leaves at least one character, so
            // each pass moves li forward.
            if (cutSize > 0 || j == 0) {
                j = cutSize;
            }
            tmpSize += j;
            String tmpStr = chapterStr.substring(li, li + j);
            TextContent tc = new TextContent(tmpStr);
            // Lines take the position's chapter index, not the chapter the text came from.
            tc.setChapterIndex(getPosition().getChapterIndex());
            tc.setShowableIndex(showableIndex);
            // Offsets count from the start of chapterStr: lines of 18 and 15 characters get 0–18
            // and 18–33.
            tc.setStartIndexOfShowable(tmpSize - j);
            tc.setEndIndexOfShowable(tmpSize);
            result.add(tc);
            li = li +j;
        }
        return result;
    }


    /**
     * ct 1 items use the bold title paint, ct 2 items the header paint, the rest textPaint, which
     * must already be set.
     */
    private Paint getPaintFor(BaseContent bc) {
        if (bc.getCt() == 1) {
            return getBoldTitlePaint();
        }
        if (bc.getCt() == 2) {
            return getHeaderPaint();
        }
        return textPaint;
    }


    /**
     * Pixel correction to the line height for a line-space rate near 10.6; rates below 10.1 or
     * above 11.1 get none. Rate 10.9 gives round(0.3 × 10) = 3, so 3 × unitPx more; rate 10.3
     * gives 3 × unitPx less.
     */
    private int calcJustifyOffset(float lineSpaceRate) {
        int delta = 0;

         //理想值为 10.6

        if (lineSpaceRate < 10.1f) {// 行间距太小，不做微调~
            return 0;
        }
        if (lineSpaceRate > 11.1f) {// 行间距太大，不做微调~
            return 0;
        }
        if (lineSpaceRate == 10.6f) {// 理想值，不需要微调~
            return 0;
        }
        float abslineSpaceRate = lineSpaceRate - 10.6f;
        int tarPx = Math.round(Math.abs(abslineSpaceRate) * 10);
        delta = tarPx * unitPx;

        if (abslineSpaceRate > 0) {
            return delta;
        }

        return delta * -1;
    }


    /**
     * Always OK here, so every neighbour chapter is preloaded; a subclass can return another
     * status to hold back preloading.
     */
    public int getChapterStatus(int chapterIndex) {
        return ChapterDownloadTask.STATUS_OK;
    }


    /**
     * Pixel size of 102dp, cached for all instances. It stays 0 and is tried again on the next
     * call if the conversion throws.
     */
    private static volatile int cachedIndentPx = 0;

    private static int getDefaultIndentPx() {
        if (cachedIndentPx <= 0) {
            try {
                cachedIndentPx = DensityUtil.dip2px_v2(SupperApplication.getInstance(), 102f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedIndentPx;
    }


    /**
     * Lays out one page and paints it. For NEXT and CURRENT, (sst, siost) is where the page starts
     * and lines are added forward until the next would pass the bottom reserve, which sets the end
     * cursor. For PREVIOUS it is where the page ends and showables are walked backward, with the
     * start cursor set where the space runs out. It also decides the page's adverts, fixes the
     * chapter-end and chapter-start flags, saves the position, paints the bitmap and asks for
     * loads of nearby chapters.
     */
    private PageInfo buildPageInfo(int sst, int siost,
                                   SimpleReaderView.PageDirection lastPageIndex, String from) throws Exception {
        // Row (0 to 3) at which the small card advert is placed: it goes in when the page already
        // holds that many items. It is drawn again for each chapter-title showable met going
        // forward.
        AtomicInteger currentPosition = new AtomicInteger(new Random().nextInt(4));// 小广告插入的行位置
        // Builds change the cursor fields and advert counters, so they must not overlap. The lock
        // is reentrant, so the recursive calls below that skip to the next chapter do not block.
        synchronized (this.tag) {
            long startTime = System.currentTimeMillis();

            int chapterIndex = this.position.getChapterIndex();

            // A chapter not yet cached is only requested in the background and this call fails
            // with LoadingException; the caller has to ask again once it is loaded.
            if (!this.showableCache.contains(chapterIndex))
            {
                loadChapter(false, chapterIndex,"b5");// 后台异步方法
                throw new LoadingException("章节("
                        + getChapterTitle(chapterIndex) + ")加载中~");
            }

            PageInfo pi = new PageInfo();
            // Only one end of the page is known in advance; the other end is set during layout.
            if (lastPageIndex == SimpleReaderView.PageDirection.PREVIOUS) {// 如果是上一页
                this.endShowable = sst;
                this.endIndexOfShowable = siost;
            } else {
                this.startShowable = sst;
                this.startIndexOfShowable = siost;
            }


            this.textPaint = getTextPaint();
            // The shared textPaint is recoloured on every build: gray at night, otherwise the
            // theme's text colour when a theme is found.
            if (ReaderStyle.isNightMode() == true) {
                this.textPaint.setColor(grayColor);
            } else {
                FontThemeItem theme = ThemeManager.getTheme(this.style.getThemeId());
                if (theme != null) {
                    this.textPaint.setColor(theme.getTextColor());
                }
            }
            Paint.FontMetrics textFm = PaintUtils.getFontMetrics(this.textPaint);


            // Every CURRENT or NEXT build counts as a turn; a PREVIOUS build takes one back, but
            // never below 1.
            if (SimpleReaderView.PageDirection.CURRENT == lastPageIndex
                    || SimpleReaderView.PageDirection.NEXT == lastPageIndex) {
                advCounter.incrementAndGet();
            } else if (SimpleReaderView.PageDirection.PREVIOUS == lastPageIndex
                    ) {
                if(getTurnCount()>1L){// 大于1才回退
                    advCounter.decrementAndGet();
                }
            }

            // Small paint for the header line with the chapter name, in the body text's typeface.
            Paint progressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressTextPaint.setTextSize(13.3f * unitPx);// 进度字体
            progressTextPaint.setColor(ReaderStyle.isNightMode() ? textNightColor : textDayColor);
            progressTextPaint.setTypeface(textPaint.getTypeface());


            // Large fake-bold paint for the title lines of chapter-title showables.
            Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 标题
            titlePaint.setTextSize(25f * unitPx);// 标题字体
            titlePaint.setFakeBoldText(true);// 仿加粗
            int titleColor = titleDayColor;
            if (ReaderStyle.isNightMode() == true) {
                titleColor = titleNightColor;
            }
            titlePaint.setColor(titleColor);
            titlePaint.setTypeface(textPaint.getTypeface());

            Paint.FontMetrics progressFm = progressTextPaint.getFontMetrics();
            Paint.FontMetrics titleFm = titlePaint.getFontMetrics();

            int mHeaderAscentAbs = (int) PaintUtils.getAscentAbs(progressFm);
            int mTextDescentAbs = (int) PaintUtils.getDescentAbs(textFm);
            int textFontHeight = (int) PaintUtils.getFontHeight(textFm);
            int mTextFontHeight = (int) PaintUtils.getScaledFontHeight(textFm,
                    1.0f);
            // 上下padding
            int mPaddingBottom = this.style.getPaddingBottom();


            AdConfig adConfig = UserManager.getAdConfig();
            if (adConfig != null) {
                AdPositionList adPositionList = adConfig.getBanner();
                AdPositionList.CalcResult calcResult = null;
                if(adPositionList!=null){
                    calcResult = adPositionList.calc();
                }
                if(calcResult!=null){
                    calcResult.getAdv_type();
                    Adv_Type adtType = Adv_Type.none;
                }
            }

            LoadAdvertSelfTask.loadedCount.get();

            // Bottom banner reserve. With paddingPx 30 the base is 24; with a banner shown it
            // becomes 84 + 60 + 24 = 168, otherwise 30 + 24 = 54.
            int mBannerHeight = Math.round((float) this.paddingPx * 0.8f);// 横幅广告高度

            BookReadingActivityNew activityNew = null;
            if(this.context instanceof BookReadingActivityNew){
                activityNew = (BookReadingActivityNew) this.context;
            }

            String str_tmp_tips;
            // The banner size applies only when the context is the reading activity and it reports
            // that a banner can be shown.
            if(activityNew!=null && activityNew.canShowBanner()){
                int mRechargeViewTipHeight = Math.round((float) this.paddingPx * 2.8f);// 广告文字提示的高度
                int paddingDelta = paddingPx * 2;

                str_tmp_tips ="A";

                mBannerHeight = mRechargeViewTipHeight + paddingDelta + mBannerHeight;
            }else {
                int mBannerHeightTmp = Math.round((float) this.paddingPx * 1.0f);
                mBannerHeight = mBannerHeightTmp + mBannerHeight;

                str_tmp_tips ="B";
            }

            Logger.e("FLAG_CHAPTER_MIDDLE_TAG","getPageInfo(),banner_height="+mBannerHeight +",str_tmp_tips="+str_tmp_tips);

            // Space kept free at the bottom. A page is full once screenHeight − cursor y drops
            // below this value, and that test ends every layout loop below.
            int mBottomHeight = mPaddingBottom + mBannerHeight + mTextDescentAbs
                    + Math.round((float) this.paddingPx * 1.1f);// 底部预留高度

            // Line width is the screen width minus the style's left and right padding.
            int mTextPageWidth = SupperApplication.getScreenWidth()
                    - (this.style.getPaddingLeft() + this.style.getPaddingRight());


            StatusBarInfo statusBarInfo = ActivityTracker.getStatusBarInfo(SupperApplication.getInstance());
            int statusBarHeight = 0;
            if (statusBarInfo != null) {
                statusBarHeight = statusBarInfo.getHeight();
            }

            // 28dp header height, worked out once for this instance.
            if (headerHeight == 0) {
                headerHeight = DensityUtil.dip2px_v2(SupperApplication.getInstance(), 28f);
            }
            // 内容框起点
            int mTextPageStartY = this.style.getPaddingTop()
                    + mHeaderAscentAbs + statusBarHeight + headerHeight;


            LayoutCursor layoutCursor = new LayoutCursor();

            pi.setChapterId(getChapterId(chapterIndex));
            pi.setTextFontHeight((float) mTextFontHeight);
            pi.setTitleFontHeight((int) (PaintUtils.getScaledFontHeight(getBoldTitlePaint()
                    .getFontMetrics(), 1.0f)));
            pi.setFontHeight((float) textFontHeight);
            pi.setPageWidth((float) mTextPageWidth);
            pi.setPaddingLeft(this.style.getPaddingLeft());
            pi.setPaddingRight(this.style.getPaddingRight());
            pi.setBookTitle(this.book.getBookTitle());
            pi.setBookAuthor(this.book.getBookAuthor());
            pi.setChapterTitle(getChapterTitle(chapterIndex));
            int nextChapterIndex = chapterIndex + 1;
            // Past the last chapter getChapterTitle returns fixed text instead of throwing.
            pi.setNextChapterTitle(getChapterTitle(nextChapterIndex));


            int screenHeight = SupperApplication.getScreenHeight();


            Math.round(PaintUtils.getAscentAbs(progressFm));
            int chapterTitleSize = Math.round(PaintUtils
                    .getAscentAbs(titleFm));// 大章节标题的高度
            int textHeight2 = Math.round(PaintUtils.getAscentAbs(textFm));

            // 单倍固定距离.
            int mChapterTitleHeight = unitPx * 17;// 大章节标题编剧
            // 单倍固定距离.
            int mChapterMarginTop = unitPx * 60
                    - (int) (titleFm.descent * 0.66f) - unitPx * 2;
            // With font size 60 this is (20 − 18) × 3 = 6 px; size 54 gives 0 and smaller sizes
            // give negative values.
            int fontSizeHeight = calcFontSizeOffset(style.getFontSize());// 字号高度补丁
            int lineSpaceHeight = calcJustifyOffset(style.getLineSpaceRate());// 行距高度补丁
            // Distance between text baselines. For a 60 px font height, 12 px descent, size 54,
            // rate 10.6 and the default font, it is 60 + 42 − 12 + 0 + 0 = 90.
            int lineTitleMargin = textFontHeight + 42 - (int) textFm.descent
                    + fontSizeHeight + lineSpaceHeight;// 标题间距基数
            String f_style = FontHelper.getFontStyleLable(style);// 获取当前的字体
            if (fontOffsets.containsKey(f_style)) {
                lineTitleMargin = lineTitleMargin + fontOffsets.get(f_style);// 补丁
            }
            int lineHeight = lineTitleMargin;// 行高表示行与行之间的距离
            int mChapterContentHeight = unitPx * 10;// 大章节内容行间距
            // With font size 60 the paragraph gap is (20 − 18) × 6 + 68 = 80 px.
            int mParagraphMargin = calcParagraphOffset(style.getFontSize()) + 68;// 段间距

            List<BaseContent> chapterTitleItems = new ArrayList<BaseContent>();

            // The first title item is the chapter name shown in the header line (type 1); a
            // chapter-title showable met during layout replaces the list.
            TextContent futureChapterTitleItem = new TextContent(
                    getCurrentChapterTitle());// 加入章节标题
            futureChapterTitleItem.setTitleType(1);
            chapterTitleItems.add(futureChapterTitleItem);

            layoutCursor.reset(mTextPageStartY);

            layoutCursor.increment(textFontHeight);
            layoutCursor.increment(mChapterTitleHeight);

            // turnsSinceInsert only starts counting after the first advert placement.
            pagesBuilt.incrementAndGet();
            if (insertAdvFlag.get()) {
                turnsSinceInsert.incrementAndGet();
            }
            boolean hasAdv = canShowAdv(this.book, getChapter(chapterIndex));
            boolean canInsert = canInsertAdv(1);
            boolean finalAdvFlag = false;
            boolean advInserted = false;
            // In-content advert decision: needs adverts allowed for this chapter and
            // canInsertAdv(1). The chosen advert becomes the first item of the page, and forward
            // layout then stops at the first text showable.
            if (hasAdv && canInsert) {// 是否插入广告的检查
                int a23 = UserManager.getAdvSettings().getA23();
                long index = getTurnCount();
                // With a23 ≤ 0 every page wants one; otherwise only pages whose turn count is a
                // multiple of a23 + 1.
                boolean needNativeAdv = (a23 <= 0 || (index % (a23 + 1) == 0));


                int a24 = UserManager.getAdvSettings().getA24();
                long count = advAddCount.get();

                boolean needVideoAdv  = false;
                // Once advAddCount is a positive multiple of a24 (with a24 = 3, at 3, 6, ...), a
                // video advert is tried if more than a23 pages passed since the last placement; if
                // not, the native one is dropped for this page too.
                if (a24 > 0) {
                    if (count >= a24 && (count % a24 == 0)) {// 如果超过了，并且是a24的倍数
                        if (getTurnsSinceInsert() <= a23) {
                            needNativeAdv = false;
                        } else {
                            needVideoAdv = true;
                        }
                    }
                }

                ADRunnable ar = null;
                NativeAdResponse nar = null;
                // finalAdvFlag marks the page as a video advert only when the video provider
                // actually returns an entity.
                if(needVideoAdv){
                    ar = MainActivity.getVideoAdv();
                    if (ar != null) {
                        nar = ar.getAdvertEntity(
                                tag + "_A001", null);
                        if(nar!=null){
                            finalAdvFlag = true;
                        }
                    }
                }

                // The native advert is tried only when no video entity was obtained.
                if(nar == null &&needNativeAdv){
                    int acceptAdStyle = 0;
                    advRotation.incrementAndGet();
                    if (advRotation.get() % 2 == 1) {
                        ar = BookReadingActivityNew.getPageAdRunnable();
                    } else {
                        ar = BookReadingActivityNew.getVerticalAdRunnable();
                    }
                    if(ar!=null){
                        nar = ar.getAdvertEntity(
                                tag + "_A002_A", null);
                    }
                    // The else branch runs when the first request gave nothing or the runnable is
                    // not an AdvProxyByChapterPageV2; it switches to the other runnable when that
                    // one exists and asks again, replacing nar.
                    if(nar!=null && ar instanceof AdvProxyByChapterPageV2 == true){
                        acceptAdStyle = ((AdvProxyByChapterPageV2)ar).getAccept_ad_style();
                    } else {
                        ADRunnable tmp_a = BookReadingActivityNew.getPageAdRunnable();
                        ADRunnable tmp_b = BookReadingActivityNew.getVerticalAdRunnable();
                        if (ar == tmp_a && tmp_b != null) {
                            ar = tmp_b;
                        } else
                        if (ar == tmp_b && tmp_a != null) {
                            ar = tmp_a;
                        }
                        if(ar!=null){
                            nar = ar.getAdvertEntity(tag + "_A002_B", null);
                            if(nar!=null && ar instanceof AdvProxyByChapterPageV2 == true){
                                acceptAdStyle = ((AdvProxyByChapterPageV2)ar).getAccept_ad_style();
                            }
                        }
                    }
                    if (nar != null) {
                        if(GlobalConfig.isDebugModel()){
                            Logger.e("ADV_FLAG_CHOICE",tag + "->getPageInfo()" + ",ar.hashCode="+ar.hashCode()+",nar.ranId="+nar.getRanId());
                            Logger.e("ADV_FLAG_CHOICE",tag + "->getPageInfo()" + ",ranId="+nar.getRanId()+",adr.adStyle="
                                    +acceptAdStyle+
                                    ",nar.adStyle="+nar.getAdvStyle()+",nar.imgUrl="+nar.getImageUrl());
                        }
                        // A fresh random id gives this page's advert its own identity, separate
                        // from other pages built from the same entity.
                        nar.setAdvStyle(acceptAdStyle);

                        nar.setRanId(UUID.randomUUID().toString());
                    }
                }


                // The advert is stored as JSON in an AdItem. A video advert sets the page's video
                // status to 1 and restarts advAddCount; a native one adds to it.
                if(ar!=null){
                    if (nar != null) {
                        if(finalAdvFlag){
                            pi.setVideoStatus(1);
                        }

                        String json_tmp = GsonUtil.getGson().toJson(nar);
                        pi.getContents().add(new AdItem(json_tmp,finalAdvFlag).setFrom(2));
                        setInsertAdv("章节_内容_插屏,cur_index="+index+",a23="+a23+",a24="+a24+",is_use_video="
                                +finalAdvFlag+",total_adv_add_count="+count);
                        if (finalAdvFlag == false) {
                            advAddCount.incrementAndGet();
                        } else {
                            advAddCount.set(0);
                        }
                        advInserted = true;
                    }else{
                        Logger.e("FLAG_CHAPTER_MIDDLE_TAG","getPageInfo(003),ar.getAdvertEntity() is null,ar.clsName="+ar.getClass().getName());
                    }
                }else{
                    if(needVideoAdv || needNativeAdv){
                        Logger.e("FLAG_CHAPTER_MIDDLE_TAG","getPageInfo(004),ar is null,need_insert_video="+needVideoAdv+
                                ",need_insert_adv="+needNativeAdv+",adv_index="+index+",pageIndex="+lastPageIndex.name());
                    }
                }
            }else{
                Logger.e(advFilterTag,"has_adv="+hasAdv+",can_insert_adv="+canInsert);
            }

            // Any page without an in-content advert raises the count that gates the small card
            // advert.
            if(!advInserted){
                this.skippedAdvCount.incrementAndGet();
            }
            // Backward layout: walk showables from sst down to 0, lay out each one's lines top to
            // bottom into its own list, and stop when the page height runs out. The lists are
            // collected last showable first and reversed at the end.
            if (lastPageIndex == SimpleReaderView.PageDirection.PREVIOUS) {
                List<List<BaseContent>> tempList = new ArrayList<List<BaseContent>>();
                ArrayList<BaseContent> currentShowables = this
                        .getCurrentShowables();
                int i = sst;
                prevLoop:
                while (i >= 0 && i < currentShowables.size()) {
                    // ct 3 marks a chapter-title showable. It replaces the title list and restarts
                    // the cursor at the page top, since a chapter title always opens a page.
                    if (currentShowables.get(i).getCt() == 3) {
                        chapterTitleItems.clear();
                        TextContent futureChapterTitleItem2 = (TextContent) currentShowables
                                .get(i);
                        futureChapterTitleItem2.setTitleType(1);
                        chapterTitleItems.add(futureChapterTitleItem2);
                        layoutCursor.reset(mTextPageStartY);
                        layoutCursor.increment(chapterTitleSize);
                        layoutCursor.increment(mChapterTitleHeight);
                        String titleTaskStr = getCurrentChapterTitle();
                        int tempTitleSize = 0;
                        // When the title showable is the anchor, the first siost characters are
                        // skipped, capped at the title's length.
                        if (i == sst) {// 如果是第一个item.
                            if (siost >= titleTaskStr.length()) {
                                tempTitleSize = titleTaskStr.length();
                            } else {
                                tempTitleSize = siost;
                            }
                            titleTaskStr = titleTaskStr.substring(tempTitleSize);
                        }
                        // Title lines break with the same punctuation and word rules as
                        // splitByWidth, but with titlePaint.
                        float ss[] = new float[]{1.0F};
                        for (int li = 0; ss[0] > 0 && li < titleTaskStr.length(); ) {
                            int j = titlePaint.breakText(titleTaskStr, li,
                                    titleTaskStr.length(), true, mTextPageWidth,
                                    ss);
                            if (j <= 0)
                                break;
                            int breakEnd = li + j;
                            int cutSize;
                            if (breakEnd < titleTaskStr.length()) {
                                String nextStr = titleTaskStr.substring(breakEnd,
                                        breakEnd + 1);
                                if (nextStr != null && (nextStr.equals("，") || nextStr.equals("。")
                                        || nextStr.equals("；")
                                        || nextStr.equals("、")
                                        || nextStr.equals("！")
                                        || nextStr.equals("？")
                                        || nextStr.equals("”")
                                        || nextStr.equals(".")
                                        || nextStr.equals(","))) {
                                    cutSize = j - 1;// 回退一个汉字
                                } else {
                                    cutSize = j;
                                }
                                if (nextStr != null
                                        && nextStr.toCharArray().length == 1
                                        && CharClassifier.isWordChar(nextStr.toCharArray()[0])) {
                                    int maxNumberLength = 20;
                                    for (int loopTimes = 0; loopTimes < maxNumberLength
                                            && cutSize > 0; loopTimes++) {
                                        String tmpTmpStr = titleTaskStr
                                                .substring(breakEnd - 1, breakEnd);
                                        if (tmpTmpStr.toCharArray().length != 1
                                                || !CharClassifier
                                                .isWordChar(tmpTmpStr
                                                        .toCharArray()[0])) {
                                            break;
                                        }
                                        breakEnd--;
                                        cutSize--;
                                    }
                                }
                            } else {
                                cutSize = j;
                            }
                            if (cutSize > 0 || j == 0) {
                                j = cutSize;
                            }
                            tempTitleSize += j;
                            String s = titleTaskStr.substring(li, li + j);

                            TextContent tc = new TextContent(s);
                            tc.setTitleType(2);
                            tc.setChapterIndex(getPosition().getChapterIndex());
                            tc.setShowableIndex(i);
                            tc.setStartIndexOfShowable(tempTitleSize - j);
                            tc.setEndIndexOfShowable(tempTitleSize);
                            chapterTitleItems.add(tc);

                            // A line that is the whole title, or that ends at or one character
                            // before its end, adds the larger gap under the title; other lines add
                            // the smaller gap between title lines.
                            if (titleTaskStr.equals(s)) {
                                layoutCursor.increment(textFontHeight);
                                layoutCursor.increment(mChapterMarginTop);
                            } else if (li + j >= titleTaskStr.length() - 1) {
                                // 最后一行
                                layoutCursor.increment(textFontHeight);
                                layoutCursor.increment(mChapterMarginTop);
                            } else {
                                layoutCursor.increment(chapterTitleSize);
                                layoutCursor.increment(mChapterContentHeight);
                            }
                            li = li + j;
                        }
                    } else {
                        Logger.i(tag, "#################========END================");
                        List<BaseContent> tmpList = new ArrayList<BaseContent>();
                        BaseContent readItem = getCurrentShowables().get(i);
                        // Text showable. Reaching text clears turnFlag, so the next backward turn
                        // may cross into the previous chapter again.
                        if (readItem.getContentType() == 1) {// 文字，处理
                            this.turnFlag = false;
                            // An anchor at offset 0 that is not a section title means the page
                            // ends just before this showable, so it adds nothing and the walk
                            // moves on to the previous one.
                            if (i == sst && siost <= 0
                                    && readItem.getCt() != 1) {
                                i--;
                                continue;
                            }
                            String content = readItem.getContent();
                            int tempTitleSize = 0;
                            // Only the text up to and including offset siost belongs to this page:
                            // siost 49 in a 120-character paragraph keeps 50 characters. Since
                            // content is cut to exactly that length, tempTitleSize is 0 and line
                            // offsets count from the showable's start.
                            if (i == sst) {
                                int tmpEndIndexOfShowable = siost + 1;// endIndexOfShowable表示为下一个起点
                                if (tmpEndIndexOfShowable >= content
                                        .length()) {
                                    tmpEndIndexOfShowable = content
                                            .length();
                                }
                                content = content.substring(0,
                                        tmpEndIndexOfShowable);
                                tempTitleSize = content.length()
                                        - tmpEndIndexOfShowable;
                            }
                            float ss[] = new float[]{1.0F};
                            for (int li = 0; ss[0] > 0
                                    && li < content.length(); ) {
                                int j = this.getPaintFor(readItem)
                                        .breakText(content, li,
                                                content.length(), true,
                                                mTextPageWidth, ss);
                                if (j <= 0)
                                    break;
                                int breakEnd = li + j;
                                int cutSize;
                                if (breakEnd < content.length()) {
                                    String nextStr = content.substring(
                                            breakEnd, breakEnd + 1);
                                    if (nextStr != null && (nextStr.equals("，")
                                            || nextStr.equals("。")
                                            || nextStr.equals("；")
                                            || nextStr.equals("、")
                                            || nextStr.equals("！")
                                            || nextStr.equals("？")
                                            || nextStr.equals("”")
                                            || nextStr.equals(".")
                                            || nextStr.equals(","))) {
                                        cutSize = j - 1;// 回退一个汉字
                                    } else {
                                        cutSize = j;
                                    }
                                    if (nextStr != null
                                            && nextStr.toCharArray().length == 1
                                            && CharClassifier.isWordChar(nextStr
                                            .toCharArray()[0])) {
                                        int maxNumberLength = 20;
                                        for (int loopTimes = 0; loopTimes < maxNumberLength
                                                && cutSize > 0; loopTimes++) {
                                            try {
                                                String tmpTmpStr = content
                                                        .substring(breakEnd - 1,
                                                                breakEnd);
                                                if (tmpTmpStr
                                                        .toCharArray().length != 1
                                                        || !CharClassifier
                                                        .isWordChar(tmpTmpStr
                                                                .toCharArray()[0])) {
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                            breakEnd--;
                                            cutSize--;
                                        }
                                    }
                                } else {
                                    cutSize = j;
                                }
                                if (cutSize > 0 || j == 0) {
                                    j = cutSize;
                                }
                                tempTitleSize += j;
                                String s = content
                                        .substring(li, li + j);
                                TextContent tc = new TextContent(s);
                                tc.setChapterIndex(getPosition().getChapterIndex());
                                tc.setShowableIndex(i);
                                tc.setStartIndexOfShowable(tempTitleSize
                                        - j);
                                tc.setEndIndexOfShowable(tempTitleSize);
                                tc.setCt(readItem.getCt());
                                Map<String, String> map = new HashMap<>();
                                map.put("book_id", this.book.getBookID());
                                map.put("book_title", this.book.getBookTitle());
                                map.put("book_cover_url", this.book.getGenericBookCoverURL());
                                map.put("chapter_id", this.getChapterId(chapterIndex));
                                map.put("chapter_title", this.getChapterTitle(chapterIndex));
                                tc.setCtMap(map);
                                // Section-title lines under 5 characters are left out of the page,
                                // though the cursor still moves down for them.
                                if (readItem.getCt() != 1
                                        || tc.getContent().length() >= 5) {
                                    tmpList.add(tc);
                                }

                                layoutCursor.increment(lineHeight);

                                if (screenHeight
                                        - layoutCursor.getSy() < mBottomHeight) {// 文字只处理页尾的
                                    int listSize = tmpList.size();
                                    List<BaseContent> exceedList = this
                                            .splitByWidth(content,
                                                    mTextPageWidth, i);
                                    tmpList.clear();
                                    int needAdd = exceedList.size()
                                            - listSize;
                                    while (exceedList.size() > 0
                                            && needAdd < exceedList
                                            .size()) {
                                        if (needAdd >= 0) {
                                            tmpList.add(exceedList
                                                    .get(needAdd));
                                        }
                                        needAdd++;
                                    }
                                    if (tmpList.size() > 0) {
                                        tmpList.remove(0);// 去掉第一个空值
                                    }
                                    // The page starts inside this showable, at the first kept
                                    // line: its length minus the kept characters gives the offset.
                                    this.startShowable = i;
                                    int sumContentLength = this
                                            .sumContentLength(tmpList);
                                    this.startIndexOfShowable = content
                                            .length()
                                            - sumContentLength;
                                    tempList.add(tmpList);
                                    pi.setCut(true);// 被切割了.

                                    layoutCursor.reset(mTextPageStartY);
                                    break prevLoop;
                                } else {
                                    li = li + j;
                                }
                            }
                        } else if (readItem.getContentType() != 3) {// 插图
                            // This tests the startIndexOfShowable field, not siost.
                            if (i == sst && startIndexOfShowable != 0) {
                                i--;
                                continue;
                            }
                            String content = readItem.getContent();
                            tmpList.add(new ImageContent(content));
                            float height = 0;
                            // UMD images are measured from the file and EPUB images by epubHelper;
                            // for other book types the height is 0.
                            if (this.book.getBookType() == Book.BookType.UMD) {
                                int[] temp = EpubChapterParser
                                        .measureImage(content);
                                height = temp[1];
                            } else if (this.book.getBookType() == Book.BookType.EPUB) {
                                if (epubHelper != null) {
                                    int[] temp = epubHelper.getImageSize(content);
                                    height = temp[1];
                                }
                            }
                            int otherArea = screenHeight - mTextPageStartY - mBottomHeight;// 图片可用的最大高度
                            // An image taller than the text area is shrunk to 10 px less than it.
                            if (height > otherArea) {
                                height = otherArea - 10;
                            }
                            layoutCursor.increment(height);
                            // The image does not fit: it is taken out, the page starts at it, and
                            // turnFlag keeps the next backward turn in this chapter so the image
                            // gets a page of its own.
                            if (screenHeight - layoutCursor.getSy() < mBottomHeight) {
                                turnFlag = true;
                                tmpList.remove(tmpList.size() - 1);
                                this.startShowable = i;
                                this.startIndexOfShowable = 0;
                                pi.setCut(true);// 是否被切割
                                layoutCursor.reset(mTextPageStartY);
                                break;
                            }
                            turnFlag = false;
                        }
                        // The gap is tagged "duan" so checkLastIsDuan can tell a paragraph gap
                        // from a line step when the small card advert moves the cursor back.
                        i--;
                        tempList.add(tmpList);
                        layoutCursor.increment(mParagraphMargin, "duan");
                        continue;
                    }
                    i--;
                }
                // Lists were gathered last showable first; reversing them puts the page in reading
                // order.
                for (int j = tempList.size() - 1; j >= 0; j--) {
                    pi.getContents().addAll(tempList.get(j));
                }
                dumpContents(pi.getContents(), "prev");
            } else {
                // Forward layout: walk showables from sst, add lines until the next would pass the
                // bottom reserve, and set the end cursor where the page stops.
                int readIndex = sst;

                nextLoop:
                while (readIndex < this.getCurrentShowables().size()) {
                    Logger.i(tag,
                            "#################========START================");
                    BaseContent readItem = this.getCurrentShowables().get(
                            readIndex);
                    if (readItem.getCt() == 3) {
                        currentPosition.set(new Random().nextInt(4));

                        chapterTitleItems.clear();
                        TextContent futureChapterTitleItem1 = (TextContent) readItem;
                        futureChapterTitleItem1.setTitleType(1);
                        chapterTitleItems.add(futureChapterTitleItem1);

                        layoutCursor.reset(mTextPageStartY);

                        layoutCursor.increment(chapterTitleSize);
                        layoutCursor.increment(mChapterTitleHeight);

                        String titleTaskStr = getCurrentChapterTitle();

                        int tempTitleSize = 0;
                        // When the title showable is the anchor, its first siost characters were
                        // on the previous page.
                        if (readIndex == sst) {// 如果是第一个item.
                            if (siost >= titleTaskStr.length()) {
                                tempTitleSize = titleTaskStr.length();
                            } else {
                                tempTitleSize = siost;
                            }
                            titleTaskStr = titleTaskStr.substring(tempTitleSize);
                        }
                        float ss[] = new float[]{1.0F};
                        for (int li = 0; ss[0] > 0 && li < titleTaskStr.length(); ) {
                            int j = titlePaint.breakText(titleTaskStr, li,
                                    titleTaskStr.length(), true, mTextPageWidth,
                                    ss);
                            if (j <= 0)
                                break;
                            int breakEnd = li + j;
                            int cutSize;
                            if (breakEnd < titleTaskStr.length()) {
                                String nextStr = titleTaskStr.substring(breakEnd,
                                        breakEnd + 1);
                                if (nextStr != null && (nextStr.equals("，")
                                        || nextStr.equals("。")
                                        || nextStr.equals("；")
                                        || nextStr.equals("、")
                                        || nextStr.equals("！")
                                        || nextStr.equals("？")
                                        || nextStr.equals("”")
                                        || nextStr.equals(".")
                                        || nextStr.equals(","))) {
                                    cutSize = j - 1;// 回退一个汉字
                                } else {
                                    cutSize = j;
                                }
                                if (nextStr != null
                                        && nextStr.toCharArray().length == 1
                                        && CharClassifier
                                        .isWordChar(nextStr.toCharArray()[0])) {
                                    int maxNumberLength = 20;
                                    for (int loopTimes = 0; loopTimes < maxNumberLength
                                            && cutSize > 0; loopTimes++) {
                                        String tmpTmpStr = titleTaskStr
                                                .substring(breakEnd - 1, breakEnd);
                                        if (tmpTmpStr.toCharArray().length != 1
                                                || !CharClassifier
                                                .isWordChar(tmpTmpStr
                                                        .toCharArray()[0])) {
                                            break;
                                        }
                                        breakEnd--;
                                        cutSize--;
                                    }
                                }
                            } else {
                                cutSize = j;
                            }
                            if (cutSize > 0 || j == 0) {
                                j = cutSize;
                            }
                            tempTitleSize += j;
                            String s = titleTaskStr.substring(li, li + j);

                            TextContent tc = new TextContent(s);
                            tc.setTitleType(2);
                            tc.setChapterIndex(getPosition().getChapterIndex());
                            tc.setShowableIndex(readIndex);
                            tc.setStartIndexOfShowable(tempTitleSize - j);
                            tc.setEndIndexOfShowable(tempTitleSize);
                            chapterTitleItems.add(tc);

                            if (titleTaskStr.equals(s)) {
                                layoutCursor.increment(textFontHeight);
                                layoutCursor.increment(mChapterMarginTop);
                            } else if (li + j >= titleTaskStr.length() - 1) {
                                // 最后一行
                                layoutCursor.increment(textFontHeight);
                                layoutCursor.increment(mChapterMarginTop);
                            } else {
                                layoutCursor.increment(chapterTitleSize);
                                layoutCursor.increment(mChapterContentHeight);
                            }
                            li = li + j;
                        }
                        readIndex++;
                        continue;
                    }
                    Logger.i(tag,
                            "#################========END================");
                    // With an in-content advert, the page holds only that advert and any chapter
                    // title. The end cursor keeps its value on entry, which for a NEXT turn equals
                    // this page's start, so the following page begins with the same text.
                    if (advInserted) {
                        pi.setAdvInserted(true);// 文章中间插入了广告
                        markTurnReset();
                        break;
                    }
                    if (readItem.getContentType() == 1) {
                        String content = readItem.getContent();
                        int tempTitleSize = 0;
                        // Layout resumes siost characters into the anchor showable; tempTitleSize
                        // starts there, so offsets stay relative to the whole showable. With siost
                        // 30, a first line of 18 characters gets 30–48.
                        if (readIndex == sst) {
                            if (siost >= content.length()) {
                                tempTitleSize = content.length();
                            } else {
                                tempTitleSize = siost;
                            }
                            content = content.substring(tempTitleSize);
                        }
                        float ss[] = new float[]{1.0F};
                        for (int li = 0; ss[0] > 0 && li < content.length(); ) {
                            int j = this.getPaintFor(readItem).breakText(
                                    content, li, content.length(), true,
                                    mTextPageWidth, ss);
                            if (j <= 0)
                                break;
                            int breakEnd = li + j;
                            int cutSize;
                            if (breakEnd < content.length()) {
                                String nextStr = content.substring(breakEnd,
                                        breakEnd + 1);
                                if (nextStr != null && (nextStr.equals("，")
                                        || nextStr.equals("。")
                                        || nextStr.equals("；")
                                        || nextStr.equals("、")
                                        || nextStr.equals("！")
                                        || nextStr.equals("？")
                                        || nextStr.equals("”")
                                        || nextStr.equals(".")
                                        || nextStr.equals(","))) {
                                    cutSize = j - 1;// 回退一个汉字
                                } else {
                                    cutSize = j;
                                }
                                if (nextStr != null
                                        && nextStr.toCharArray().length == 1
                                        && CharClassifier.isWordChar(nextStr
                                        .toCharArray()[0])) {
                                    int maxNumberLength = 20;
                                    for (int loopTimes = 0; loopTimes < maxNumberLength
                                            && cutSize > 0; loopTimes++) {
                                        String tmpTmpStr = content
                                                .substring(breakEnd - 1,
                                                        breakEnd);
                                        if (tmpTmpStr.toCharArray().length != 1
                                                || !CharClassifier
                                                .isWordChar(tmpTmpStr
                                                        .toCharArray()[0])) {
                                            break;
                                        }
                                        breakEnd--;
                                        cutSize--;
                                    }
                                }
                            } else {
                                cutSize = j;
                            }
                            if (cutSize > 0 || j == 0) {
                                j = cutSize;
                            }
                            // Keeps the cut inside the text if the break adjustments ran past its
                            // end.
                            if (li + j > content.length()) {
                                j = content.length() - li;
                                if (j < 0)
                                    j = 0;
                            }
                            tempTitleSize += j;
                            String s = content.substring(li, li + j);

                            // 获取pageInfo的公布文字
                            List<BaseContent> tmpShowList = pi.getContents();

                            int a_tmp = UserManager.getAdvSettings().getA31();
                            boolean adv31_flag = skippedAdvCount.get() % (a_tmp + 1) == 0;

                            // The small card advert goes in when adverts are allowed, the
                            // skipped-page count fits the a31 rule, and the page already holds
                            // exactly the random number of items.
                            if (hasAdv && adv31_flag && tmpShowList!=null && tmpShowList.size() == currentPosition.get() ) {
                                ADRunnable ar = BookReadingActivityNew.getChapterCardAd();
                                if(ar!=null){
                                    NativeAdResponse nar = ar.getAdvertEntity(tag+"_C001_A",null);
                                    if(nar!=null){
                                        AdvertSmallItem advertSmallItem = new AdvertSmallItem();
                                        advertSmallItem.setHeight(AdvLayoutHelper.getDefaultHeight());
                                        // The cursor moves back one text row, and also back over
                                        // the last paragraph gap if that was the most recent step,
                                        // so the card sits in that space; its draw start is stored
                                        // on the card item.
                                        if(layoutCursor.checkLastIsDuan()== true){
                                            layoutCursor.setSy(layoutCursor.getSy()-mTextFontHeight -layoutCursor.getLastValue());
                                        }else{
                                            layoutCursor.setSy(layoutCursor.getSy()-mTextFontHeight );
                                        }
                                        advertSmallItem.setDrawStartY((int)layoutCursor.getSy());
                                        nar.setAdvItem(advertSmallItem);
                                        // 解析数据
                                        String json_tmp = GsonUtil.getGson().toJson(nar);
                                        SmallAdItem smallAdItem = new SmallAdItem(json_tmp);
                                        pi.getContents().add(smallAdItem);
                                        layoutCursor.increment(advertSmallItem.getHeight()+ lineHeight/4);// 广告需要站一行～
                                    }
                                }
                            }
                            TextContent tc = new TextContent(s);
                            tc.setChapterIndex(getPosition().getChapterIndex());
                            tc.setShowableIndex(readIndex);
                            tc.setStartIndexOfShowable(tempTitleSize - j);
                            tc.setEndIndexOfShowable(tempTitleSize);

                            tc.setCt(readItem.getCt());

                            Map<String, String> map = new HashMap<>();
                            map.put("book_id", this.book.getBookID());
                            map.put("book_title", this.book.getBookTitle());
                            map.put("book_cover_url", this.book.getGenericBookCoverURL());
                            map.put("chapter_id", this.getChapterId(chapterIndex));
                            map.put("chapter_title", this.getChapterTitle(chapterIndex));
                            tc.setCtMap(map);

                            // The line is added before measuring so that, if it overflows,
                            // removing it leaves the page exactly full.
                            pi.getContents().add(tc);
                            layoutCursor.increment(lineHeight);
                            if (screenHeight - layoutCursor.getSy() < mBottomHeight) {
                                pi.getContents().remove(pi.getContents().size() - 1);
                                // With siost > 0 the anchor's content was cut at siost, so li
                                // counts from there and siost is added back: overflow at li 54
                                // with siost 30 ends the page at 84. Otherwise li already counts
                                // from the showable's start.
                                if (readIndex == sst
                                        && siost > 0) {// 解决第一个item分成好几页的问题.
                                    if (lastPageIndex == SimpleReaderView.PageDirection.CURRENT) {
                                        endIndexOfShowable = li + siost;
                                    } else if (lastPageIndex == SimpleReaderView.PageDirection.NEXT) {
                                        endIndexOfShowable = li + siost;
                                    }
                                    // An end past the showable's length means the offsets no
                                    // longer match the text; the build fails instead of saving a
                                    // bad position.
                                    if (endIndexOfShowable > readItem
                                            .getContent().length()) {
                                        throw new RuntimeException(
                                                "--书籍切面出错！--");
                                    }
                                } else {
                                    endIndexOfShowable = li;
                                }
                                endShowable = readIndex;
                                dumpContents(pi.getContents(), "TEST_TEST");
                                pi.setCut(true);// 是否被切割

                                layoutCursor.reset(mTextPageStartY);
                                break nextLoop;
                            } else {
                                li = li + j;
                            }
                        }
                    } else if(readItem.getContentType() == 3){
                        int advFrom;
                        boolean isVideo;
                        if(readItem instanceof AdItem){
                            AdItem advItem = (AdItem)readItem;
                            advFrom = advItem.getFrom();
                            isVideo = advItem.isVideo();
                        } else {
                            isVideo = false;
                            advFrom = 0;
                        }
                        List<BaseContent> showList = pi.getContents();
                        if(showList == null || showList.size()<=0){
                            ADRunnable ar = getAdvProvider(isVideo);
                            int tmp_data_size;
                            // Needs a provider that has data, a non-negative source, adverts
                            // allowed and canInsertAdv(2); then the page is only this advert.
                            if(advFrom >=0 && ar!=null){
                                tmp_data_size = ar.getDataSize();
                                if(tmp_data_size > 0){
                                    if (hasAdv && canInsertAdv(2)) {
                                        pi.getContents().add(readItem);
                                        pi.setCut(true);
                                        pi.setAdvInserted(true);

                                        if(readItem instanceof AdItem == true){
                                            // Video status 2 marks a video chapter-break advert
                                            // and 3 a non-video one.
                                            pi.setVideoStatus(((AdItem)readItem).isVideo()==true?2:3);
                                        }

                                        endIndexOfShowable = 0;
                                        endShowable = readIndex;
                                        setInsertAdv("章节_插屏");
                                        Logger.e("FLAG_CHAPTER_MIDDLE_TAG","==========章节_插屏_添加成功[00],from="+advFrom+",video_status="+pi.getVideoStatus());
                                        markTurnReset();
                                        break;
                                    }
                                    Logger.e(advFilterTag,"A03,==========章节插屏广告添加失败[03]，原因为:【前一页添加了内容_插屏_广告】,from="+advFrom);
                                    Logger.e("FLAG_CHAPTER_MIDDLE_TAG","==========章节插屏广告添加失败[03]，原因为:【前一页添加了内容_插屏_广告】,from="+advFrom);
                                    // The advert cannot be shown now, so the page becomes the
                                    // first page of the next chapter. The turn count is lowered
                                    // first and raised again by the nested NEXT build, so the
                                    // skipped page and its replacement count as one turn.
                                    if(!isLastChapter()){
                                        advCounter.decrementAndGet();// 降低一步，下次再找就行了
                                        // 这里是 获取下一章的第一页
                                        position.setChapterIndex(nextChapterIndex);// 移到下一章
                                        position.setStartShowable(0);
                                        position.setStartIndexOfShowable(0);
                                        try {
                                            return buildPageInfo(0,0,
                                                    SimpleReaderView.PageDirection.NEXT, "B_"+turnsSinceInsert);
                                        } catch (Exception e) {
                                            StatUtil.logError("A003:"+ExceptionUtil.getStackTrace(e));
                                            e.printStackTrace();
                                            throw e;
                                        }
                                    }
                                }
                            }else{
                                tmp_data_size = -1;
                            }
                            // Reached when the provider is null, has no data, or advFrom is
                            // negative. Like the branch above, this one skips to the next
                            // chapter only when not on the last chapter. On the last chapter,
                            // neither return fires and the ad item is simply
                            // passed over.
                            if (tmp_data_size <= 0 && !isLastChapter()) {
                                Logger.e(advFilterTag,"===A02,==========章节插屏广告添加失败[02]，原因为:【SDK广告还未加载成功】,from =" + advFrom);
                                Logger.e("FLAG_CHAPTER_MIDDLE_TAG","==========章节插屏广告添加失败[02]，原因为:【SDK广告还未加载成功】,from =" + advFrom+",tmp_data_size="+tmp_data_size);
                                advCounter.decrementAndGet();// 降低一步，下次再找就行了
                                // 这里是 获取下一章的第一页
                                position.setChapterIndex(nextChapterIndex);// 移到下一章
                                position.setStartShowable(0);
                                position.setStartIndexOfShowable(0);
                                try {
                                    return buildPageInfo(0,0,
                                            SimpleReaderView.PageDirection.NEXT, "A");
                                } catch (Exception e) {
                                    StatUtil.logError("A002:"+ExceptionUtil.getStackTrace(e));
                                    e.printStackTrace();
                                    throw e;
                                }
                            }

                        } else {
                            // The page already has content, so it ends before this advert: the
                            // next page starts at this showable, offset 0.
                            this.endIndexOfShowable = 0;
                            this.endShowable = readIndex;
                            pi.setCut(true);
                            Logger.e(advFilterTag,"===A01,==========章节插屏广告添加失败[01]，原因为:【PageInfo中已经添加了部分文字内容】,from ="+advFrom);
                            Logger.e("FLAG_CHAPTER_MIDDLE_TAG","==========章节插屏广告添加失败[01]，原因为:【PageInfo中已经添加了部分文字内容】,from ="+advFrom);
                            break;
                        }

                    }else {
                        String content = readItem.getContent();
                        float height = 0;
                        if (this.book.getBookType() == Book.BookType.UMD) {
                            int[] temp = EpubChapterParser
                                    .measureImage(content);
                            height = temp[1];
                        } else if (this.book.getBookType() == Book.BookType.EPUB) {
                            if (epubHelper != null) {
                                int[] temp = epubHelper.getImageSize(content);
                                height = temp[1];
                            }
                        }
                        int otherArea = screenHeight - mTextPageStartY - mBottomHeight;// 图片可用的最大高度
                        if (height > otherArea) {
                            height = otherArea - 10;
                        }
                        // An image with no measured height takes no room and is left out.
                        if (height <= 0) {
                            readIndex++;
                            Logger.i(tag, "cover.height=0,will continue");
                            continue;
                        }
                        pi.getContents().add(new ImageContent(content));
                        layoutCursor.increment(height);
                        // If other content came before the image, the image is taken off and the
                        // next page starts at it. If the image is alone, it stays and the next
                        // page starts after it, so a page is never empty and layout always moves
                        // forward.
                        if (screenHeight - layoutCursor.getSy() < mBottomHeight) {
                            // 说明不是第一个东西，而是前面也有东西
                            if (pi.getContents() != null && pi.getContents().size() > 1) {
                                pi.getContents().remove(pi.getContents().size() - 1);
                                endShowable = readIndex;
                                endIndexOfShowable = 0;
                            } else if (pi.getContents() != null
                                    && pi.getContents().size() == 1) {
                                endShowable = readIndex + 1;
                                endIndexOfShowable = 0;
                            }
                            pi.setCut(true);
                            layoutCursor.reset(mTextPageStartY);
                            break;
                        }
                    }
                    readIndex++;

                    layoutCursor.increment(mParagraphMargin, "duan");
                }

                dumpContents(pi.getContents(), "next");
            }

            // End of layout: the end cursor, the chapter-end and chapter-start flags and the saved
            // position are settled below. An end of (showable count, last showable's length) means
            // the chapter ends on this page.
            int readItemSize = getCurrentShowables().size();
            int contentLength = getLastContentLength();
            int contentSize = pi.getContents().size();

            boolean needUseCurrentLogic = false;// 不支持位移
            boolean needUseCurrentLogic2 = false;// 支持位移，但是位置需要调整

            Logger.e(advFilterTag,"===000,where_from="+from);
            // A page whose last item is a section-title line, with no advert allowed, is treated
            // as the chapter's last page.
            if(contentSize>0 && pi.getContents().get(contentSize-1).getCt() == 1){// 内容
                if (book == null || !hasAdv) {
                    endShowable = readItemSize;
                    endIndexOfShowable = contentLength;
                    needUseCurrentLogic = true;
                    needUseCurrentLogic2 = true;
                    Logger.e(advFilterTag,"===002");
                } else {
                    Logger.e(advFilterTag,"===001");
                }
            }

            if(advInserted == true){
                Logger.e(advFilterTag,"===003");
            }else
            if(contentSize>0){
                BaseContent contentItem = pi.getContents().get(contentSize-1);
               if(contentItem instanceof AdItem){// 广告
                   endShowable = readItemSize;
                   endIndexOfShowable = contentLength;
                   needUseCurrentLogic = true;
                   Logger.e(advFilterTag,"===004");
               }
            }
            // A page that was never cut ran out of showables: backward it reached the chapter
            // start, forward the chapter end, unless the page holds an advert.
            if (pi.isCut()!=true) {// 没有被折断过（切割）

                if(lastPageIndex == SimpleReaderView.PageDirection.PREVIOUS){
                    startShowable = 0;
                    startIndexOfShowable = 0;
                }else{
                    if(needUseCurrentLogic == true || advInserted==true){
                        Logger.e(advFilterTag,"===005");
                    }else {
                        endShowable = readItemSize;
                        endIndexOfShowable = contentLength;
                        Logger.e(advFilterTag,"===006");
                    }
                }
            }
            ArrayList<BaseContent> currentShowables = getShowables(chapterIndex);
            int tmp_sz = 0;
            if(currentShowables != null ){
                tmp_sz = currentShowables.size();
            }
            boolean is_need = false ;
            // An end at offset 0 on or just before the second-to-last showable, when the chapter's
            // last showable is a section title, also counts as the chapter end: with 10 showables
            // and endShowable 8, 9 ≥ 9, so showable 9 is checked.
            if(tmp_sz>0 && endIndexOfShowable == 0){
                if(endShowable+1>=(tmp_sz-1)){
                    BaseContent bc = currentShowables.get(tmp_sz-1);
                    if(bc.getCt() == 1){
                        is_need = true;
                    }
                }
            }
            if(needUseCurrentLogic2== true || needUseCurrentLogic ==true || is_need == true){
                endShowable = readItemSize;
                endIndexOfShowable = contentLength;
                Logger.e(advFilterTag,"===007");
            }
            if (tmp_sz == (endShowable) && endIndexOfShowable == contentLength) {// 读到尾页了
                pi.setLastPageFlag(1);//  最后一页，尾页
                Logger.e(advFilterTag,"===008");
            }
            if(startShowable == 0 && startIndexOfShowable == 0){
                pi.setFirstPageFlag(1);// 第一页，首页
                Logger.e(advFilterTag,"===009");
            }

            if(GlobalConfig.isDebugModel()){
                Logger.e(advFilterTag,"===010,tmp_sz="+tmp_sz +",endIndexOfShowable="+endIndexOfShowable+",endShowableIndex(A)="+endShowable+",startShowableIndex="+startShowable+",startIndexOfShowable="+startIndexOfShowable+",content="+pi.getContentText());
            }
            // The record keeps only the start; the end is held in the fields and in the mark
            // below.
            position.setStartShowable(startShowable);
            position.setStartIndexOfShowable(startIndexOfShowable);
            pi.setReadProgress(position.getReadProgress());

            // The start also fills the record's last two fields, which drawMarks does not read.
            PagePositionRecord tmpm = new PagePositionRecord(
                    startShowable, startIndexOfShowable,
                    endShowable, endIndexOfShowable, position.getChapterIndex(),
                    startShowable, startIndexOfShowable);
            lastMark = tmpm.clone();
            pi.setMark(tmpm.clone());

            int screenWidth = SupperApplication.getScreenWidth();


            // A new full-screen bitmap for every page; it is handed over with setBitmap and not
            // kept here.
            Bitmap bit = Bitmap.createBitmap(screenWidth,
                    screenHeight, Bitmap.Config.ARGB_8888);// 通过Bitmap来实例化画布


            onBitmapReady(bit, true, "getPageInfo-2");// debug
            Canvas canvas = new Canvas(bit);
            int sy = mTextPageStartY;
            int sx = this.style.getPaddingLeft();
            layoutCursor.reset(sy);
            // 画背景
            FontThemeItem themeItem = ThemeManager.getTheme(this.style.getThemeId());
            Bitmap bitmapBg = null;

            // Day background priority: a local image file that exists, then a bundled resource,
            // then a plain colour; with no theme nothing is drawn. Night mode always fills with a
            // fixed dark colour.
            if (ReaderStyle.isNightMode() == false) {
                if (themeItem == null) {
                    // 未找到主题时不画背景
                } else if (themeItem.getBgLocalPath() != null && FileUtil.fileExist(themeItem.getBgLocalPath().trim())) {
                    bitmapBg = UriUtil.getBitmap(themeItem.getBgLocalPath());
                } else if (themeItem.getBgRes() > 0) {
                    bitmapBg = BitmapFactory.decodeResource(context.getResources(), themeItem.getBgRes());
                } else {
                    canvas.drawColor(themeItem.getBgColor());
                }
            } else {
                canvas.drawColor(0xFF191919);// 夜间阅读模式，背景色
            }

            if (bitmapBg != null) {
                RectF src2 = new RectF(0, 0, bitmapBg.getWidth(), bitmapBg.getHeight());
                RectF dst2 = new RectF(0, 0, screenWidth, screenHeight);
                Matrix matrix2 = new Matrix();
                // FILL stretches the background to the whole screen regardless of its aspect
                // ratio; the bitmap is recycled once drawn.
                matrix2.setRectToRect(src2, dst2, Matrix.ScaleToFit.FILL);
                try {
                    canvas.drawBitmap(bitmapBg, matrix2, textPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bitmapBg.recycle();
            }
            int tmpIndex = 0;
            float lastChapterSy = 0f;
            Logger.i(tag, "#################========START================");
            // 画标题~
            for (int index = 0, size = chapterTitleItems.size(); index < size; index++) {
                BaseContent tc = chapterTitleItems.get(index);
                tc.setRawStartY(layoutCursor.getSy() - mHeaderAscentAbs);
                String content = tc.getContent();
                if (tc.getContentType() == 1) {// 字符串类型
                    content = style.isLanguageSimple() ? content : PaintUtils
                            .toTraditional(content);
                    TextContent tc2 = (TextContent) tc;
                    if (tc2.getTitleType() == 1) {// title类型
                        try {
                            // The header text width leaves room for the 102dp indent: with 1000 px
                            // of line width and a 306 px indent, 694 px are left.
                            int windowWidth = mTextPageWidth
                                    - getDefaultIndentPx();
                            if (StringUtil.isNotEmpty(content)) {
                                int titleTaskCount = progressTextPaint.breakText(
                                        content, true, windowWidth, null);
                                if (titleTaskCount > 0) {
                                    String headerTitleStr = content.substring(
                                            0, titleTaskCount);
                                    if (headerTitleStr.length() < content
                                            .length()) {
                                        headerTitleStr = headerTitleStr + "...";
                                    }
                                    canvas.drawText(headerTitleStr, sx,
                                            layoutCursor.getSy(),
                                            progressTextPaint);
                                    if (pi.getTitleBarHeight() == 0) {
                                        pi.setTitleBarHeight((int) (layoutCursor
                                                .getSy() - mHeaderAscentAbs));// 记录标题栏高度
                                    }
                                    layoutCursor.increment(textHeight2);
                                    content.substring(titleTaskCount);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        layoutCursor.increment(mChapterTitleHeight);
                    } else if (tc2.getTitleType() == 2) {// 处理二级标题
                        pi.setHasTitle(true);// 是否是带标题的头
                        canvas.drawText(content, sx, layoutCursor.getSy(),
                                titlePaint);
                        if (pi.getTitleBarHeight() == 0) {
                            pi.setTitleBarHeight((int) (layoutCursor.getSy() - mHeaderAscentAbs));
                        }
                        layoutCursor.increment(chapterTitleSize);
                        if (index == size - 1) {// 最后一个标题
                            layoutCursor.increment(mChapterMarginTop);
                        } else {// 正常的二级标题
                            layoutCursor.increment(mChapterContentHeight);
                        }
                    }
                }
                lastChapterSy = layoutCursor.getSy();
                tmpIndex++;
                if (screenHeight - layoutCursor.getSy() < mBottomHeight) {// 剩余的空间不足mBottomHeight
                    if (tmpIndex < pi.getContents().size()) {
                        Logger.i(tag, "tmpIndex=" + tmpIndex
                                + " pageInfo.content.size="
                                + pi.getContents().size());
                    }
                    break;
                }
            }
            // Body text starts below the last title drawn; with no title drawn it starts at the
            // page top.
            if (lastChapterSy > 0) {
                layoutCursor.reset(lastChapterSy);
            }
            Logger.i(tag, "#################========END================");
            tmpIndex = 0;
            int preShowableIndex = -1;
            // 画内容~
            for (int index = 0, size = pi.getContents().size(); index < size; index++) {
                BaseContent tc = pi.getContents().get(index);
                if (preShowableIndex == -1) {
                    preShowableIndex = tc.getShowableIndex();
                }
                if (tc.getShowableIndex() != preShowableIndex) {// 换段了
                    layoutCursor.increment(mParagraphMargin);
                    preShowableIndex = tc.getShowableIndex();
                }
                // Raw Y is the top of the line row, taken from its baseline; drawMarks and note
                // hit areas use it.
                tc.setRawStartY(layoutCursor.getSy() - textFontHeight + 5 * unitPx);// 自矫正
                String content = tc.getContent();
                if (tc.getContentType() == 1) {// 字符串类型
                    content = style.isLanguageSimple() ? content : PaintUtils
                            .toTraditional(content);
                    // The trimmed text's width and its average per-character width decide below
                    // whether the line is stretched to full width.
                    char[] chArray = content.trim().toCharArray();
                    float wordWidth = getPaintFor(tc).measureText(chArray,
                            0, chArray.length);// 内容宽度
                    float leftWidth = mTextPageWidth - wordWidth;// 剩余宽度
                    float avgAdvance = wordWidth / chArray.length;// 平均的宽度.
                    // On a section-title line, space is set aside once per page for the
                    // end-of-chapter card advert at one text row above the cursor. If the card,
                    // banners and bottom reserve would not fit, startY becomes 0 and nothing is
                    // set aside.
                    if (tc.getCt() == 1) {//如果是section标题
                        try{
                            if (pi.getNativeAd() == null && hasAdv && canInsertAdv(3)) {
                                int mTmpCardWidthInPx = DensityUtil.dip2px_v2(SupperApplication.getInstance(), 157f);
                                int startY = (int) layoutCursor.getSy() - mTextFontHeight;
                                if (startY < mTextFontHeight)
                                    startY = mTextFontHeight;

                                AdvLayoutHelper.setCardWidth(mTmpCardWidthInPx);
                                int mTmpBansersHeight = 5 * paddingPx;
                                if (screenHeight - (AdvLayoutHelper.getCardHeight() + startY + mTmpBansersHeight + mBannerHeight) < mBottomHeight) {
                                    startY = 0;
                                }
                                pi.setAdvStartY(startY);
                                boolean needPlaceForAdv = mTmpCardWidthInPx > 0 && startY > 0;
                                pi.setNeedPlaceAdv(needPlaceForAdv);
                                if(needPlaceForAdv){
                                    setInsertAdv("章节_末尾");
                                    markTurnReset();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (tc.getCt() == 2) {// "重新获取"的处理类型
                        String btnText = content.replace("　", "");
                        if (btnText.equals("重新获取")) {
                            int padding = DensityUtil.dip2px_v2(SupperApplication.getInstance(), 10f);
                            float btnExtraWidth = padding * 8;
                            float rectLeft = sx + (leftWidth - btnExtraWidth) / 2.0f;
                            float rectRight = rectLeft + wordWidth + btnExtraWidth;
                            float rectTop = layoutCursor.getSy();
                            float fontHeight = PaintUtils.getFontHeight(getPaintFor(tc).getFontMetrics());
                            float rectBottom = layoutCursor.getSy() + fontHeight + padding * 2;
                            RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);
                            tc.setRawStartY(rectTop);
                            tc.setRowEndY(rectBottom);
                            canvas.drawRect(rectF, getPaintFor(tc));
                            Paint repeaintpaint = new Paint(getPaintFor(tc));
                            repeaintpaint.setColor(0xffffffff);
                            canvas.drawText(btnText, rectLeft + (rectRight - rectLeft - wordWidth) / 2.0f,
                                    rectTop + fontHeight + (rectBottom - rectTop - fontHeight) / 2.0f - 10.0f,
                                    repeaintpaint);
                            layoutCursor.increment(100);
                        } else {
                            layoutCursor.increment(430);
                            canvas.drawText(btnText, sx + leftWidth / 2.0f, layoutCursor.getSy(), getPaintFor(tc));
                            layoutCursor.increment(50);
                        }
                    } else if (leftWidth <= avgAdvance * 2) {// 少于两个字的距离，两端对齐.
                        float drawLeft = sx;
                        float drawRight = mTextPageWidth - wordWidth;// 剩余空间
                        float avgPadding = drawRight * 1.0f / (chArray.length - 1);
                        for (int chindex = 0; chindex < chArray.length; chindex++) {
                            float avgWidth = getPaintFor(tc).measureText(chArray, chindex, 1);
                            if(chindex == chArray.length - 1){// 行尾标点偏移
                                float cols2 = getPunctuationSpacing(chArray[chArray.length-1]);
                                if(cols2>0){
                                    drawLeft += cols2 * avgWidth;
                                }
                            }
                            canvas.drawText(chArray, chindex, 1, drawLeft, layoutCursor.getSy(), getPaintFor(tc));
                            drawLeft = drawLeft + avgWidth + avgPadding;
                        }
                        // drawMarks multiplies this gap by the characters before a point to place
                        // underlines on justified lines.
                        tc.setAvgWordPadding(avgPadding);
                    } else {
                        canvas.drawText(content, sx, layoutCursor.getSy(), getPaintFor(tc));
                    }
                    layoutCursor.increment(lineHeight);
                } else if (tc.getContentType() == 2) {// 插图的情况
                    int maxWidth = screenWidth - (this.style.getPaddingLeft() + this.style.getPaddingRight());
                    int maxHeight = screenHeight - (style.getPaddingTop() + style.getPaddingBottom());
                    Bitmap bitmap = null;
                    if (this.book.getBookType() == Book.BookType.UMD) {
                        bitmap = UriUtil.getBitmap(
                                tc.getContent(), maxWidth, maxHeight);
                    } else if (this.book.getBookType() == Book.BookType.EPUB) {
                        if (epubHelper != null) {
                            bitmap = epubHelper.getBitmap(
                                    tc.getContent(), maxWidth, maxHeight);
                        }
                    }
                    if (bitmap != null) {
                        int bH = bitmap.getHeight();
                        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        RectF dst = new RectF(this.style.getPaddingLeft(), layoutCursor.getSy(), screenWidth - (this.style.getPaddingRight()), layoutCursor.getSy() + bitmap.getHeight());
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                        try {
                            canvas.drawBitmap(bitmap, matrix, textPaint);// 绘制图像
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            bitmap.recycle();// 回收图片
                        }
                        // 当前图片起点+图片的高度
                        layoutCursor.increment(bH);
                    }
                } else if (tc.getContentType() == 4) {// 广告类型

                    try{
                        NativeAdResponse nar = pi.getNativeAd();
                        if(nar!=null){
                            AdvertSmallItem advertSmallItem = nar.getAdvItem();
                            if(advertSmallItem!=null){
                                layoutCursor.reset(advertSmallItem.getDrawStartY());
                                layoutCursor.increment(advertSmallItem.getHeight()+ lineHeight/4);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                tmpIndex++;
                // Drawing stops at the bottom reserve in the same way layout did.
                if (screenHeight - layoutCursor.getSy() < mBottomHeight) {
                    // 剩余的空间不足mBottomHeight,退出进入下一页~
                    if (tmpIndex < pi.getContents().size()) {
                        Logger.i(tag, "tmpIndex=" + tmpIndex
                                + " pageInfo.content.size="
                                + pi.getContents().size());
                    }
                    break;
                }
            }
            layoutCursor.reset(sy);

            // 绘制划线.
            try {
                // Marks are drawn last so they lie over the text. textFontHeight is passed as the
                // offset from each line's raw top to its underline.
                this.drawMarks(pi, tmpm, canvas, sx, textFontHeight, mTextFontHeight, mTextPageWidth + sx);
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            pi.setBitmap(bit);
            pi.setAtBookStart(isAtBookStart());
            pi.setAtBookEnd(isAtBookEnd());
            int nextIndex = chapterIndex + 1;
            int pre2Index = chapterIndex - 1;
            // Asks for background loads of the next two chapters and the previous one (pre2Index)
            // when they are missing and their status is OK, so the following turns seldom hit
            // LoadingException.
            if (!this.showableCache.contains(nextIndex) && nextIndex < this.getChapterCount()) {
                if (getChapterStatus(nextIndex) == ChapterDownloadTask.STATUS_OK) {
                    this.loadChapter(false, nextIndex,"b6");// 自动预加载
                }
            }

            nextIndex = chapterIndex + 2;
            if (!this.showableCache.contains(nextIndex) && nextIndex < this.getChapterCount()) {
                if (getChapterStatus(nextIndex) == ChapterDownloadTask.STATUS_OK) {
                    this.loadChapter(false, nextIndex, "b100");// 自动预加载
                }
            }

            if (!this.showableCache.contains(pre2Index) && pre2Index >= 0) {
                if(getChapterStatus(pre2Index)== ChapterDownloadTask.STATUS_OK) {
                    this.loadChapter(false, pre2Index,"b7");// 自动预加载
                }
            }
            long endTime = System.currentTimeMillis();
            Logger.i(tag, "getPageInfo(),usedTime=" + (endTime - startTime));

            return pi;
        }
    }

    /**
     * Fraction of a character's width by which a justified line's last punctuation mark is pushed
     * right; any other character gives 0.
     */
    public static float getPunctuationSpacing(char c) {
        String str = String.valueOf(c);
        if (str.equals("，")) return 0.5F;
        if (str.equals("。")) return 0.5F;
        if (str.equals("：")) return 0.5F;
        if (str.equals("！")) return 0.5F;
        if (str.equals("“")) return 0.4F;
        if (str.equals("”")) return 0.4F;
        if (str.equals("？")) return 0.4F;
        return 0;
    }


    /**
     * Puts cursor, chapter and record back to a saved page; a null copy is ignored.
     */
    public void restoreFromMark(PagePositionRecord copyMark) {
        if (copyMark == null)
            return;
        lastMark = copyMark.clone();

        startShowable = copyMark.getStartShowableIndex();
        startIndexOfShowable = copyMark.getStartIndexOfShowable();
        endShowable = copyMark.getEndShowableIndex();
        endIndexOfShowable = copyMark.getEndIndexOfShowable();

        getPosition().setChapterIndex(copyMark.getChapterIndex());
        getPosition().setStartShowable(startShowable);
        getPosition().setStartIndexOfShowable(startIndexOfShowable);
    }

    public PagePositionRecord getLastMark() {
        return lastMark;
    }


    /**
     * Draws stored marks that fall in this page's chapter and showable range. For each text line
     * inside a mark it finds the start and end X from the text width before the mark plus the
     * justification gap, draws the line, and adds a touch area to the page. An underline (action
     * type 1) also gets a note tag at its final line, and the scan stops for a mark once its final
     * line is drawn.
     */
    private void drawMarks(PageInfo pi, PagePositionRecord record,
                           Canvas canvas, int sx, float sy,
                           float itemSpace, float maxSx) throws Exception {
        Collection<PagePositionRecord> sets = marks.values();
        ArrayList<PagePositionRecord> objs = new ArrayList<>(sets);
        int size = pi.getContents().size();
        if (objs.size() <= 0)
            return;
        for (PagePositionRecord ppr : objs) {

            if(ppr == null){
                continue;
            }

            if (ppr.getActionType() == -1) {
                continue;
            }
            if (ppr.getChapterIndex() != record.getChapterIndex()) {
                continue;
            }
            if (ppr.getEndShowableIndex() < record.getStartShowableIndex()) {
                continue;
            }
            if (ppr.getStartShowableIndex() > record.getEndShowableIndex()) {
                continue;
            }

            for (int i = 0; i < size; i++) {
                boolean currentNoMoreLine = false;
                BaseContent content = pi.getContents().get(i);
                if (content.getChapterIndex() != ppr.getChapterIndex()
                        || content.getShowableIndex() < ppr
                        .getStartShowableIndex()
                        || content.getShowableIndex() > ppr
                        .getEndShowableIndex()) {
                    continue;
                }
                if (content.getContentType() != 1
                        && content.getContentType() != 2) {
                    continue;
                }
                String contentStr = content.getContent();

                if (contentStr.trim().length() == 0) {
                    continue;
                }

                // Line Y is the item's raw top plus sy and 3 px, so the line sits just under the
                // glyphs.
                float y = content.getRawStartY() + sy + 3;
                float lineStartX;
                float lineEndX;
                // Mark starts and ends in this line's showable; the cases below cover a mark
                // inside the line, starting in it, or ending in it.
                if (content.getShowableIndex() == ppr.getStartShowableIndex()
                        && content.getShowableIndex() == ppr
                        .getEndShowableIndex()) {// 在同一个段落中的划线.
                    if (ppr.getStartIndexOfShowable() > content
                            .getEndIndexOfShowable()
                            || ppr.getEndIndexOfShowable() < content
                            .getStartIndexOfShowable()
                            ) {
                        continue;
                    }
                    // Mark lies inside this line. For a line covering offsets 30–48 and a mark
                    // 35–40, the X range runs from the width of the first 5 characters to that of
                    // the first 10.
                    if (ppr.getStartIndexOfShowable() >= content
                            .getStartIndexOfShowable()
                            && ppr.getEndIndexOfShowable() <= content
                            .getEndIndexOfShowable()) {
                        String tmpSS = contentStr.substring(0,
                                (ppr.getStartIndexOfShowable() - content.getStartIndexOfShowable()));
                        lineStartX = textPaint.measureText(tmpSS) + sx + calcAdvPadding(tmpSS.length(), content.getAvgWordPadding());
                        tmpSS = contentStr.substring(0, (ppr.getEndIndexOfShowable() - content.getStartIndexOfShowable()));
                        lineEndX = sx + textPaint.measureText(tmpSS) + calcAdvPadding(tmpSS.length(), content.getAvgWordPadding());
                        currentNoMoreLine = true;
                    } else if (ppr.getEndIndexOfShowable() >= content.getEndIndexOfShowable()) {
                        // 划线从中间开始，到这一段结束
                        if (ppr.getStartIndexOfShowable() >= content.getStartIndexOfShowable()) {
                            String tmpSS = contentStr.substring(0,
                                    (ppr.getStartIndexOfShowable() - content.getStartIndexOfShowable()));
                            lineStartX = sx + textPaint.measureText(tmpSS) + calcAdvPadding(tmpSS.length(), content.getAvgWordPadding());
                        } else {// 划线从前面某一段开始，到这一段结束
                            lineStartX = sx;
                        }

                        lineEndX = sx + textPaint.measureText(contentStr) + calcAdvPadding(contentStr.length(), content.getAvgWordPadding());
                        String tmpStr = ("" + ppr.getOriginalText()).trim();
                        // The line is the mark's last when the mark's stored text ends with this
                        // line's text.
                        currentNoMoreLine = tmpStr.endsWith(contentStr.trim());
                    } else if (ppr.getEndIndexOfShowable() >= content.getEndIndexOfShowable()) {
                        lineStartX = 0;
                        lineEndX = 0;
                        currentNoMoreLine = false;
                    } else {// 划线从中间结束
                        lineStartX = sx;
                        String tmpSs = contentStr.substring(0, (contentStr.length() - (content.getEndIndexOfShowable() - ppr.getEndIndexOfShowable())));
                        lineEndX = textPaint.measureText(tmpSs) + lineStartX + calcAdvPadding(tmpSs.length(), content.getAvgWordPadding());
                        currentNoMoreLine = true;
                    }
                } else if (content.getShowableIndex() == ppr.getStartShowableIndex()) {// 划线起始段
                    if (ppr.getStartIndexOfShowable() > content.getEndIndexOfShowable()) {
                        continue;
                    }
                    if (ppr.getStartIndexOfShowable() >= content.getStartIndexOfShowable()) {
                        int startOffset = ppr.getStartIndexOfShowable() - content.getStartIndexOfShowable();
                        String tmpSS = contentStr.substring(0, startOffset);
                        lineStartX = sx + textPaint.measureText(tmpSS) + calcAdvPadding(tmpSS.length(), content.getAvgWordPadding());
                        String restStr = contentStr.substring(startOffset);
                        lineEndX = textPaint.measureText(restStr) + lineStartX + calcAdvPadding(restStr.length(), content.getAvgWordPadding());
                    } else {
                        lineStartX = sx;
                        lineEndX = textPaint.measureText(contentStr) + lineStartX + calcAdvPadding(contentStr.length(), content.getAvgWordPadding());
                    }
                } else if (content.getShowableIndex() != ppr.getEndShowableIndex()) {// 划线中间段
                    lineStartX = sx;
                    lineEndX = textPaint.measureText(contentStr) + lineStartX
                            + calcAdvPadding(contentStr.length(), content.getAvgWordPadding());
                    currentNoMoreLine = false;
                } else {// 划线结束段
                    if (ppr.getEndIndexOfShowable() < content.getStartIndexOfShowable()) {
                        continue;
                    }
                    if (ppr.getEndIndexOfShowable() < content.getEndIndexOfShowable()) {
                        if (ppr.getEndIndexOfShowable() < content.getEndIndexOfShowable()) {// 划线从中间结束
                            lineStartX = sx;
                            String tmpSs = contentStr.substring(0, (contentStr.length() - (content.getEndIndexOfShowable() - ppr.getEndIndexOfShowable())));
                            float tmpSSPadding = calcAdvPadding(tmpSs.length(), content.getAvgWordPadding());
                            lineEndX = textPaint.measureText(tmpSs) + lineStartX + tmpSSPadding;
                            Logger.i(tag, "tmpSS=" + tmpSs + ",tmpSSPadding=" + tmpSSPadding);
                            currentNoMoreLine = true;
                        } else {
                            lineStartX = 0;
                            lineEndX = 0;
                            currentNoMoreLine = false;
                        }
                    } else {
                        lineStartX = sx;
                        lineEndX = textPaint.measureText(contentStr) + lineStartX + calcAdvPadding(contentStr.length(), content.getAvgWordPadding());
                    }
                }
                // The line never runs past the right edge of the text area.
                if (lineEndX > maxSx) {
                    lineEndX = maxSx;
                }
                // A zero X means no span was found for this line.
                if (lineStartX == 0 || lineEndX == 0) {
                    continue;
                }
                boolean isUnderLine = (ppr.getActionType() == 1);
                boolean drawRefFlag = isUnderLine && currentNoMoreLine;
                canvas.drawLine(lineStartX, y, lineEndX, y,
                        this.createLinePaint(isUnderLine));
                NoteMark mark = new NoteMark(lineStartX, lineEndX,
                        (content.getRawStartY()), (content.getRawStartY() + itemSpace), ppr, false);
                pi.addNoteMark(mark);
                //  划线并且最后一行，需要画出小标签
                if (drawRefFlag) {// 展示笔记标签
                    Bitmap notePaintBmp = null;
                    try {
                        // The tag icon is decoded for each line that needs it, kept within the
                        // screen's right edge, added as its own touch area and recycled in
                        // finally; a failure only leaves the tag out.
                        notePaintBmp = BitmapFactory.decodeResource(context.getResources(),
                                ReaderStyle.isNightMode() ? R.drawable.ic_note_tag_night : R.drawable.ic_note_tag);
                        if (notePaintBmp != null) {
                            float dX = lineEndX - 8.0f;
                            float dY = y - (notePaintBmp.getHeight() / 2);
                            float dXEnd = dX + notePaintBmp.getWidth();
                            int screenWidth = SupperApplication.getScreenWidth();
                            if (dXEnd > screenWidth) {
                                dX = SupperApplication.getScreenWidth() - notePaintBmp.getWidth();
                            }
                            canvas.drawBitmap(notePaintBmp, dX, dY, null);
                            NoteMark markTag = new NoteMark(dX, dX + notePaintBmp.getWidth(), dY, dY + notePaintBmp.getHeight(), ppr, true);
                            pi.addNoteMark(markTag);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (notePaintBmp != null) {
                            notePaintBmp.recycle();
                        }
                    }


                }
                // Once the mark's last line is drawn, the other lines on the page are not checked
                // for it.
                if (currentNoMoreLine) {// 当前划线已完成
                    break;
                }

            }
        }

    }

    /**
     * 4 px anti-aliased line: night colour at night, otherwise the highlight colour for
     * underlines.
     */
    private Paint createLinePaint(boolean isAlert) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        if (ReaderStyle.isNightMode() == true) {
            linePaint.setColor(nightAccentColor);
        } else {
            if (isAlert == true) {
                linePaint.setColor(highlightLineColor);
            } else {
                linePaint.setColor(lineColor);
            }
        }
        linePaint.setStrokeWidth(4);
        return linePaint;
    }

    /**
     * Records are kept per rid across all instances; a null or empty list changes nothing.
     */
    public static void addMarks(List<? extends PagePositionRecord> rs) {
        if (rs == null || rs.size() == 0)
            return;
        for (PagePositionRecord r : rs) {
            marks.put(r.getRid(), r);
        }
    }

    public static void addMark(PagePositionRecord r) {
        if (r == null)
            return;
        marks.put(r.getRid(), r);
    }

    public static void removeMark(String rid) {
        marks.remove(rid);
    }

    public static void clearMarks() {
        marks.clear();
    }

    /**
     * Reads the chapter at the position's index with no range check, so that index must be valid.
     */
    public String getCurrentChapterTitle() {
        int chapterIndex = getPosition().getChapterIndex();
        ChapterItem chapterItem = chapters.get(chapterIndex);
        if (chapterItem == null)
            return "unknow";
        return chapterItem.getTitle();
    }

    /**
     * Indexes at or past the end give fixed text instead of an exception; a negative index still
     * throws.
     */
    public String getChapterTitle(int chapterIndex) {
        if (chapterIndex >= chapters.size())
            return "本书完";
        ChapterItem chapterItem = chapters.get(chapterIndex);
        if (chapterItem == null)
            return "unknow";
        return chapterItem.getTitle();
    }


    /**
     * Null for a null list or an index out of range, so callers such as canShowAdv get null
     * instead of an exception.
     */
    public final ChapterItem getChapter(int index) {
        try {
            if (chapters != null && index >= 0 && index < chapters.size()) {
                return chapters.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Local books get "<bookID>_<index>" and online books the online chapter's id; any failure,
     * such as a bad index, gives null.
     */
    public String getChapterId(int index) {
        try {
            ChapterItem ci = chapters.get(index);
            if (ci == null)
                return null;
            if (this.book.getBookType() != Book.BookType.ONLINE) {
                return this.book.getBookID() + "_" + index;
            } else {
                return ci.getOnlineChapter().getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Looks only at the first six items (indexes 0 to 5) for a ct 2 item.
     */
    public static boolean containsTitle(ArrayList<BaseContent> readItems) {
        if (readItems == null)
            return false;
        int size = readItems.size();
        if (size == 0)
            return false;
        for (int index = 0; index < size; index++) {
            BaseContent tc = readItems.get(index);
            if (tc.getCt() == 2) {
                return true;
            }
            if (index >= 5) {
                break;
            }
        }
        return false;
    }

    /**
     * Null while the current chapter is not cached.
     */
    public ArrayList<BaseContent> getCurrentShowables() {
        int chapterIndex = position.getChapterIndex();
        return showableCache.get(chapterIndex);
    }


    public ArrayList<BaseContent> getShowables(int chapterIndex) {
        return showableCache.get(chapterIndex);
    }




    public int getStartShowable() {
        return startShowable;
    }


    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }


    public int getEndShowable() {
        return endShowable;
    }



    /**
     * 把内容去掉全角空格后加上段首缩进，放到列表里
     *
     * @param showableList
     * @param content
     * @return 返回添加后的item
     */
    protected final TextContent addIndentedParagraph(
            ArrayList<BaseContent> showableList, String content) {
        // For subclasses building showables. trim() does not remove the full-width space U+3000,
        // so replaceAll removes every one, and then two are put in front as the indent; empty or
        // all-space text gives null and nothing is added.
        if (content == null || content.length() == 0)
            return null;
        content = content.trim();
        content = content.replaceAll("　", "");
        if (StringUtil.isEmpty(content))
            return null;
        if (!content.startsWith("　")) {
            content = "　　" + content.trim();
        }
        if ("　　".equals(content)
                && showableList.size() > 0
                && showableList.get(showableList.size() - 1).getContent()
                .equals(content))
            return null;// 前一个字符串与当前一样
        TextContent tc = new TextContent(content);
        showableList.add(tc);
        return tc;
    }

    /**
     * 把内容去掉全角空格后放到列表里，type为0时加上段首缩进
     *
     * @param showableList
     * @param content
     * @return 返回添加后的item
     */
    protected final TextContent addTypedParagraph(
            ArrayList<BaseContent> showableList, String content, int type) {
        // Same as addIndentedParagraph, but only type 0 gets the indent, and the item's ct becomes
        // type, which chooses its paint and special drawing.
        if (content == null || content.length() == 0)
            return null;
        content = content.trim();
        content = content.replaceAll("　", "");
        if (StringUtil.isEmpty(content))
            return null;
        if (!content.startsWith("　") && type == 0) {
            content = "　　" + content.trim();
        }
        if ("　　".equals(content)
                && showableList.size() > 0
                && showableList.get(showableList.size() - 1).getContent()
                .equals(content))
            return null;// 前一个字符串与当前一样
        TextContent tc = new TextContent(content);
        tc.setCt(type);
        showableList.add(tc);
        return tc;
    }


    private void dumpContents(ArrayList<BaseContent> contents, String actionStr) {
    }



    /**
     * Writes to lastPageTime lock on readDuration so they do not overlap with the other writer.
     */
    private void resetLastPageTime() {
        synchronized (readDuration) {
            this.lastPageTime = 0;
        }
    }

    private void setLastPageTime(long value) {
        synchronized (readDuration) {
            this.lastPageTime = value;
        }
    }

    /**
     * The first call only starts the clock. Later calls add the time since the last turn, capped
     * at 3 minutes and ignored under 2 seconds: a 90 s gap adds 90000 ms, 5 min adds 180000 ms,
     * 1.5 s adds nothing but still restarts the clock.
     */
    private void accumulateReadTime() {
        if (this.lastPageTime == 0) {
            setLastPageTime(System.currentTimeMillis());
        } else {
            long curTime = System.currentTimeMillis();
            long value = Math.min((curTime - this.lastPageTime), 3 * 60 * 1000);// 如果超过了三分钟，就只算3分钟
            if(value >= 2000){// 2000  ms 才算做一次阅读时长
                this.readDuration.addAndGet(value);
            }
            setLastPageTime(curTime);
        }
    }

    /**
     * Font size 60 gives (20 − 18) × 3 = 6; sizes under 54 give negative values.
     */
    private static int calcFontSizeOffset(int fontSize) {
        int partSize = fontSize / 3;
        int base = 18;
        return (partSize - base) * 3;
    }

    /**
     * Twice the line-height offset: font size 60 gives 12.
     */
    private static int calcParagraphOffset(int fontSize) {
        int partSize = fontSize / 3;
        int base = 18;
        return (partSize - base) * 6;
    }

    /**
     * One paint reused per instance and reset on every call to the night or day accent colour, the
     * body typeface and 16 units; textPaint must already exist.
     */
    private Paint getBoldTitlePaint() {
        if (boldTitlePaint == null) {
            boldTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldTitlePaint.setFakeBoldText(true);
        }
        int bgColor = accentColor;
        if (ReaderStyle.isNightMode() == true) {
            bgColor = nightAccentColor;
        }
        boldTitlePaint.setColor(bgColor);
        boldTitlePaint.setTypeface(textPaint.getTypeface());
        boldTitlePaint.setTextSize(unitPx * 16);
        return boldTitlePaint;
    }


    /**
     * Same settings as the bold title paint, without fake bold.
     */
    private Paint getHeaderPaint() {
        if (headerPaint == null) {
            headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        int bgColor = accentColor;
        if (ReaderStyle.isNightMode() == true) {
            bgColor = nightAccentColor;
        }
        headerPaint.setColor(bgColor);
        headerPaint.setTypeface(textPaint.getTypeface());
        headerPaint.setTextSize(unitPx * 16);

        return headerPaint;
    }

    /**
     * 重置相关的标志位
     */
    private void resetFlags() {
        this.turnsSinceInsert.set(0);
        this.insertAdvFlag.set(false);
        this.advAddCount.set(0);
        this.pagesBuilt.set(0);
        advPhase = 0;
        this.skippedAdvCount.set(0);
        Logger.e("FLAG_CHAPTER_MIDDLE_TAG","resetFlagAndCount(),flag="+this.insertAdvFlag.get()+",count="+getTurnsSinceInsert());
    }

    /**
     * Turn gate for adverts. After an earlier placement, at least 2 pages must pass (3 for type
     * 2). Type 1 also needs max(pagesBuilt − 2, 1) ≥ a23: with a23 = 3 and 5 pages built, 3 ≥ 3
     * passes. Type 2 passes regardless in phase 1 when at most one turn is counted and an
     * in-content advert has been added; type 3 uses only the first rule.
     */
    private boolean canInsertAdv(int type)

    {
        boolean flag = true;

        if (insertAdvFlag.get()) {
            int min_count = type==2?2:1;
            flag = getTurnsSinceInsert() > min_count;
        }
        String tmp_title = "章节_插屏";

        if (type == 1) {
            int a23 = UserManager.getAdvSettings().getA23();
            long times = Math.max(pagesBuilt.get() - 2,1);
            flag = (times >= a23)&& flag;
            tmp_title = "内容_插屏";
        } else if (type == 2) {
            if (advPhase == 1 && getTurnCount() <= 1 && advAddCount.get()>0) {
                flag = true;
            }
        } else if(type == 3){
            tmp_title = "章节_末尾";
        } else {
            tmp_title = "none";
        }
        Logger.e("FILTER_ADV_FLAG","--------------------canInsertAdv("+tmp_title+"),result="+flag+",adv_index="+getTurnCount()+",insert_adv_flag="+insertAdvFlag.get()+",insert_adv_after_turn_count="+getTurnsSinceInsert());
        Logger.e("FLAG_CHAPTER_MIDDLE_TAG","--------------------canInsertAdv("+tmp_title+"),result="+flag+",adv_index="+getTurnCount()+",insert_adv_flag="+insertAdvFlag.get()+",insert_adv_after_turn_count="+getTurnsSinceInsert());
        return flag;
    }

    /**
     * Records an advert placement, so later pages are counted against the gaps canInsertAdv
     * requires.
     */
    private void setInsertAdv(String where) {

        insertAdvFlag.set(true);
        turnsSinceInsert.set(0);
        Logger.e("FLAG_CHAPTER_MIDDLE_TAG","==========setInsertAdv(),from="+where+",flag="+insertAdvFlag.get()+",count="+getTurnsSinceInsert());
    }


    private long getTurnsSinceInsert() {
        return turnsSinceInsert.get();
    }



    /**
     * 是广告的话，获取对应的ADRunnable
     *
     * @return
     */
    public static ADRunnable getAdvProvider(boolean isVideo) {
        if(isVideo == true){
            return MainActivity.getChapterVideoAdv();
        }
        return MainActivity.getChapterAdv();
    }


    /**
     * 得到平均padding
     *
     * @param l
     * @return
     */
    private final float calcAdvPadding(int l, float avgPadding) {
        // Extra width that justified spacing adds before l characters: l × avgPadding, e.g.
        // 5 characters at 2.1 px give 10.5 px. Returns 0 for unjustified lines or an empty prefix.
        if (avgPadding == 0 || l == 0) {
            return 0;
        }
        return l * avgPadding;
    }


}
