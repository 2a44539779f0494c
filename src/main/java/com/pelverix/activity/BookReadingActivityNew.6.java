package com.pelverix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.ChapterTouchListener;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.AddToCartTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.yq.adt.ADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.device.DeviceInfo;

import app.download.ChapterDownloadTask;

import kit.NetworkUtil;
import kit.StringUtil;
import kit.GsonUtil;
import kit.ToastUtil;

import network.ResponseException;

import org.apache.http.conn.ConnectTimeoutException;

import pub.devrel.easypermissions.EasyPermissions;

import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;

import reporting.EventReporter;

import ad.model.RewardInfo;

import roboguice.inject.InjectView;

import app.stat.PageKey;

import state.BookExistState;
import event.EventType;

@SuppressWarnings("deprecation")
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    public final static String TAG = BookReadingActivityNew.class.getSimpleName();

    public final static EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

    /**
     * These three fields are static, so they outlive this activity and are shared by every
     * instance of it.
     */
    private static volatile ReaderStyle readerHelper = null;

    private static List<ChapterItem> chapterList = null;

    /**
     * This holds the id of the book that was current before the last updateHelper call.
     * cacheChapters matches incoming lists against it.
     */
    private static String bookId2 = "";

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;

    @InjectView(R.id.layout_reader_bottom_add_to_book_shelf)
    View bottomAddToBookShelf;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.layout_reader_style_font_size_cur)
    TextView fontSizeCurView;
    PresentModel presentModel;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.layout_reader_view_4_root)
    View view4Root;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPauseIcon;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightLoadingProgress;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIcon;

    public final AtomicLong activeTime;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    private final AtomicLong lastOpenTime;

    private final int maxTime;

    private volatile ReadTimeTracker ttsHelper;

    private volatile BookExistState bookExistState;

    private AtomicBoolean autoPlayEnabled;

    private boolean adShowing;

    private int adRetryCount;

    private ChapterTouchListener adModel;

    ReadingAdHelper adHelper;

    private volatile int loadState;

    ActivityAdCallback adCallback;

    ChapterMiddleAdCallback adCallback2;

    /**
     * Only clicks are acted on. The activity field must be set before a click arrives.
     */
    private class ActivityAdCallback extends ADCallback {

        BookReadingActivityNew activity;

        @Override
        public void onAdClick(ClickModel clickModel) {
            activity.uploadChapterEndClickTj(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }
    }

    private class PageAdCallback extends ADCallback {

        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + presentModel.get("dis_like_reason"));
            // Dismissing an ad as disliked moves on with turnPage(true).
            turnPage(true);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }
    }

    /**
     * A negative index, or an index at or beyond the chapter list size, opens nothing. When the
     * chapter list is null or empty, nothing opens either.
     */
    private void changeChapter(int index) {
        if (index < 0) {
            return;
        }
        Book book = getCurBook();
        ReadRecord record = new ReadRecord();
        record.setBookID(book.getBookID());
        record.setChapterIndex(index);
        record.setParagraphIndex(0);
        record.setCharIndex(0);
        if (chapterList != null && chapterList.size() != 0 && index < chapterList.size()) {
            if (book.getBookType() == Book.BookType.ONLINE) {
                // Free books, and any book while global free access is on, skip the purchase
                // checks.
                if (book.hasFree() || User.hasGlobalFree()) {
                    startBookOpenInit(record, false, "procressChangeChapterIndex(1)");
                } else {
                    //會員免費中
                    if (book.isVip()) {
                        VipInfo vipInfo = UserManager.getVipInfo();
                        // VIP books open directly while the user has VIP free time left (greater
                        // than 0).
                        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                            startBookOpenInit(record, false, "procressChangeChapterIndex(2)");
                            return;
                        }
                    }
                    boolean isNeedBuy = false;
                    ChapterInfo chapterInfo = null;
                    if (chapterList == null) {
                        if (readerView.getHelper() != null) {
                            chapterList = readerView.getHelper().getChapterList();
                        }
                    }
                    if (chapterList != null && chapterList.size() > 0 && index < chapterList.size()) {
                        chapterInfo = chapterList.get(index).getChapterInfo();
                        // Only chapters with a coin price above 0 can need buying. A cached copy,
                        // or an auto-download status of STATUS_OK, clears that need.
                        if (chapterInfo != null && chapterInfo.getCoin() > 0) {
                            if (isChapterCached(chapterInfo)) {
                                isNeedBuy = false;
                            } else {
                                isNeedBuy = true;
                                int payStatus = ChapterDownloadTask.canAutoDownload(chapterInfo, book, R2aActivity.getChapterPayInfo(chapterInfo, chapterInfo.getCoin(), book).getPayNum());
                                if (payStatus == ChapterDownloadTask.STATUS_OK) {
                                    isNeedBuy = false;
                                }
                            }
                        }
                    }

                    // The chapter is not opened here; the single-chapter purchase flow runs
                    // instead.
                    if (isNeedBuy) {
                        gotoSinglePurchase(this, chapterInfo, 1, true, BookReadingActivityNew.class.getName());
                        return;
                    }

                    startBookOpenInit(record, false, "procressChangeChapterIndex(3)");
                }
            } else {
                startBookOpenInit(record, false, "procressChangeChapterIndex(4)");
            }
        }
    }

    /**
     * Only one book-open task runs at a time. adShowing is set before the task starts and cleared
     * in onFinally, so a second request that arrives while a load is in flight is silently dropped
     * rather than queued.
     */
    private void startBookOpenInit(ReadRecord record, boolean reloadRepeat, final String from) {
        if (adShowing) {
            return;
        }
        Book book = getCurBook();
        adShowing = true;
        prepareBook(book);
        new BookOpenInitTask(BookReadingActivityNew.this, book, readerHelper, record, reloadRepeat) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                applyHelper((PageLayoutManager) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                setLoadingViewVisible(true, "startBookOpenInitTask_" + from);
            }

            protected void applyHelper(PageLayoutManager a_) throws Exception {
                if (isFirstOpen()) {
                    Book book1 = getOpenedBook();
                    setCurBook2(book1, "BookOpenInitTask()");

                    RewardInfo rewardInfo = getRewardInfo();

                    if (rewardInfo != null) {
                        BookReadingActivityNew.this.adRetryCount = rewardInfo.getAwardUserTotal();
                    }
                }
                ReadRecord readRecord = getReadRecord();
                // A record sitting at the very start of a chapter (both offsets 0) also resets
                // both progress seek bars to 0.
                if (readRecord != null && readRecord.getParagraphOffset() == 0 && readRecord.getCharOffset() == 0) {
                    daySeekBar.setProgress(0);
                    nightSeekBar.setProgress(0);
                }

                if (isFirstOpen()) {
                    showFreeTimeToast();
                }
                updateHelper(a_);
                if (autoPlayEnabled.get()) {
                    replaySpeech();
                }

                Book book1 = getCurBook();

                // loadState works as a one-shot latch: the EPUB open record is written once per
                // activity, on the first successful load, and later loads skip it.
                if (BookReadingActivityNew.this.loadState == 0 && book1 != null && book1.getBookType() == Book.BookType.EPUB) {
                    final int index = getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.updateEpubOpenRecord(book1.getBookID(), BookReadingActivityNew.this, index);
                    BookReadingActivityNew.this.loadState = 1;
                }

                // This stamps the time of the last successful open. It is not updated when the
                // task fails.
                lastOpenTime.set(System.currentTimeMillis());
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                final Book book1 = getCurBook();
                // On the first open of an online book, when the network is down or the error is a
                // connect, timeout, DNS or response error, a network dialog is shown whose button
                // finishes the activity. The return skips the generic handling below.
                if (isFirstOpen()) {
                    if (book1.getBookType() == Book.BookType.ONLINE) {
                        if (!NetworkUtil.isAvailable(SupperApplication.getAppContext())
                                || e instanceof UnknownHostException
                                || e instanceof SocketTimeoutException
                                || e instanceof ConnectException
                                || e instanceof ConnectTimeoutException
                                || e instanceof ResponseException) {
                            SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "错误提示",
                                    "网络不好,请检查网络设置\n重新获取",
                                    "关闭", (context, bundle) -> finishOnDialog(context, bundle), null);
                            return;
                        }
                    }
                }

                // The generic error dialog appears only when handleReadException did not consume
                // the error and the activity is still alive.
                if (handleReadException(e, 1, TAG + "_startBookOpenInitTask(" + from + ")") == false) {
                    if (isSelfDestoryed()) {
                        Logger.e(TAG, "startBookOpenInitTask()，当前Activity已经销毁，不能再弹出弹窗了");
                    } else {
                        SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "错误提示",
                                getErrorMessage(e),
                                "关闭", (context, bundle) -> exitOnConfirm(context, bundle), null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // The re-entry guard is cleared here so that a failed open does not block every
                // later chapter change.
                BookReadingActivityNew.this.adShowing = false;
                BookShelfFragment.notifyReadingStateChanged();
                if (isFirstOpen()) {
                    showFullScreenTip();
                    checkBookExists(getCurBook());
                }

                // The chapter menu is filled only while it is empty. The static cache is
                // preferred, and the helper's list is used as a fallback.
                if (chapterMenuList == null || chapterMenuList.size() == 0) {
                    if (chapterList != null && chapterList.size() > 0) {
                        updateChapterList(chapterList);
                    } else {
                        if (getHelper() != null) {
                            if (getHelper().getChapterList() != null) {
                                updateChapterList(getHelper().getChapterList());
                            }
                        }
                    }
                }

                if (isFirstOpen()) {
                    loadVipRemindWindow();
                    // When data is still pending, the loading view stays up and a delayed message
                    // is queued 50 000 ms (50 s) later.
                    if (needWaitForData() == false) {
                        setLoadingViewVisible(false, "startBookOpenInitTask-2");
                    } else {
                        sendEmptyMessageDelayed(DeviceInfo.typeCode35, 50000L);
                    }
                } else {
                    setLoadingViewVisible(false, "startBookOpenInitTask-3");
                }
                checkAddBookFirstCover2();
                reloadIfNeeded(false);
                initFontThemes();
                resetSummary(true);

                checkDiscountOnResume();
            }

            private void finishOnDialog(Context context, Bundle bundle) {
                BookReadingActivityNew.this.finish();
            }

            private void exitOnConfirm(Context context, Bundle bundle) {
                BookReadingActivityNew.this.finish();
            }

        }.execute();
    }

    /**
     * Each visibility change is guarded so that setVisibility is called only when the state
     * actually differs.
     */
    private void setLoadingViewVisible(boolean isVisible, String from) {
        Logger.e(tag, "setBgLoadingViewVisible(" + isVisible + "),from=" + from);
        if (isVisible) {
            if (isDayMode()) {
                if (loadingProgress.getVisibility() != View.GONE) {
                    loadingProgress.setVisibility(View.GONE);
                }
                if (nightLoadingProgress.getVisibility() != View.VISIBLE) {
                    nightLoadingProgress.setVisibility(View.VISIBLE);
                }
                // 0x800F0F0F is ARGB with alpha 0x80 = 128/255, a near-black overlay at about 50%
                // opacity.
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                if (loadingProgress.getVisibility() != View.VISIBLE) {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                if (nightLoadingProgress.getVisibility() != View.GONE) {
                    nightLoadingProgress.setVisibility(View.GONE);
                }
                try {
                    // Theme key "1" is used when no reader style exists. If the theme lookup
                    // throws, the loading view keeps its previous background.
                    FontThemeItem themeItem = ThemeManager.getTheme(getReaderStyle() != null ? getReaderStyle().getThemeKey() : "1");
                    if (themeItem.getBgRes() > 0) {
                        loadingView.setBackgroundResource(themeItem.getBgRes());
                    } else {
                        loadingView.setBackgroundColor(themeItem.getBgColor());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This slides the view left from translationX 0 to -distance over 300 ms; for example, a
     * distance of 200 ends at -200. It returns the same 300 so callers can schedule work after the
     * animation ends.
     */
    public static int slideView(final View view, float distance, final Animator.AnimatorListener l) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0f, -distance);
        objectAnimator.setDuration(300);
        if (l != null) {
            objectAnimator.addListener(l);
        }
        objectAnimator.start();
        return 300;
    }

    private void updateBookDescLayout2(Book book) {
        if (book != null && view4Root != null) {
            // Imported books get no description panel; the method returns before touching any
            // views.
            if (book.isImportedBook()) {
                Logger.e(TAG, "updateBookDescLayout(),book is import book");
                return;
            }
            Logger.e(TAG, "updateBookDescLayout()");
            ImageView view = (ImageView) view4Root.findViewById(R.id.rv4_book_cover_iv);
            ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, view);
            TextView bookName = (TextView) view4Root.findViewById(R.id.rv4_book_title_tv);
            bookName.setText(book.getBookTitle());

            bookName = (TextView) view4Root.findViewById(R.id.rv4_book_author_tv);
            bookName.setText(book.getBookAuthor());

            view4Root.setVisibility(View.VISIBLE);

            view4Root.setOnClickListener(this);
        } else {
            Logger.e(TAG, "updateBookDescLayout(),book is null or mBookDescLayout is null");
        }
    }

    /**
     * The in-shelf label and the add-to-shelf button are mutually exclusive. Both depend on
     * isWeixinInstalled(): when it is true, the label reads "(已在书架)" and the button is hidden.
     */
    private void updateBookExistsStatus() {
        if (view4Root != null) {
            TextView view = (TextView) view4Root.findViewById(R.id.rv4_book_exists_status_tv);
            if (isWeixinInstalled()) {
                view.setText("(已在书架)");
            } else {
                view.setText("");
            }
        }

        if (isWeixinInstalled()) {
            bottomAddToBookShelf.setVisibility(View.GONE);
        } else {
            bottomAddToBookShelf.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null helper leaves the current book, chapter list and view untouched.
     */
    private void updateHelper(PageLayoutManager helper) {
        if (helper == null) {
            return;
        }
        // The current book is read before setCurBook replaces it, so bookId2 below records the id
        // of the book that was showing before this update.
        Book oldBook = getCurBook();
        Book newBook = helper.getBook();
        setCurBook(newBook);
        if (readerHelper != null) {
            fontSizeCurView.setText(String.valueOf(readerHelper.getFontSize()));
        }
        chapterList = helper.getChapterList();
        updateChapterList(chapterList);
        if (oldBook != null) {
            bookId2 = oldBook.getBookID();
        }
        readerView.setHelper(helper);
        // A failure while loading the first page or starting speech is swallowed, so the status
        // refresh and the touch listener below still get set up.
        try {
            readerView.loadCurPageInfoByFirst(TAG + "_updateHelper()");
            playCurrentPageTts();
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshReadingStatus();
        if (readerView != null) {
            // An existing touch listener is kept; adModel is attached only when the view has none.
            if (readerView.getMyTouchListener() == null) {
                readerView.setMyTouchListener(adModel);
            }
        }
    }

    /**
     * This keeps a static chapter cache that is shared by all instances. A null or empty list, or
     * an empty book id, changes nothing. A list for the book held in bookId2 (compared ignoring
     * case) always replaces the cache. A list for any other book is stored only while the cache is
     * empty. For example, if the cache holds book "a" and bookId2 is "b", lists for "a" are
     * ignored.
     */
    public static void cacheChapters(String bookID, List<ChapterItem> chapters) {
        if (chapters == null || chapters.size() == 0 || StringUtil.isEmpty(bookID)) {
            return;
        }
        if (StringUtil.isNotEmpty(bookId2) && bookId2.equalsIgnoreCase(bookID)) {
            chapterList = chapters;
        } else {
            if (chapterList == null || chapterList.size() == 0) {
                chapterList = chapters;
            }
        }
    }

    private void updateYuyinPlayIcon() {
        // The icon shows play while speech is paused and pause while it runs. The tint then
        // follows night mode.
        if (ttsHelper.isPaused()) {
            pagePlayOrPauseIcon.setImageResource(R.drawable.yunyin_play);
        } else {
            pagePlayOrPauseIcon.setImageResource(R.drawable.yunyin_pause);
        }

        if (ReaderStyle.isNightMode()) {
            pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
        } else {
            pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.col_353C46));
        }
    }

    private Map<String, String> buildStatParams() {
        Map<String, String> param = new HashMap<>();

        param.put("_s_from_m_address_e_", PageKey.yu_du.name());

        param.put("KEY_FROM_PAGE_HISTORY", SupperActivity.getPageHistory_append_to_str(getIntent(), null));

        Map<String, Object> params = buildPageParams2();

        // URL params are added as JSON only when the map is non-empty, so an empty map adds no
        // key.
        if (params != null && params.size() > 0) {
            param.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(params));
        }

        return param;
    }

    /**
     * taskRunning keeps a second add request from starting while one is in flight.
     */
    private void addToBookShelf(boolean isAutoBuy) {
        if (taskRunning) {
            return;
        }
        taskRunning = true;
        final Book book = getBook3();
        prepareBook(book);
        new AddToCartTask(this, book, isAutoBuy) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onAddSuccess((Boolean) o);
            }

            protected void onAddSuccess(Boolean aBoolean) throws Exception {
                // The base success handling runs before the activity is told the book was added.
                super.onSuccess(aBoolean);
                BookReadingActivityNew.this.onAddedToShelf();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // This block runs after success and after failure alike. Clearing taskRunning here
                // lets a later call start a new add task.
                super.onFinally();
                EventReporter.report(book.getBookID(), EventType.Cart, book.getRequestId());
                notifyBookListChanged();
                taskRunning = false;

                ToastUtil.show(getContext(), "添加成功~");
                bookExistState = BookExistState.exists;
                updateBookExistsStatus();
            }
        }.execute();
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts other than ACTION_BATTERY_CHANGED are ignored.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getExtras().getInt("level");// 获得当前电量
                batteryView.setPower(level);
            }
        }
    }

}
