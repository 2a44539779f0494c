package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.adt.AdvProxyByChapterCard;
import com.pelverix.adt.AdvProxyByReadFullScreenVideo;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReadStyleDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.ChapterTouchListener;
import com.pelverix.model.OperateAd;
import com.pelverix.model.ReaderAdvert;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import ext.ReadConfig;

import pub.devrel.easypermissions.EasyPermissions;

import app.reader.ChapterCallbackHub;

import roboguice.inject.InjectView;

import tips.CircleLoginTipsInfo;

import tools.AdRequestListener;
import tools.ReadState;

/**
 * The activity acts as its own listener for clicks, item clicks, radio and seek-bar changes,
 * reader events, permissions and chapter callbacks.
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    /**
     * Clicks on chapter-middle ads are reported through reportMiddleAdClick. Dismiss, failure and
     * present events are ignored.
     */
    private class ChapterMiddleAdCallback extends ADCallback {

        @Override
        public void onAdClick(ClickModel model) {
            BookReadingActivityNew.this.reportMiddleAdClick(model);
        }

        @Override
        public void onDisLike(PresentModel model) {
            // A dislike on a chapter-middle ad is only logged; unlike PageAdCallback, the page
            // does not change.
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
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

    /**
     * Clicks here go through the activity field, not the enclosing instance, so that field must be
     * set before any click arrives.
     */
    private class ActivityAdCallback extends ADCallback {

        BookReadingActivityNew activity;

        @Override
        public void onAdClick(ClickModel model) {
            // Chapter-end clicks are reported separately from the page and banner clicks that go
            // through uploadClickTj.
            activity.uploadChapterEndClickTj(model);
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

    /**
     * This callback reports clicks the same way PageAdCallback does, but it does nothing on a
     * dislike.
     */
    private class AdClickCallback extends ADCallback {

        @Override
        public void onAdClick(ClickModel model) {
            BookReadingActivityNew.this.uploadClickTj(model);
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

    /**
     * Clicks are reported through uploadClickTj, the same as in AdClickCallback.
     */
    private class PageAdCallback extends ADCallback {

        @Override
        public void onAdClick(ClickModel model) {
            BookReadingActivityNew.this.uploadClickTj(model);
        }

        @Override
        public void onDisLike(PresentModel model) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
            // A dislike on a page ad also turns the page, so the reader leaves the page that
            // showed the ad; the other callbacks only log or report on a dislike.
            BookReadingActivityNew.this.turnPage(true);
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

    /**
     * This receiver reads the outer batteryView, so the view must be injected before a broadcast
     * can be received.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_BATTERY_CHANGED updates the view; any other action delivered to this
            // receiver is ignored.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Bundle extras = intent.getExtras();
                // The raw "level" extra goes straight to the view without scaling, and
                // Bundle.getInt returns 0 when the key is absent.
                int level = extras.getInt("level");
                BookReadingActivityNew.this.batteryView.setPower(level);
            }
        }
    }

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    /**
     * Static, so this list is shared by every instance of the activity and outlives any single
     * one.
     */
    private static List<ReaderEventListener> readerListeners = new ArrayList<>();

    /**
     * This object is never reassigned, so every instance of the activity shares the same monitor.
     */
    private static final Object staticLock = new Object();

    /**
     * Named after the fully qualified class name, whereas TAG uses only the simple name.
     */
    public static final EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

    /**
     * Static and volatile, so a style assigned on one thread is seen by readers on another thread.
     */
    private static volatile ReaderStyle readerHelper = null;

    private static List<ChapterItem> chapterList = null;

    private static int defaultLevel = -100;

    private static String bookId2 = "";

    /**
     * Marking the field volatile only makes a newly assigned map visible to other threads; changes
     * made inside the map get no such guarantee.
     */
    private static volatile HashMap<String, String> buyHistory = null;

    /**
     * Final like staticLock, so this monitor stays the same for the whole life of the class.
     */
    private static final Object buyHistoryLock = new Object();

    /**
     * These ad lists and runnables are static, so they persist across activity instances. Volatile
     * covers reassignment of each reference, not changes to the list contents.
     */
    private static volatile List<OperateAd> chapterItemsCache = null;
    private static volatile List<OperateAd> chapterItemsSecond = null;
    private static volatile List<OperateAd> bannerCloseButtons = null;
    private static volatile ADRunnable adRunnableFirst = null;
    private static volatile ADRunnable adRunnableSecond = null;
    static volatile List<OperateAd> advertConfigList = null;

    /**
     * Static, unlike adLoading, so this flag is shared by every instance of the activity rather
     * than kept per screen.
     */
    private static final AtomicBoolean adLoading2 = new AtomicBoolean(false);

    private static volatile AdvProxyByChapterCard chapterAdProxy = null;

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View progressChapterNext;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndex;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;

    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView curTimeView;

    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    View bottomMenuBuy;

    @InjectView(R.id.layout_reader_bottom_menu_buy_iv)
    ImageView bottomMenuBuyIcon;

    @InjectView(R.id.layout_reader_bottom_game_center)
    View bottomGameCenter;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @InjectView(R.id.act_book_read_add_time_gold_tip)
    TextView addTimeGoldTip;

    @InjectView(R.id.act_book_reading_time_record_progress_layout)
    View timeRecordProgressLayout;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView bottomMenuNightIcon;

    @Inject
    ReadRecordDao dbHelper;

    @Inject
    ReadStyleDao readRecordDao;

    @InjectView(R.id.layout_reader_bottom_add_to_book_shelf)
    View bottomAddToBookShelf;

    @InjectView(R.id.layout_reader_bottom_menu_night_tv)
    TextView bottomMenuNightTv;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceView;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    @InjectView(R.id.act_book_reading_adv_tips_layout)
    View advTipsLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.act_book_reading_gdt_banner_content)
    ViewGroup gdtBannerContent;

    @InjectView(R.id.act_book_reading_gdt_banner_default_layout)
    View gdtBannerDefaultLayout;

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    View vipAdvertView;

    ADRunnable adRunnable;

    FailModel failModel;

    @InjectView(R.id.act_book_reading_self_banner_layout)
    ViewGroup selfBannerLayout;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertContentImage;

    ReaderAdvert readerAdvert;

    @InjectView(R.id.layout_reader_advert_top_banner_iv)
    LinearLayout advertTopBannerIcon;

    @InjectView(R.id.layout_reader_advert_tmp_1_tmp_two)
    View advertTmpView;

    @InjectView(R.id.layout_reader_advert_top_banner_ping_bi_view)
    View advertTopBannerPingBiView;

    @InjectView(R.id.act_book_reading_bottom_info)
    ViewGroup bottomInfoLayout;

    @InjectView(R.id.layout_reader_style_font_size_cur)
    TextView fontSizeCurView;

    PresentModel presentModel;

    @InjectView(R.id.layout_reader_view_4_root)
    View view4Root;

    @InjectView(R.id.act_book_reading_guide_iv)
    View guideView;

    @Inject
    PageInfoPositionRecordDao bookInfoDao;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinSeekBarNight;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExit;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton time15Radio;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextIcon;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreIcon;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPauseIcon;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1Text;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2Text;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3Text;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    private String bookId;

    private boolean adLoaded;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    private View bannerAdView;

    @InjectView(R.id.act_book_reading_self_banner_iv)
    private ImageView selfBannerImage;

    private String bannerImgUrl;

    @InjectView(R.id.act_book_reading_progress_loading)
    View progressLoadingView;

    private AdvProxyByReadFullScreenVideo fullScreenVideoAd;

    private View fullScreenVideoDialogView;

    private TextView countdownTextView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBarDay;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartIcon;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIcon;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduce;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    WrapRecyclerView fontThemeList;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMore;

    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptions;

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYuyin;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;

    @InjectView(R.id.layout_reader_bottom_menu_night)
    View bottomMenuNight;

    /**
     * This field has no initializer and is final, so every constructor must assign it exactly
     * once; the same holds for each final field below that has no initializer.
     */
    private final String crossSlot;

    public final AtomicLong activeTime;

    private final AtomicLong lastActionTime;

    private final AtomicLong lastOpenTime;

    private boolean adClicked;

    private volatile ReadConfig readConfig;

    private boolean adClosed;

    /**
     * Not final, so the AtomicBoolean itself can be replaced; code holding the old instance would
     * not see later updates. The same applies to autoPlayEnabled and adFailCount.
     */
    private AtomicBoolean adLoadEnabled;

    private boolean hasNightMode;

    private boolean bookPurchased;

    private final Object lock;

    private BatteryReceiver batteryReceiver;

    private int lastChapterIndex;

    private volatile Book curBook;

    GlobalSearchAdapter globalSearchAdapter;

    private volatile int pageState;

    private final int maxTime;

    private int pageMode;

    private final String titleSlot;

    private final AtomicLong lastPageTime;

    private AtomicBoolean autoPlayEnabled;

    private volatile PageInfo currentPageInfo;

    private ReadRecord lastReaderRecord;

    private boolean fullScreenVideoShown;

    private int retryCode;

    private ChapterTouchListener touchListener;

    /**
     * These final request codes are assigned in the constructor. Results are told apart only by
     * their values, so each must differ from the others and from reqCodeRead.
     */
    private final int reqCodeShare;
    private final int reqCodeBuy;
    private final int reqCodeSetting;
    private final int reqCodeLogin;
    private final int reqCodeOrder;
    private final int reqCodeCoupon;
    private final int reqCodeVip;

    ShareHelper adHelper;

    private boolean loadFailed;

    private final AtomicLong counter;

    private final AtomicInteger adIndex;

    private final AtomicLong expireTime;

    private volatile int chapterCount;

    private final AtomicLong lastAdloadShowNanoTime;

    private final int reqCodeRead;

    private WrapRecyclerView.ItemClickListener fontThemeItemListener;

    int lastSelectedIndex;

    private volatile String lastChapterTitle;

    private final AtomicLong lastShowNanoTime4MiddleAd;

    private volatile String lastChapterId;

    private volatile int curChapterIndex;

    private volatile ReadTimeTracker ttsHelper;

    private ReadSynthesizerListener speechSession;

    private volatile PageInfo pendingPageInfo;

    private volatile ReadState readState;

    private volatile List<ChapterInfo> chapterInfos;

    ScheduledExecutorService scheduler;

    ScheduledFuture scheduledFuture;

    /**
     * The AtomicLong is volatile and not final, so both the reference and the value it holds can
     * change.
     */
    private volatile AtomicLong lastCountDownNanoTime;

    /**
     * Keyed by int, so lookups avoid boxing the key, unlike a HashMap with Integer keys.
     */
    SparseArray<TextView> fontSizeViews;

    private volatile String curTmpSpeaker;

    private volatile boolean hasCreated;

    private String curFontName;

    private final AtomicBoolean adLoadingBanner;

    /**
     * Holds a single tips object that can be replaced atomically.
     */
    private final AtomicReference<CircleLoginTipsInfo> reference;

    private final Map<String, String> paramsMap;

    private final AtomicBoolean needJoinCheck;

    private volatile int adShowCount;

    private final int selfBannerPosition;
    private final int csjBannerPosition;
    private final int gdtBannerPosition;

    private long lastReadTimestamp;

    private final int redPacketPopCheckInterval;

    private final AtomicInteger advLoadPos;

    private boolean headerReady;

    private final AtomicLong mBannerAdCloseAutoOpenTimeNanoTime;

    NativeAdResponse nativeAd;

    /**
     * Each of these flags is final, so every thread sees the same AtomicBoolean instance
     * throughout the activity's life.
     */
    private final AtomicBoolean adLoading;
    private final AtomicBoolean exchanging;
    private final AtomicBoolean chapterDiscountValid;
    private final AtomicBoolean chapterDiscountCanClosed;

    private final AtomicInteger advErrorCount;

    private final List<OperateAd> operateAds;

    private volatile Adv_Type bannerAdvType;

    private int adRequestCount;

    private final AtomicLong lastBannerLoadTime;

    private Bitmap adBitmap;

    private final AtomicInteger advClickCount;

    private AdRequestListener adRequestListener;

    PageAdCallback pageAdCallback;
    AdClickCallback adClickCallback;
    ActivityAdCallback activityAdCallback;
    ChapterMiddleAdCallback chapterMiddleAdCallback;

    private final AtomicInteger closeCount;

    private final AtomicInteger bannerDismissFlag;

    private Adv_Type adType;

    private PresentModel lastPresentModel;

    private ClickModel clickModel;

    private AtomicInteger adFailCount;

    private final AtomicInteger bannerLoadState;

    private int goldRewardCount;

    private int lastUploadCount;

    private long sessionStartTime;

    private long adTimeout;

    /**
     * Holds a String reference that can be swapped atomically, for example with compareAndSet,
     * without a lock.
     */
    private final AtomicReference<String> adIdRef;

    private final String topAdvSlot;
    private final String fullScreenSlot;
    private final String styleSlot;

    private final List<String> adSlotsList;

    /**
     * Only the array reference is final; its elements can still be reassigned.
     */
    final String[] adLogTags;

    private final int maxAdCloseCount;

}
