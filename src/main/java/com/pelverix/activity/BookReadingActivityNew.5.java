package com.pelverix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.adt.AdvProxyByReadFullScreenVideo;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReadStyleDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookmarkItem;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.OperateAd;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.User;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.GoldLoadTask;
import com.pelverix.util.BookUtil;
import com.pelverix.util.EyeCareHelper;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.api.BookStoreApi;
import app.device.DeviceInfo;
import observer.ObserverCenter;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;
import roboguice.inject.InjectView;
import kit.DensityUtil;
import kit.ToastUtil;

/**
 * 阅读页面
 */
public class BookReadingActivityNew extends R2cActivity implements OnClickListener,
        OnItemClickListener, OnCheckedChangeListener, OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, PermissionCallbacks, ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();
    public static final EventTarget EVENT_TARGET = new EventTarget(BookReadingActivityNew.class.getName());

    private int statusBarHeight;
    private Bitmap adBitmap;
    private volatile int adRequestCount;
    private BatteryReceiver batteryReceiver;
    /**
     * Static fields outlive any single activity instance; onDestroy clears the lists but keeps the
     * references.
     */
    private static volatile com.pelverix.core.ReaderStyle readStyle = null;

    private static List<ChapterItem> chapterList = null;
    private static volatile List<OperateAd> chapterItemsCache = null;
    private static volatile List<OperateAd> chapterItemsSecond = null;
    private static volatile List<OperateAd> bannerCloseButtons = null;
    volatile static List<OperateAd> advertConfigList = null;


    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    ReadStyleDao readStyleDao;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertContentImage;

    public final AtomicLong activeTime;
    private com.pelverix.core.ReadRecord lastReaderRecord;

    PageAdCallback pageAdCallback;
    ActivityAdCallback adCallback;

    PresentModel presentModel;
    private volatile com.pelverix.core.PageInfo adCache, adHolder;

    ReadingAdHelper adHelper;
    private final int presetCode;
    private boolean firstRun;

    @InjectView(R.id.act_book_reading_guide_iv)
    View guideView;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    /**
     * Forwards only ad clicks; the activity field must be set before a click arrives, because it
     * is not assigned here.
     */
    private class ActivityAdCallback extends ADCallback {

        BookReadingActivityNew activity;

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
            activity.uploadChapterEndClickTj(clickModel);
        }
    }

    /**
     * Non-static, so clicks reach the enclosing activity instance.
     */
    private class ChapterMiddleAdCallback extends ADCallback {

        @Override
        public void onAdClick(ClickModel clickModel) {
            BookReadingActivityNew.this.reportMiddleAdClick(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onDisLike(PresentModel arg0) {
            // The dislike reason is only logged.
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + arg0.get("dis_like_reason"));
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }
    }

    /**
     * Feeds the battery level to the battery indicator; other broadcast actions are ignored.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                int level = intent.getExtras().getInt("level");
                BookReadingActivityNew.this.batteryView.setPower(level);
            }
        }
    }

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_self_banner_iv)
    private ImageView selfBannerIcon;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    private AdvProxyByReadFullScreenVideo fullScreenVideoAd;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduce;
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;
    FontThemeAdapter fontThemeAdapter;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;
    GlobalSearchAdapter globalSearchAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        ADRunnable ad = PageLayoutManager.getAdvProvider(true);
        if (ad != null) {
            ad.resume(null);
        }
        ADRunnable whole = getChapterCardAd();
        if (whole != null) {
            whole.resume(null);
        }


        checkNetworkState();

        if (isSelfBanner()) {
            changeSelfBanner(presentModel, "onResume()");
        } else if (isThirdPartyBanner() && !firstRun) {
            onBannerChanged(presentModel, "onResume()");
        }
        loadAdvertConfig(2);
        updateBuyIcon();
        checkDiscountOnResume();
        if (yuyinMenuRoot != null && yuyinMenuRoot.getVisibility() == View.VISIBLE) {
            try {
                refreshSpeakerList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        readerView.onResume();
        // The ad request count starts again from zero on each resume.
        adRequestCount = 0;
        // The status bar height is measured only until a positive value is obtained.
        if (statusBarHeight <= 0) {
            statusBarHeight = DensityUtil.getStatusBarHeight(this);
        }
        sendEmptyMessage(DeviceInfo.MSG_ON_RESUME);
        // adCache holds the page cached before leaving; if its record names a different book than
        // the one saved in onPause, the position is restored from the cache. The cache is cleared
        // either way so it applies at most once.
        if (adCache != null && lastReaderRecord != null && readerView != null && readerView.getHelper() != null) {
            String bookId = lastReaderRecord.getBookId();
            com.pelverix.core.ReadRecord pi = adCache.getReadRecord();
            if (pi != null && !pi.getBookId().equals(bookId)) {
                PagePositionRecord pp = adCache.getPagePosition();
                if (pp != null) {
                    readerView.getHelper().restoreFromMark(pp);
                }
                readerView.loadCurPageInfoByFirst(TAG + "_onResume()");
                refreshReadingStatus();
                playCurrentPageTts();
            }
            adCache = null;
        }
        User user = UserManager.getCurrentUser();
        if (user != null) {
            Book book = getCurBook();
            // Read time is accumulated when the book is unknown or not imported; imported books
            // never count.
            if (book == null || !book.isImportedBook()) {
                accumulateReadTime(user.getUserID());
            }
        }
        if (!firstRun && isLoggedIn()) {
            startCoinTimer(null);
        }
        firstRun = false;
        checkBookExists(getCurBook());
    }

    @Override
    protected void onPause() {
        super.onPause();
        readerView.onPause();
        if (readerView.getHelper() != null) {
            com.pelverix.core.PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getReadRecord() != null) {
                // The record saved here is what onResume compares against adCache to detect a book
                // change while paused.
                lastReaderRecord = pi.getReadRecord().copy();
            }
        }
        saveReadProgress(true);
        saveReadStyle(true);

    }

    private void saveReadProgress(boolean synchronizedToCloud) {
        if (readerView.getHelper() == null) return;
        try {
            Book book = getCurBook();
            if (readerView.getCurrentReaderRecord() != null) {
                com.pelverix.core.ReadRecord readRecord = readerView.getCurrentReaderRecord();
                // The saved record takes the current chapter's character count as its in-chapter
                // offset. An index outside the list throws and is caught below, so nothing is
                // saved then.
                if (readRecord != null && chapterList != null && chapterList.size() > 0) {
                    readRecord.setPageStartIndexOfShowable(chapterList.get(readRecord.getChapterIndex()).getCharCount());
                }
                // The record is stored before the cover broadcast, so a failure in the broadcast
                // still keeps the progress.
                readRecordDao.saveReadRecord(readRecord);
                // -1 when the caller passed no shelf position.
                int bookIndex = getIntent().getIntExtra("book_index", -1);
                BookShelfFragment.sendBookCoverChanged(book.getBookID(), bookIndex, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveReadStyle(boolean synchronizedToCloud) {
        // Nothing is written when no reading style has been loaded.
        if (readStyle == null) return;
        try {
            readStyleDao.saveReadStyle(readStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBackground() {
        try {
            if (isNightMode()) {
                // Night mode ignores the theme and uses a fixed dark colour at about half opacity
                // (alpha 0x80).
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                try {
                    // With no style loaded in day mode, the loading view keeps its current
                    // background.
                    if (readStyle == null) return;
                    FontThemeItem item = ThemeManager.getTheme(getReaderStyle().getThemeId());
                    // A theme's background resource takes precedence over its colour; a resource
                    // id of 0 or less means none.
                    if (item.getBgRes() > 0) {
                        loadingView.setBackgroundResource(item.getBgRes());
                    } else {
                        loadingView.setBackgroundColor(item.getBgColor());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.e("TAG_FOR_BANNER", "onDestroy()");
        PageLayoutManager.markTurnNext();
        BookStoreApi.clearChapterCache();
        reportBannerView(-1);
        try {
            closeAllBanners("onDestroy()");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            ADRunnable ad = MainActivity.getSplashAd();
            if (ad != null) {
                ad.destroy();
            }
            ADRunnable ad2 = getChapterCardAd();
            if (ad2 != null) {
                ad2.destroy();
            }
            destroyPageAdRunnable();
            destroyVerticalAdRunnable();
            ADRunnable vd = MainActivity.getVideoAd();
            if (vd != null) {
                vd.destroy();
            }
            ADRunnable advrp = PageLayoutManager.getAdvProvider(true);
            if (advrp != null) {
                advrp.destroy();
            }
            ADRunnable advrp1 = PageLayoutManager.getAdvProvider(false);
            if (advrp1 != null) {
                advrp1.destroy();
            }
            if (fullScreenVideoAd != null) {
                fullScreenVideoAd.destroy();
                fullScreenVideoAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The buy-return branch above needs a non-null intent; the other request codes need it too
        // once RESULT_OK is checked.
        accumulateReadTime(1);

        if (adBitmap != null) {
            try {
                // The image view lets go of the bitmap before it is recycled, since Android cannot
                // draw a recycled bitmap.
                selfBannerIcon.setImageBitmap(null);
                adBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adBitmap = null;
        }
        ObserverCenter.getInstance().unregister(ObserverCenter.getKey((Object) this));
        releaseStaticState();
        try {
            PageLayoutManager.clearMarks();
            if (batteryReceiver != null) {
                this.unregisterReceiver(batteryReceiver);
            }
            if (globalSearchAdapter != null) {
                globalSearchAdapter.destory();
                globalSearchAdapter = null;
            }
            adHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChapterListTask.saveProgressCache();
        resetSummary();
        if (readerView != null) {
            readerView.destory();
        }
        try {
            if (adHolder != null && adHolder.getBitmap() != null && !adHolder.getBitmap().isRecycled()) {
                adHolder.getBitmap().recycle();
                adHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        MainActivity.resetWifiState();
        // When the activity was opened through ACTION_OPEN_IN before the application finished
        // initializing, the guide screen is started on the way out.
        if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction()) && !SupperApplication.isInitialized()) {
            startActivity(GuideActivity.getStartIntent(getApplicationContext()));
        }
        if (chapterList != null) {
            chapterList.clear();
        }
       cancelSleepTimer(true);
        if(topPanel!=null){
            UserManager.saveTopPanelAlpha(topPanel.getAlpha());
        }
        // isDestroy() guards against uploading read time a second time.
        if(!timeRecordProgress.isDestroy()) {
            uploadReadTime();
            timeRecordProgress.destroy();
        }
        if(bannerCloseButtons!=null){
            bannerCloseButtons.clear();
        }
        if(chapterItemsCache!=null){
            chapterItemsCache.clear();
        }
        if(chapterItemsSecond!=null){
            chapterItemsSecond.clear();
        }

        MainActivity.triggerVideoAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(TAG, "onActivityResult(),requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Runs for every result, before any request code is examined.
        showOrHideAdvert("onActivityResult()", true);
        Book book = getCurBook();
        // Every result is forwarded to the share API, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8369) {
            // An empty pending list ends handling here, before the permissions are checked.
            int sz = pendingPermissions.size();
            if (sz <= 0) {
                Logger.e("PERMISSIONS_FLAG", "onActivityResult(),sz==0");
                return;
            }
            String[] permission = new String[sz];
            EasyPermissions.hasPermissions(this, pendingPermissions.toArray(permission));
            return;
        }
        if (requestCode == 49843 && resultCode == Activity.RESULT_OK && data != null) {
            boolean success = data.getBooleanExtra("load_status", false);
            int welfareCode = data.getIntExtra("welfare_code", 0);
            // welfare_code defaults to 0, which passes this test; only a negative code skips the
            // gold task.
            if (success && welfareCode > -1) {
                new GoldLoadTask(welfareCode) {

                }.execute();
            }
            // The hint toast appears whether or not loading succeeded.
            ToastUtil.show(this, "打开阅读菜单或进入福利中心可以再次找到游戏", Toast.LENGTH_LONG);
            return;
        }
        if (requestCode == 12306) {
            // Below Android M nothing happens for this code, but handling still ends here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    startSpeaking(2);
                } else {
                    ToastUtil.show(this, "未获取到权限，导致初始化失败！");
                }
            }
            return;
        }
        if (requestCode == 41394 && resultCode == Activity.RESULT_OK) {
            turnPage(true);
            return;
        }
        if (requestCode == 114 && data != null) {
            BookUtil.SearchResult searchResult = (BookUtil.SearchResult) data.getSerializableExtra("search_result");
            if (searchResult == null) return;
            new BookOpenInitTask(this, book, readStyle, searchResult.getChapterId(), searchResult.getOffset()) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    PageLayoutManager layout = (PageLayoutManager) result;
                    onLoaded(layout);
                }


                @Override
                protected void onPreExecute() throws Exception {
                    setLoadingViewVisible(true, "onActivityResult_GLOBAL_SEARCH");
                }

                protected void onLoaded(PageLayoutManager pageLayout) throws Exception {
                    applyPageLayout(pageLayout);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    setLoadingViewVisible(false, "onActivityResult_GLOBAL_SEARCH");
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // Exceptions the reader cannot handle fall back to the task's default
                    // handling.
                    if (!handleReadException(e, 1, BookReadingActivityNew.TAG + "_onActivityResult()"))
                        super.onException(e);
                }
            }.execute();
        }
        // Runs for every request code that reached this point, including 114, which does not
        // return above.
        resetActionCode();
        if (requestCode == 112) {// 设置亮度返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {

                if (daySeekBar != null && daySeekBar.getVisibility() == View.VISIBLE) {
                    // Brightness is never applied below 5; e.g. a day slider at 2 sets 5. If both
                    // sliders are visible, the night value is applied last.
                    int max2 = Math.max(daySeekBar.getProgress(), 5);
                    setScreenBrightness(max2);
                }
                if (nightSeekBar != null && nightSeekBar.getVisibility() == View.VISIBLE) {
                    int max2 = Math.max(nightSeekBar.getProgress(), 5);
                    setScreenBrightness(max2);
                }
            }
            return;
        }
        if (requestCode == 12) {//购买返回
            if (resultCode == Activity.RESULT_OK) {//成功购买
                if (!bookPurchased && FileUtil.isBookFileExist(book.getBookID())) {
                    ToastUtil.show(this, "可在【阅读菜单】-【设置】中\n关闭“免费阅读（有广告）”功能");
                }
                int startChapterIndex = data.getIntExtra("start_chapter_id_index", 0);
                int curIndex = -1;
                if (readerView != null) {
                    com.pelverix.core.PageInfo pageInfo = readerView.getCurPageInfo();
                    if (pageInfo != null && pageInfo.getReadRecord() != null) {
                        com.pelverix.core.ReadRecord rr = pageInfo.getReadRecord();
                        if (rr != null) {
                            curIndex = rr.getChapterIndex();
                        }
                    }
                }
                com.pelverix.core.ReadRecord _readerRecord = new com.pelverix.core.ReadRecord();
                _readerRecord.setChapterIndex(startChapterIndex);
                _readerRecord.setBookId(book.getBookID());
                if (curIndex != -1) {
                    // Returning when the purchase starts at the chapter already on screen skips
                    // the reopen and also skips refreshBuyState(false) below.
                    if (startChapterIndex == curIndex) return;
                    // When the reader is past the first bought chapter, that chapter reopens from
                    // its start; e.g. reading chapter 7 with purchase starting at 4 jumps back to
                    // the top of 4.
                    if (curIndex > startChapterIndex) {
                        _readerRecord.setFromStart(true);
                    } else if (curIndex < startChapterIndex) {
                        _readerRecord.setPageStartShowableIndex(0);
                        _readerRecord.setPageStartIndexOfShowable(0);
                    }
                }
                startBookOpenInit(_readerRecord, false, "onActivityResult(buy)");
                refreshBuyState(false);
            } else {
                // Without a laid-out reader there is nothing to return to after a cancelled
                // purchase, so the activity closes.
                if (readerView == null || readerView.getHelper() == null) {
                    finish();
                    return;
                }
                if (book != null && book.isNeedBuyAll()) {
                    try {
                        com.pelverix.core.ReadRecord rr = readerView.getCurrentReaderRecord();
                        // The bound keeps the lookahead inside the list; e.g. with 10 chapters,
                        // index 8 checks chapter 9, while index 9 skips the check.
                        if (rr != null && chapterList != null && rr.getChapterIndex() + 1 <= chapterList.size() - 1) {
                            // After a cancelled purchase of a buy-all book, the activity closes
                            // only if the next chapter costs coins.
                            if (chapterList.get(rr.getChapterIndex() + 1).getChapterInfo().getCoin() > 0) {
                                finish();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return;
        }
        // Every request code handled below needs RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 10) {
            // Marks the layout to turn forward before the jump to the chapter or position that was
            // picked.
            PageLayoutManager.markTurnNext();
            if ("ACTION_BOOK_DIR".equals(data.getAction())) {
                int chapterIndex = data.getIntExtra("index", -1);
                // The extra defaults to -1 when absent, which is reported instead of opening a
                // chapter.
                if (chapterIndex >= 0) {
                    changeChapter(chapterIndex);
                } else {
                    ToastUtil.show(this, "参数错误,请重试!chapterIndex=" + chapterIndex);
                }
            } else if ("ACTION_BOOK_MARK".equals(data.getAction())) {
                BookmarkItem bookmarkItem = (BookmarkItem) data.getSerializableExtra("data");
                if (bookmarkItem == null) return;
                new BookOpenInitTask(getApplicationContext(), book, readStyle, bookmarkItem) {
                    @Override
                    protected void onSuccess(Object result) throws Exception {
                        PageLayoutManager layout = (PageLayoutManager) result;
                        onLoaded(layout);
                    }


                    @Override
                    protected void onPreExecute() throws Exception {
                        setLoadingViewVisible(true, "ACTION_BOOK_MARK");
                    }

                    protected void onLoaded(PageLayoutManager pageLayout) throws Exception {
                        applyPageLayout(pageLayout);
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        setLoadingViewVisible(false, "ACTION_BOOK_MARK");
                    }
                }.execute();
            } else if ("ACTION_BOOK_NOTE".equals(data.getAction())) {
                PagePositionRecord pp = (PagePositionRecord) data.getSerializableExtra("data");
                if (pp == null) return;
                // The current record is reused when there is one; otherwise a new one is created
                // for this book. The note's chapter and offsets then replace its position.
                com.pelverix.core.ReadRecord readRecord = readerView.getCurrentReaderRecord();
                if (readRecord == null) {
                    readRecord = new com.pelverix.core.ReadRecord();
                    readRecord.setBookId(book.getBookID());
                }
                readRecord.setChapterIndex(pp.getChapterIndex());
                readRecord.setPageStartShowableIndex(pp.getPageStartShowableIndex());
                readRecord.setPageStartIndexOfShowable(pp.getPageStartIndexOfShowable());
                startBookOpenInit(readRecord, false, "onActivityResult(笔记)");
            }
        } else if (requestCode == 11) {
            PagePositionRecord pp = (PagePositionRecord) data.getSerializableExtra("data");
            PageLayoutManager.addMark(pp);
            reloadCurPage(false);
        } else if (requestCode == 111) {//护眼模式返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Eye care is enabled only once the overlay permission is granted; each successful
                // enable records an analytics event with the app version code.
                if (Settings.canDrawOverlays(SupperApplication.getInstance())) {
                    UserManager.setEyeCareEnabled(true);
                    EyeCareHelper.start(this);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("version_code", "" + DeviceInfo.getVersionCode());
                    MobclickAgent.onEventValue(SupperApplication.getInstance(), "EYE_COUNT_BY_OPEN", map, 1);
                } else {
                    ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                }
            }
        } else if (requestCode == 115) {
            startCoinTimer(null);
        }
    }
}
