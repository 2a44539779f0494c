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

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Window;
import analytics.AdStatHelper;
import analytics.StatEvent;
import app.device.DeviceInfo;
import dialog.DialogFactory;
import pay.DiscountInfo;
import app.ui.holder.ThemeSelectState;
import reader.ReadingUtil;
import app.response.CircleJoinState;
import app.stat.StatAction;
import state.BookExistState;
import com.pelverix.core.ThemeManager;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.Event;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.OpenLimitConfig;
import com.pelverix.model.User;
import com.pelverix.task.UserIsJoinedTask;
import com.pelverix.task.StringUtils;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.UserManager;
import com.pelverix.util.StatUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.view.WindowManager;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.model.VipInfo;
import com.pelverix.widget.MyAppWidgetProviderNew;
import tracker.ActivityTracker;
import app.reader.PageLayoutManager;
import app.stat.PageKey;
import app.stat.PageStat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import com.core.sdk.core.UITask;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.LandInfo;
import com.pelverix.task.BookUpdater;
import com.pelverix.task.ChapterLoadTask;
import com.pelverix.task.FreeCountTask;
import com.pelverix.util.FileUtil;
import com.yq.adt.ShareRequestParam;
import app.download.ChapterListSyncTask;
import exception.ApiException;
import exception.BookNeedDownloadException;
import exception.ChapterIndexException;
import exception.ChapterLoadException;
import exception.ErrorCode;
import exception.LoadException;
import exception.LoadingException;
import exception.NetworkMainThreadException;
import reporting.EventReporter;
import app.stat.StatRecord;
import event.EventType;
import types.Sex;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Random;
import kit.ExceptionUtil;
import kit.NetworkUtil;
import org.apache.http.conn.ConnectTimeoutException;
import android.os.Build;
import android.provider.Settings;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import com.pelverix.model.BookmarkItem;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.GoldLoadTask;
import com.pelverix.util.BookUtil;
import com.pelverix.util.EyeCareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import app.api.BookStoreApi;
import observer.ObserverCenter;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import kit.DensityUtil;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import com.pelverix.task.AddToCartTask;
import com.pelverix.util.ImageLoaderUtil;
import app.download.ChapterDownloadTask;
import network.ResponseException;
import ad.model.RewardInfo;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.fragment.WelfareCenterFragment;
import com.pelverix.model.BookInfo;
import com.pelverix.model.LandAction;
import com.pelverix.util.LandTypeRouter;
import app.response.UrlConfig;
import dialog.ChoiceClickListener;
import event.EventTypes;
import com.pelverix.model.ReadLogManager;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.util.BrightnessHelper;
import kit.DateUtil2;
import app.reader.BaseContent;
import android.view.animation.Animation;
import com.pelverix.model.DividerItem;
import com.pelverix.util.AnimationUtil;
import skin.SkinManager;
import analytics.PurchaseRecord;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.pelverix.core.wdiget.ReaderView;
import com.pelverix.model.AppConfig;
import com.pelverix.task.ItemState;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import kit.NumberUtil;
import messages.TypeCode;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.PopupWindow;
import com.pelverix.fragment.BookReadingOpenVipDialog;
import com.pelverix.fragment.DialogShowListener;
import com.pelverix.task.BookExistsTask;
import com.pelverix.task.PurchaseCheckTask;
import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.download.BuyedListTask;
import mode.LoadMode;
import network.NetworkState;
import com.core.sdk.core.BaseApplication;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.TtsVoice;
import com.pelverix.model.TtsResponse;
import com.pelverix.task.BatchBuyTask;
import com.pelverix.util.BookPathUtil;
import exception.CoinNotEnoughException;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import com.pelverix.adt.AdvProxyByReadingBanner;
import com.pelverix.task.FreeTimeCache;
import com.pelverix.task.UserInfoSyncTask;
import app.state.BuyType;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.model.AdvStateConfig;
import com.pelverix.model.AdvSwitch;
import com.pelverix.task.LoadAdvertSelfTask;
import ad.model.AdConfig;
import app.download.BuyChapterForAdvTask;
import state.LoadStatus;
import permission.PermissionCallback;
import permission.PermissionManager;
import com.pelverix.adt.AdvProxyByChapterPageV2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yq.adt.ADStyle;
import com.yq.adt.ShowModel;
import android.text.TextUtils;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.model.ReadStats;
import com.pelverix.task.LoadAdvertContentTask;
import com.pelverix.task.LoadUserCenterConfigTask;
import android.animation.ValueAnimator;
import android.view.animation.TranslateAnimation;
import com.pelverix.model.ActionCard;
import com.pelverix.task.AdvConfTask;
import com.pelverix.task.AdvPosLoadTask;
import com.pelverix.task.UpLoadReadTimeTask;
import com.pelverix.util.RestWindowHelper;
import analytics.AdPositionRequest;
import listener.ConfirmDialogListener;
import android.content.DialogInterface;
import com.pelverix.adt.AdvProxyByChapterPageVer;
import com.pelverix.fragment.DialogLifecycleListener;
import com.pelverix.fragment.PermissionRequestDialog;
import com.yq.adt.VideoADCallback;
import adconfig.AdTestConfig;
import com.iflytek.cloud.InitListener;
import com.pelverix.model.VipRemindConfig;
import com.pelverix.task.LoadVipRemindConfigTask;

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
     * Static and volatile, so one style instance is shared by all instances of this activity and
     * writes on any thread are visible to the UI thread.
     */
    private static volatile ReaderStyle readerHelper = null;

    /**
     * The list is static, so it is shared by every instance of this activity.
     */
    private static List<ChapterItem> chapterList = null;

    /**
	 * -100 means no single purchase screen is pending. It holds SINGLE_PURCHASE_REQUEST_CODE from
	 * the moment that screen is launched until resetActionCode() runs.
	 */
	private static int defaultLevel = -100;

    /**
     * This holds the id of the book that was current before the last updateHelper call.
     * cacheChapters matches incoming lists against it.
     */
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

    /**
     * Static, so it is shared by every instance of this activity. Each init replaces it.
     */
    private static volatile AdvProxyByChapterCard chapterAdProxy = null;

    // ==================== region: view ids ====================

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    //新阅读记录UI 顶部文字标题
    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    /************************进度条begin**********************/

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    //前一章节按钮

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View progressChapterNext;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    /**
     * 底部进度
     */
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndex;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;

    /**
     * 底部进度条
     */
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    /**
     * 底部进度条
     */
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;

    //游戏入口按钮

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;

    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView curTimeView;

    /**
     * 全局进度
     */
    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;

    //语音设定按钮

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    View bottomMenuBuy;

    @InjectView(R.id.layout_reader_bottom_menu_buy_iv)
    ImageView bottomMenuBuyIcon;

    @InjectView(R.id.layout_reader_bottom_game_center)
    View bottomGameCenter;

    /*******************顶部信息展示布局**************************/
    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    /**
     * 阅读界面上的时间记录进度
     */
    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    //顶部布局

    @InjectView(R.id.act_book_read_add_time_gold_tip)
    TextView addTimeGoldTip;

    @InjectView(R.id.act_book_reading_time_record_progress_layout)
    View timeRecordProgressLayout;

    //目录按钮

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView bottomMenuNightIcon;

    @Inject
    ReadRecordDao dbHelper;

    @Inject
    ReadRecordDao readRecordDao;

    //购买按钮

    @InjectView(R.id.layout_reader_bottom_add_to_book_shelf)
    View bottomAddToBookShelf;

    //夜间模式按钮

    @InjectView(R.id.layout_reader_bottom_menu_night_tv)
    TextView bottomMenuNightTv;

    /*
        底部评论区域
     */
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceView;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    @InjectView(R.id.act_book_reading_adv_tips_layout)
    View advTipsLayout;

    /*
        广点通
     */
    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;

    /**
     * 阅读界面上的广告 GDT组
     */
    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.act_book_reading_gdt_banner_content)
    ViewGroup gdtBannerContent;

    @InjectView(R.id.act_book_reading_gdt_banner_default_layout)
    View gdtBannerDefaultLayout;

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    View vipAdvertView;

    ADRunnable  adRunnable;

    FailModel failModel;

    //底部广告区域

    @InjectView(R.id.act_book_reading_self_banner_layout)
    ViewGroup selfBannerLayout;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertContentImage;

    ReaderAdvert readerAdvert;

    @InjectView(R.id.layout_reader_advert_top_banner_iv)
    LinearLayout advertTopBannerIcon;

    @InjectView(R.id.layout_reader_advert_tmp_1_tmp_two)
    View  advertTmpView;

    @InjectView(R.id.layout_reader_advert_top_banner_ping_bi_view)
    View advertTopBannerPingBiView;

    /**
     * 底部信息区域
     */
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

    //滚动条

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

    private boolean adLoaded = false;

    // ==================== endregion ====================

    // ==================== region: 核心 Reader / TTS ====================

    @InjectView(R.id.act_book_reading_layout)
    private volatile  SimpleReaderView readerView;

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

    //文字选择开始区域

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIcon;

    //文字选择结束区域

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    //选择文字的背景显示区域

    /********************头布局 begin**********************/

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    /**
	 * 字体相减
	 * */
	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduce;

    /**
	 * 字体相加
	 * */
	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlus;

    /**
     * 白天亮度
     */
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    WrapRecyclerView fontThemeList;

    /**
     * 阅读背景适配器
     */
    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    /******************尾部布局 begin********************/

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    //底部菜单布局

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMore;

    //更多选项按钮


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
    private final String crossSlot = "";

    public final AtomicLong activeTime = new AtomicLong(0);

    private final AtomicLong lastActionTime = new AtomicLong(0);

    private final AtomicLong lastOpenTime = new AtomicLong();

    private final AtomicBoolean adClicked = new AtomicBoolean(false);

    private volatile ReadConfig readConfig;

    private final AtomicBoolean adClosed = new AtomicBoolean(false);

    private final AtomicBoolean adLoadEnabled = new AtomicBoolean(false);

    private volatile boolean hasNightMode = false;

    private boolean bookPurchased;

    private final Object lock = new Object();

    private BatteryReceiver batteryReceiver = null;

    private int lastChapterIndex = 0;

    private volatile Book curBook = null;

    GlobalSearchAdapter globalSearchAdapter = null;

    private volatile int pageState = 0;

    private final int maxTime = 120;

    int pageMode = 0;

    private final String titleSlot = "";

    private final AtomicLong lastPageTime = new AtomicLong(0);

    private AtomicBoolean autoPlayEnabled = new AtomicBoolean(false);

    private volatile PageInfo currentPageInfo;

    private ReadRecord lastReaderRecord;

    /**
     * 是否正在请求开宝箱
     */
    private boolean fullScreenVideoShown = false;

    private final int retryCode = -13;

    private ChapterTouchListener touchListener;

    private final int reqCodeShare = 111;

    private final int reqCodeBuy = 11;

    private final int reqCodeSetting = 10;

    private final int reqCodeLogin = 12;

    private final int reqCodeOrder = 12306;

    private final int reqCodeCoupon = 112;

    private final int reqCodeVip = 114;

    ShareHelper adHelper = null;

    private boolean loadFailed;

    private volatile AtomicLong counter = new AtomicLong(0);

    private final AtomicInteger adIndex = new AtomicInteger(-1);

    private final AtomicLong expireTime = new AtomicLong(0);

    private volatile int chapterCount = -1;

    private final AtomicLong lastAdloadShowNanoTime = new AtomicLong();

    private final int reqCodeRead = 0;

    /**
     * Clicking a theme tile applies that background. A VIP theme without valid free time opens the
     * VIP page and returns before anything changes.
     */
    private WrapRecyclerView.ItemClickListener fontThemeItemListener = new WrapRecyclerView.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Guards against a click arriving while the adapter is missing or empty.
            if (fontThemeAdapter == null || fontThemeAdapter.getItemCount() == 0) {
                return;
            }
            ItemHolder holder = fontThemeAdapter.getItem(position);
            Object obj = holder.getData();
            if (obj instanceof FontThemeItem) {
                ReadingUtil.clearTurnState();
                FontThemeItem fontThemeItem = (FontThemeItem) obj;
                if (fontThemeItem.isVipTheme()) {
                    boolean freeTimeValid = AdvStateTask.isFreeTimeValid();
                    if (!freeTimeValid) {
                        startOpenVip(BookReadingActivityNew.this, "阅读背景");
                        return;
                    }
                }
                if (fontThemeItem.isVipTheme()) {
                    showVipTip(BookReadingActivityNew.this);
                }
                String selectedId = fontThemeItem.getId();
                // Every theme tile is updated so that only the one with the chosen id stays
                // selected.
                for (ItemHolder t : fontThemeAdapter.getItems()) {
                    if (t.getData() instanceof FontThemeItem) {
                        boolean val = ((FontThemeItem) t.getData()).getId().equals(selectedId);
                        ThemeSelectState rb = (ThemeSelectState) t.getState();
                        rb.setSelected(val);
                    }
                }
                readerHelper.setThemeId(selectedId);

                // In night mode, picking a theme switches the global theme to "day" and the day
                // brightness bar replaces the night one.
                if (isNightMode()) {
                    ThemeManager.getInstance().setTheme("day");
                    sendEvent(new Event(EventTarget.any, DeviceInfo.EVENT_THEME_SWITCHED_TO_DAY));

                    daySeekBar2.setVisibility(View.VISIBLE);
                    nightSeekBar2.setVisibility(View.GONE);
                }
                // The page time is reset before the page reloads with the new background.
                lastPageTime.set(System.currentTimeMillis());
                reloadPage(true);
                fontThemeAdapter.notifyDataSetChanged();
                updateBannerAdViewBgColor2("onItemClick()");
                saveReadStyle(false);
                StatUtil.recordEvent("Read_Setting_Used", "背景_" + fontThemeItem.getName());
            }
        }
    };

    private int lastSelectedIndex = -1;

    private volatile String lastChapterTitle = null;

    private final AtomicLong lastShowNanoTime4MiddleAd = new AtomicLong();

    private volatile String lastChapterId;

    private volatile int curChapterIndex;

    private volatile ReadTimeTracker ttsHelper = null;

    private ReadSynthesizerListener speechSession = null;

    private volatile PageInfo pendingPageInfo;

    private volatile ReadState readState;

    private volatile List<ChapterInfo> chapterInfos;

    ScheduledExecutorService scheduler = null;

    ScheduledFuture scheduledFuture = null;

    /**
     * The AtomicLong is volatile and not final, so both the reference and the value it holds can
     * change.
     */
    private volatile AtomicLong lastCountDownNanoTime;

    SparseArray<TextView> fontSizeViews = new SparseArray<>();

    private volatile String curTmpSpeaker = null;

    private volatile boolean hasCreated;

    private String curFontName = null;

    private final AtomicBoolean adLoadingBanner = new AtomicBoolean();

    /**
     * Holds a single tips object that can be replaced atomically.
     */
    private final AtomicReference<CircleLoginTipsInfo> reference = new AtomicReference<>();

    private final Map<String, String> paramsMap = new HashMap<>();

    /**
     * 是否需要检查加入状态
     */
    private AtomicBoolean needJoinCheck = new AtomicBoolean(true);

    private volatile int adShowCount;

    private final int selfBannerPosition = 0;

    private final int csjBannerPosition = 0;

    private final int gdtBannerPosition = 0;

    private long lastReadTimestamp = 0L;

    private final int redPacketPopCheckInterval = 0;

    private final AtomicInteger advLoadPos = new AtomicInteger();

    private boolean headerReady;

    private final AtomicLong mBannerAdCloseAutoOpenTimeNanoTime = new AtomicLong();

    NativeAdResponse nativeAd = null;

    private final AtomicBoolean adLoading = new AtomicBoolean(false);

    private final AtomicBoolean exchanging = new AtomicBoolean();

    private final AtomicBoolean chapterDiscountValid = new AtomicBoolean();

    private final AtomicBoolean chapterDiscountCanClosed = new AtomicBoolean();

    private final AtomicInteger advErrorCount = new AtomicInteger();

    private final List<OperateAd> operateAds = new ArrayList<>();

    private volatile Adv_Type bannerAdvType = Adv_Type.none;

    private volatile int adRequestCount = 0;

    private final AtomicLong lastBannerLoadTime = new AtomicLong(0);

    private Bitmap adBitmap = null;

    private final AtomicInteger advClickCount = new AtomicInteger();

    private AdRequestListener adRequestListener;

    PageAdCallback pageAdCallback = null;

    AdClickCallback adClickCallback;

    ActivityAdCallback activityAdCallback;

    ChapterMiddleAdCallback chapterMiddleAdCallback;

    private final AtomicInteger closeCount = new AtomicInteger(0);

    private final AtomicInteger bannerDismissFlag = new AtomicInteger(0);

    private Adv_Type adType = Adv_Type.none;

    private PresentModel lastPresentModel;

    private ClickModel clickModel;

    private final AtomicInteger adFailCount = new AtomicInteger(0);

    private final AtomicInteger bannerLoadState = new AtomicInteger(0);

    private int goldRewardCount = 0;

    private int lastUploadCount = 0;

    private long sessionStartTime;

    private long adTimeout = 2 * 60 * 1000L;

    private final AtomicReference<String> adIdRef = new AtomicReference<>();

    private final String topAdvSlot = "";

    private final String fullScreenSlot = "";

    private final String styleSlot = "";

    private final List<String> adSlotsList = new ArrayList<>();

    /**
     * Only the array reference is final; its elements can still be reassigned.
     */
    final String[] adLogTags = {"android.permission.READ_PHONE_STATE"};

    private final int maxAdCloseCount = 0;

    /**
     * 宝箱icon对应的tag
     */
    private final String boxTag = "TAG_BOX";

    private final AtomicLong readDuration = new AtomicLong(0);

    private final AtomicLong lastPopupTime = new AtomicLong(0);

    /**
     * 是否已经添加了宝箱icon
     */
    private boolean boxIconAdded = false;

    /**
     * 调用{@link UserIsJoinedTask}返回的数据
     */
    private volatile CircleJoinState joinedResult = null;

    /**
     * 是否正在检查是否加入圈子
     */
    private boolean joinChecking = false;

    /**
     * 是否正在显示请求奖励的对话框
     */
    private boolean rewardShowing = false;

    private final Object rewardLock = new Object();

    //阅读显示区域

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    private volatile int loadState = 0;

    private final String shuxiangType = "shuxiang";

    private final AtomicLong buyDialogCounter = new AtomicLong(0);

    private volatile PageInfo adHolder = null;

    private boolean adShowing = false;

    private int adRetryCount = 0;

    private ChapterTouchListener adModel = new ReaderTouchListener();

    private final AtomicInteger forcedProgress = new AtomicInteger(-1);

    private final AtomicLong readCount = new AtomicLong();

    private volatile String bookId3 = null;

    private volatile PageInfo adCache = null;

    private volatile BookExistState bookExistState = BookExistState.unknow;

    private volatile List<ChapterInfo> chapterList2 = null;

    /**
     * When true, the next onCompleted ends speech for good instead of reporting an error.
     */
    private final AtomicBoolean endReached = new AtomicBoolean(false);

    private final AtomicReference<DiscountInfo> animRef = new AtomicReference<>();

    private final int errCodeA = -3;

    private final int errCodeB = -1205;

    private final int errCodeC = -1206;

    private long bannerIntervalMs = 30 * 1000;

    private final int errCodeD = -4;

    private boolean firstRun = true;

    private final AtomicBoolean hasBannerAdvert = new AtomicBoolean(false);

    private final List<OperateAd> adList = new ArrayList<>();

    private int advIndex = 0;

    private LoadStatus loadStatus;

    public static ReaderStyle getReaderHelper() {
        return readerHelper;
    }

    private ReaderStyle getCallbackInstance() {
        return readerHelper;
    }

    /**
     * A null helper is ignored, so the static helper keeps its last value. It is shared by every
     * instance of this activity.
     */
    public static void setReaderHelper(ReaderStyle helper) {
        if (helper == null) {
            return;
        } else {
            readerHelper = helper;
        }
    }

    /**
     * A null book is ignored and the current book is left unchanged.
     */
    private void setCurBook2(Book bk, String from) {
        if (bk != null) {
            String sf = bk.getBookSF() != null ? GsonUtil.getGson().toJson(bk.getBookSF()) : "";
            Logger.e(tag, "setCurBook(),from=" + from + ",sf=" + sf);
            this.curBook = bk;
        }
    }

    private Book getCurBook() {
        return this.curBook;
    }

    AdClickCallback dismissCallback = null;

    ActivityAdCallback adCallback = null;

    ChapterMiddleAdCallback adCallback2 = null;

    private final AtomicInteger adLoadCount = new AtomicInteger(0);

    private PresentModel presentModel2 = null;

    private AtomicInteger pendingCount = new AtomicInteger(0);

    private final String crossImgSlot = "ReadScreenCrossBigImg";

    private final String verticalImgSlot = "ReadScreenVerticalBigImg";

    private final String closeButtonSlot = "ReadBannerCloseButton";

    final String[] requiredPermissions = new String[]{"android.permission.READ_PHONE_STATE"};

    private final int reqCodePermission = 6568;

    /**
     * When the box cannot be shown, boxIconAdded is cleared so the "view" stat is logged again the
     * next time the icon appears. Any exception is only printed.
     */
    private void refreshBoxVisibility() {
        try {
            boolean canShow = canShowBox();
            if (canShow) {
                checkJoinStatus();
            } else {
                openBoxImage.setVisibility(View.GONE);
                boxIconAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is shown only for a joined user. The view stat is written once per appearance,
     * because only refreshBoxVisibility clears boxIconAdded.
     */
    private void updateBoxIcon() {
        if (joinedResult != null && joinedResult.isJoined()) {
            openBoxImage.setVisibility(View.VISIBLE);
            if (!boxIconAdded) {
                AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "宝箱icon"));
                boxIconAdded = true;
            }
        } else {
            openBoxImage.setVisibility(View.GONE);
        }
    }

    /**
     * joinChecking stops a second membership task while one is running. Once a result is cached
     * (needJoinCheck is false), the cached state is reused with no new request.
     */
    private void checkJoinStatus() {
        if (joinChecking) return;

        if (!needJoinCheck.get()) {
            updateBoxIcon();
            return;
        }

        joinChecking = true;
        new UserIsJoinedTask(this) {

            @Override
            protected void onSuccess(Object data) throws Exception {
                handleJoinState((CircleJoinState) data);
            }

            // Clearing needJoinCheck only on success means a failed request leaves it true, so the
            // next call asks again.
            protected void handleJoinState(CircleJoinState data) throws Exception {
                joinedResult = data;
                needJoinCheck.set(false);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                joinChecking = false;
                updateBoxIcon();
            }
        }.execute();
    }

    /**
     * Checks run in order and the first failure returns false. When joinedResult is still null
     * (not checked yet), the membership step passes and checkJoinStatus decides visibility later.
     */
    private boolean canShowBox() {
        /****************第一步***************/
        Book bk = getCurBook();
        if (bk == null) {
            Logger.e(boxTag, "checkCanShow(1),bk is null");
            return false;
        }
        if (joinedResult != null && !joinedResult.isJoined()) {
            Logger.e(boxTag, "checkCanShow(1-b),用户未加入任何圈子");
            return false;
        }
        /****************第二步***************/
        String fromSource = bk.getFromSource();
        boolean isFromBookFriend = StatEvent.isFromBookFriends(fromSource);
        if (!isFromBookFriend) {
            Logger.e(boxTag, "checkCanShow(2),不是从书友圈内打开的书籍");
            return false;
        }

        /*********第3步，配置信息为空的时候不弹出宝箱***********/
        OpenLimitConfig olc = UserManager.getOpenLimitConfig();
        if (olc == null) {
            Logger.e(boxTag, "checkCanShow(3),宝箱配置为空");
            return false;
        }
        Logger.e(boxTag, "checkCanShow(4),宝箱配置信息=" + GsonUtil.getGson().toJson(olc));
        String tmpUserIdFromFs = null;
        /*****************第四步************/
        if (fromSource != null && fromSource.contains("_")) {
            String[] arr = fromSource.split("_");
            tmpUserIdFromFs = arr[1];
        }
        String myUserId = null;
        User user = UserManager.getCurrentUser();
        if (user != null) {
            // The id is turned into a string so it can be compared with the id parsed from
            // fromSource. The owner reading a book in their own circle gets no box.
            myUserId = user.getUserID() + "";
        }
        if (StringUtil.isNotEmpty(tmpUserIdFromFs) && StringUtil.isNotEmpty(myUserId)) {
            if (tmpUserIdFromFs.equalsIgnoreCase(myUserId)) {
                Logger.e(boxTag, "checkCanShow(5),圈主看自已圈内书籍，不弹出宝箱");
                return false;
            }
        }

        // Uploaded books are checked against the "other" limit and count, and all other books
        // against the "self" limit and count. When readRecord is null, both limit checks are
        // skipped.
        int maxCount = 0;
        int maxOpenCount = 0;
        com.pelverix.model.ReadRecord readRecord = UserManager.getReadRecord();
        if (readRecord != null) {
            String msg = null;
            if (bk.isUploadToServer()) {
                msg = "用户上传";
                maxCount = olc.getMaxCountByOther();
                maxOpenCount = readRecord.getReadRecordItemByToday().getOpenCountByOther();
            } else {
                maxCount = olc.getMaxCountBySelf();
                maxOpenCount = readRecord.getReadRecordItemByToday().getOpenCountBySelf();
                msg = "书城";
            }
            Logger.e(boxTag, "checkCanShow(6),书籍类型=" + msg + ",打开记录=" + GsonUtil.getGson().toJson(readRecord));
            if (maxOpenCount >= maxCount) {
                Logger.e(boxTag, "checkCanShow(7),开宝箱的次数已达上限");
                return false;
            }

            try {
                // The combined check catches the case where the other type is already over its own
                // limit. For example, with limits other=3 and self=2, and today's opens other=5
                // and self=1, a self book passes 1<2 but fails 6>=5.
                maxCount = olc.getMaxCountByOther() + olc.getMaxCountBySelf();
                maxOpenCount = readRecord.getReadRecordItemByToday().getOpenCountByOther() + readRecord.getReadRecordItemByToday().getOpenCountBySelf();
                if (maxOpenCount >= maxCount) {
                    Logger.e(boxTag, "checkCanShow(7-1),开宝箱的总次数已达上限");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long readTime = readDuration.get();
        // The interval is in minutes, so 5 becomes 300000 ms. readDuration is set back to 0 by
        // resetReward, so each reward attempt needs a fresh full interval.
        long forceTime = olc.getPopupInterval() * 60000L; //默认配置的时间，单位为分钟，这里转成毫秒
        if (readTime < forceTime) { //阅读时长未到
            Logger.e(boxTag, "checkCanShow(8),还未到指定时长,指定时长=" + (olc.getPopupInterval()) + "分,已读时长=" + (readTime / 1000) + "秒");
            return false;
        }
        return true;
    }

    /**
     * 显示奖励对话框
     *
     * @param activity 当前的activity对象
     * @param count    奖励的金币个数
     */
    private void showRewardDialog(Activity activity, int count) {
        // rewardShowing blocks a second reward dialog. In the code shown it is cleared only by
        // resetReward.
        if (rewardShowing) return;

        Book book = getCurBook();
        if (book == null) return;

        AlertDialog dialog = DialogFactory.create(activity);
        Window window = dialog.getWindow();
        if (window == null) return;
        rewardShowing = true;
        // 2 marks an uploaded book and 1 any other book, the same split canShowBox uses for its
        // limits. The open is recorded and saved as soon as the dialog is about to show.
        int isForce = book.isUploadToServer() ? 2 : 1;
        com.pelverix.model.ReadRecord readRecord = UserManager.getReadRecord();
        readRecord.addRecordItem(isForce);
        UserManager.saveReadRecord(readRecord);
        View v = LayoutInflater.from(activity).inflate(com.pelverix.R.layout.dialog_box_reward_tips, null);
        dialog.setView(activity.getLayoutInflater().inflate(com.pelverix.R.layout.dialog_box_reward_tips, null));
        dialog.show();
        dialog.setOnDismissListener(new DialogDismissListener(1, this, null));

        v.findViewById(com.pelverix.R.id.dialog_box_tips_ok_tv).setOnClickListener(okView -> onRewardOkClick(dialog, okView));

        TextView tmpTV = v.findViewById(com.pelverix.R.id.dialog_box_tips_tv_gold_num);
        tmpTV.setText("+" + count);

        // The window content is set to v, the view whose OK button and gold count were set up
        // above.
        window.setContentView(v);
        AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "确定_button"));

    }

    private void onRewardOkClick(AlertDialog dlg, View v) {
        AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "确定_button"));
        dlg.dismiss();
    }

    /**
     * rewardLock together with fullScreenVideoShown allows only one reward request at a time. The
     * click stat is logged before that check, so extra taps during a request are still counted.
     */
    private void onBoxClick() {
        synchronized (rewardLock) {
            Book book = getCurBook();
            if (book == null) return;
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "宝箱icon"));

            if (fullScreenVideoShown) return;
            fullScreenVideoShown = true;
            int isForce = book.isUploadToServer() ? 2 : 1;
            new StringUtils(BookReadingActivityNew.this, isForce) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    handleRewardResult((Integer) data);
                }

                protected void handleRewardResult(Integer result) throws Exception {
                    super.onSuccess(result);
                    // A positive result is the number of gold coins to show. Zero or less is
                    // handled like a failure.
                    if (result > 0) {
                        showRewardDialog(BookReadingActivityNew.this, result);
                    } else {
                        resetReward(false);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    resetReward(false);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    fullScreenVideoShown = false;
                    needJoinCheck.set(true);
                }
            }.execute();
        }
    }

    /**
     * Zeroing readDuration makes canShowBox fail until the popup interval has passed again, so the
     * refresh normally hides the icon. The toast is shown when showError is false.
     */
    private void resetReward(boolean showError) {
        readDuration.set(0L);
        refreshBoxVisibility();
        rewardShowing = false;
        if (!showError) {
            ToastUtil.show(BookReadingActivityNew.this, "领取失败~");
        }
    }

    /**
     * The listener list is static and is always touched under staticLock. A null listener is
     * dropped.
     */
    public static void addListener(ReaderEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (staticLock) {
            readerListeners.add(listener);
        }
    }

    public static void clearListeners() {
        synchronized (staticLock) {
            readerListeners.clear();
        }
    }

    /**
     * Returns the earliest added listener, or null when none are registered.
     */
    public static ReaderEventListener getFirstListener() {
        synchronized (staticLock) {
            if (readerListeners.size() == 0) {
                return null;
            } else {
                return readerListeners.get(0);
            }
        }
    }

    private void setProgressVisibility(int visibility) {
        timeRecordProgressLayout.setVisibility(visibility);
    }

    // ==================== endregion ====================

    // ==================== region: Select / 章节切换 ====================

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    SecondaryTitle adLoaderHelper;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    //阅读界面设定按钮

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;

    public static Intent createIntent(Context context, Book book, String from) {
        // Without a caller context the application context is used. Starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = context != null ?
                new Intent(context, BookReadingActivityNew.class)
                : new Intent(SupperApplication.getAppContext(), BookReadingActivityNew.class);
        if (context == null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction("ACTION_NORMAL_DEFAULT");

        Logger.e("TAG_FILTER_ACTION", "createIntent(),from=" + from);

        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        // The book may be null. book_id is only added when there is a book to read it from.
        if (book != null) {
            bundle.putSerializable("book_id", book.getBookID());
        }
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createIntentByBookId2(Context context, String bookId) {
        Intent intent =  new Intent(context, BookReadingActivityNew.class);
        intent.setAction("ACTION_NORMAL_DEFAULT");
        Logger.e("TAG_FILTER_ACTION", "createIntentByBookId(1)");
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_id", bookId);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createIntentByBookIdAndChapter(Context context, String bookId, boolean needAddBookToShelf, String chapterId, int chapterIndex) {
        Logger.e("TAG_FILTER_ACTION", "createIntentByBookId(2)");
        Intent intent =  new Intent(context, BookReadingActivityNew.class);
        intent.setAction("ACTION_NORMAL_DEFAULT");
        Bundle bundle = new Bundle();
        bundle.putString("book_id", bookId);
        // A chapter id takes priority over the index. The index is only stored when it is 0 or
        // more, and it is stored as a string.
        if (StringUtil.isNotEmpty(chapterId)) {
            bundle.putString("_target_chap_id_", chapterId);
        } else if (chapterIndex >= 0) {
            bundle.putString("_target_chap_index_", String.valueOf(chapterIndex));
        }
        bundle.putBoolean("_need_add_to_book_shelf_", needAddBookToShelf);
        intent.putExtras(bundle);
        return intent;
    }

    private boolean needAddToBookShelf(){
        // Defaults to false when the extra is absent, as with intents built by createIntent or
        // createIntentByBookId2.
        return getIntent().getBooleanExtra("_need_add_to_book_shelf_", false);
    }

    @Override
    protected void setFilterStatusBarColor() {
        if (StatUtil.isStatusBarColorSupported()) {
            boolean isNightMode = isNightMode();
            int c = isNightMode ? getResources().getColor(R.color.col_101418) : Color.BLACK;
            StatUtil.setStatusBarColor(getWindow(), c);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int notchStatus = ActivityTracker.getNotchStatus(this);
        Logger.e(TAG, "onCreate(),notchStatus=" + notchStatus);
        Logger.e("TAG_FOR_BANNER", "onCreate()");
        super.onCreate(savedInstanceState);
        initChapterMiddleAd();
        reportAdStatus();
        loadScreenAdConfigs();
        initPageAdRunnable2(TAG);
        initBannerChangeTime2();

        // Layout state is reset here and again in onNewIntent, so a reused activity starts a new
        // book from a clean layout.
        PageLayoutManager.clearMarks();

        // Registers the reading page's start time under PageKey.yu_du.
        TimeStampRegistry.getInstance().put(PageKey.yu_du, TimeStamp.getNewInstance());
        setDisableSwipe();

        setFilterStatusBarColor();

        MyAppWidgetProviderNew.handleLaunchIntent(getIntent());

        setBookStateUnknown();

        clearBuyHistory();

        setReaderHelper(readStyle = readStyleDao.getReadStyle());
        updateBackground();//设定阅读界面背景图
        readerView.setSelectView(selStartImage, selEndIcon, selectionView);//长按文字时，选择文字区域。
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);

        adHelper = new ShareHelper(this, true);
        adHelper.setRewardType(5);
        styleRoot.setOnClickListener(this);
        fontSizeReduce.setOnClickListener(this);
        fontSizePlus.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        styleContentGroup.setOnClickListener(this);

        /**************顶部控制条色块默认状态设定**********************/
        float alpha = UserManager.getTopPanelAlpha();
        // Maps the stored panel alpha onto the seek bar, 0.005 alpha per step, counting down from
        // 0.5. For example, alpha 0.25 gives (0.5 - 0.25) / 0.005 = 50 and alpha 0.5 gives 0. An
        // alpha above 0.5 gives a negative progress. The cast truncates toward zero, and the day
        // and night bars get the same value.
        int progress = (int) ((0.5F - alpha) / 0.005F);
        topPanel.setAlpha(alpha);
        daySeekBar2.setProgress(progress);
        daySeekBar2.setOnSeekBarChangeListener(this);
        nightSeekBar2.setProgress(progress);
        nightSeekBar2.setOnSeekBarChangeListener(this);
        /**************顶部控制条色块默认状态设定--结束**********************/

        openBoxImage.setOnClickListener(this);
        bottomMenuRoot.setOnClickListener(this);
        bottomMenuDir.setOnClickListener(this);
        nightView.setOnClickListener(this);
        bottomMenuOptions.setOnClickListener(this);
        bottomMenuYunyin.setOnClickListener(this);
        commentsView.setOnClickListener(this);
        bottomMenuTopLeftLayout.setOnClickListener(this);
        chapterPreView.setOnClickListener(this);
        progressChapterNext.setOnClickListener(this);
        daySeekBar.setOnSeekBarChangeListener(this);
        nightSeekBar.setOnSeekBarChangeListener(this);
        yuyinMenuRoot.setOnClickListener(this);
        yuyinSeekBarDay.setOnSeekBarChangeListener(this);
        yuyinSeekBarNight.setOnSeekBarChangeListener(this);
        initVoiceSelectors();
        timerRadioGroup.setOnCheckedChangeListener(this);
        yuyinExit.setOnClickListener(this);
        bottomMenuMoreIv.setOnClickListener(this);

        /******************电池状态监控*******************/
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered.
        registerReceiver(batteryReceiver, intentFilter);


        bottomMenuBuy.setOnClickListener(this);
        bottomGameCenter.setOnClickListener(this);

        addListener(this);

        timeRecordProgress.setOnClickListener(this);
        advTipsLayout.setOnClickListener(this);

        int curReadBGSeekValue = UserManager.getVoiceSeekValue();
        yuyinSeekBarDay.setProgress(curReadBGSeekValue);
        yuyinSeekBarNight.setProgress(curReadBGSeekValue);

        ThemeManager.getInstance().apply(ThemeManager.getKey(this), getGlobalView());

        bottomMenuNightIcon.setSelected(isNightMode());

        if (bottomMenuNightIcon.isSelected()) {
            bottomMenuNightTv.setText("白天");
        } else {
            bottomMenuNightTv.setText("夜间");
        }

        /*****深度链接处理********/
        Intent intent = getIntent();
        String action = intent.getAction();
        // Any other action is ignored here without a message. handleIntent instead warns in debug
        // builds.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            Uri uri = intent.getData();
            handleDeepLink(uri);
        } else if ("ACTION_NORMAL_DEFAULT".equalsIgnoreCase(action)
                || "ACTION_OPEN_IN".equalsIgnoreCase(action)) {
            // A bundle with no "book" entry, as built by createIntentByBookId2, still passes this
            // check. In that case setCurBook2 and loadBook receive null, and the id travels under
            // "book_id".
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                clearBuyHistory();
                Book book = (Book) bundle.getSerializable("book");
                setCurBook2(book, "onCreate()");
                // The second argument marks the entry path: 1 from onCreate, 2 from a new intent,
                // 3 from a deep link.
                loadBook(book, 1);
            } else {
                SupperActivity.showConfirmDialog(this, "错误提示", "参数异常，Book对象为空", "关闭",
                        (dialogContext, dialogBundle) -> finishOnDialog(dialogContext, dialogBundle), null);
            }
        }

        Logger.e(tag, "onCreate()");
        loadAdvertConfig(1);
        // Marks the start of active reading, in wall-clock milliseconds, once setup has run.
        activeTime.set(System.currentTimeMillis());

        bottomAddToBookShelf.setOnClickListener(this);

        showPermissionRequestDialog();

    }

    private void finishOnDialog(Context context,Bundle bundle){
        finish();
    }

    private boolean isNightMode() {
        return ReaderStyle.isNightMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ad loading is allowed only between onStart and onStop.
        adLoading.set(true);
        PageStat.onResume(this);
        // The navigation bar is only hidden when the bottom menu is closed, so an open menu stays
        // usable after returning.
        if (bottomMenuRoot.getVisibility() != View.VISIBLE) {
            hideNavigationBar("onStart");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        adLoading.set(false);
        Map<String, Object> params = getCurPageParams();
        // The page-leave stat uses the current page parameters before the turn count is reset
        // below.
        PageStat.onPause(this, PageStat.get_act_sr(getNameForPageEnd(), params));
        resetTurnCount();
    }

    private void hideNavigationBar(String from) {
        hideStatusBarForReading();
        int uiOptions = 0;
        try {
            Logger.e(tag, "hideNavBySelf(),from=" + from);
            // uiOptions is set before the decor-view call. If that call throws, the window
            // attributes below are still updated with the same flags. The value stays 0 only if
            // the log call fails first.
            uiOptions = 5890;
            getWindow().getDecorView().setSystemUiVisibility(5890);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uiOptions != 0) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = uiOptions;
            window.setAttributes(params);
        }
    }

    /**
     * 处理深度链接
     *
     * @param uri 链接
     */
    private void handleDeepLink(Uri uri) {
        if (uri == null) {
            Logger.e(TAG, "deep_link_hand(),uri is null");
            return;
        }
        String scheme = uri.getScheme();
        if (StringUtil.isEmpty(scheme)) {
            Logger.e(TAG, "deep_link_hand(),schema is null");
            return;
        }
        // A wrong scheme or path only logs and returns. The activity is not finished, unlike the
        // missing-parameter cases below.
        if (!"shuxiang".equalsIgnoreCase(scheme)) {
            Logger.e(TAG, "deep_link_hand(),schema not equals shuxiang");
            return;
        }
        String path = uri.getPath();
        // The path is lower-cased first, so "bookReading" and any other casing match.
        if (!StringUtil.toLowerCase(path).contains("bookreading")) {
            Logger.e(TAG, "deep_link_hand(),path not contains bookReading");
            return;
        }
        String bookID = uri.getQueryParameter("bookId");
        String chapterIndex = uri.getQueryParameter("chapterIndex");
        String channel = uri.getQueryParameter("chn");

        if (StringUtil.isEmpty(bookID)) {
            showErrorAndFinish("deep_link_hand(),bookId is empty");
            return;
        }

        if (StringUtil.isEmpty(chapterIndex)) {
            showErrorAndFinish("deep_link_hand(),chapter_index is empty");
            return;
        }

        try {
            // Any integer string is accepted, including negatives. It is stored before loadBook so
            // the load can start from that chapter.
            lastSelectedIndex = Integer.parseInt(chapterIndex);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorAndFinish("deep_link_hand(),章节索引不是整数");
            return;
        }

        // The id is kept in the field because no Book object comes with a deep link.
        this.bookId = bookID;
        loadBook(null, 3);

        Map<String, String> exData = new HashMap<String, String>();
        exData.put("book_id", bookID);
        exData.put("chapter_index", chapterIndex);

        // The channel is optional and is only recorded as "promotion" when present.
        if (StringUtil.isNotEmpty(channel)) {
            exData.put("promotion", channel);
        }

        AdStatHelper.addToDB2(buildActionLog(StatAction.view, exData, "deeplink"));
    }

    private void showErrorAndFinish(String errorMsg) {
        ToastUtil.show(SupperApplication.getAppContext(), errorMsg);
        finish();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            Uri uri = intent.getData();
            handleDeepLink(uri);
        } else if ("ACTION_NORMAL_DEFAULT".equalsIgnoreCase(action)
                || "ACTION_OPEN_IN".equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Book book = (Book) bundle.getSerializable("book");
                loadBook(book, 2);
            } else {
                SupperActivity.showConfirmDialog(this, "错误提示", "参数异常，Book对象为空", "关闭",
                        (dialogContext, dialogBundle) -> exitOnConfirm(dialogContext, dialogBundle), null);
            }
        } else {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    private void exitOnConfirm(Context context, Bundle bundle) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PageLayoutManager.clearMarks();
        // setIntent comes before handleIntent so that getIntent(), for example in
        // needAddToBookShelf, reads the new extras and not the launching ones.
        setIntent(intent);
        handleIntent(intent);
    }

    private void showRechargeReward(ReadRecord readRecord) {
        Book curBook = getCurBook();
        // Trims the title and strips CR and LF, then writes it back to the book so later readers
        // of the title see the cleaned text.
        String title = ("" + curBook.getBookTitle()).trim().replace("\r", "").replace("\n", "");
        bottomMenuTitle.setText(title);
        curBook.setBookTitle(title);
        boolean skipToken = false;
        // Only online books consider batch-buy and free status. The purchase history is then
        // loaded before reading starts.
        if (curBook.getBookType() == BookType.ONLINE) {//在线书籍,需要考虑购买状态
            if (curBook.notBatchBuy()) {
                updateBuyVisibility(false, "book.hasFree()||book.hasDiscount()");
            } else if (curBook.hasFree()) {
                updateBuyVisibility(false, "book.hasFree()_22");
            } else {
                updateBuyVisibility(true, "ABCD");
            }
            updateBuyIcon();
            showRechargeReward(new StartReadRunnable(readRecord, "loadBuyHistoryByBookId()"));
            skipToken = true;
        } else if (curBook.getBookType() == BookType.EPUB && curBook.getBookScore() > 0) {
            VipInfo vipInfo = UserManager.getVipInfo();
            // A VIP book read by a user with VIP free time left skips the purchase check and reads
            // at once.
            if (curBook.isVip() && (vipInfo != null && vipInfo.getVipFreeTime() > 0L)) {//非在线付费图书，如果是VIP,也不显示
                updateBuyVisibility(false, "vipUser read vipBook");
            } else {
                checkPurchased(curBook.getBookID(), new StartReadRunnable(readRecord, "loadBuyHistoryForOld()"));
                skipToken = true;
            }
        } else if (curBook.getBookType() != BookType.ONLINE && curBook.getBookScore() == 0) {
            updateBuyVisibility(false, "book.getBookScore() == 0");
        }
        // Comments are only shown for downloaded books.
        if (curBook.isDownloadBook()) {
            commentsView.setVisibility(View.VISIBLE);
        } else {
            commentsView.setVisibility(View.GONE);
        }
        // This runs after the type branches, so an imported book always ends with the buy button
        // hidden, whatever those branches decided.
        if (curBook.isImportedBook()) {
            updateBuyVisibility(false, "book.isImportedBook2()");
        }
        // StartReadRunnable must run exactly once. The online branch and the paid-EPUB purchase
        // check pass it as a callback and set skipToken, so it only runs directly here when
        // neither did.
        if (!skipToken) {
            new StartReadRunnable(readRecord, "other").run();
        }
    }

    /**
     * 阅读异常回调接口
     *
     * @param from      错误发生来源
     */
    @Override
    public boolean onReadError(Throwable throwable, String from) {
        // Forwards with 0 as the second argument, together with the error source.
        return handleReadException(throwable, 0, from);
    }

    /** Request code of the single purchase screen */
	private static final int SINGLE_PURCHASE_REQUEST_CODE = 12;

    /**
	 * Puts defaultLevel back to -100 so gotoSinglePurchase() may launch the purchase screen again.
	 */
	private static void resetActionCode() {
		defaultLevel = -100;
	}

    /**
     * 进度指示
     */
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    int stateCode;

    /**
	 * Releasing and nulling ttsHelper, clearing the selection and disabling auto play together
	 * return the reader to its non-speaking state.
	 */
	private void stopTtsAndReset() {
		if (ttsHelper != null) {
			ttsHelper.release();
			ttsHelper = null;
		}

		if (readerView != null) {
			readerView.resetSelectView();
		}

		autoPlayEnabled.set(false);
	}

    /**
	 * Opens the single purchase screen for a chapter, at most once until resetActionCode() runs.
	 * The page check below decides whether this call only records the page or really launches the
	 * screen.
	 */
	public void gotoSinglePurchase(Context context, ChapterInfo curChapter, int buyCurBook, boolean needReFlush, String fromClass) {
		Book curBook = getCurBook();
		// A book sold only as a whole, reaching a paid chapter, is sent to onBookChanged() instead
		// of the per-chapter screen.
		if (curBook.isNeedBuyAll() && curChapter != null && curChapter.getCoin() > 0) {
			onBookChanged(curBook);
			return;
		}
		// This runs before the pending-screen guard, so the buy count is refreshed even when the
		// screen is already open.
		if (needReFlush) {
			onBuyCountChanged(3);
		}
		// The purchase screen is already launched and not yet reset, so a second launch is
		// suppressed.
		if (defaultLevel == SINGLE_PURCHASE_REQUEST_CODE) {
			return;
		}

		PageInfo pif = readerView.getDisplayPageInfo();
		if (pif != null) {
			ReadRecord rc = readerView.getHelper().getPosition();
			// Unless forced or at the very start of the book, the purchase screen is only opened
			// when the previously kept page info is not a first page
			boolean needSkip = buyCurBook != 1 && (rc == null || rc.getChapterIndex() != 0 || rc.getPageIndex() != 0) && (adHolder == null || adHolder.isFirstPage());
			// The page is stored before the skip check returns, so the next call compares against
			// this page.
			adHolder = pif;
			if (needSkip) {
				return;
			}
		} else {
			Logger.e(tag, "pi is null");
		}

		this.bookPurchased = FileUtil.isBookDownloaded(curBook.getBookID());

		Intent intent = SignlePurchaseActivity.buildSinglePurchaseIntent(context, curBook, curChapter);

        intent.putExtra("from_class",fromClass);

        putSfToIntent(getSfByIntent(), intent);

		startActivityForResult(intent, SINGLE_PURCHASE_REQUEST_CODE);

        // Cleared after launching. With adHolder null the next call only stores its page and
        // returns, unless buyCurBook is 1 or the record is at chapter 0, page 0.
        adHolder = null;

        defaultLevel = SINGLE_PURCHASE_REQUEST_CODE;

        showNeedBuyTips("gotoSignleBuyActivity()");
    }

    public StatRecord buildActionLog(StatAction sa, Object parmas, String actionName) {
        StatRecord stat = StatRecord.getNewInstance();
        stat.setPage(PageKey.yu_du.name());
        stat.setParentPage(getParentPage());
        stat.addParamForPage(buildPageParams2());
        if (sa != null) {
            stat.setAction(sa.name());
        }
        if (parmas != null) {
            stat.setActionParams(GsonUtil.getGson().toJson(parmas));
        }
        if (actionName != null) {
            stat.setTarget(actionName);
        }
        return stat;
    }

    /**
     * Imported books are reported by title instead of id, with "import" set to "1".
     */
    private Map<String, Object> buildPageParams2() {
        Map<String, Object> map = new HashMap<>();
        Book book = getCurBook();
        if (book != null) {
            String id = book.getBookID();
            if (book.isImportedBook()) {
                id = book.getBookTitle();
                map.put("import","1");
            }
            map.put("book_id", id);
            map.put("book_source",book.getFromSource());
        }
        map.put("page_name", "阅读页");
        map.put("number", lastActionTime.get());
        return map;
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        return buildPageParams2();
    }

    /**
     * Returns true when the error was handled here. It returns false only for an unexpected error
     * while the network is available and debug mode is off. A null throwable counts as handled.
     */
    private boolean handleReadException(Throwable t, int buyCur, String from) {
		if (t == null) {
			return true;
		}

		Book curBook = getCurBook();
        Logger.e(TAG, "handException(" + from + "):", t);

        // A load already in progress is always reported as handled. If the current page is an
        // interstitial, the banner is hidden (-1) first. Exceptions thrown while handling that
        // page are printed and swallowed.
        if (t instanceof LoadingException) {
			Logger.e(TAG, "procressException(),ex.msg=" + t.getMessage());

			PageInfo pi = (readerView != null) ? readerView.getCurPageInfo() : null;
			boolean isPop = (pi != null && pi.isInterstitial());

			if (isPop) {
				applyBannerVisibility(-1, "handException()");

				try {
                    reportMiddleAdShow(pi);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.e(TAG, "procressException(00A),是插屏页");
			} else {
				Logger.e(TAG, "procressException(00B),不是插屏页");
			}
			return true;
		}

		if (t instanceof ChapterIndexException) {
			// The chapter index travels as the task's data. The UI task itself only re-runs
			// onBookChanged() and sets buyDialogCounter to 1.
			final Bundle bd = new Bundle();
			bd.putInt("chapter_index", ((ChapterIndexException) t).getChapterIndex());
			postRunOnUi(new UITask(this, bd) {
				@Override
				public void run() {
					onBookChanged(curBook);
					buyDialogCounter.set(1);
				}
			});
			return true;
		}

		final String ename = t.getClass().getSimpleName();
		t.printStackTrace();

		// Matching by simple name also catches the platform's NetworkOnMainThreadException, which
		// is not a NetworkMainThreadException. Either case reopens the book at the current record.
		if (t instanceof NetworkMainThreadException || "NetworkOnMainThreadException".equalsIgnoreCase(ename)) {
			startBookOpenInit(readerView.getCurrentReaderRecord(), false, "procressException(1)");
			return true;
		}

		if (t instanceof ApiException && ((ApiException) t).getErrorCode() == ErrorCode.CODE_001) {
			startBookOpenInit(readerView.getCurrentReaderRecord(), false, "procressException(2)");
			return true;
		}

		// An offline download that cannot be read locally leads to the book details page, and this
		// activity finishes. Online books skip this branch.
		if (t instanceof BookNeedDownloadException
				&& curBook != null
				&& curBook.isDownloadBook()
				&& curBook.getBookType() != Book.BookType.ONLINE) {
			postRunOnUi(new UITask(this) {
				@Override
				public void run() {
					BookReadingActivityNew.this.startActivity(BookDetailsActivity.buildBookIntent(SupperApplication.getInstance(), curBook.getBookID(), curBook.getBookTitle(),
							BookReadingActivityNew.class.getSimpleName()));
					BookReadingActivityNew.this.finish();
				}
			});
			return true;
		}

		if (t instanceof ChapterLoadException) {
			final ChapterLoadException cle = (ChapterLoadException) t;

			// Books sold only as a whole never reach the single purchase screen from a chapter
			// load failure.
			if (curBook != null && curBook.isNeedBuyAll()) {
				postRunOnUi(new UITask(this, cle.getChapter()) {
					@Override
					public void run() {
						onBookChanged(curBook);
					}
				});
				return true;
			}

			postRunOnUi(new UITask(this, cle.getChapter()) {
				@Override
				public void run() {
					// Drops the purchase prompt within 5000 ms of lastPageTime. For example, a
					// page turn 3000 ms ago means no prompt, and 6000 ms ago lets it through.
					if (lastPageTime.get() > 0 && System.currentTimeMillis() - lastPageTime.get() <= 5000) {
						return;
					}

					ChapterInfo curChapter = (ChapterInfo) getData();

					gotoSinglePurchase(getContext(), curChapter, buyCur, true, BookReadingActivityNew.class.getName());
				}
			});
			return true;
		}

		// The network is up and the error is not a connectivity or load failure, so it is treated
		// as unexpected.
		if (NetworkUtil.isAvailable(SupperApplication.getInstance()) && !(t instanceof UnknownHostException)
				&& !(t instanceof SocketTimeoutException)
				&& !(t instanceof ConnectException)
				&& !(t instanceof ConnectTimeoutException)
				&& !(t instanceof LoadException)) {
			Logger.e(tag, "Exception:", t);
			if (GlobalConfig.isDebugModel()) {
				postRunOnUi(new UITask(this, t) {
					@Override
					public void run() {
						// A dialog is never shown on a finishing or destroyed activity.
						if (!BookReadingActivityNew.this.isFinishing() && !BookReadingActivityNew.this.destoryed) {
							SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "error",
									ExceptionUtil.getStackTrace((Exception) getData()), "ok", null, null);
						}
					}
				});
				return true;
			}
			return false;
		}

		// ---------- 网络错误 -----------
		if (GlobalConfig.isDebugModel()) {
			ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
		}
		return true;
	}

    private void reportReadAndUpdateShelf(){
        Book book=getCurBook();
        if(book==null) {
            return ;
        }
        // Sex is reported as 0 for unknown, 1 for man and 2 for woman.
        int sex=0;
        int userSex=UserManager.getSex();
        if(userSex==Sex.man.getValue()){
            sex=1;
        }else if(userSex==Sex.woman.getValue()){
            sex=2;
        }
        ShareRequestParam.getInstance().setPageId(book.getBookID()).setPageTitle(book.getBookTitle()).setContentCategory(book.getCategoryName())
            .setContentLabel(book.getFirstTagFromTags()).setSex(sex);
        EventReporter.report(book.getBookID(), EventType.Read, book.getRequestId());
        if(book.isImportedBook()){
            showRechargeReward((ReadRecord) null);
            return;
        }else {
            boolean hasNewChapter = BookShelfFragment.hasNewChapter(book);
            boolean hasNewVersion = BookShelfFragment.hasNewVersion(book);
            // Every path ends in showRechargeReward(): directly here, or from the onFinally of the
            // updater or of the chapter list sync.
            if (!hasNewChapter && !hasNewVersion) {
                showRechargeReward((ReadRecord) null);
                return;
            }
            // With both updates, the chapter list sync waits until BookUpdater finishes, so it
            // reads the chapter update date after the book update. It does not show the reward
            // itself, since updateChapterList does.
            if(hasNewChapter && hasNewVersion){
                new BookUpdater(BookReadingActivityNew.this,book.getBookID()){
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        long chapterUpdateTime=BookShelfFragment.getChapterUpdateDate(getCurBook().getBookID());
                        updateChapterList(chapterUpdateTime);
                    }
                }.execute();
                return;
            }
            // The two checks below are exclusive here, because the both-updates case has already
            // returned.
            if(hasNewChapter){
                long chapterUpdateTime=BookShelfFragment.getChapterUpdateDate(book.getBookID());
                updateChapterList(chapterUpdateTime);
            }
            if(hasNewVersion){
                new BookUpdater(BookReadingActivityNew.this,book.getBookID()){
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        showRechargeReward((ReadRecord) null);
                    }
                }.execute();
            }
        }


    }

    /**
     * Type 3 loads the id held in this.bookId, and any other type loads the intent's "book_id".
     * Either falls back to the passed book's id. With no id at all, nothing is loaded.
     */
    private void loadBook(Book book, final int type) {
        String bookId;
        if (type == 3) {
            bookId = this.bookId;
        } else {
            bookId = getIntent().getStringExtra("book_id");
        }
        if (StringUtil.isEmpty(bookId) && book != null && StringUtil.isNotEmpty(book.getBookID())) {
            bookId = book.getBookID();
        }
        if(StringUtil.isEmpty(bookId)){
            return;
        }
        // This runs before the type 2 same-book check, so free counts are refreshed even when that
        // check returns early.
        refreshBook(bookId);
        if (type == 2) {
            Book cur = getCurBook();
            // Type 2 switches books. Reopening the current book leaves the reader state untouched.
            if (cur != null && bookId.equalsIgnoreCase(cur.getBookID())) {
                return;
            }
            setBookStateUnknown();
            clearBuyHistory();
            if (readerView != null) {
                readerView.changeToNewBook();
            }
            if (book != null) {
                setCurBook2(book, "checkBookIsValid()");
            }
        }
        final String chapIdEx = getIntent().getStringExtra("_target_chap_id_");
        final String chapIndexEx = getIntent().getStringExtra("_target_chap_index_");
        new ChapterLoadTask(this, bookId, book) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleLoadedBook((Book) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReadingActivityNew.this.showProgressDialog("");
            }

            protected void handleLoadedBook(Book book) throws Exception {
                super.onSuccess(book);
                if (book != null) {
                    setCurBook2(book, "LoadBookByIdTask()");
                }
                // Online books show one landing ad picked at random from the config list. Any
                // failure here is printed and ignored, so the book still opens.
                if(book!=null&&book.isOnLineBook()&&advertConfigList!=null&&advertConfigList.size()>0){
                    try {
                        Random random=new Random();
                        int nextInt=random.nextInt(advertConfigList.size());
                        LandInfo land = advertConfigList.get(nextInt).getLand();
                        if(land!=null){
                            loadContent2ScreenAd(land);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Only type 1 loads of books that need adding to the shelf save the last book id
                // and log the entry stat. The stat is skipped when the target chapter id is
                // "invalid_chapter_id".
                if (type == 1) {
                    if(needAddToBookShelf()) {
                        setLoadingViewVisible(false, "setChapterLoading");
                        // 记录用户上一次看的书
                        UserManager.saveLastBookId(getBookId());
                        try {
                            if (!"invalid_chapter_id".equalsIgnoreCase(chapIdEx)) {
                                StatRecord sr = BookReadingActivityNew.this.buildActionLog(StatAction.view, null, "单本书投放进入阅读页");
                                Map<String, Object> params = new HashMap<>();
                                if (StringUtil.isNotEmpty(chapIdEx)) {
                                    params.put("chapter_id",chapIdEx);
                                }
                                if (StringUtil.isNotEmpty(chapIndexEx)) {
                                    params.put("chapter_index",chapIndexEx);
                                }
                                params.put("book_id",getBookId());
                                sr.addParamForAction(params);
                                AdStatHelper.addToDB2(sr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closes the dialog opened in onPreExecute.
                BookReadingActivityNew.this.closeProgressDialog();
                // Without a current book after loading, the reader cannot continue and finishes.
                if (getCurBook() == null) {
                    BookReadingActivityNew.this.finish();
                } else {
                    reportReadAndUpdateShelf();
                    loadUserCenterConfig();
                    checkAlertGuideTips("LoadBookByIdTask_onFinally(" + type + ")");
                }
            }
        }.setChapterId(chapIdEx).execute();
    }

    private void refreshBook(final String bookId) {
        new FreeCountTask(this, bookId) {
        }.execute();
    }

    /**
     * Speaks the tip only while auto play is on and a TTS helper exists. When speaking completes,
     * TTS is released and auto play is turned off.
     */
    private void showNeedBuyTips(String from) {
		Logger.e(tag,"readCurChapterNeedBuyTips(),from=" + from + ",ab.get()=" + autoPlayEnabled.get() + ",ttsHelper is null = " + (ttsHelper == null));
		if (autoPlayEnabled.get() && ttsHelper != null) {
			ttsHelper.speak("本章需要购买");
			ttsHelper.setSynthesizerListener(new SynthesizerListener() {
				@Override
				public void onSpeakBegin() {

				}

				@Override
				public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

				}

				@Override
				public void onCompleted(SpeechError error) {
					stopTtsAndReset();
				}

				@Override
				public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

				}

				@Override
				public void onSpeakPaused() {

				}

				@Override
				public void onSpeakProgress(int percent, int beginPos, int endPos) {

				}

				@Override
				public void onSpeakResumed() {

				}
			});
		}
	}

    private void updateChapterList(long lastUpdateTime){
        Book book=getCurBook();
        new ChapterListSyncTask(this,book,lastUpdateTime){
            @Override
            protected void onSuccess(Object o) throws Exception {
                onChapterListLoaded((List<ChapterInfo>)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                setLoadingViewVisible(true,"startUpdateChapterList");
            }

            protected void onChapterListLoaded(List<ChapterInfo> chapterInfoList) throws Exception {
                super.onSuccess(chapterInfoList);
                Logger.e(tag,"\u7ae0\u8282\u66f4\u65b0\u6210\u529f\uff01");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                showRechargeReward((ReadRecord) null);
                BookShelfFragment.sendRefreshShelf();
            }
        }.execute();
    }

    private class AdCountDownTimer extends CountDownTimer {
        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Cancelling here also stops onFinish, so no video plays after the activity is destroyed.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (BookReadingActivityNew.this.isDestroyed()) {
                cancel();
                return;
            }
            // Seconds come from integer division, so 4999 ms shows as "(4s)".
            String text = String.format(Locale.getDefault(), "(%ds) 后播放一段视频,可手动关闭",
                    Long.valueOf(millisUntilFinished / 1000L));
            countdownTextView.setText(text);
        }

        @Override
        public void onFinish() {
            showFullScreenVideo2();
        }
    }

    /**
     * 把搜索结果添加到列表的句柄
     */
    public static class SearchResultHandler extends Handler {

        private WeakReference<GlobalSearchAdapter> adapterRef = null;

        public SearchResultHandler(GlobalSearchAdapter adp) {
            super();
            if (adp != null) {
                adapterRef = new WeakReference<>(adp);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter is held weakly. Once it is collected, every message is dropped.
            if (adapterRef == null || adapterRef.get() == null) {
                return;
            }
            GlobalSearchAdapter adp = adapterRef.get();
            // Only this what value is handled, and its obj must be a BookUtil.SearchResult. Each
            // result is appended and the list is refreshed right away.
            if (msg.what == BookUtil.MSG_SEARCH_RESULT) {
                BookUtil.SearchResult sr = (BookUtil.SearchResult) (msg.obj);
                adp.addItem(sr, null);
                adp.notifyDataSetChanged();
            }
        }
    }

    public static final EventTarget EVENT_TARGET = new EventTarget(BookReadingActivityNew.class.getName());

    private int statusBarHeight;

    /**
     * Static fields outlive any single activity instance; onDestroy clears the lists but keeps the
     * references.
     */
    private static volatile com.pelverix.core.ReaderStyle readStyle = null;

    @Inject
    ReadStyleDao readStyleDao;

    private final int presetCode = 0;

    @InjectView(R.id.act_book_reading_self_banner_iv)
    private ImageView selfBannerIcon;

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
                flushReadTime();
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
                    FontThemeItem item = ThemeManager.getTheme(getReaderHelper().getThemeId());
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ADRunnable ad = MainActivity.getSplashAd();
            if (ad != null) {
                ad.destroy();
            }
            ADRunnable chapterCardAd = getChapterCardAd();
            if (chapterCardAd != null) {
                chapterCardAd.destroy();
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
        clearListeners();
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
        clearBuyHistory();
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
        showOrHideAdvert2("onActivityResult()", true);
        Book book = getCurBook();
        // Every result is forwarded to the share API, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_SETTINGS_RC) {
            // An empty pending list ends handling here, before the permissions are checked.
            int sz = deniedResults.size();
            if (sz <= 0) {
                Logger.e("PERMISSIONS_FLAG", "onActivityResult(),sz==0");
                return;
            }
            String[] permission = new String[sz];
            EasyPermissions.hasPermissions(this, deniedResults.toArray(permission));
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
            ReadRecord searchRecord = ReadRecord.create(book.getBookID());
            searchRecord.setChapterIndex(searchResult.getChapterId());
            new BookOpenInitTask(this, book, readStyle, searchRecord, false) {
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
                    updateHelper(pageLayout);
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
                    int brightness = Math.max(daySeekBar.getProgress(), 5);
                    setScreenBrightness(brightness);
                }
                if (nightSeekBar != null && nightSeekBar.getVisibility() == View.VISIBLE) {
                    int brightness = Math.max(nightSeekBar.getProgress(), 5);
                    setScreenBrightness(brightness);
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
                updateBuyVisibility(false, "onActivityResult(buy)");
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
                    } catch (Exception e) {
                        e.printStackTrace();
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
                        updateHelper(pageLayout);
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

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightLoadingProgress;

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
                            chapterList = readerView.getHelper().getChapters();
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
                                int payStatus = ChapterDownloadTask.canAutoDownload(chapterInfo, book, R2aActivity.getPurchaseInfoForChapter(chapterInfo, chapterInfo.getCoin(), book).getPayNum());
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
        attachSfToBook(book);
        new BookOpenInitTask(BookReadingActivityNew.this, book, readerHelper, record, reloadRepeat) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                applyHelper((PageLayoutManager) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                setLoadingViewVisible(true, "startBookOpenInitTask_" + from);
            }

            protected void applyHelper(PageLayoutManager pageLayout) throws Exception {
                if (isFirstOpen()) {
                    Book openedBook = getOpenedBook();
                    setCurBook2(openedBook, "BookOpenInitTask()");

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
                updateHelper(pageLayout);
                if (autoPlayEnabled.get()) {
                    replaySpeech();
                }

                Book currentBook = getCurBook();

                // loadState works as a one-shot latch: the EPUB open record is written once per
                // activity, on the first successful load, and later loads skip it.
                if (BookReadingActivityNew.this.loadState == 0 && currentBook != null && currentBook.getBookType() == Book.BookType.EPUB) {
                    final int index = getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.sendBookCoverChanged(currentBook.getBookID(), index, BookReadingActivityNew.this);
                    BookReadingActivityNew.this.loadState = 1;
                }

                // This stamps the time of the last successful open. It is not updated when the
                // task fails.
                lastOpenTime.set(System.currentTimeMillis());
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                final Book currentBook = getCurBook();
                // On the first open of an online book, when the network is down or the error is a
                // connect, timeout, DNS or response error, a network dialog is shown whose button
                // finishes the activity. The return skips the generic handling below.
                if (isFirstOpen()) {
                    if (currentBook.getBookType() == Book.BookType.ONLINE) {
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
                BookShelfFragment.sendRefreshShelf();
                if (isFirstOpen()) {
                    showFullScreenSettingTip();
                    checkBookExists(getCurBook());
                }

                // The chapter menu is filled only while it is empty. The static cache is
                // preferred, and the helper's list is used as a fallback.
                if (chapterList == null || chapterList.size() == 0) {
                    if (chapterList != null && chapterList.size() > 0) {
                        cacheChapters(getCurBook().getBookID(), chapterList);
                    } else {
                        if (readerView.getHelper() != null) {
                            if (readerView.getHelper().getChapters() != null) {
                                cacheChapters(getCurBook().getBookID(), readerView.getHelper().getChapters());
                            }
                        }
                    }
                }

                if (isFirstOpen()) {
                    loadVipRemindWindow();
                    // When data is still pending, the loading view stays up and a delayed message
                    // is queued 50 000 ms (50 s) later.
                    if (readerView.getCurPageInfo() != null) {
                        setLoadingViewVisible(false, "startBookOpenInitTask-2");
                    } else {
                        sendEmptyMessageDelayed(DeviceInfo.EVENT_HIDE_READER_LOADING, 50000L);
                    }
                } else {
                    setLoadingViewVisible(false, "startBookOpenInitTask-3");
                }
                checkAddBookFirstCover2();
                reloadIfNeeded(false);
                initFontThemes();
                resetSummary();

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
            if (isNightMode()) {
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
                    FontThemeItem themeItem = ThemeManager.getTheme(getReaderHelper() != null ? getReaderHelper().getThemeId() : "1");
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
            ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), view);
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
            if (bookExistState == BookExistState.exists) {
                view.setText("(已在书架)");
            } else {
                view.setText("");
            }
        }

        if (bookExistState == BookExistState.exists) {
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
        setCurBook2(newBook, "updateHelper()");
        if (readerHelper != null) {
            fontSizeCurView.setText(String.valueOf(readerHelper.getFontSize()));
        }
        chapterList = helper.getChapters();
        cacheChapters(getCurBook().getBookID(), chapterList);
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
        attachSfToBook(book);
        new AddToCartTask(this, book, isAutoBuy) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onAddSuccess((Boolean) o);
            }

            protected void onAddSuccess(Boolean aBoolean) throws Exception {
                // The base success handling runs before the activity is told the book was added.
                super.onSuccess(aBoolean);
                BookReadingActivityNew.this.onAddToCartSuccess();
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

    // ==================== region: 点击手势处理 ====================

    @Override
    public void onClick(View v) {
        // adLoaded guards the slide-out, so further taps return early while it runs. Both end and
        // cancel clear the flag and hide the view. A cancelled animation still leaves the view
        // gone, and it responds again the next time it is shown.
        if (v == view4Root) {
            if (adLoaded) {
                return;
            }
            slideView(v, SupperApplication.getScreenWidth(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    adLoaded = false;
                    view4Root.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    adLoaded = false;
                    view4Root.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // This is set after the animation starts, and the listener clears it again.
            adLoaded = true;
            return;
        } else if (v == bottomAddToBookShelf) {
            try {
                String curBookId = this.getCurBook().getBookID();
                // Stat logging sits in its own try, so a failure there cannot stop the book being
                // added to the shelf.
                AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "加书架_button").addParamForAction("book_id", curBookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.addToBookShelf(false);
            return;
        } else if (v == gdtBannerDefaultLayout) {
            startOpenVip(this, "阅读底部banner");
            return;
        } else if (v == bottomGameCenter) {
            WelfareCenterFragment.checkPhonePermissionAndOpen(this);
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "阅读菜单游戏中心"));
            return;
        } else if (v == openBoxImage) {
            this.onBoxClick();
            return;
        } else if (v == advertTopBannerPingBiView) {
            // This consumes the tap so it never reaches super.onClick or the menu handling below.
            return;
        } else if (v == advTipsLayout) {
            String msg = "已获得免费阅读时长，到期后可再次领取";
            ToastUtil.show(this, msg);
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_download_chapters) {
            // -1 marks that no index has been found yet. The chapter id is preferred for the batch
            // download intent. The index is used only when no id was found: it comes from the
            // page's record, else the reader's current record, else 0.
            int curChapterIndex = -1;
            String curChapterId = null;
            try {
                if (readerView != null) {
                    PageInfo pageInfo = readerView.getCurPageInfo();
                    if (pageInfo != null) {
                        curChapterId = pageInfo.getChapterId();
                        ReadRecord rd = pageInfo.getReadRecord();
                        if (rd != null) {
                            curChapterIndex = rd.getChapterIndex();
                        }

                    }

                    if (curChapterIndex == -1) {
                        ReadRecord currentRecord = readerView.getCurrentReaderRecord();
                        curChapterIndex = currentRecord != null ? currentRecord.getChapterIndex() : 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isNotEmpty(curChapterId)) {
                startActivity(BatchDownloadActivity.createIntentById(this, this.getCurBook(), curChapterId));
            } else {
                startActivity(BatchDownloadActivity.createIntentByIndex(this, this.getCurBook(), curChapterIndex));
            }

            return;
        } else if (vipAdvertView == v) {
            // The bottom menu is toggled before the VIP page opens.
            this.toggleBottomMenu("gdt_qu_advert");
            startOpenVip(this, "阅读菜单");
            return;
        } else if (gdtBannerCloseLayout == v) {
            // When a close-button operate ad exists, the tap goes to its landing action instead of
            // the VIP page. With an operate ad but no landing action, it returns without doing
            // anything.
            OperateAd operateAd = firstBannerCloseButton();
            if (operateAd != null) {
                LandAction landAction = operateAd.getLand();
                if (landAction != null) {
                    landAction.setWhereFrom("阅读底部banner关闭按钮");
                    LandTypeRouter.dispatchLand(this, landAction);
                    Map<String, Object> paramsAtALandAction = new HashMap<>();
                    paramsAtALandAction.put("config", operateAd);
                    paramsAtALandAction.put("position", "阅读底部banner关闭按钮");
                    AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "活动入口")
                            .addParamForAction(paramsAtALandAction));
                }
                return;
            }
            // The text "null" keeps chapter_id present in the stat record when the reader view or
            // its page info is unavailable. The exception is only printed.
            String chapterId = "null";
            try {
                chapterId = this.readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord statRecord = buildActionLog(StatAction.click, null, "关闭广告_button")
                    .addParamForAction("chapter_id", chapterId);
            statRecord.addParamForAction("position", "底部");
            statRecord.addParamForAction("source", GuideActivity.getAdTypeLabel(getBannerAdvType()));
            AdStatHelper.addToDB(statRecord);
            startOpenVip(this, "阅读底部banner关闭按钮");
            return;
        }
        // Views handled above return before this line, so super.onClick only sees taps the first
        // group did not claim.
        super.onClick(v);
        // The book is read once here and shared by every branch below.
        Book book = this.getCurBook();
        if (v == advertContentImage) {
            if (this.adLoaderHelper != null) {
                reportTopBannerClick(Adv_Type.self);
                LandInfo landAction = adLoaderHelper.getLand();
                landAction.setTempIntentData(buildStatParams());
                LandTypeRouter.dispatchLand(this, landAction);
            }
            return;
        } else if (v == audioEntranceView) {
            String chapterId = "null";
            try {
                chapterId = this.readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "幸运折扣_button")
                    .addParamForAction("chapter_id", chapterId));
            startActivity(R1Activity.createIntent(this, "阅读界面-折扣入口"));
            return;
        } else if (v == rdCloseView) {
            String chapterId = "null";
            try {
                chapterId = this.readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "关闭幸运折扣_button")
                    .addParamForAction("chapter_id", chapterId));
            // This hides the entrance now and records the close so it stays closed later.
            audioEntranceView.setVisibility(View.GONE);
            UserManager.markDiscountEntranceClosed();
            return;
        } else if (v == buyDialog) {
            // Only a counter of exactly 1 acts, and it is decremented first, so later taps on the
            // dialog do nothing until the counter is set again. The record is reopened only when
            // the current page has no lines to show.
            if (buyDialogCounter.get() == 1) {
                buyDialogCounter.decrementAndGet();
                PageInfo pageInfo = readerView.getCurPageInfo();
                if (pageInfo == null || pageInfo.getPageLines() == null || pageInfo.getPageLines().size() <= 0) {
                    startBookOpenInit(this.buildReaderRecord(), false, "onClick(buyBookDialogLayout)");
                }
            }

            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_book_detail) {
            // 书籍详情

            StatUtil.reportEvent("Read_Nav_Click", "书籍详情");
            closePopupWindow();
            // The source tag joins the class name, title, type name and origin with underscores.
            // getBookType() must not be null here, because name() is called on it.
            Intent intent = BookDetailsActivity.buildOpenIntent(this, book, BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom());
            startActivity(intent);
            return;
        } else if (v == speaker1Text
                || v == speaker2Text
                || v == speaker3Text) {
            // All three speaker fields are TextView, so the cast holds for any of them.
            TextView tv = (TextView) v;
            onVoiceSelected(tv, true);
            return;
        } else if (v == pagePlayOrPauseIcon) {
            // While speaking, a tap pauses playback. Paused or never-started playback starts, and
            // the engine is initialized first if needed. Any other play state changes nothing, but
            // the page is still redrawn at the speaking position and the icon refreshed.
            if (ttsHelper != null) {
                if (ttsHelper.isSpeaking()) {
                    ttsHelper.pause();
                    StatUtil.reportEvent("Speaking_Operation", "暂停");
                } else if (ttsHelper.isPaused() || ttsHelper.getPlayState() == ReadTimeTracker.PlayState.none) {
                    if (ttsHelper.isInitialized()) {
                        ttsHelper.start();
                    } else {
                        ttsHelper.init();
                        ttsHelper.start();
                    }
                    StatUtil.reportEvent("Speaking_Operation", "播放");
                }

                this.readerView.reDraw(ttsHelper.getSpeakingPosition());
                updateYuyinPlayIcon();
            }
            return;
        } else if (v == pagePreIcon) {
            // The tint is reset before the chapter checks, so it changes even when the tap stops
            // at the first chapter or at a missing helper.
            autoPlayEnabled.set(true);
            PageLayoutManager.markTurnNext();
            if (ReaderStyle.isNightMode()) {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            // 上一章
            if (this.readerView == null || this.readerView.getHelper() == null) {
                return;
            }
            // This check keeps changeChapter from being asked for the chapter before the first
            // one.
            if (readerView.getHelper().isFirstChapter()) {
                String txt = "当前已是第一章";
                ToastUtil.show(this, txt);
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() - 1);
                StatUtil.reportEvent("Speaking_Operation", "上一章");
            }
            return;
        } else if (v == pageNextIcon) {
            // 下一章
            autoPlayEnabled.set(true);
            PageLayoutManager.markTurnNext();
            if (ReaderStyle.isNightMode()) {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (this.readerView == null || this.readerView.getHelper() == null) {
                return;
            }
            // This check keeps changeChapter from being asked for the chapter after the last one.
            if (readerView.getHelper().isLastChapter()) {
                String txt = "当前已是最后一章";
                ToastUtil.show(this, txt);
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() + 1);
            }
            StatUtil.reportEvent("Speaking_Operation", "下一章");
            return;
        } else if (v == speakerMoreView) {
            // Speech is paused before the engine settings open, so it does not keep playing behind
            // them. A failure to open them is only printed.
            try {
                if (ttsHelper != null) {
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (v == bottomMenuMoreIv) {
            StatUtil.reportEvent("Read_Nav_Click", "更多");
            showPopupMenu();
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_market_tv) {
            StatUtil.reportEvent("Read_Nav_Click", "添加书签");

            closePopupWindow();
            addBookmark();
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_share) {
            StatUtil.reportEvent("Read_Nav_Click", "分享本书");
            closePopupWindow();
            this.adHelper.prepare();
            this.adHelper.setBook(book);
            this.adHelper.share();
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_search_tv) {
            StatUtil.reportEvent("Read_Nav_Click", "全文搜索");
            closePopupWindow();
            toggleBottomMenu("popup_book_reading_menu_search_tv");
            // 0x72 is the request code that tells this search result apart when it returns.
            startActivityForResult(BookReadSearchActivity.getStartIntent(this, book), 0x72);
            return;
        } else if (v == fontSizeReduce) {
            this.decreaseFontSize();
            return;
        } else if (v == fontSizePlus) {
            this.increaseFontSize();
            return;
        } else if (v == bottomMenuDir) {
            StatUtil.reportEvent("Read_Tabbar_Click", "目录");
            // A null record means the reader helper is not ready. The directory is opened only
            // with a known chapter index.
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd == null) {
                String txt = "helper 未初始化成功！";
                ToastUtil.show(BookReadingActivityNew.this, txt);
                return;
            }
            toggleBottomMenu("menuDir");

            // 0xa is the request code for the directory result.
            startActivityForResult(BookDirNewActivity.createIntent(this, book, rd.getChapterIndex()), 0xa);
            return;
        } else if (v == bottomMenuOptions) {
            StatUtil.reportEvent("Read_Tabbar_Click", "设置");
            PageInfo pageInfo = readerView.getCurPageInfo();
            CurlView.logPageInfoText(tag, pageInfo);
            toggleBottomMenu("menuOptions");
            toggleStyleLayout();
            return;
        } else if (v == bottomMenuYunyin) {
            StatUtil.reportEvent("Read_Tabbar_Click", "朗读");
            startSpeaking(1);
            StatUtil.reportPageView(this, "Speaking_PV");
            return;
        } else if (v == commentsView || v.getId() == R.id.popup_book_reading_menu_comments) {
            toggleBottomMenu("menuComments");
            StatUtil.reportEvent("Read_Nav_Click", "评论");
            Book.BookType bookType = book.getBookType();
            // Online books open the discussion for the current page's chapter. The local file
            // formats below open the community web page, and any other type opens the book club
            // comment screen.
            if (bookType == Book.BookType.ONLINE) {
                ReadRecord record = this.readerView.getCurPageInfo().getReadRecord();
                String chapterUrl = this.readerView.getHelper().getChapterId(record.getChapterIndex());
                String chapterTitle = this.readerView.getHelper().getChapterTitle(record.getChapterIndex());
                StatUtil.reportEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.createIntent(this, chapterUrl, chapterTitle, book));
            } else if (bookType == Book.BookType.EPUB
                    || bookType == Book.BookType.PDF
                    || bookType == Book.BookType.TXT
                    || bookType == Book.BookType.PDFV2
                    || bookType == Book.BookType.EBK2
                    || bookType == Book.BookType.UMD
                    ) {

                String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/home/", book.getBookID());
                startActivity(WebViewActivity.createIntent(this, book.getBookTitle(), url, false));
            } else {
                BookInfo bookInfo = new BookInfo(book.getBookID(), book.getBookDesc(), book.getBookTitle(), book.getBookCoverURL(), 0);
                bookInfo.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.createCommentIntent(this, bookInfo,
                        bookInfo.isCartoon()));
            }
            // The comment count badge is hidden once the comments have been opened.
            commentsCountView.setVisibility(View.GONE);


            closePopupWindow();

            return;
        } else if (v == nightView) {
            // toNightMode is true when the current theme is night. The stat label, the new key and
            // the reader's night flag therefore all take the opposite of the current mode.
            String key = ThemeManager.getInstance().getTheme();
            boolean toNightMode = "night".equals(key);
            StatUtil.reportEvent("Read_Tabbar_Click", toNightMode ? "白天" : "黑夜");

            key = toNightMode ? "day" : "night";

            ThemeManager.getInstance().setTheme(key);

            // The theme is stored before the event goes out, so listeners reading ThemeManager
            // already see the new key.
            this.sendEvent(new Event(EventTarget.any, EventTypes.DAY_NIGHT_CHANGED));

            if (readerHelper != null) {
                readerHelper.onNightModeChanged(!toNightMode);
            }

            setFilterStatusBarColor();
            toggleBottomMenu("menuNight");
            // The page timer restarts before the reload that the theme switch triggers.
            lastPageTime.set(System.currentTimeMillis());
            reloadPage(true);
        } else if (v == bottomMenuRoot) {
            this.toggleBottomMenu("layoutBottomMenu");
        } else if (v == styleRoot) {
            toggleStyleLayout();
        } else if (v == bottomMenuTopLeftLayout) {
            this.handleExit();
        } else if (v == moreSettingView) {
            toggleStyleLayout();
            startActivity(BookReadSetting.createIntent(this, readerHelper, book));
        } else if (v == progressChapterNext) {
            PageLayoutManager.markTurnNext();
            StatUtil.reportEvent("Read_Schedule_Click", "下一章");
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isLastChapter()) {
                ToastUtil.show(this, "当前已是最后一章");
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() + 1);
            }
        } else if (v == chapterPreView) {
            PageLayoutManager.markTurnNext();
            StatUtil.reportEvent("Read_Schedule_Click", "上一章");
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isFirstChapter()) {
                ToastUtil.show(this, "当前已是第一章");
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() - 1);
            }
        } else if (v == yuyinExit) {
            onBuyCountChanged(1);
            timeRecordProgress.restart();
            return;
        } else if (v == yuyinMenuRoot) {
            updateVoiceMenu(false, 0);
            return;
        } else if (v == bottomMenuBuy) {
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            // Without valid free reading time, every buy tap goes to the VIP page. The mode table
            // below is reached only while free time is still valid.
            if (!AdvStateTask.isFreeTimeValid()) {
                startOpenVip(this, "点击购买");
                return;
            }

            // buyMode is 1 for books with a score of 0 or less. It is 2 or 3 for VIP books while
            // the user has VIP free time, with 2 when the whole book must be bought, and 5
            // otherwise. A non-VIP book that must be bought whole goes to onBookChanged and
            // returns before the icon refresh.
            int buyMode=-1;

            VipInfo vipInfo = UserManager.getVipInfo();

            if (book.getBookScore() <= 0F) {
                buyMode = 1;
                StatUtil.reportEvent("Read_Nav_Click", "批量下载");
            } else {

                // 会员免费时长大于0
                if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    if (book.isNeedBuyAll()) {
                        buyMode = 2;
                        StatUtil.reportEvent("Read_Nav_Click", "批量下载");
                    } else {
                        buyMode = 3;
                        StatUtil.reportEvent("Read_Nav_Click", "批量下载");
                    }
                } else {
                    if (book.isNeedBuyAll()) {
                        StatUtil.reportEvent("Read_Nav_Click", "整本购买");
                        onBookChanged(book);
                        return;
                    } else {
                        buyMode = 5;
                        StatUtil.reportEvent("Read_Nav_Click", "批量购买");
                    }
                }
            }
            // Imported books hide the buy entry but still fall through to the mode dispatch below.
            if (book != null && book.isImportedBook()) {
                this.updateBuyVisibility(false, "book.isImportedBook()");
            }

            this.updateBuyIcon();
            if (buyMode == 1) {

                // Mode 1 shows batch buy only for online books. Other types stop here, after the
                // icon refresh.
                if (book.getBookType() != Book.BookType.ONLINE) {
                    return;
                }
                this.showBatchBuy();

            } else if (buyMode == 2 || buyMode == 3) {

                // Mode 2 always has isNeedBuyAll true, so this check returns for it. Only mode 3
                // on an online book goes on to showBatchBuy.
                if (book.isNeedBuyAll() || book.getBookType() != Book.BookType.ONLINE) {
                    return;
                }
                this.showBatchBuy();
            } else if (buyMode == 5) {
                this.showBatchBuy();
            }


        } else if (v == timeRecordProgress) {
            //点击布奖励规则弹框
            final boolean isLogin = isLoggedIn();
            // isLogin is captured at tap time. On OK it decides between logging an acknowledgement
            // and opening login, using the state from before the dialog showed.
            showReadTimeTipsDialog(false, this, new ChoiceClickListener.ChoiceDialogListener() {
                @Override
                public void onOK(Bundle extra) {
                    if (isLogin) {
                        AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "知道了_button"));
                    } else {
                        // 0x73 is the request code for the login result.
                        startActivityForResult(LoginActivityNew.createDefaultIntent(BookReadingActivityNew.this), 0x73);
                        Map<String, String> map = new HashMap<>(1);
                        map.put("type", "立即登录");
                        AdStatHelper.addToDB(buildActionLog(StatAction.click, map, "立即登录"));
                    }
                }

                @Override
                public void onCancel(Bundle extra) {

                }

            });
            AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "奖励规则弹窗"));
            reportRewardClick(StatAction.click, isLogin ? "登陆" : "未登录", "奖励规则弹窗");
        }
    }

    // ==================== endregion ====================

    private void showBatchBuy() {
        recordBuyEvent(BuyType.batch_buy);
        openBatchBuyPage();
        // The buy dialog is hidden before the bottom menu is toggled, so the two are not shown
        // together.
        if (buyDialog.getVisibility() == View.VISIBLE) {
            buyDialog.setVisibility(View.GONE);
        }
        toggleBottomMenu("fff");
    }

    /**
     * Builds a record at the very start of the current book: chapter 0, showable 0, char 0.
     */
    private ReadRecord buildReaderRecord() {
        ReadRecord record = new ReadRecord();
        record.setBookID(getCurBook().getBookID());
        record.setChapterIndex(0);
        record.setShowableIndex(0);
        record.setCharIndex(0);
        return record;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

    }

    void onBuyCountChanged(int whereFrom) {
        if (speechSession != null) {
            // The utility time is read before reset clears it, and it is reported only when
            // positive.
            long utilityTime = speechSession.getReadTime2();
            speechSession.resetReadTime();
            if (utilityTime > 0l) {
                try {
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("utility_time", String.valueOf(utilityTime));
                    extraMap.put("where_from", String.valueOf(whereFrom));
                    analytics.AdStatHelper.addToDB2(buildActionLog(StatAction.click, extraMap, "退出朗读_button"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        autoPlayEnabled.set(false);
        // The speaker is stopped before it is released, and the field is nulled so later checks
        // see no active speech.
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper.release();
            ttsHelper = null;
        }
        curTmpSpeaker = null;
        updateVoiceMenu(true, -1);
        if (readerView != null) {
            readerView.resetSelectView();
        }
        // With the listener detached, any check change made while the timer is cancelled does not
        // call back into this activity.
        timerRadioGroup.setOnCheckedChangeListener(null);
        cancelSleepTimer(true);
    }

    /**
     * Returns true when the guide was already shown. Otherwise it shows the guide and returns
     * false; the guide is marked as shown only when it is tapped.
     */
    private boolean checkAlertGuideTips(String from) {
        Logger.e(TAG, "checkIsAlertGuideTips(),from=" + from);
        boolean ab_isAddedBookGuide = UserManager.isReadGuideShown();
        if (ab_isAddedBookGuide) {
            return ab_isAddedBookGuide;
        }
        guideView.setVisibility(View.VISIBLE);
        analytics.AdStatHelper.addToDB(buildActionLog(StatAction.view,
                null, PageKey.page_self.name()).setPage("阅读引导页"));
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.AdStatHelper.addToDB(buildActionLog(StatAction.click,
                        null, "点击_button").setPage("阅读引导页"));
                guideView.setVisibility(View.GONE);
                UserManager.setReadGuideShown();
                // Once the guide closes, the banner is switched to the self banner or the ad
                // banner, unless banners are off.
                if (!isNoBanner()) {
                    if (isSelfBanner()) {
                        changeSelfBanner(presentModel, "手势引导页关闭");
                    } else {
                        onBannerChanged(presentModel, "手势引导页关闭");
                    }
                }
            }
        });
        return ab_isAddedBookGuide;
    }

    /**
     * 停留在书籍首页时显示书本信息
     */
    private void checkAddBookFirstCover2() {
        ReadRecord rr = null;
        try {
            rr = readerView.getCurrentReaderRecord();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A record that cannot be read is treated like the first page, so the book description is
        // shown.
        if (rr != null) {
            Logger.e(TAG, "checkAddBookFirstCover()_0,chapterIndex=" + rr.getChapterIndex() + ",showableIndex=" + rr.getStartShowable());
        } else {
            Logger.e(TAG, "checkAddBookFirstCover()_0,rr is null");
        }

        // The cover is only hidden when reading is past chapter 0, showable 0.
        if (rr != null && (!(rr.getChapterIndex() == 0 && rr.getStartShowable() == 0))) {
            Logger.e(TAG, "checkAddBookFirstCover()_B");
            if (view4Root != null) {
                view4Root.setVisibility(View.GONE);
            }
        } else {
            Logger.e(TAG, "checkAddBookFirstCover()_A");
            updateBookDescLayout2(getBook3());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.daySeekBar2 || seekBar == this.nightSeekBar2) {
            if (fromUser) {
                // From API 23, writing system settings needs the WRITE_SETTINGS grant. Without it
                // the drag is ignored, and a request dialog is shown unless one is already up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(BookReadingActivityNew.this)) {
                        if (ab_dialog_is_showing.get()) {
                            return;
                        }
                        showRequestPermDialogByWRITE_SETTINGS(112, "屏幕亮度调节");
                        return;
                    }
                }
                boolean ab_isAuto = BrightnessHelper.isAutoBrightness(this.getContentResolver());
                // Automatic brightness is switched off first so the system does not override the
                // manual level.
                if (ab_isAuto) {
                    BrightnessHelper.disableAutoBrightness(BookReadingActivityNew.this);
                }
                progress = Math.max(seekBar.getProgress(), 0);
                // The overlay alpha runs from 0.50 at progress 0 down to 0.0 at progress 100;
                // progress 40 gives 0.30.
                float f_alpha = 0.50f - progress * 0.005f;
                topPanel.setAlpha(f_alpha);
                // The mirror bar is set from code, so its own callback arrives with fromUser false
                // and does not loop back here.
                if (seekBar == this.nightSeekBar2) {
                    daySeekBar2.setProgress(progress);
                } else if (seekBar == this.daySeekBar2) {
                    nightSeekBar2.setProgress(progress);
                }
            }
        } else if (seekBar == this.daySeekBar || seekBar == this.nightSeekBar) {
            if (fromUser) {
                // Capped at 99, so dragging to the end stays inside the book. The value -1 is read
                // in onStopTrackingTouch as no drag pending.
                forcedProgress.set(Math.min(99, seekBar.getProgress()));
                progressIndex.setText(forcedProgress.get() + "%");
                if (progressChapterLayout.getVisibility() != View.VISIBLE) {
                    progressChapterLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setScreenBrightness(final int brightness) {
        android.provider.Settings.System.putInt(this.getContentResolver(), "screen_brightness", brightness);
        int brightnessValue = android.provider.Settings.System.getInt(this.getContentResolver(), "screen_brightness", -1);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The window is only updated for a read-back value of 1 to 255. A missing setting (-1) or
        // 0 leaves it as it is; 128 gives about 0.502.
        if (0 < brightnessValue && 256 > brightnessValue) {
            layoutParams.screenBrightness = Float.valueOf(brightnessValue) / 255.0f;
            this.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.daySeekBar || seekBar == this.nightSeekBar) {
            if (forcedProgress.get() != -1) {
                ReadRecord rr = createRecordByProgress(forcedProgress.get(), readerView.getHelper());
                if (rr != null) {
                    try {
                        // The turn direction is marked before the position moves, ahead of loading
                        // the page.
                        PageLayoutManager.markTurnNext();
                        readerView.getHelper().setRecord(rr);
                        rr.setTag(tag);
                        readerView.loadCurPageInfoByFirst(TAG + "_onStopTrackingTouch()");
                        playCurrentPageTts();
                        refreshReadingStatus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The chapter layout stays visible even when the jump failed or no record was
                // built.
                progressChapterLayout.setVisibility(View.VISIBLE);
            }
        } else if (seekBar == yuyinSeekBarDay || seekBar == yuyinSeekBarNight) {
            StatUtil.onEvent("Read_Schedule_Click", "拖动");
            int speed = seekBar.getProgress();
            // The speed is saved even when no speech is running; the page is only refreshed while
            // a speaker exists.
            UserManager.setSpeakSpeed(speed);
            if (ttsHelper != null) {
                ttsHelper.setSpeed(speed);
                refreshReaderPage();
            }
        } else if (seekBar == this.daySeekBar2 || seekBar == this.nightSeekBar2) {
            // The brightness alpha is saved only on release, not on every progress step.
            UserManager.setBrightnessAlpha(topPanel.getAlpha());
        }
    }

    /**
     * Maps a percentage onto the showables currently laid out, counting characters. Lengths 100,
     * 200 and 300 make 600; at 50 the target is 300, which lands at showable 1 with charIndex 200.
     * A target on a boundary gives the end of the earlier showable, and 0 gives showable 0, char
     * 0. Values above 100 are clamped; values below 0 are not.
     */
    public static ReadRecord createRecordByProgress(float progress, PageLayoutManager pm) {
        if (progress > 100) {
            progress = 100;
        }
        if (pm == null) return null;
        ArrayList<BaseContent> baseContentList = pm.getCurrentShowables();
        ReadRecord rr = pm.getPosition();
        if (rr == null) {
            rr = new ReadRecord();
            rr.setChapterIndex(0);
            rr.setBookID(pm.getBook().getBookID());
        }
        // With nothing laid out, the current position is returned unchanged, or a fresh chapter 0
        // record if there is none.
        if (baseContentList == null || baseContentList.size() == 0)
            return rr;
        int sum = 0;
        for (BaseContent b : baseContentList) {
            sum += b.getContent().length();
        }
        sum = (int) ((progress / 100) * sum);
        int tmpC = 0, tmp = 0;
        for (BaseContent b : baseContentList) {
            tmp += b.getContent().length();
            if (tmp >= sum) {
                rr.setShowableIndex(tmpC);
                // tmpC is reused here: it was the showable index, and from this line on it is the
                // character offset within that showable.
                tmpC = b.getContent().length() - (tmp - sum);
                rr.setCharIndex(tmpC);
                return rr;
            }
            tmpC += 1;
        }
        return rr;
    }

    @Override
    public void onStart2() {
        try {
            // checkRunOnUI throws when called off the UI thread. Any exception in this block sends
            // the same work to the UI thread instead.
            super.checkRunOnUI();
            PageInfo pageInfo = null;
            if (readerView != null) {
                pageInfo = readerView.getCurPageInfo();
            }
            // Chapter pages are not counted as page turns.
            if (pageInfo != null && !pageInfo.isChapterPage()) {
                incrementTurnCount();
            }
            refreshReadingStatus();
            playCurrentPageTts();
        } catch (Exception ex) {
            // 不在UI线程时改为投递到UI线程执行
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo = null;
                        if (readerView != null) {
                            pageInfo = readerView.getCurPageInfo();
                        }
                        if (pageInfo != null && !pageInfo.isChapterPage()) {
                            incrementTurnCount();
                        }
                        refreshReadingStatus();
                        playCurrentPageTts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo = readerView.getCurPageInfo();
                        if (pageInfo != null && pageInfo.isRewardPage()) {
                            StatUtil.onEvent("Read_Reward_PV", getCurBook().getBookTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The elapsed time is flushed before the timer resumes, so time up to the page
                    // change is counted first.
                    flushReadTime();
                    updateReadTimeRecord();
                    reportBannerView(0);
                    applyBannerVisibility(0, "onNextPage()");
                    updateReadTimeRecord();
                }
            });
        }
    }

    /**
     * 刷出阅读时间
     */
    private void flushReadTime() {
        accumulateReadTime(0);
    }

    /**
     * 累计用户阅读时长参数
     * 备注：此方法线程安全(使用synchronized)
     *
     * @param type 为1时立即保存阅读日志
     */
    private void accumulateReadTime(int type) {
        // Callers share lastOpenTime as the lock, so concurrent flushes cannot count the same
        // interval twice.
        synchronized (lastOpenTime) {
            long lastTime = lastOpenTime.get();
            // A value of 0 or below means timing has not started, so nothing is counted.
            if (lastTime <= 0L) {
                return;
            }
            long curTime = System.currentTimeMillis();
            // If the clock moves backwards, abs still counts the gap as positive elapsed time.
            long l = Math.abs(curTime - lastTime);
            // ms holds whole seconds, capped at 120 per call. For example, 150000 ms elapsed adds
            // 120 to pageState but the full 150000 to readDuration and lastPopupTime.
            int ms = (int) (l / 1000);
            ms = Math.min(ms, 120);//最大值
            readDuration.addAndGet(l);
            lastPopupTime.addAndGet(l);
            pageState = pageState + ms;
            readCount.addAndGet(Math.min(l, 120l));
            String date = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            // With type 1 every call saves a log. Otherwise seconds build up until they reach 120:
            // 45, 50 and 30 give 125, which is saved and reset to 0.
            int pageTime = (type == 1) ? 0 : 120;
            if (pageState >= pageTime) {
                ReadTimeItem readTimeItem = new ReadTimeItem(getCurBook().getBookID(), pageState, date);
                ReadLogManager.saveReadLog2(readTimeItem, true);
                pageState = 0;
            }
            // Moving the start mark to now makes the next call measure only the new interval.
            lastOpenTime.set(curTime);
        }
    }

    @Override
    public void onProgress(long p) {
        Logger.i(tag, "onLoadFinished(" + p + ")");
        // Only -1 (delayed by one second) and 2 (immediately) act, and only while the loading view
        // is showing. Other values are just logged.
        if (p == -1) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                this.sendEmptyMessageDelayed(DeviceInfo.EVENT_HIDE_READER_LOADING, 1000);
            }
        } else if (p == 2 && loadingView.getVisibility() == View.VISIBLE) {
            this.sendEmptyMessage(DeviceInfo.EVENT_HIDE_READER_LOADING);
        }
    }

    @Override
    public void onAutoPlayChanged(boolean enableAutoPlay) {
        turnPage(enableAutoPlay);
    }

    @Override
    public void onPause2() {
        // Same UI-thread fallback as in onStart2: if the check throws, the menu toggle is posted
        // instead.
        try {
            super.checkRunOnUI();
            toggleBottomMenu("clickCenter_1");
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu("clickCenter_2");
                }
            });
        }
    }

    @Override
    public void onStop2() {

        try {
            super.checkRunOnUI();
            refreshReadingStatus();
            playCurrentPageTts();
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        refreshReadingStatus();
                        playCurrentPageTts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } finally {
            // Same as after a forward turn: flush the time, resume the timer, then update the
            // banner.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    flushReadTime();
                    updateReadTimeRecord();
                    reportBannerView(0);
                    applyBannerVisibility(0, "onPrePage()");
                    updateReadTimeRecord();
                }
            });
        }

    }

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxIcon;

    private boolean isHideNevigation;

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Purchase stats are built on the UI thread. The event is re-read there through getData().
        if (event.getWhat() == DeviceInfo.eventRechargeSuccess){
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        if(getCurBook()==null){
                            return;
                        }
                        try {
                            // This runs before the event and page checks, so the timer flags are
                            // applied even when nothing is reported afterwards.
                            closeRechargeLayout(new String[]{"1"});
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Event e=(Event)getData();
                        if(e==null){
                            return;
                        }
                        if (!ActivityTracker.isActivityVisible(BookReadingActivityNew.this)) {
                            return;
                        }
                        Book  curBook= BookReadingActivityNew.this.getCurBook();
                        Map extrMap= e.getExtra();
                        if(extrMap==null){
                            return;
                        }
                        Map<String,String> bookFrom=null;
                        String fromSource=null;
                        if(curBook!=null){
                            bookFrom=curBook.getFromMap();
                            fromSource=curBook.getFromSource();
                        }
                        if(fromSource!=null){
                            // A purchase record is only submitted when the current book has a from
                            // source. A missing or non-numeric "_gold_" or "_money_" value throws,
                            // the outer catch takes it, and nothing is submitted.
                            PurchaseRecord pr= PurchaseRecord.createByRecharge3(curBook.getBookID(),fromSource,bookFrom);
                            pr.setGold(Integer.parseInt((String) extrMap.get("_gold_")));
                            pr.setMoney(Float.parseFloat((String) extrMap.get("_money_")));
                            AdStatHelper.submit(pr);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else if (event.getWhat() == DeviceInfo.EVENT_READER_STYLE_CHANGED){
            ReaderStyle rs= (ReaderStyle) event.getData();
            if(rs==null){
                Logger.w(tag,"executeEvent(),style is null");return;
            }
            // The style is saved after setCallback2, so the saved readerHelper reflects that call.
            // A failed save is logged and does not stop the screen refresh.
            setReaderHelper(rs);
            try {
                readStyleDao.saveReadStyle(readerHelper);
            }catch (Exception e){
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The posted task can run after the activity is gone. It bails out then,
                        // and also while the reader view has no helper yet.
                        if (isDestroyed() || isFinishing() || isSelfDestoryed()) {
                            return;
                        }
                        if (readerView.getHelper() == null) {
                            return;
                        }
                        if (readerHelper != null) {
                            // Unregister before register so the same key is never bound twice. The
                            // new style then reaches every view under the global view.
                            SkinManager.getInstance().unregister(SkinManager.keyOf(BookReadingActivityNew.this));
                            SkinManager.getInstance().register(SkinManager.keyOf(BookReadingActivityNew.this), getGlobalView());
                            readerView.updateReaderStyle(readerHelper.copy(),true);
                        }
                        // Speech is paused and restarted on the current page so it follows the new
                        // style's layout.
                        pauseSpeech();
                        playCurrentPageTts();
                        refreshReadingStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (event.getWhat() == DeviceInfo.EVENT_PHONE_BOUND_USER_CHANGED) {
            // User info is reloaded only for a logged-in user with a non-empty ID.
            User u= UserManager.getCurrentUser();
            if(u ==null){
                return;
            }
            String userID=u.getUserID();
            if(StringUtil.isEmpty(userID)){
                return;
            }
            loadUserInfo(userID);
        }
    }

    private void initFontThemes(){
        // The default theme is "1" when no callback instance exists. A VIP theme falls back to the
        // first listed theme unless the free time is valid.
        String themeId = "1";
        if (getCallbackInstance()!=null){
            themeId = readerHelper.getThemeId();
        }
        if (ThemeManager.isVipTheme(themeId)&&!AdvStateTask.isFreeTimeValid()&& ThemeManager.getThemeList().size()>0){
            themeId = ThemeManager.getThemeList().get(0).getId();
        }
        fontThemeAdapter = new FontThemeAdapter(this);
        // Rows are a divider, then each theme followed by a divider. With n themes the adapter
        // holds 2n+1 rows.
        fontThemeAdapter.addItem(new DividerItem(),null);
        for (FontThemeItem item : ThemeManager.getThemeList()){
            boolean  s = false;
            // Only the theme whose ID equals themeId is marked selected. If none match, nothing is
            // selected.
            if (item.getId().equals(themeId)){
                s = true;
            }
            ThemeSelectState selectState = new ThemeSelectState(s);
            fontThemeAdapter.addItem(item,selectState);
            fontThemeAdapter.addItem(new DividerItem(),null);
        }
        fontThemeList.setAdapter(fontThemeAdapter);
        fontThemeList.setOnItemClickListener(fontThemeItemListener);
    }

    public static void showVipTip(Context mContext){
        ToastUtil.show(mContext,"您正在享受尊享会员权益");
    }

    private void toggleBottomMenu(String from) {
        Logger.e(TAG,"toggleForBottomMenuLayout(),from="+from);
        setFilterStatusBarColor();
        int v = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bottomMenuRoot.setVisibility(v);
        if (v == View.VISIBLE) {
            reportTopBannerShow(adType);
        }
        Book book = getCurBook();
        if (book!=null&&book.getBookType() != Book.BookType.ONLINE && book.getBookScore() == 0) {
            updateBuyVisibility(false,"toggleForBottomMenuLayout()");
        }
        if (pageMode == 0 && v == View.VISIBLE) {
            int p = ReaderStyle.isNightMode() ? nightSeekBar.getProgress() : daySeekBar.getProgress();
            // The shown percentage is capped at 100.
            if (p >= 100) {
                p = 100;
            }
            progressIndex.setText(p + "%");
            // A GONE chapter layout becomes INVISIBLE, so it takes space without showing. A
            // VISIBLE one is left alone.
            if (progressChapterLayout.getVisibility() != View.VISIBLE) {
                progressChapterLayout.setVisibility(View.INVISIBLE);
            }
        }
        toggleNight2();
        // This is true when the menu has just been hidden. In that case the navigation bar is
        // hidden and the margin reset to 0. Otherwise the status bar is shown and lastChapterIndex
        // is used as the margin.
        final boolean isVisible = bottomMenuRoot.getVisibility() != View.VISIBLE;
        try {
            if (isVisible) {
                hideNavigationBar("toggleForBottomMenuLayout("+from+")");
                setBottomMenuMargin(0);
            }else{
                showStatusBarForReading();
                setBottomMenuMargin(lastChapterIndex);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(v == View.VISIBLE){
            // The game center entry shows only for non-VIP users whose settings enable the rest
            // dialog.
            if(UserManager.isVipUser()){
                bottomGameCenter.setVisibility(View.GONE);
            }else{
                if(UserManager.getSettings().showRestDialog()){
                    bottomGameCenter.setVisibility(View.VISIBLE);
                }else{
                    bottomGameCenter.setVisibility(View.GONE);
                }
            }
        }

    }

    private void toggleStyleLayout(){
        int v = styleRoot.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE;
        styleRoot.setVisibility(v);
        refreshNightSeekBar();
    }

    // defV：0 切换显示状态，1 显示，其他值隐藏
    private void updateVoiceMenu(boolean isSetValue,int defV){
        // isVisible true means the menu ends up hidden. With defV 0 it mirrors the current state,
        // which gives a toggle.
        boolean isVisible=defV==0?yuyinMenuRoot.getVisibility()==View.VISIBLE:(defV==-1||defV!=1);
        int v = isVisible ? View.GONE : View.VISIBLE;
        yuyinMenuRoot.setVisibility(v);
        if (v==View.VISIBLE){
            refreshSpeakerList();
            if(ttsHelper!=null&&ttsHelper.isPlaying()){
                pagePlayOrPauseIcon.setImageResource(R.drawable.yunyin_pause);
            }else{
                pagePlayOrPauseIcon.setImageResource(R.drawable.yunyin_play);
            }
            int tintColor=getResources().getColor(R.color.col_353C46);
            if(ReaderStyle.isNightMode()){
                tintColor=getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            pagePlayOrPauseIcon.setColorFilter(tintColor);
            pagePreIcon.setColorFilter(tintColor);
            pageNextIcon.setColorFilter(tintColor);
            timerRadioGroup.setOnCheckedChangeListener(BookReadingActivityNew.this);
        }
        refreshVoiceSeekBar();
        // The speaker list is refreshed on hide only when isSetValue is set. On show it is always
        // refreshed.
        if(v!=View.VISIBLE){
            if(isSetValue){
                refreshSpeakerList();
            }
        }
    }

    private void handleExit() {
        setResult(RESULT_OK);
        // The TTS helper is released before any dialog or finish, and the field is nulled so later
        // null checks skip it.
        if (ttsHelper != null) {
            ttsHelper.release();
            ttsHelper = null;
        }
        Book book= getCurBook();
        // An online book not yet on the shelf is added without asking if anything was bought.
        // Otherwise the user is asked, and cancelling goes to finishOnCancel instead of finish.
        if(book!=null&&book.getBookType()== Book.BookType.ONLINE&&bookExistState==BookExistState.unexists){
            if(getBuyHistory().size()>0){
                addToBookShelf(true);
            }else{
                SupperActivity.showChoiceDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle data) {
                        StatRecord sr= buildActionLog(StatAction.click,(Object) null,"加入书架_button");
                        try {
                            // A missing current page only drops the chapter_id parameter; the
                            // click record is still stored.
                            sr.addParamForAction("chapter_id",readerView.getCurPageInfo().getChapterId());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        AdStatHelper.addToDB(sr);
                        addToBookShelf(true);
                    }

                    @Override
                    public void onCancel(Bundle data) {
                        finishOnDialog(BookReadingActivityNew.this, data);
                    }
                });
                // The dialog view is logged once, when the dialog is shown.
                StatRecord sr= buildActionLog(StatAction.view,(Object) null,"加入书架_button");
                try {
                    sr.addParamForAction("chapter_id",readerView.getCurPageInfo().getChapterId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                AdStatHelper.addToDB(sr);
            }
        }else {
            finish();
        }
    }

    /**
     * 刷新夜间模式相关的控件状态
     */
    private void toggleNight2() {
        boolean isNight = isNightMode();
        bottomMenuNightIcon.setSelected(isNight);
        if (bottomMenuNightIcon.isSelected()) {
            bottomMenuNightTv.setText("白天");
        } else {
            bottomMenuNightTv.setText("夜间");
        }
        updateBannerAdViewBgColor2("toggleNight()");
        if (isNight) {
            daySeekBar.setVisibility(View.GONE);
            nightSeekBar.setVisibility(View.VISIBLE);
        } else {
            daySeekBar.setVisibility(View.VISIBLE);
            nightSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新seekbar状态
     */
    private void refreshNightSeekBar() {
        if (isNightMode()) {
            daySeekBar2.setVisibility(View.GONE);
            nightSeekBar2.setVisibility(View.VISIBLE);
        } else {
            daySeekBar2.setVisibility(View.VISIBLE);
            nightSeekBar2.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新seekbar状态
     */
    private void refreshVoiceSeekBar() {
        if (isNightMode()) {
            yuyinSeekBarDay.setVisibility(View.GONE);
            yuyinSeekBarNight.setVisibility(View.VISIBLE);
        } else {
            yuyinSeekBarDay.setVisibility(View.VISIBLE);
            yuyinSeekBarNight.setVisibility(View.GONE);
        }
    }

    private void setBottomMenuMargin(int topMargin){
        final int CHAP_MAX_HEIGHT=50;
        // Negative margins clamp to 0. A margin over half the screen height is replaced by 50. For
        // example, with a height of 1920, 1000 > 960 gives 50. When the height is unknown (0 or
        // less) there is no cap.
        if(topMargin<0){
            topMargin=0;
        }
        int height=SupperApplication.getScreenHeight();
        if(height>0&&topMargin>(height/2)){
            topMargin=CHAP_MAX_HEIGHT;
        }
        final View mv=bottomMenuRoot;
        if(mv!=null){
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)mv.getLayoutParams();
            if(lp!=null){
                lp.setMargins(0,topMargin,0,0);
                mv.setLayoutParams(lp);
            }
        }
    }

    /**
     * 减小字体大小
     */
    private void decreaseFontSize() {
        if (getCallbackInstance()==null){
            return;
        }
        int fontSize = readerHelper.getFontSize();
        int minSize=ReaderStyle.getMinFontSize();
        if ( fontSize <= minSize  ) {
            ToastUtil.show(this, "已经是最小字体");
            return;
        }
        fontSize = fontSize - ReaderStyle.getMinLineWidth();
        if (fontSize < minSize) {
            fontSize = minSize;
        }
        readerHelper.setFontSize(fontSize);
        // Marked before reloadPage so the reload lays out with the new size. The label is updated
        // only after the reload.
        PageLayoutManager.markTurnNext();
        reloadPage(true);
        fontSizeCurView.setText(String.valueOf(fontSize));
    }

    /**
     * 放大字体大小
     */
    private void increaseFontSize() {
        if (getCallbackInstance()==null){
            return;
        }
        int fontSize = readerHelper.getFontSize();
        int maxSize=ReaderStyle.getMaxFontSize();
        if ( fontSize >= maxSize) {
            ToastUtil.show(this, "已经是最大字体");
            return;
        }
        fontSize = fontSize + ReaderStyle.getMinLineWidth();
        if (fontSize > maxSize) {
            fontSize = maxSize;
        }

        readerHelper.setFontSize(fontSize);
        PageLayoutManager.markTurnNext();
        reloadPage(true);
        fontSizeCurView.setText(String.valueOf(fontSize));

    }

    private void reloadIfNeeded(boolean isReloadData){
        if (isReloadData) {
            reloadPage(true);
        }
    }

    private void reloadPage(boolean isReloadData) {
        // The size buttons are disabled during the reload so taps can't stack reloads. The finally
        // block re-enables them even when loading throws.
        setPageButtonsEnabled(false);
        try {
            // The style must be applied before loadCurPageInfo, otherwise the page is laid out
            // with the old style. A failure here is logged and the load still runs.
            readerView.getHelper().setStyle(readerHelper);//先更新风格
            updateBackground();
            refreshReadingStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(isReloadData);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            setPageButtonsEnabled(true);
        }

    }

    private void setPageButtonsEnabled(boolean flag){
        fontSizeReduce.setClickable(flag);
        fontSizePlus.setClickable(flag);
        fontSizeReduce.setEnabled(flag);
        fontSizePlus.setEnabled(flag);
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // Any queued copies of this code are dropped first, so a delayed repeat never fires twice.
        removeMessage(msg.what);
        if(msg.what==-1205){
            changeSelfBanner(presentModel,"executeMessage()");
        }else
        if(msg.what==-1206){
            onBannerChanged(presentModel,"executeMessage()");
        }else if(msg.what==-3){
            PageInfo pageInfo= readerView.getCurPageInfo();
            if(pageInfo!=null&&pageInfo.getChapterTitle()!=null){
                updateReadProgress(pageInfo,"2");
            }
        }else if(msg.what==-4){
            refreshBoxVisibility();
        }else if(msg.what==-13){
           hideNavigationBar("executeMessage()");
        }else if(msg.what==DeviceInfo.typeCode33){
            // typeCode33 is deliberately ignored.
            return;
        }else if(msg.what==DeviceInfo.EVENT_CHAPTER_PROGRESS_FADE_OUT){
            // Fades the chapter layout over 1000 ms and sets it GONE only when the animation ends.
            AnimationUtil.fadeOut(progressChapterLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressChapterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 1000);
        }else if(msg.what==DeviceInfo.EVENT_SPEECH_SLEEP_TIMER_TICK){
            RadioButton rb=getTimerRadio(msg.arg1);
            if(rb!=null){
                // The timer radio shows the text passed in obj. On
                // EVENT_SPEECH_SLEEP_TIMER_FINISHED it reverts to "<arg1>分钟".
                rb.setText(msg.obj.toString());
            }
        }else if(msg.what==DeviceInfo.EVENT_SPEECH_SLEEP_TIMER_FINISHED){
            RadioButton rb=getTimerRadio(msg.arg1);
            if(rb!=null){
                rb.setText(msg.arg1+"分钟");
            }
            if(ttsHelper!=null){
                onBuyCountChanged(2);
            }
        }else if(msg.what==DeviceInfo.EVENT_HIDE_READER_LOADING){
            setLoadingViewVisible(false,"WHAT_CLOSE_DIALOG");
        }else{
            // Unhandled codes act only while adLoading is set. Otherwise any pending clock tick is
            // cancelled, which stops the loop.
            if(!adLoading.get()){
                removeMessage(DeviceInfo.READING_STATUS_TIMEOUT);
            }else{
                if(msg.what==DeviceInfo.READING_STATUS_TIMEOUT){
                    String time= DateUtil2.formatDate(System.currentTimeMillis(),"HH:mm");
                    curTimeView.setText(time);
                    removeMessage(DeviceInfo.READING_STATUS_TIMEOUT);
                    // The clock (HH:mm) re-posts itself every 45 s. The earlier removeMessage
                    // keeps only one tick pending.
                    sendEmptyMessageDelayed(DeviceInfo.READING_STATUS_TIMEOUT,45*1000);
                }else if(msg.what==DeviceInfo.SPEECH_INIT_TIMEOUT){
                    // A TTS helper that is not ready shows the toast. A ready one stops the
                    // progress circle. Without a helper nothing happens.
                    if(ttsHelper!=null&&!ttsHelper.isReady()){
                        ToastUtil.show(this,"讯飞语音服务启动失败！请手动打开讯飞语音App",1);
                    }else if(ttsHelper!=null&&ttsHelper.isReady()){
                        timeRecordProgress.stop();
                    }
                }
            }
        }
    }

    /**
     * The page-turn count is kept in lastActionTime. resetTurnCount sets it back to 0.
     */
    private void incrementTurnCount(){
            lastActionTime.incrementAndGet();
            Logger.e(TAG, "setTurnCount(),at_total_turn_count="+ lastActionTime.get());
    }

    private void resetTurnCount(){
        lastActionTime.set(0);
        Logger.e(TAG,"resetTunCount(),at_total_turn_count=0");
    }

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    private final AtomicInteger pageTickState = new AtomicInteger();

    private void refreshReadingStatus() {

        try {

            long curTime = lastPopupTime.get();

            AppConfig appConfig = UserManager.getAppConfig();

            // The setting is in minutes, converted to milliseconds: 20 minutes gives 1,200,000.
            // lastPopupTime is compared against this value.
            long readTimeLimit = appConfig.getReadingTimeToRest() * 60000L;

            if (GlobalConfig.isDebugModel()) {
                readTimeLimit = 30000;
            }

            // The counter goes back to 0 only when the dialog was shown without throwing, so a
            // failed attempt is retried on the next refresh.
            boolean canShowAdDialog = appConfig.showRestDialog() && curTime >= readTimeLimit;

            if (canShowAdDialog) {
                try {
                    showPlayGameRewardDialog();
                    this.lastPopupTime.set(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.updateReadTimeRecord();

            Book curBook = getCurBook();

            if (curBook == null) {
                return;
            }

            if (readerView == null) {
                return;
            }

            ReadRecord record = readerView.getCurrentReaderRecord();

            // With no record yet, only the first chapter's view is recorded. Titles, banners,
            // progress and the next scheduled refresh are all skipped.
            if (record == null) {
                try {
                    String chapterId = readerView.getHelper().getChapterId(0);
                    recordChapterAction(chapterId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {

                int chapterIndex = record.getChapterIndex();

                // A negative index is clamped to 0 in the record as well, so the lookup below and
                // later readers of the record agree.
                if (chapterIndex < 0) {
                    record.setChapterIndex(0);
                    chapterIndex = 0;
                }

                String chapterName = chapterList.get(record.getChapterIndex()).getTitle();

                // CR and LF are stripped only from a non-blank title, so the title bar stays on
                // one line.
                if (chapterName != null && chapterName.trim().length() > 0) {
                    chapterName = chapterName.trim().replace("\r", "").replace("\n", "");
                }

                // 更新章节标题
                chapterTitleView.setText(chapterName);

                // 章节变化时重新开始翻页计时
                syncChapterTitle();

                if (curBook.getBookType() == Book.BookType.ONLINE) {

                    String chapterId = readerView.getHelper().getChapterId(chapterIndex);

                    // The stat is only written when the chapter id changes. recordChapterAction
                    // updates lastChapterId, so repeated refreshes on the same chapter add no
                    // rows.
                    if (!StringUtil.isEmpty(chapterId) && !chapterId.equals(lastChapterId)) {
                        recordChapterAction(chapterId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showOrHideAdvert2("showCurChapterTitleAndProgress()", true);

            PageInfo pageInfo = readerView.getCurPageInfo();

            // Ad pages hide the bottom info, the banner (-1) and the progress, and report a page
            // view. Any other page restores all three.
            if (pageInfo != null && pageInfo.isAdPage()) {
                bottomInfoLayout.setVisibility(View.INVISIBLE);
                this.applyBannerVisibility(-1, "showCurChapterTitleAndProgress()");
                this.setProgressVisibility(View.INVISIBLE);
                try {
                    this.uploadPageViewTj(pageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.applyBannerVisibility(View.VISIBLE, "showCurChapterTitleAndProgress_2()");
                this.setProgressVisibility(View.VISIBLE);
                bottomInfoLayout.setVisibility(View.VISIBLE);
            }

            if (pageInfo != null && pageInfo.getAdData() != null) {
                this.reportMiddleAdShow(pageInfo);
            }

            // Another READING_STATUS_TIMEOUT is posted 45 seconds later.
            this.sendEmptyMessageDelayed(TypeCode.READING_STATUS_TIMEOUT, 45000);

            this.updateReadProgress(null, "1");

            this.updateBannerContainerVisibility();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startPageTick(String oldChapterName, String newChapterName) {
        // State 2 is set before the view is looked up, so it holds even if no child reader view
        // exists.
        pageTickState.set(2);

        try {
            ReaderView currentReaderView = readerView.getCurrentReaderView();
            if (currentReaderView != null) {
                currentReaderView.startCheckTick2(TAG, currentReaderView.getPageInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncChapterTitle() {
        boolean changed = false;

        if (this.getCurBook() == null || readerView == null) {
            return;
        }

        PageInfo pageInfo = readerView.getCurPageInfo();

        if (pageInfo == null) {
            return;
        }

        String newChapterName = null;
        try {
            newChapterName = pageInfo.getChapterTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtil.isEmpty(newChapterName)) {
            return;
        }

        // The comparison ignores case, so a title that differs only in case does not restart the
        // tick. An empty new title leaves lastChapterTitle unchanged.
        if (
                StringUtil.isEmpty(lastChapterTitle)
                        ||
                        !newChapterName.equalsIgnoreCase(lastChapterTitle)
        ) {
            changed = true;
        }

        if (changed) {
            String oldChapterName = lastChapterTitle;
            startPageTick(oldChapterName, newChapterName);
            lastChapterTitle = newChapterName;
        }
    }

    /**
     * Stores chapterId as the last recorded one even when adding the parameters failed.
     */
    private void recordChapterAction(String chapterId) {
        //报统计
        StatRecord statRecord = this.buildActionLog(StatAction.view, (Object) null, "章节_content");
        try {
            statRecord.addParamForAction("chapter_id", chapterId);
            statRecord.addParamForAction("type", "看广告免费读");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdStatHelper.addToDB(statRecord);
        this.lastChapterId = chapterId;
    }

    //进度相关
    private void updateReadProgress(PageInfo pageInfo, String fromWhere) {

        ReadRecord record = readerView.getCurrentReaderRecord();

        if (record == null) {
            return;
        }

        try {

            if (pageInfo == null) {
                pageInfo = readerView.getCurPageInfo();
            }

            PageInfo page = pageInfo;

            int cl = chapterList.size();

            int newChapterIndex = record.getChapterIndex();

            if (page != null && pageInfo.getPageRange() != null) {
                newChapterIndex = page.getPageRange().getChapterIndex();
            }

            // Each chapter gets an equal share of the book: with cl = 10 and chapter index 3, it
            // spans 30.0 to 40.0, a width of 10.0, whatever the chapter's real length.
            double curChapterStartAllProgress = (newChapterIndex * 100.0) / (double) cl;

            double curChapterEndAllProgress = ((newChapterIndex + 1) * 100.0) / (double) cl;

            double curChapterAllProgress = curChapterEndAllProgress - curChapterStartAllProgress;

            ArrayList<BaseContent> list = readerView.getHelper().getShowables(newChapterIndex);

            int tmpEndShowable = Math.max(readerView.getHelper().getEndShowable(), 0);

            if (page != null && pageInfo.getPageRange() != null) {
                tmpEndShowable = Math.max(page.getPageRange().getEndShowableIndex(), 0);
                Logger.e(tag, "proStr=,tmpEndShowableIndex(1)=" + tmpEndShowable);
            } else {
                if (tmpEndShowable == 0) {
                    tmpEndShowable = readerView.getHelper().getEndShowable();
                }
                Logger.e(tag, "proStr=,tmpEndShowableIndex(2)=" + tmpEndShowable);
                // Only the "1" caller posts -3 after 500 ms when no page range was known, so the
                // other callers don't schedule it.
                if ("1".equals(fromWhere)) {
                    this.sendEmptyMessageDelayed(-3, 500);
                }
            }

            // Chapter progress is measured in characters of content, not pages. Example: allLen
            // 2000 and curLen 500 give 25% of the chapter, and tmpD = 500 * 10.0 / 2000 = 2.5, so
            // the book total is 30.0 + 2.5 = 32.5.
            int allLen = 0;

            int curLen = 0, tmpInt = 0, index = 0;

            for (BaseContent baseContent : list) {
                String content = baseContent.getContent();
                tmpInt = content.length();
                allLen = allLen + tmpInt;
                if (index == tmpEndShowable) {
                    curLen = allLen + tmpInt;
                }
                index++;
            }
            // If the end index is never reached in the list, the whole chapter counts as read,
            // giving 100%.
            if (curLen == 0) {
                curLen = allLen;
            }

            double tmpD = (curLen * curChapterAllProgress) / (double) allLen;

            int curProgressOfChapter = Math.min((int) (((float) curLen * 100.0f) / (float) allLen), 100);

            // forcedProgress is a one-shot override, with -1 meaning none. It replaces the
            // computed chapter percent once and is reset to -1 below, so the next refresh computes
            // again.
            if (forcedProgress.get() != -1) {
                curProgressOfChapter = forcedProgress.get();
            } else if (this.chapterCount != newChapterIndex) {
                int oldChapterIndex = this.chapterCount;
            }

            daySeekBar.setProgress(curProgressOfChapter);
            nightSeekBar.setProgress(curProgressOfChapter);
            progressIndex.setText(curProgressOfChapter + "%");

            forcedProgress.set(-1);

            Float userProO = NumberUtil.formatNumber(Math.min(curChapterStartAllProgress + tmpD, 100.0));

            String proStr = userProO.toString();

            Logger.e(tag, "proStr=" + proStr
                    + ",pb=" + daySeekBar.getProgress()
                    + ",curProgressOfChapter=" + curProgressOfChapter
                    + ",oldChapterIndex=" + chapterCount
                    + ",newChapterIndex=" + newChapterIndex
                    + ",curPage=" + curLen
                    + ",totalPage=" + allLen
            );

            // chapterCount holds the chapter index of the previous refresh, not a count of
            // chapters.
            this.chapterCount = newChapterIndex;

            // Without a page, the stored record is left untouched and the label prefers the total
            // saved in the database over the freshly computed figure.
            if (pageInfo != null) {
                globalProgressText.setText(truncateToTwoDecimals(proStr) + "%");
                record.setTotalProgress(userProO.floatValue());
                record.setChapterProgress((float) curProgressOfChapter);
            } else {
                ReadRecord savedRecord = dbHelper.getReadRecord(this.getCurBook().getBookID());
                if (savedRecord != null) {
                    globalProgressText.setText(truncateToTwoDecimals("" + savedRecord.getTotalProgress()) + "%");
                } else {
                    globalProgressText.setText(truncateToTwoDecimals(proStr) + "%");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates, never rounds: "12.3456" becomes "12.34". "12", "12.3" and "12." come back
     * unchanged.
     */
    private static String truncateToTwoDecimals(String fullStr) {
        if (StringUtil.isNotEmpty(fullStr)) {
            String[] strs = fullStr.split("[.]");
            if (strs.length > 1) {
                String tmp = strs[1];
                if (StringUtil.isNotEmpty(tmp) && tmp.length() > 2) {
                    tmp = tmp.substring(0, 2);
                }
                fullStr = strs[0] + "." + tmp;
            }
        }
        return fullStr;
    }

    private void addBookmark() {

        try {
            ReadRecord record = readerView.getCurrentReaderRecord();
            if (record == null) {
                return;
            }

            // If the preview cannot be read, the bookmark is still added with an empty preview.
            String preview = "";
            try {
                preview = readerView.getCurPageInfo().getPreviewText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String mark = chapterList.get(record.getChapterIndex()).getTitle();

            new ItemState(this, record, this.getCurBook().getBookID(), mark, preview) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onBookmarkAdded((Boolean) o);
                }

                protected void onBookmarkAdded(Boolean b) throws Exception {
                    ToastUtil.show(BookReadingActivityNew.this.getApplicationContext(), "添加成功");
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----------------------------朗读时用-----------------------------*/


    /**
     * 准备播放当前页语音
     */
    private void playCurrentPageTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {

            PageInfo pageInfo = readerView.getCurPageInfo();

            Queue<PagePositionRecord> queueQueue = pageInfo.getSpeechQueue();

            if (queueQueue != null && queueQueue.size() > 0) {
                playQueue(queueQueue);
            } else if (pageInfo.isSpecialPage() || pageInfo.isAdPage()) {
                // 当前页没有可朗读的内容
                speakQueue(null, true);
            }
        }
    }

    private void playQueue(Queue<PagePositionRecord> queueQueue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // The manual-play flag decides whether the view is redrawn to the current speech
            // position.
            boolean isBtnPlaySpeechOperator = ttsHelper.isManualPlay();
            speakQueue(queueQueue, isBtnPlaySpeechOperator);
        }
    }

    /**
     * Stops the current speech first and restarts it from the page queue with repaginate on. If
     * the queue is empty, playback simply stays stopped.
     */
    private void replaySpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.stop();

            PageInfo pageInfo = readerView.getCurPageInfo();
            Queue<PagePositionRecord> queueQueue = pageInfo.getSpeechQueue();

            if (queueQueue != null && queueQueue.size() > 0) {
                speakQueue(pageInfo.getSpeechQueue(), true);
            }

        }
    }

    /**
     * An empty or null queue goes to handleSpeechError instead of speaking. Ad and special pages
     * use this path on purpose.
     */
    private void speakQueue(Queue<PagePositionRecord> queueQueue, boolean repaginate) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            if (queueQueue == null || queueQueue.size() == 0) {
                this.handleSpeechError(null, this);
                return;
            }
            autoPlayEnabled.set(true);
            ttsHelper.speak(queueQueue);
            if (repaginate) {
                readerView.reDraw(ttsHelper.getCurrentSpeechRecord());
                // The error code is read only when repaginate is true. 21001 shows the install
                // tip, and any other non-zero code shows a toast with its number.
                int rs = ttsHelper.getErrorCode();
                if (rs != 0) {
                    if (rs == 21001) {
                        ReadTimeTracker.showInstallTip(this);
                    } else {
                        ToastUtil.show(this, "语音合成失败,错误码: " + rs);
                    }
                }
            }
            updateYuyinPlayIcon();
        }
    }

    /**
     * Any previous helper is released before a new one is created, so two sessions never run at
     * once.
     */
    private void initSpeechPlayer(LinkedBlockingQueue<PagePositionRecord> queueQueue) {
        if (ttsHelper != null) {
            ttsHelper.release();
        }

        // From Android 6.0 speech needs WRITE_SETTINGS. If the request dialog is already showing,
        // no second one is opened. 12306 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = Settings.System.canWrite(this);
            if (!b) {
                if (ab_dialog_is_showing.get()) {
                    return;
                }
                showRequestPermDialogByWRITE_SETTINGS(12306, "语音功能");
                return;
            }
        }

        // One listener is kept and reused across re-initialisations.
        if (speechSession == null) {
            this.speechSession = new ReadSynthesizerListener(this);
        }

        this.ttsHelper = new ReadTimeTracker(getApplicationContext(), speechSession, new SynthesizerInitListener(queueQueue, this));

        // Posts SPEECH_INIT_TIMEOUT 3 seconds after construction starts.
        sendEmptyMessageDelayed(TypeCode.SPEECH_INIT_TIMEOUT, 3000);
    }

    private void pauseSpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }

    /**
     * Any exception while checking counts as not installed.
     */
    private boolean isSpeechServiceInstalled() {
        boolean b = false;
        try {
            b = adjustRechargeListHeight().checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Creates the SpeechUtility singleton with the application context on first use and returns
     * the shared instance afterwards.
     */
    public static SpeechUtility adjustRechargeListHeight() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(), "appid=YOUR_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    /*----------------------------朗读时用-----------------------------*/


    public void turnPage(boolean isNext) {
        runOnUiThread(() -> simulateEdgeTap(isNext));
    }

    // 模拟点击屏幕右下角或左上角来翻页
    private void simulateEdgeTap(boolean isNext) {
        long now = SystemClock.uptimeMillis();
        int x = isNext ? SupperApplication.getScreenWidth() - 1 : 1;
        int y = isNext ? SupperApplication.getScreenHeight() - 1 : 1;

        MotionEvent downEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);

        readerView.onTouchEvent(downEvent);
        readerView.onTouchEvent(upEvent);

        // Events from obtain() are returned to the pool only after both have been dispatched
        // synchronously.
        downEvent.recycle();
        upEvent.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleBottomMenu("onKeyDown_KEYCODE_MENU");
            return true;
        } else if (AdvStateTask.isFreeTimeValid() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (ttsHelper != null && ttsHelper.isReady() && ttsHelper.isSpeaking()) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (readerHelper != null && readerHelper.getUseSoundControl() == 1) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        turnPage(true);
                    } else {
                        turnPage(false);
                    }
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (styleRoot.getVisibility() == View.VISIBLE) {
                styleRoot.setVisibility(View.GONE);
                return true;
            }

            if (singleBuyChildLayout.getVisibility() == View.VISIBLE) {
                closeRechargeLayout(new String[0]);
                return true;
            }

            if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
                toggleBottomMenu("onKeyDown_layoutBottomMenu");
                return true;
            }

            if (yuyinMenuRoot.getVisibility() == View.VISIBLE) {
                yuyinMenuRoot.setVisibility(View.GONE);
                return true;
            }

            if (view4Root != null && view4Root.getVisibility() == View.VISIBLE) {
                onClick(view4Root);
                return true;
            }

            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up is swallowed whenever sound control is on, even when key-down passed the key on.
        // This keeps the system from acting on the release.
        if (readerHelper != null) {
            if (readerHelper.getUseSoundControl() == 1) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTextCopied(String text) {
        ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
    }

    @Override
    public void onAddNote(String text, PagePositionRecord pagePositionRecord) {
        pagePositionRecord.setActionType(1);
        pagePositionRecord.setCreateTime(System.currentTimeMillis());
        pagePositionRecord.setBookId(getCurBook().getBookID());

        fillNoteBookInfo(pagePositionRecord);

        Intent intent = BookNoteAddActivity.createIntent(this, pagePositionRecord);
        // 11 is the request code for the note editor result.
        startActivityForResult(intent, 11);
    }

    private void fillNoteBookInfo(PagePositionRecord record) {
        Book book = getCurBook();
        if (record != null && book != null) {
            record.setBookTitle(book.getBookTitle());
            record.setBookAuthor(book.getBookAuthor());
            record.setBookCoverUrl(book.getBookCoverURL());
            // Only 0 and 1 map to "1", and every other source maps to "0". opState 0 marks a live
            // record.
            if (book.getBookFrom() != 1 && book.getBookFrom() != 0) {
                record.setBookFrom("0");
            } else {
                record.setBookFrom("1");
            }
            record.setBookId(book.getBookID());
            record.setOpState(0);
            record.setLastModifyTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onAddMark(String text, PagePositionRecord pagePositionRecord) {
        // Action type 2 marks a bookmark, while onAddNote uses 1 for notes.
        pagePositionRecord.setActionType(2);
        pagePositionRecord.setCreateTime(System.currentTimeMillis());
        pagePositionRecord.setBookId(getCurBook().getBookID());
        fillNoteBookInfo(pagePositionRecord);
        // The mark is saved, added to the layout cache and the page is redrawn without notifying.
        // With no DAO nothing happens at all.
        if (bookInfoDao != null) {
            try {
                bookInfoDao.saveOrUpdate(pagePositionRecord);
                PageLayoutManager.addMark(pagePositionRecord);
                reloadCurPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTranslate(String text) {
        // Blank selections are ignored, and an offline device gets a dialog instead of the
        // translation screen.
        if (text != null && text.trim().length() != 0) {
            if (NetworkUtil.isAvailable(this)) {
                startActivity(TranslationActivity.createIntent(this, stripHtmlTags(text)));
            } else {
                showNetWorkDialog("提示", "网络已断开,请设置网络");
            }
        }
    }

    /**
     * Entity-like sequences, ideographic spaces and "##p#" markers are deleted outright rather
     * than decoded, so "&amp;" disappears instead of becoming "&".
     */
    private static String stripHtmlTags(String text) {
        return text.replaceAll("&([.]);", "")
                .replace("&amp;", "")
                .replace("&quot;", "")
                .replace("\\\u201d", "")
                .replaceAll("\u3000", "")
                .replaceAll("##p#", "")
                .replaceAll("&#(\\d+);", "");
    }

    private void reloadCurPage(boolean notify) {
        try {
            readerView.loadCurPageInfo(notify);
        } catch (Exception ex) {
            Logger.e(tag, "Exception:", ex);
            ToastUtil.show(this, "加载当前页失败！");
        }
    }

    @Override
    public void onDeleteMark(PagePositionRecord record) {
        if (bookInfoDao != null) {
            try {
                // Deletion is a soft delete: opState 2 is saved with a new modify time instead of
                // removing the row.
                record.setOpState(2);
                record.setLastModifyTime(System.currentTimeMillis());
                bookInfoDao.saveOrUpdate(record);
                reloadCurPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    View bottomVipAdvertView;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRootLayout;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    PresentModel chapterMiddlePresentModel;

    /**
     * Losing the network while speech is playing stops and pauses it, queues the current page's
     * position records again, then drops the helper. Any exception falls back to a plain pause.
     * Because ttsHelper ends up null either way, the next startSpeaking builds a new player
     * through initSpeechPlayer.
     */
    @Override
    protected void onNetworkStateChanged(NetworkState ns) {
        if(ns.isAvailable()){
            Logger.d(tag,"当前网络可用,类型:"+ns.getNetWorkType().name());
        }else{
            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                try {
                    ttsHelper.stop();
                    ttsHelper.pause();
                    PageInfo currPageInfo= this.readerView.getCurPageInfo();
                    Queue<PagePositionRecord> currPagePositionRecords=currPageInfo.getPositionRecords();
                    // The page is queued again only when it has at least one position record.
                    if(currPagePositionRecords!=null&&currPagePositionRecords.size()>0){
                        LinkedBlockingQueue<PagePositionRecord> queue = currPageInfo
                                .getPositionRecords();
                        speakQueue(queue, true);
                    }
                }catch (Exception e){
                    try {
                        ttsHelper.pause();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ttsHelper=null;
            }
        }
    }

    private void showPopupMenu() {
        loadInflater();

        View contentView = inflater.inflate(
                R.layout.popup_book_reading_menu, null);
        // Width is 23 steps of 5dp. For example, at a density of 2.0 that is 10px * 23 = 230px.
        int menuWidth = DensityUtil.dip2px(this, 5.0F) * 23;
        View searchView = contentView.findViewById(R.id.popup_book_reading_menu_search_tv);
        View shopView = contentView.findViewById(R.id.popup_book_reading_menu_market_tv);
        View shareView = contentView.findViewById(R.id.popup_book_reading_menu_share);
        View bookDetailView=contentView.findViewById(R.id.popup_book_reading_menu_book_detail);
        View comment=contentView.findViewById(R.id.popup_book_reading_menu_comments);
        ViewGroup fgTop = (ViewGroup) contentView.findViewById(R.id.popup_book_reading_menu_book_layout);
        Book currBook = getCurBook();
        // The book section of the menu is shown only for download books.
        if (currBook.isDownloadBook()) {
            fgTop.setVisibility(View.VISIBLE);
        } else {
            fgTop.setVisibility(View.GONE);
        }
        searchView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        if (StatUtil.isShareDisabled()) {
            shareView.setVisibility(View.GONE);
        }
        bookDetailView.setOnClickListener(this);
        shopView.setOnClickListener(this);
        comment.setOnClickListener(this);
        // Any popup still open is closed first, so only one menu is on screen.
        if (this.mPopupWindow != null) {
            closePopupWindow();
        }
        mPopupWindow = new PopupWindow(contentView, menuWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // Giving the focusable popup a background, even an empty bitmap, lets touches outside it
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int screenWidth = SupperApplication.getScreenWidth();
        // Offsets the menu so its right edge meets the screen edge. For example, 1080 - 230 = 850.
        int x = screenWidth - menuWidth;
        int y = 0;

        mPopupWindow.showAsDropDown(this.bottomMenuTopLayout, x, y);
        // The theme is applied after showing, to the inflated content view.
        ThemeManager.getInstance().applyTheme(contentView);
    }

    /**
     * Runs the runner exactly once in every case. It runs at once for a null book, a non-online
     * book, a book with a score of 0 or less, or when cached buy history is non-empty. Otherwise
     * it runs in onFinally after BuyedListTask, whether the task succeeded or failed.
     */
    private void showRechargeReward(final StartReadRunnable docReadTaskRunner) {
        final Book book = getCurBook();

        if (book == null||book.getBookType()!= Book.BookType.ONLINE||book.getBookScore() <= 0) {
            docReadTaskRunner.run();
            return;
        }
        HashMap<String,String> buyedMap= getBuyHistory();
        if(buyedMap!=null&&buyedMap.size()>0){
            docReadTaskRunner.run();
            return;
        }

        BuyedListTask task = new BuyedListTask(this, book.getBookID(), LoadMode.load_by_auto) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((HashMap<String, String>) o);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                docReadTaskRunner.run();
            }

            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void handleResult(HashMap<String, String> hashMap) throws Exception {
                super.handleResult(hashMap);
                // Buy UI is hidden only when history was loaded and the book must be bought as a
                // whole.
                if(getBuyHistory()!=null&&getBuyHistory().size()>0&&book.isNeedBuyAll()){
                    updateBuyVisibility(false, "loadBuyHistoryByBookId()");
                }
            }
        };
        task.execute();
    }

    /**
     * 设置已经购买书籍章节列表
     */
    public static void  setBuyHistory(HashMap<String,String> record){
        if(record==null)return;
        synchronized (buyHistoryLock){
            BookReadingActivityNew.buyHistory=record;
        }
    }

    /**
     * 获取已购书籍章节列表
     */
    public static HashMap<String,String> getBuyHistory(){
        synchronized (buyHistoryLock) {
            if(buyHistory==null){
                buyHistory=new HashMap<>();
            }
            return buyHistory;
        }
    }

    /**
     * 标记某章节已买
     */
    public static void markBought(String chapterID){
        // Only the presence of the chapter ID as a key is recorded; the value carries nothing.
        getBuyHistory().put(chapterID,"");
    }

    /**
     * 清空购买记录
     */
    public static void clearBuyHistory(){
        // Clearing the map first also empties it for anyone still holding the old reference. The
        // next getBuyHistory then creates a new map.
        if(getBuyHistory()!=null){
            getBuyHistory().clear();
        }
        buyHistory=null;
    }

    public void setBookExistState(BookExistState bookExistState){
        this.bookExistState=bookExistState;
    }

    /**
     * True only for the exists state; unknown and unexists both give false.
     */
    public boolean ensureWebView(){
        return bookExistState== BookExistState.exists;
    }

    private void setBookStateUnknown(){
        this.bookExistState= BookExistState.unknow;
    }

    /**
     * A null book only marks the state unknown, without a status update. Imported books and
     * non-online books count as existing at once. Only online books are checked by BookExistsTask.
     */
    private void checkBookExists(Book book){
        if(book==null){
            bookExistState= BookExistState.unknow;
            return;
        }
        if(book.isImportedBook()) {
            //如果是导入书，直接有效
            bookExistState= BookExistState.exists;
            updateBookExistsStatus();
            return;
        }

        if(book.getBookType()!= Book.BookType.ONLINE){
            bookExistState= BookExistState.exists;
            updateBookExistsStatus();
            return;
        }


        new BookExistsTask(this,book){

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean)o);
            }

            @Override
            public Object run() throws Exception {
                return checkExists();
            }

            // The state is set here on the task's worker, then set again in handleResult on
            // success.
            @Override
            public Boolean checkExists() throws Exception {
                boolean result=super.isBookExists();
                setBookExistState(result? BookExistState.exists: BookExistState.unexists);
                return super.checkExists();
            }

            protected void handleResult(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                setBookExistState(aBoolean? BookExistState.exists: BookExistState.unexists);
                // Local chapters from the task replace chapterList2.
                List<ChapterInfo> listLocalDatas=super.getLocalChapters();
                chapterList2=listLocalDatas;

            }

            // The status is refreshed whether or not the check succeeded.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                updateBookExistsStatus();

            }
        }.execute();
    }

    private  boolean isChapterCached(ChapterInfo chapterInfo){
        String filePath= FileUtil.getChapterFilePath(getCurBook().getBookID(),chapterInfo.getId());
        File file=new File(filePath);
        // A chapter counts as cached only if its path is a regular file longer than 10 bytes.
        // Files of 10 bytes or fewer are treated as absent.
        return file.exists()&&file.isFile()&&file.length()>10;
    }

    /**
     * loadBookDataRunnable runs in onFinally, so it always runs after the check, even on failure.
     */
    private void checkPurchased(String payChapterID,final StartReadRunnable loadBookDataRunnable){
        PurchaseCheckTask task = new PurchaseCheckTask(this, payChapterID) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean)o);
            }

            protected void handleResult(Boolean aBoolean) throws Exception {
                Book book=getCurBook();
                // For a VIP book, a VIP free time above 0 hides buy UI whatever the purchase
                // result.
                if((book!=null)&&book.isVip()){
                    VipInfo vipInfo = UserManager.getVipInfo();
                    Long vipFreeTime=vipInfo!=null?vipInfo.getVipFreeTime():-1;
                    if(vipInfo!=null&&vipFreeTime>0){
                        updateBuyVisibility(false, "checkIsBuyedForOld()");
                        return;
                    }
                }
                // A null result is treated as not bought, which shows buy UI.
                if(aBoolean!=null&&aBoolean){
                    updateBuyVisibility(false, "checkIsBuyedForOld()");
                }else {
                    updateBuyVisibility(true, "checkIsBuyedForOld()");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadBookDataRunnable.run();
            }
        };
        task.execute();
    }

    /**
     * Checks run in order: free time, then speech service installed, then start or resume. A from
     * value of 1 also logs the click and toggles the bottom menu; other values skip both.
     */
    private void startSpeaking(int from) {
        //判断是否有会员资格
        if(!AdvStateTask.isFreeTimeValid()){
            //判断会员时长，不能用就跳转
            BookReadingOpenVipDialog.newInstance(getSupportFragmentManager()).setListener(new DialogShowListener() {
                @Override
                public void onDialogCreated(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    startOpenVip(BookReadingActivityNew.this,"听书");
                }
            });

            return;
        }

        boolean installed_xunfei = isSpeechServiceInstalled();
        Map<String, String> stat = new HashMap<>();
        stat.put("type", installed_xunfei ? "已安装讯飞" : "未安装讯飞");
        if (from == 1) {
            AdStatHelper.addToDB2(this.buildActionLog(StatAction.click, stat,
                    "语音朗读_button"));
        }
        if (!installed_xunfei) {
            // 如果未安装讯飞,显示一个弹出框
            ReadTimeTracker.showInstallDialog(this);
            return;
        }
        showVipTip(this);
        // A started but non-speaking player is resumed rather than rebuilt.
        if (ttsHelper != null && ttsHelper.isStarted()) {
            if(ttsHelper!=null){
                if(!ttsHelper.isSpeaking()){
                    replaySpeech();
                }
                timeRecordProgress.stop();
            }
        } else {  //从头开始新朗读
            initSpeechPlayer(null);
        }
        if (from == 1) {
            this.toggleBottomMenu("handClickForYuYin");
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (UserManager.getConfig().getA4() == 1) {
            // Must follow super.finish() for the transition to apply to this exit; only used when
            // config A4 is 1.
            this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }

    }

    /**
     * Returns null for any value other than 15, 30, 60 or 90.
     */
    private RadioButton getTimerRadio(int timeMin) {
        if (timeMin == 15) {
            return time15Radio;
        } else if (timeMin == 30) {
            return time30Radio;
        } else if (timeMin == 60) {
            return time60Radio;
        } else if (timeMin == 90) {
            return time90Button;
        }
        return null;
    }

    private void ensureScheduler() {
        if (this.scheduler == null) {
            this.scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    private void startSleepTimer(int minutes) {
        // Cancels any running task first so only one ticks, while keeping the scheduler for reuse.
        cancelSleepTimer(false);
        ensureScheduler();
        try {
            // ReadTimeRunnable runs at once and then every second.
            this.scheduledFuture = scheduler.scheduleAtFixedRate(
                    new ReadTimeRunnable(minutes), 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always resets the labels and sets counter to 0. Only hideText also shuts the scheduler down,
     * drops it, and unchecks every interval button.
     */
    private void  cancelSleepTimer(boolean hideText){
        if(scheduledFuture!=null){
            try {
                scheduledFuture.cancel(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(hideText){
            if(scheduler!=null){
                try {
                    scheduler.shutdownNow();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            scheduler=null;
            time15Radio.setChecked(false);
            time30Radio.setChecked(false);
            time60Radio.setChecked(false);
            time90Button.setChecked(false);
        }
        this.time15Radio.setText("15分钟");
        this.time30Radio.setText("30分钟");
        this.time60Radio.setText("60分钟");
        this.time90Button.setText("90分钟");
        counter.set(0);
    }

    /**
     * Acts only while speaking: pause, redraw at the current record, resume. With no current
     * record, playback stays paused.
     */
    private void refreshReaderPage(){
        if(this.ttsHelper!=null&&this.ttsHelper.isSpeaking()){
            ttsHelper.pause();
            PagePositionRecord currPPR= ttsHelper.getCurrentRecord();
            if(currPPR!=null) {
                ttsHelper.setCurrentRecord(currPPR);
                this.readerView.reDraw(currPPR);
                ttsHelper.resume();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Events from other radio groups are ignored.
        if (group == this.timerRadioGroup) {
            int seconds=0;
            // Values are 15, 30, 60 or 90, matching the button labels. An unknown ID leaves 0 and
            // starts nothing.
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                seconds=15;
                time15Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                seconds=30;
                time30Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                seconds=60;
                time60Radio.setChecked(true);
            }else if(checkedId==R.id.layout_reader_yuyin_time_90) {
                seconds=90;
                time90Button.setChecked(true);
            }


            if(seconds>0) {
                startSleepTimer(seconds);
                HashMap<String,String> param = new HashMap<String,String>();
                param.put("Speaking_TimeInterval",""+seconds);
                StatUtil.onEvent(this, "Speaking_TimeInterval", param);
            }
        }
    }

    private void initVoiceSelectors(){
        // fontSizeViews is keyed by view ID; onVoiceSelected looks views up by the same IDs.
        this.fontSizeViews.put(this.speaker1Text.getId(),speaker1Text);
        this.fontSizeViews.put(this.speaker2Text.getId(),speaker2Text);
        this.fontSizeViews.put(this.speaker3Text.getId(),speaker3Text);
        speakerMoreView.setOnClickListener(this);
        speaker1Text.setOnClickListener(this);
        speaker2Text.setOnClickListener(this);
        speaker3Text.setOnClickListener(this);
        pageNextIcon.setOnClickListener(this);
        pagePreIcon.setOnClickListener(this);
        pagePlayOrPauseIcon.setOnClickListener(this);
    }

    public void  onVoiceSelected(TextView textView,boolean tryListen){
        if(!tryListen){
            return;
        }
        // The clicked view's ID must have been registered by initVoiceSelectors.
        TextView selectedView=fontSizeViews.get(textView.getId());
        String speakerTag= (String) selectedView.getTag();
        // An empty speaker tag returns before anything is changed.
        if(StringUtil.isEmpty(speakerTag)){
            return;
        }
        this.curTmpSpeaker=speakerTag;
        if(this.ttsHelper!=null){
            this.ttsHelper.setSpeaker(speakerTag);
        }
        refreshReaderPage();
        int size=this.fontSizeViews.size();
        // Exactly the view whose ID matches the clicked one ends up selected.
        for (int i=0;i<size;i++){
            TextView tv=this.fontSizeViews.valueAt(i);
            if(tv.getId()==textView.getId()){
                tv.setSelected(true);
            }else{
                tv.setSelected(false);
            }
        }
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("Speaking_VoiceName",speakerTag);
        StatUtil.onEvent(this, "Speaking_VoiceName", param);
    }

    private void savePreference(String Preferencename){
        UserManager.savePreference(Preferencename);
    }

    private void refreshSpeakerList() {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility == null) {
            return;
        }
        String speakerList = utility.getParameter("tts");
        if (StringUtil.isEmpty(speakerList)) {
            return;
        }

        TtsResponse ttsResponse = null;
        try {
            ttsResponse = GsonUtil.getGson().fromJson(speakerList, new TypeToken<TtsResponse>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (ttsResponse == null || ttsResponse.getResult() == null) {
            return;
        }
        List<TtsVoice> voiceList = ttsResponse.getResult().getTts();
        if (voiceList == null || voiceList.size() == 0) {
            return;
        }
        int size = voiceList.size();
        Map<String, TtsVoice> tmpMap = new HashMap<>();
        String selectedSpeaker = null;
        StringBuilder sbr = new StringBuilder();
        // Walking the list from the end means the lowest-index voice wins twice over: in tmpMap
        // when two voices share a name, and as selectedSpeaker when several are flagged "1".
        for (int i = size - 1; i >= 0; i--) {
            TtsVoice voice = voiceList.get(i);
            tmpMap.put(voice.getName(), voice);
            if ("1".equals(voice.getSelected())) {
                selectedSpeaker = voice.getName();
            }
            sbr.append(voice.getNickname() + ",");
        }
        Logger.e(tag, "speakerList.size()=" + size + ",speakerList=" + sbr.toString());

        if (selectedSpeaker == null) {
            selectedSpeaker = "xiaojing";
        }
        if (!selectedSpeaker.equals(UserManager.getDefaultSpeaker())) {
            UserManager.setDefaultSpeaker(selectedSpeaker);
            savePreference(selectedSpeaker);
        }

        // A temporary speaker already chosen is kept; only an empty one takes the default.
        if (StringUtil.isEmpty(curTmpSpeaker)) {
            curTmpSpeaker = selectedSpeaker;
        }
        if (ttsHelper != null) {
            ttsHelper.setSpeaker(curTmpSpeaker);
        }
        // An empty saved list is first seeded with the selected speaker.
        List<String> currentList = UserManager.getSpeakerList();
        if (currentList.size() == 0) {
            savePreference(selectedSpeaker);
        }
        Map<String, String> currentMap = UserManager.toSpeakerMap(currentList);
        // The saved list is topped up to three names, in server order, skipping names it already
        // holds.
        if (currentList.size() < 3) {
            for (int i = 0; i < voiceList.size(); i++) {
                String speakerName = voiceList.get(i).getName();
                if (currentList.size() < 3) {
                    if (!currentMap.containsKey(speakerName)) {
                        currentList.add(speakerName);
                        currentMap.put(speakerName, speakerName);
                    }
                }
                if (currentList.size() >= 3) {
                    break;
                }
            }
        }
        // The selected speaker is moved or inserted at the front. Only the first three entries are
        // shown below, so a fourth entry stays hidden.
        if (currentMap.containsKey(selectedSpeaker)) {
            currentList.remove(selectedSpeaker);
        }
        currentList.add(0, selectedSpeaker);
        currentMap.put(selectedSpeaker, selectedSpeaker);

        boolean isSpeaking = ttsHelper != null && ttsHelper.isRunning();
        Logger.e(tag, "defaultSpeaker=" + selectedSpeaker + ",curTmpSpeaker=" + curTmpSpeaker + ",isRunning=" + isSpeaking);
        // fontSizeViews must hold at least three views; valueAt takes them in key order.
        for (int i = 0; i < 3; i++) {
            TextView tv = fontSizeViews.valueAt(i);
            TtsVoice voice = i < currentList.size() ? tmpMap.get(currentList.get(i)) : null;

            // A saved name the server no longer offers leaves its slot blank and invisible.
            if (voice == null) {
                tv.setVisibility(View.INVISIBLE);
                tv.setText("");
                tv.setTag("");
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(voice.getNickname());
                tv.setTag(voice.getName());
            }
            // While speech is running the highlight follows the temporary speaker; otherwise it
            // follows the default.
            String currentSpeakerName = selectedSpeaker;
            if (isSpeaking && StringUtil.isNotEmpty(curTmpSpeaker)) {
                currentSpeakerName = curTmpSpeaker;
            }
            if (voice != null && currentSpeakerName.equalsIgnoreCase(voice.getName())) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Only a non-empty temporary speaker is saved.
        if (StringUtil.isNotEmpty(curTmpSpeaker)) {
            outState.putString("cur_tmp_speaker", curTmpSpeaker);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored value only fills an empty field and never replaces a speaker already set.
            if (StringUtil.isEmpty(curTmpSpeaker)) {
                curTmpSpeaker = savedInstanceState.getString("cur_tmp_speaker");
            }
        }
    }

    @Override
    protected StatEvent getCurrentSF() {
        Book book = getCurBook();
        if (book != null) {
            return book.getBookSF();
        }
        return super.getCurrentSF();
    }

    @Override
    protected int batchBuyFromCurrent(int willBuyCount) {
        Book book = getCurBook();
        PageLayoutManager helper = readerView.getHelper();
        int chapterSize = helper.getChapterCount();
        // With no chapters, or a request for zero, nothing is bought and 0 is returned.
        if (chapterSize == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            return 0;
        }
        if (willBuyCount == 0) {
            ToastUtil.show(this, "请选择章节");
            return 0;
        }
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return 0;
        }
        attachSfToBook(book);

        List<ChapterInfo> curChapters = new ArrayList<>();
        // Falls back to chapter 0 when the current page record cannot be read.
        int currentChapterIndex = 0;
        try {
            currentChapterIndex = readerView.getCurPageInfo().getStartRecord().getChapterIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }

        float score = getBook3().getBookScore();
        String bookID = book.getBookID();
        // batchStatus value 2 is read as batch status. In that case the current chapter is
        // skipped, and chapters already on disk count toward the limit.
        boolean isBatchStatus = batchStatus.get() == 2;
        // A score of exactly 0 takes the download path: chapters that cost nothing or are
        // ad-unlocked are queued for download, and nothing is charged.
        if (score == 0f) {
            int needBuyCount = 0;
            // Worked case in batch status, willBuyCount 3, current chapter 5. Chapter 5 is
            // skipped. Chapter 6 is on disk, so needBuyCount is 1. Chapter 7 is missing and free,
            // so it becomes 2 and is queued. Chapter 8 is missing and paid, so nothing changes.
            // Chapter 9 is missing and free, so it becomes 3 and the loop stops. The method
            // returns 2.
            for (int i = currentChapterIndex; i < chapterSize; i++) {
                ChapterItem chapterItem = helper.getChapters().get(i);
                ChapterInfo chapterInfo = chapterItem.getChapterInfo();
                String localPath = BookPathUtil.getChapterPath(bookID, chapterInfo.getId());
                if (isBatchStatus && i == currentChapterIndex) {
                    continue;
                }
                if (FileUtil.fileExist(localPath)) {
                    if (isBatchStatus) {
                        needBuyCount++;
                    }
                } else {
                    boolean payDownload = chapterInfo.getCoin() <= 0 || isAdEnabled(chapterInfo.getId());
                    if (payDownload) {
                        if (isBatchStatus) {
                            needBuyCount++;
                        }
                        curChapters.add(chapterInfo);
                    }
                    // The stop test sits only in the missing-file branch, so chapters already on
                    // disk never end the loop by themselves.
                    if (needBuyCount >= willBuyCount || curChapters.size() >= willBuyCount) {
                        break;
                    }
                }
            }
            if (curChapters.size() > 0) {
                User user = UserManager.getUser();
                String uid = user != null ? user.getUserID() : "";
                for (ChapterInfo chapterInfo : curChapters) {
                    ChapterDownloadTask.startDownload(this, null, chapterInfo, uid, getBook3());
                }
                ToastUtil.show(this, "已加入到下载列表!");
                updateBuyIcon();
            } else if (isBatchStatus) {
                ToastUtil.show(this, "已加入到下载列表!");
                updateBuyIcon();
            }
            // Returns the number of chapters queued, not needBuyCount.
            return curChapters.size();
        } else {
            int totalCoinAll = 0;
            List<ChapterInfo> waitBuyChapterList = new ArrayList<>();
            // Paid path: chapters on disk, free or ad-unlocked are skipped, and at most
            // willBuyCount chapters are collected with their coins summed.
            for (int i = currentChapterIndex; i < chapterSize; i++) {
                ChapterItem chapterItem = helper.getChapters().get(i);
                ChapterInfo chapterInfo = chapterItem.getChapterInfo();
                String localPath = BookPathUtil.getChapterPath(bookID, chapterInfo.getId());
                if (FileUtil.fileExist(localPath)) {
                    continue;
                }
                boolean payDownload = chapterInfo.getCoin() <= 0 || isAdEnabled(chapterInfo.getId());
                if (payDownload) {
                    continue;
                }
                waitBuyChapterList.add(chapterInfo);
                totalCoinAll = totalCoinAll + chapterInfo.getCoin();
                if (waitBuyChapterList.size() >= willBuyCount) {
                    break;
                }
            }
            int currentBuyCount = waitBuyChapterList.size();
            if (currentBuyCount > 0) {
                // The amount charged comes from calcRealPayNum, so it need not equal totalCoinAll.
                int realPayNum = getPayNum(waitBuyChapterList, totalCoinAll, getBook3());
                User user = UserManager.getUser();
                int totalCoinCount = 0;
                int totalCouponCount = 0;
                if (user != null) {
                    // The gold balance is narrowed to int before the comparison.
                    totalCoinCount = (int) user.getAndroidGoldNum();
                    totalCouponCount = user.getCoupon();
                }
                VipInfo vipInfo = UserManager.getVipInfo();
                boolean vipFree = getBook3().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0L;
                // Coins and coupons are pooled against the price. A VIP book with remaining free
                // time skips this balance check entirely.
                if (!vipFree && totalCoinCount + totalCouponCount < realPayNum) {
                    setBuyAmount(realPayNum, 2);
                    // With too little balance nothing is bought and 0 is returned; the chosen
                    // chapters and raw sum are handed to savePendingBuy.
                    updateRechargeSummary(waitBuyChapterList, totalCoinAll, getBook3());
                    return 0;
                } else {
                    // The network is checked again just before the purchase task starts.
                    if (!NetworkUtil.isAvailable(this)) {
                        showNetWorkDialog("提示", "网络已断开,请设置网络");
                        return 0;
                    }
                    new BatchBuyTask(this, book, waitBuyChapterList, realPayNum) {
                        @Override
                        protected void onSuccess(Object aBoolean) throws Exception {
                            onPurchaseSuccess((Boolean) aBoolean);
                        }

                        @Override
                        protected void onPreExecute() throws Exception {
                            super.onPreExecute();
                            BookReadingActivityNew.this.showProgress("处理中...");
                        }

                        protected void onPurchaseSuccess(Boolean aBoolean) throws Exception {
                            // onSuccess routes here, so the base success handling runs before
                            // anything below. A false result stops after that.
                            super.onSuccess(aBoolean);
                            if (!aBoolean) {
                                return;
                            }
                            BookReadingActivityNew.this.onBatchListReady(getBook(), getChapters());
                            AdStatHelper.addToDB(BookReadingActivityNew.this.createDefaultPageEvent(StatAction.purchase,
                                    null, "金币消耗").addParamForAction("gold", getPayNum()));
                            String uid = "";
                            StatUtil.onEvent("Read_Batch_Purchase", "" + getPayNum());
                            User user = UserManager.getUser();
                            if (user != null) {
                                uid = user.getUserID();
                            }
                            for (ChapterInfo chapterInfo : getChapters()) {
                                // Downloads go through the application's default message sender
                                // rather than the activity.
                                ChapterDownloadTask.startDownload(BaseApplication.getDefaultMessageSender(), null, chapterInfo, uid, getBook());
                            }
                            String msg = isVipFree() ? "下载成功" : "购买成功!";
                            ToastUtil.show(SupperApplication.getInstance(), msg);
                            BookReadingActivityNew.this.addBookToCart(false);
                            BookReadingActivityNew.this.hideRechargeLayout();
                            BookReadingActivityNew.this.updateBuyIcon();
                            BookReadingActivityNew.this.hideBuyDialog();
                            BookReadingActivityNew.this.loadUserInfo(uid);
                        }


                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            // A shortage reported by the server opens the recharge dialog instead
                            // of the default error handling.
                            if (e instanceof CoinNotEnoughException) {
                                BookReadingActivityNew.this.showRechargeDialog();
                            } else {
                                super.onException(e);
                            }
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            // Runs on every outcome, so the progress dialog opened in onPreExecute
                            // is always closed.
                            BookReadingActivityNew.this.closeProgress();
                        }
                    }.execute();
                }
            }
            // The purchase runs asynchronously, so this count is returned before the outcome is
            // known and stays the same if the task later fails.
            return currentBuyCount;
        }
    }

    private void showProgress(String message) {
        super.showProgressDialog(message);
    }

    private void closeProgress() {
        super.closeProgressDialog();
    }

    /**
     * 夜间模式
     */
    @InjectView(R.id.layout_reader_bottom_menu_night)
    View nightView;

    /**
     * Returns 0 when the view or helper is absent, or when reading the record throws.
     */
    @Override
    public int buildPageParams() {
        SimpleReaderView readerView = this.readerView;
        int index = 0;
        if (readerView != null && this.readerView.getHelper() != null) {
            PageLayoutManager helper = this.readerView.getHelper();
            try {
                index = helper.getPosition().getChapterIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Returns null for a negative or out-of-range index, or when the shared static chapter list is
     * not set.
     */
    @Override
    public ChapterInfo loadPayTypeAndRefresh(int index) {
        if (index >= 0) {
            List<ChapterItem> chapters = BookReadingActivityNew.chapterList;
            if (chapters != null) {
                if (index >= chapters.size()) {
                    return null;
                }
                return BookReadingActivityNew.chapterList.get(index).getChapterInfo();
            }
        }
        return null;
    }

    @Override
    public Book getBook3() {
        return getCurBook();
    }

    @Override
    public int retryPendingPay() {
        return readerView.getHelper().getChapterCount();
    }

    /**
     * Hidden for a missing or imported book. Otherwise shown only while AdvStateTask reports valid
     * free time.
     */
    private void updateBuyVisibility(boolean isOnResume, String transObjName) {
        Book book = getCurBook();
        if (book == null || book.isImportedBook()) {
            bottomMenuBuy.setVisibility(View.GONE);
            return;
        }
        if (AdvStateTask.isFreeTimeValid()) {
            bottomMenuBuy.setVisibility(View.VISIBLE);
        } else {
            bottomMenuBuy.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null error is shown as a toast. A null error is treated as the end of the current
     * utterance, and playback moves on to the next queued record.
     */
    private static void handleSpeechError(final SpeechError error, final BookReadingActivityNew activity) {
        // Nothing runs once the activity is gone, because every step below touches its views.
        if (activity == null || activity.isSelfDestoryed()) {
            return;
        }
        if (error != null) {
            String msg = error.getPlainDescription(true);
            Bundle bundle = new Bundle();
            bundle.putString("err_msg", msg);
            activity.postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {
                @Override
                public void run() {
                    Bundle bundle = getExtra();
                    String msg = bundle.getString("err_msg");
                    ToastUtil.show(SupperApplication.getInstance(), msg);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BookReadingActivityNew bran = activity;
                        // The next record is taken from the pending queue, redrawn as current, and
                        // spoken.
                        PagePositionRecord startPPR = bran.ttsHelper.getPendingQueue().poll();
                        if (startPPR != null) {
                            bran.ttsHelper.setCurrentRecord(startPPR);
                            bran.readerView.reDraw(startPPR);
                            bran.ttsHelper.setRecordText(startPPR);
                            int code = bran.ttsHelper.startSpeaking();
                            if (code != 0) {
                                // Code 21001 opens the engine error dialog. Any other non-zero
                                // code only shows a toast.
                                if (code == 21001) {
                                    ReadTimeTracker.showEngineErrorDialog(bran);
                                } else {
                                    String msg = "(b)语音合成失败,错误码: " + code;
                                    ToastUtil.show(SupperApplication.getInstance(), msg);
                                }
                            }

                        } else {

                            // If the end-of-book check throws, playback simply stops.
                            boolean endReached = false;
                            try {
                                endReached = bran.readerView.getHelper().isAtBookEnd();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // At the end of the book a closing notice is spoken only when
                            // auto-play is on. Playback stops either way.
                            if (endReached) {
                                if (bran.autoPlayEnabled.get() && bran.ttsHelper != null) {
                                    bran.endReached.set(true);
                                    bran.ttsHelper.setText("已读完最后一章");
                                    bran.ttsHelper.startSpeaking();
                                }
                                return;
                            }

                            // While adLoading is set, the page is turned instead of loading the
                            // next page for speech.
                            if (bran.adLoading.get()) {
                                bran.turnPage(true);
                                return;
                            }
                            // On the first load only, the helper is reset to the last record of
                            // the page on screen, so the next page follows what is displayed.
                            if (bran.adRequestCount == 0) {
                                PageInfo curPageInfo = bran.readerView.getCurPageInfo();
                                if (curPageInfo != null) {
                                    PagePositionRecord lastUsedPPR = curPageInfo.getLastRecord();
                                    bran.readerView.getHelper().restoreFromMark(lastUsedPPR);
                                }
                            }
                            bran.adRequestCount++;
                            // The loaded page is kept in adCache. Speech continues only if its
                            // queue is non-empty; otherwise it stops here.
                            bran.adCache = bran.readerView.loadNextPageInfoByTTSHelper(bran.adLoading.get());
                            if (bran.adCache != null) {
                                Queue<PagePositionRecord> tmpq = bran.adCache.getSpeechQueue();
                                if (tmpq != null && tmpq.size() > 0) {
                                    bran.playQueue(tmpq);
                                }
                            }
                            // Progress is saved after each page handed to speech.
                            bran.saveReadProgress(false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Buy info is refreshed before the superclass handles the new book.
     */
    @Override
    public void onBookChanged(Book book) {
        showNeedBuyTips("updateBuyInfo()");
        attachSfToBook(book);
        super.onBookChanged(book);
    }

    @Override
    protected void onAddToCartSuccess() {
        super.onAddToCartSuccess();
        Book book = getCurBook();
        if (book != null) {
            BookShelfFragment.setLastReadBook(book.getBookID());
        }
        setBookExistState(BookExistState.exists);
    }

    /**
     * The discount is cached for later resumes. The entrance is updated only when the request was
     * tagged with this class name, compared ignoring case.
     */
    @Override
    protected void applyPayType(pay.PayConfig payConfig, Bundle tag) {
        super.applyPayType(payConfig, tag);
        if (payConfig == null) {
            return;
        }
        pay.DiscountInfo anim = payConfig.getDiscount();
        animRef.set(anim);
        if (tag != null) {
            String clsName = tag.getString("cls_name");
            if (BookReadingActivityNew.class.getName().equalsIgnoreCase(clsName)) {
                updateAudioEntranceVisibility(anim);
            }
        }
    }

    /**
     * A cached discount is applied at once. Otherwise pay config is requested with the class-name
     * tag that applyPayType checks.
     */
    private void checkDiscountOnResume() {
        if (getCurBook() == null) return;
        if (readerView == null) return;
        if (animRef.get() != null) {
            updateAudioEntranceVisibility(animRef.get());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cls_name", BookReadingActivityNew.class.getName());
        loadPayTypes(bundle);
    }

    FailModel lastFailModel;

    private final AtomicBoolean screenOn = new AtomicBoolean(true);

    private final AtomicBoolean bannerShown = new AtomicBoolean();

    SecondaryTitle secondaryTitle;

    /**
     * 根据折扣信息显示或隐藏幸运折扣入口
     */
    private void updateAudioEntranceVisibility(DiscountInfo discountInfo) {
        if (discountInfo != null && discountInfo.isValid()) {
            if (UserManager.isDiscountEntranceHidden()) {
                audioEntranceView.setVisibility(View.GONE);
            } else {
                audioEntranceView.setVisibility(View.VISIBLE);

                String viewKey = StatAction.view.name() + "_幸运折扣_button";
                // The view statistic for the lucky discount button is written at most once per
                // activity instance. The "-" value only marks the key as used.
                if (!paramsMap.containsKey(viewKey)) {
                    // If the current page or its chapter id cannot be read, the statistic is still
                    // written with the literal text "null".
                    String str = "null";
                    try {
                        str = readerView.getCurPageInfo().getChapterId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdStatHelper.addToDB(buildActionLog(StatAction.view, (Object) null, "幸运折扣_button").
                            addParamForAction("chapter_id", str));
                    paramsMap.put(viewKey, "-");
                }
                audioEntranceView.setOnClickListener(BookReadingActivityNew.this);

                rdCloseView.setOnClickListener(BookReadingActivityNew.this);
            }

        } else {
            audioEntranceView.setVisibility(View.GONE);
        }
    }

    //显示限时免费Toast
    private void showFreeTimeToast() {
        Book book = getCurBook();
        // Global free takes precedence. The per-book limited-free toast only shows when global
        // free is off.
        if (User.hasGlobalFree()) {
            View layout = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView toastTV = (TextView) layout.findViewById(R.id.toast_book_reading_tv);
            String text = "全场免费";
            toastTV.setText(text + "\n" + User.getFreeTimeOnGlobalFree());
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
        } else if (book != null && FreeTimeCache.isFreeNow(book.getBookID())) {
            long curBookFreeTime = FreeTimeCache.getFreeTimeExpiry(book.getBookID());
            String text = "限时免费";
            View layout = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView toastTV = (TextView) layout.findViewById(R.id.toast_book_reading_tv);
            toastTV.setText(text + "\n" + formatRemainingFreeTime(curBookFreeTime));
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
        }
    }

    private static String formatRemainingFreeTime(long endMillis) {
        // Math.abs means an end time already in the past still prints a positive span. Seconds are
        // dropped, so a gap of 90,061,000 ms prints 1 day, 1 hour, 1 minute.
        long diff = Math.abs(endMillis - DeviceInfo.getServerTimeMillis());
        long days = diff / (1000 * 60 * 60 * 24);
        diff %= (1000 * 60 * 60 * 24);
        long hours = diff / (1000 * 60 * 60);
        diff %= (1000 * 60 * 60);
        long minutes = diff / (1000 * 60);
        return String.format(Locale.CHINA, "还剩%d天%d时%d分", days, hours, minutes);
    }

    /**
     * 更新底部菜单购买图标
     */
    private void updateBuyIcon() {
        Book book = getCurBook();
        if (book != null && bottomMenuBuy != null) {
            try {
                VipInfo vipInfo = UserManager.getVipInfo();

                // A book with a score of zero or less always gets the download icon, whatever the
                // VIP state.
                if (book.getBookScore() <= 0) {
                    bottomMenuBuyIcon.setImageResource(R.drawable.reading_top_menu_down);
                } else {
                    if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                        if (book.isNeedBuyAll()) {
                            bottomMenuBuyIcon.setImageResource(R.drawable.reading_top_menu_down);
                            updateBuyVisibility(false, "updateBuyIcon-001");
                        } else {
                            bottomMenuBuyIcon.setImageResource(R.drawable.reading_top_menu_down);
                        }
                    } else {
                        if (book.isNeedBuyAll()) {
                            bottomMenuBuyIcon.setImageResource(R.drawable.ic_book_read_buy);
                        } else {
                            bottomMenuBuyIcon.setImageResource(R.drawable.ic_book_read_buy);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every branch, including when the try block threw, so the buy entry ends
            // up hidden once a book is present.
            updateBuyVisibility(false, "updateBuyIcon-002");
        }
    }

    @Override
    protected int getPromoCount(String tag) {
        try {
            // Buy dialog and buy state are cleared before the user sync starts. A failure here is
            // only logged, so the sync still runs.
            hideBuyDialog();
            hideRechargeLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        User user = UserManager.getUser();
        if (user != null) {
            new UserInfoSyncTask(BookReadingActivityNew.this, user.getUserID()) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    BookReadingActivityNew.this.setLoadingViewVisible(true, "executeEvent->SyncUserGoldNumTask");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookReadingActivityNew.this.setLoadingViewVisible(false, "executeEvent->SyncUserGoldNumTask");
                    Book curBook = BookReadingActivityNew.this.getCurBook();
                    if (BookReadingActivityNew.this.buyType == BuyType.zenben_buy) {
                        BookReadingActivityNew.this.startBookOpenInit(readerView.getCurrentReaderRecord(), false, "executeEvent(zenben_buy)");
                    } else if (BookReadingActivityNew.this.buyType == BuyType.batch_buy) {
                        BookReadingActivityNew.this.batchBuyFromCurrent(BookReadingActivityNew.this.selectedItem.getCount());
                    }
                }
            }.requestDelay().execute();
        }
        // The result is 1 on every path, including when no user is logged in and nothing is
        // synced.
        return 1;
    }

    private void initBannerChangeTime2() {
        try {
            // a25 is taken as seconds with a floor of 15, so a25=10 gives 15000 ms and a25=30
            // gives 30000 ms. If reading the config throws, bannerIntervalMs keeps its previous
            // value.
            int m = UserManager.getAppConfig().getA25();
            Logger.e(TAG, "initBannerChangeTime(),a25=" + m);
            bannerIntervalMs = Math.max(m, 15) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSdkAdvertBanner() {
        // Guards against starting a second load while one is in flight.
        if (getLoadStatus2() == LoadStatus.LOADING) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_5(),广告加载中~");
            return;
        }
        // An existing runnable is reused. It is only reloaded after a failure or a reset to IDLE,
        // and when the state is SUC nothing happens here.
        if (adRunnable != null) {
            if (getLoadStatus2() == LoadStatus.FAIL || getLoadStatus2() == LoadStatus.IDLE) {
                adRunnable.reload();
                setLoadStatus2(LoadStatus.LOADING, "show_sdk_advert_step_5()_reload");
            }
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_5(202-before),gdt_adv_load_suc=" + getLoadStatus2().name() + ",will return");
            return;
        }
        Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_5(),开始加载广告");
        setLoadStatus2(LoadStatus.LOADING, "show_sdk_advert_step_5()_firstLoad");
        // The proxy needs its container and initAd before the callback is set, and the callback
        // must be in place before load() so no result is missed.
        adRunnable = new AdvProxyByReadingBanner(this, "阅读底部banner", PageKey.yu_du).setAdContainer(gdtBannerContent);
        ((AdvProxyByReadingBanner) adRunnable).initAd(TAG);
        adRunnable.setCallback(new ADCallback() {

            @Override
            public void onAdPresent(PresentModel pm) {
                Logger.e("TAG_FOR_BANNER", "onADReceiv(204)");
                setLoadStatus2(LoadStatus.SUC, "show_sdk_advert_step_5()_onAdPresent()");
                bannerShown.set(true);
                bannerAdvType = adRunnable.getAdvType();
                applyBannerVisibility(1, "onAdPresent()");
                presentModel = pm;
                onBannerChanged(presentModel, "onAdPresent()");
            }

            @Override
            public void onDisLike(PresentModel pm) {
                Logger.e("TAG_FOR_BANNER", "onDisLike(),reason=" + pm.get("dis_like_reason"));
                setLoadStatus2(LoadStatus.FAIL, "show_sdk_advert_step_5()_onDisLike()");
                bannerShown.set(false);
                applyBannerVisibility(-1, "onDisLike()");
                // A dislike sets the dismiss flag and tears the banner down completely, unlike a
                // failure, which only schedules a retry.
                bannerDismissFlag.set(1);
                closeAllBanners("onDisLike()");
            }

            @Override
            public void onAdFailed(FailModel fm) {
                lastFailModel = fm;
                setLoadStatus2(LoadStatus.FAIL, "show_sdk_advert_step_5()_onAdFailed()");
                Logger.e("TAG_FOR_BANNER", "onAdFailed(203),msg=" + fm.toFullMsg());
                bannerShown.set(false);
                applyBannerVisibility(-1, "onAdFailed()");
                reloadBannerDelay2("onAdFailed()");
            }

            @Override
            public void onAdClick(ClickModel cm) {
                Logger.e("TAG_FOR_BANNER", "onADClicked(207)");
                reportBannerClick(cm);
            }

            @Override
            public void onAdDismissed(DismissModel dm) {
                bannerShown.set(false);
                applyBannerVisibility(-1, "onAdDismissed()");
                Logger.e("TAG_FOR_BANNER", "onADClosed(206)");
                // A plain dismiss also destroys the runnable, so the next show call builds a new
                // one. The dismiss flag is left unchanged.
                closeAllBanners("show_sdk_advert_step_5()->onAdDismissed()");
            }
        });
        adRunnable.load();

        //设置额外数据
        Bundle bundle = new Bundle();
        // The extra bundle is attached after load() has been called.
        bundle.putInt("KEY_BANNER_READING_TYPE", 1);
        adRunnable.setExtra(bundle);
    }

    private void onBannerChanged(PresentModel pm, String fromMsg) {

        if (pm == null) {
            Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(), pm is null , from=" + fromMsg);
            showOrHideAdvert2("gdt_change_banner_view()_" + fromMsg, true);
            return;
        }
        // tt banners are swapped by their own SDK. Only the statistics are sent, and the throttle
        // and view swap below are skipped.
        if (pm.getAdv_Type() == Adv_Type.tt) {
            Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(), 穿山甲不用手动切换");
            handleBannerPresent(pm, 3);
            return;
        }

        // When the activity is not running or the screen is off, nothing is rescheduled. The cycle
        // only resumes when something calls this method again.
        if (isSelfDestoryed()) {
            Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(),act not onResume");
            return;
        }

        if (!screenOn.get()) {
            Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(),IS_SCREEN_ON=false");
            return;
        }

        // Clears any pending refresh so the one scheduled below, or by reloadBannerDelay2, is the
        // only one.
        removeMessage(-1206);

        long curTime = System.currentTimeMillis();
        long diff = curTime - lastBannerLoadTime.get();
        if (diff < bannerIntervalMs) {
            Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(),diff < TIME_FOR_GDT_RELOAD,from=" + fromMsg);
            // Waits out the rest of the interval, but never less than 2 seconds. With a 15000 ms
            // interval and 14000 ms elapsed, the wait is 2000 ms, not 1000.
            sendEmptyMessageDelayed(-1206, Math.max(bannerIntervalMs - diff, 2000L));
            return;
        }

        // The timestamp is set before the hasBannerAdvert check, so the throttle window restarts
        // even when no banner is shown.
        lastBannerLoadTime.set(curTime);

        if (!hasBannerAdvert.get()) {
            Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(),ab_has_banner_advert == false");
            return;
        }

        Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(211),pm.getAdvType()=" + pm.getAdvType() + ",from=" + fromMsg);

        hideKeyboard(this);
        try {

            if (adRunnable != null) {
                NativeAdResponse adResponse = adRunnable.getAdvertEntity(TAG + "_gdt_change_banner_view()", null);
                View adView = adRunnable.getAdvertEntityView(gdtBannerContent, adResponse);
                // Without a view, a retry is scheduled one full interval later.
                if (adView == null) {
                    Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(),adView is null,will return");
                    reloadBannerDelay2("gdt_change_banner_view()_2");
                    return;
                }

                if (bannerAdView != null) {
                    gdtBannerContent.removeView(bannerAdView);
                }

                if (gdtBannerContent.getChildCount() > 0) {
                    gdtBannerContent.removeAllViews();
                }
                // The banner is fixed at 60 dp tall, full width, and pinned to the bottom of the
                // container.
                int bannerHeight = DensityUtil.dip2px(this, 60.0f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                gdtBannerContent.addView(adView, 0, layoutParams);
                bannerAdView = adView;
                adRunnable.show(adView, adResponse);
                nativeAd = adResponse;

                updateBannerAdViewBgColor2("gdt_change_banner_view()");
                handleBannerPresent(pm, 1);
                // After a successful swap, the next refresh is scheduled one interval later. This
                // keeps the cycle going.
                reloadBannerDelay2("gdt_change_banner_view()_3");
                Logger.e("TAG_FOR_BANNER", "gdt_change_banner_view(212),广告已展示");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadBannerDelay2(String fromMsg) {
        Logger.e("TAG_FOR_BANNER", "reloadBannerDelay(),from=" + fromMsg + ",delay=" + (bannerIntervalMs / 1000));
        // Removing the pending message first means repeated calls never stack reloads.
        removeMessage(-1206);
        sendEmptyMessageDelayed(-1206, bannerIntervalMs);
    }

    private void updateBannerAdViewBgColor2(String fromMsg) {
        Logger.e(TAG, "updateBannerAdViewBgColor(),from=" + fromMsg);
        int adBgColor = getAdvertBgColor();
        View adView = bannerAdView;
        if (adView != null) {
            adView.setBackgroundColor(adBgColor);
            try {
                ThemeManager.getInstance().applyTheme(bannerAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View closeIv = null;
        // The close button only gets the themed background when the first child of the close
        // layout is a TextView.
        if (gdtBannerCloseLayout.getChildCount() > 0) {
            closeIv = this.gdtBannerCloseLayout.getChildAt(0);
        }
        if (closeIv instanceof TextView) {
            closeIv.setBackgroundResource(getAdvertBgDrawable());
        }
    }

    /**
     * from only appears in the log. It does not change behaviour.
     */
    private void handleBannerPresent(PresentModel pm, int from) {
        try {
            if (pm == null) {
                Logger.e("TAG_FOR_BANNER", "pm is null,from=" + from);
                return;
            }
            uploadBannerStats(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeAllBanners(String fromMsg) {
        try {
            Logger.e("TAG_FOR_BANNER", "all_close_banner(),from=" + fromMsg);
            if (gdtBannerGroup.getChildCount() > 0) {
                int childCount = gdtBannerGroup.getChildCount();
                // Views are collected first and removed after the loop, because removing by index
                // during the loop would shift the remaining children.
                List<View> removeChildList = new ArrayList<>();
                for (int i = 0; i < childCount; i++) {
                    View childView = gdtBannerGroup.getChildAt(i);

                    // The self banner layout and the close button layout stay in the group.
                    if (childView.getId() == R.id.act_book_reading_self_banner_layout ||
                            childView.getId() == R.id.act_book_reading_gdt_banner_close_iv_layout) {
                        continue;
                    }

                    if (childView.getId() == gdtBannerContent.getId()) {
                        // The SDK container itself stays in the group, but it is emptied.
                        gdtBannerContent.removeAllViews();
                    } else {
                        removeChildList.add(childView);
                    }
                }


                if (removeChildList.size() > 0) {
                    for (View childView : removeChildList) {
                        gdtBannerGroup.removeView(childView);
                    }
                }
            }
            updateBannerLayoutVisible2(View.GONE, "all_close_banner([" + fromMsg + "])");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each step has its own try so one failure does not skip the others. Nulling adRunnable
        // makes the next showSdkAdvertBanner do a fresh first load.
        try {
            if (adRunnable != null) {
                adRunnable.destroy();
                adRunnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (selfBannerLayout != null) {
                selfBannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (StringUtil.isNotEmpty(fromMsg)) {
                fromMsg.contains("onDisLike");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets to IDLE so a later show call is not blocked by a stale LOADING or SUC state.
        bannerAdvType = Adv_Type.none;
        setLoadStatus2(LoadStatus.IDLE, "all_close_banner()");
    }

    private static void hideKeyboard(Activity act) {
        try {
            // Hiding the keyboard needs the focused view's window token. If nothing has focus,
            // nothing happens.
            View view = act.getCurrentFocus();
            if (view == null) return;
            InputMethodManager imm = (InputMethodManager) act.getSystemService(INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCurrentChapterId() {
        PageInfo pageInfo = readerView.getCurPageInfo();
        // Returns null when the reader has no current page.
        if (pageInfo == null) return null;
        return pageInfo.getChapterId();
    }

    private void uploadBannerStats(PresentModel pm) {
        // Statistics are only written while banners are enabled and the banner group is visible.
        // After closeAllBanners the type is none, so nothing is recorded.
        if (hasBannerAdvert.get() && gdtBannerGroup.getVisibility() == View.VISIBLE) {
            if (bannerAdvType == Adv_Type.none) {
                return;
            }

            if (reloadBannerOnLoadFailed2()) return;

            Logger.e("TAG_FOR_BANNER", "all_upload_tj_banner_view(),adv_banner_type=" + pm.getAdvType());
            try {
                Map<String, String> userCustomData = new HashMap<>();
                userCustomData.put("position", "阅读底部banner");
                try {
                    String chapterId = getCurrentChapterId();
                    if (StringUtil.isNotEmpty(chapterId)) {
                        userCustomData.put("chapter_id", chapterId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatRecord sr = buildActionLog(StatAction.view, userCustomData, "广告");
                // valueOf throws on a name that is not an Adv_Type constant. The outer catch then
                // drops the whole record.
                Adv_Type adv_type = Adv_Type.valueOf(pm.getAdvType());
                sr.addParamForAction("source", GuideActivity.getAdTypeLabel(adv_type));
                // Self-run adverts carry no adID parameter.
                if (adv_type != Adv_Type.self) {
                    sr.addParamForAction("adID", pm.getAdId());
                }
                try {
                    // Config is attached only when the self banner layout's tag holds an
                    // OperateAd.
                    if (selfBannerLayout != null && selfBannerLayout.getTag() instanceof OperateAd) {
                        OperateAd operateAd = (OperateAd) selfBannerLayout.getTag();
                        sr.addParamForAction("config", operateAd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AdStatHelper.addToDB(sr);
                if (GlobalConfig.isDebugModel()) {
                    Logger.e("ABCDEF123", TAG + "->all_upload_tj_banner_view(),adv_type=" + pm.getAdvType() + ",sr=" + GsonUtil.getGson().toJson(sr));
                }
                // Only the first entry of adList is reported, and only when the list is non-empty.
                if (adList != null && adList.size() > 0) {
                    MainActivity.reportAdEvent(StatAction.view, "ReadBanner", adList.get(0).getLand());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    /**
     * The outer try makes sure reportBottomAdClick runs even when building the stat record fails.
     */
    private void reportBannerClick(ClickModel clickModel) {
        try {
            // Kept as the text "null" when the current page or chapter cannot be read.
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StatRecord sr = buildActionLog(StatAction.click, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            sr.addParamForAction("position", "阅读底部banner");
            sr.addParamForAction("adID", clickModel.getAdId());
            sr.addParamForAction("source", GuideActivity.getAdTypeLabel(Adv_Type.valueOf(clickModel.getAdvType())));
            try {
                if (selfBannerLayout != null) {
                    Object tagObj = selfBannerLayout.getTag();
                    // The self-banner tag is attached only when it holds an OperateAd.
                    if (tagObj instanceof OperateAd) {
                        sr.addParamForAction("config", (OperateAd) tagObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(sr);

            if (GlobalConfig.isDebugModel()) {
                Logger.e("ABCDEF123", TAG + "->all_upload_tj_banner_click(),adv_type=" + clickModel.getAdvType() + ",sr=" + GsonUtil.getGson().toJson(sr));
            }

            if (adList != null && adList.size() > 0) {
                MainActivity.reportAdEvent(StatAction.click, "ReadBanner", adList.get(0).getLand());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        reportBottomAdClick(clickModel);
    }

    /**
     * visablecode 1 starts the load chain. Any other value only refreshes visibility, and is
     * skipped while a load is running so the result of that load is not overwritten.
     */
    private void loadAdvertConfig(int visablecode) {
        if (!GuideActivity.hasNoPermissions() && (!BuyChapterForAdvTask.checkGuide())) {
            return;
        }
        if (!AdvSwitch.adv_is_opened()) {
            return;
        }
        if (visablecode == 1) {
            vipAdvertView.setOnClickListener(this);
        }

        adLoadEnabled.set(UserManager.isAdLoadEnabled());

        if (!checkAdvertEnabled("all_load_advert_config()")) {
            closeAllBanners("all_load_advert_config(" + visablecode + ")");
            return;
        }

        if (visablecode == 1) {
            showSdkAdvertStep1("all_load_advert_config(" + visablecode + ")");
        } else {
            if (getLoadStatus2() == LoadStatus.LOADING || advIndex == 1) {

            } else {
                applyBannerVisibility(0, "all_load_advert_config(" + visablecode + ")");
            }
        }



    }

    /**
     * adIndex -1 means not yet decided. The first call settles it to 1 if the banner was
     * dismissed, or 2 if adverts are enabled, and leaves it at -1 otherwise. Any positive value
     * counts as showable, and 0 or below does not.
     */
    public final  boolean canShowBanner(){
        int idx = adIndex.get();
        if(idx==-1){
            if (bannerDismissFlag.get() == 1) {
                adIndex.set(1);
                return true;
            }
            boolean able = checkAdvertEnabled("is_show_banner_view");
            if (able) {
                adIndex.set(2);
                return true;
            }
        }
        return !(idx<=0);
    }

    /**
     * Has a side effect: every path stores its result in hasBannerAdvert, which
     * applyBannerVisibility and showSdkAdvertStep4 read later. The dismiss flag and the user check
     * come first, so they override everything else.
     */
    public final boolean checkAdvertEnabled(String fromFnName) {
        if (bannerDismissFlag.get() == 1) {
            hasBannerAdvert.set(false);
            return false;
        }
        if (!UserManager.isAdAllowedForUser()) {
            hasBannerAdvert.set(false);
            return false;
        }
        // When the local check says no, the server advert state can still switch adverts on. This
        // fallback is skipped once an advert has been clicked.
        boolean able = checkNeedShowAdvert();
        if (!able) {
            if (adClicked.get()) {
                able = false;
            } else {
                com.pelverix.model.AdConfig adConfig = AdvStateTask.getAdvState();
                int fromType = adConfig.getFromType();
                able = adConfig.isNeedShowAdv();
                if (!able) {
                    // Bit 2 of fromType forces adverts on even when isNeedShowAdv is false.
                    able = (fromType & 2) == 2;
                }
            }
        }
        hasBannerAdvert.set(able);
        return able;
    }

    /**
     * When the permission gate applies, step 2 runs only from onGranted. On denial the banner flow
     * stops after the toast.
     */
    private void showSdkAdvertStep1(String from){
    	com.core.sdk.core.Logger.e("TAG_FOR_BANNER","show_sdk_advert_step_1(),from="+from);
    	final String tag="show_sdk_advert_step_1("+from+")";
		if (!GuideActivity.hasNoPermissions() && (!BuyChapterForAdvTask.checkGuide())) {
            PermissionManager.getInstance().requestPermissions(this, GuideActivity.requiredPermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                     showSdkAdvertStep2(tag+"_onGranted()");
                }

                @Override
                public void onDenied(String s) {
                    ToastUtil.show(SupperApplication.getInstance(),"请允许授权SD卡读取权限");
                }
            });
			return;
		}
	    showSdkAdvertStep2(tag);
    }

    public void startOpenVip(Activity fromAct,String from) {
		Intent intent = OpenVipActivity.createSingleBuyIntent(fromAct,from);
		startActivityForResult(intent, 41394);
	}

    /**
	 * visablecode 0 shows the banner only when adClosed is set, -1 hides it, and 1 shows it. No
	 * banner advert, or an advert type of none, hides it whatever the code.
	 */
	private void applyBannerVisibility(int visablecode, String from) {
		if (!hasBannerAdvert.get()) {
			updateBannerLayoutVisible2(View.GONE, "2_" + from);
			return;
		}
		if (bannerAdvType == Adv_Type.none) {
			updateBannerLayoutVisible2(View.GONE, "3_" + from);
			return;
		}
		if (visablecode == 0) {
			if (adClosed.get()) {
				updateBannerLayoutVisible2(View.VISIBLE, "4_" + from);
			} else {
				updateBannerLayoutVisible2(View.GONE, "5_" + from);
			}
		} else if (visablecode == -1) {
			updateBannerLayoutVisible2(View.GONE, "6_" + from);
		} else if (visablecode == 1) {
			updateBannerLayoutVisible2(View.VISIBLE, "7_" + from);
		}
	}

    /**
     * Shows the close button only for a visible, laid-out container whose default layout is
     * hidden. A height of 0 means layout has not run yet.
     */
    private void updateBannerContainerVisibility() {
        View bannerContainer = null;
        if (gdtBannerGroup != null) {
            bannerContainer = (View) gdtBannerGroup.getParent();
        }
        if (bannerContainer == null || bannerContainer.getVisibility() != View.VISIBLE || bannerContainer.getHeight() <= 0) {
            gdtBannerCloseLayout.setVisibility(View.GONE);
            return;
        }
        if (gdtBannerDefaultLayout.getVisibility() == View.VISIBLE) {
            gdtBannerCloseLayout.setVisibility(View.GONE);
        } else {
            gdtBannerCloseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
	 * On an advert page the whole bottom banner container is hidden, so two adverts never show at
	 * once.
	 */
	private void updateBannerLayoutVisible2(int visablecode,String from){
		PageInfo pgInfo = readerView != null ? readerView.getCurPageInfo() : null;
		if (pgInfo != null && pgInfo.isAdvertPage()) {
			View bannerContainer = (View) gdtBannerGroup.getParent();
			bannerContainer.setVisibility(View.GONE);
			updateBannerContainerVisibility();
			Logger.e("TAG_FOR_BANNER", "updateBannerLayoutVisible(),当前页为广告页，不显示底部的任何广告");
			return;
		}
		boolean b = checkAdvertEnabled("updateBannerLayoutVisible()_" + from);
		String oldVisibility = visablecode == View.VISIBLE ? "VISIBLE" : "GONE";
		String newVisibility = b ? "VISIBLE" : "GONE";
		String str_tmp ="";
		Adv_Type bannerType = getBannerAdvType();
		if(gdtBannerGroup!=null&&gdtBannerDefaultLayout!=null){
            // A dismissed banner (flag 1) still takes this branch and sets adIndex 3, but it keeps
            // the third-party group and the default layout hidden.
            boolean isReadAdv = bannerDismissFlag.get() == 1;
			if(b || isReadAdv){
				adIndex.set(3);
				if(bannerAdvType==Adv_Type.none || isReadAdv){
					str_tmp ="A_1";
					gdtBannerGroup.setVisibility(View.GONE);
					gdtBannerDefaultLayout.setVisibility(View.GONE);
				}else {
					str_tmp ="B_1";
					gdtBannerGroup.setVisibility(b ? View.VISIBLE : View.GONE);
					gdtBannerDefaultLayout.setVisibility(View.GONE);
				}
                if (bannerType == Adv_Type.self) {
                    selfBannerLayout.setVisibility(View.VISIBLE);
                } else {
                    selfBannerLayout.setVisibility(View.GONE);
                }
                // The container is shown only when one of its three children is visible, so an
                // empty strip never takes space.
                View bannerContainer = (View) gdtBannerGroup.getParent();
                if (gdtBannerGroup.getVisibility() == View.VISIBLE || gdtBannerDefaultLayout.getVisibility() == View.VISIBLE || selfBannerLayout.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.VISIBLE);
                } else {
                    bannerContainer.setVisibility(View.GONE);
                }
                
			}else {
				str_tmp ="C_1";
				adIndex.set(0);
				((View)gdtBannerGroup.getParent()).setVisibility(View.GONE);
			}
			
		}
        // Called after the container visibility is set, because the close button depends on the
        // container's visibility and height.
        updateBannerContainerVisibility();

        Logger.e("TAG_FOR_BANNER", "updateBannerLayoutVisible(),need_show_adv="+b+",oldVisibility="+oldVisibility+",newVisibility="+newVisibility+",from="+from+",str_tmp="+str_tmp+",bannerType="+bannerType.name());
	}

    /**
     * Night mode is checked first and overrides the theme. Without a readerHelper the theme id "1"
     * is used.
     */
    public static int getAdvertBgColor() {
        if (ReaderStyle.isNightMode()) {
            return Color.parseColor("#FF414141");
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        if ("8".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#EAE6CA");
        } else if ("53".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#EDD9B9");
        } else if ("52".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#ABC4AE");
        }
        return Color.parseColor("#F9F3E2");
    }

    public static int getAdvertBgDrawable() {
        if (ReaderStyle.isNightMode()) {
            return R.drawable.sh_qu_advert_0;
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        if ("8".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_2;
        } else if ("53".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_3;
        } else if ("52".equalsIgnoreCase(themeId) || "102".equals(themeId)) {
            return R.drawable.sh_qu_advert_4;
        }
        return R.drawable.sh_qu_advert_1;
    }

    public static int getAdvertBgDrawableV2() {
        if (ReaderStyle.isNightMode()) {
            return R.drawable.sh_qu_advert_0_v2;
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        if ("8".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_2_v2;
        } else if ("53".equalsIgnoreCase(themeId)) {
            return R.drawable.sh_qu_advert_3_v2;
        } else if ("52".equalsIgnoreCase(themeId) || "102".equals(themeId)) {
            return R.drawable.sh_qu_advert_4_v2;
        }
        return R.drawable.sh_qu_advert_1_v2;
    }

    public static int getAdvCardBgColor() {
        if (ReaderStyle.isNightMode()) {
            return Color.parseColor("#525151");
        }
        String bgId = "1";
        if (readerHelper != null) {
            bgId = readerHelper.getThemeId();
        }
        String themeId = ThemeManager.getTheme(bgId).getId();
        Logger.d(TAG, "getAdvForCardBgColor(),themeId=" + themeId);
        if ("8".equalsIgnoreCase(themeId)) {
            return Color.WHITE;
        } else if ("53".equalsIgnoreCase(themeId)) {
            return Color.parseColor("#E9E0CD");
        } else if ("52".equalsIgnoreCase(themeId) || "102".equals(themeId)) {
            return Color.parseColor("#CAD5CC");
        }
        return Color.parseColor("#EEEBD9");
    }

    /**
     * Keeps adverts whose fire..expire window, inclusive at both ends, contains now and which
     * checkAdvCanShow does not reject. tmpTotal is a running weight sum over kept items only. If
     * one date fails to parse, the loop stops and the items kept so far are returned. Never
     * returns null.
     */
    public static List<OperateAd> filterValidSelfAdverts(List<OperateAd> src, String firstChar, int bannerType) {
        List<OperateAd> destList = new ArrayList<OperateAd>();
        if (src == null || src.size() == 0) {
            return destList;
        }
        try {
            int tmpTotal = 0;
            for (OperateAd itm : src) {
                long fire = DateUtil2.getMillonsByDateStr(itm.getFire(), "yyyy-MM-dd HH:mm:ss");
                long expire = DateUtil2.getMillonsByDateStr(itm.getExpire(), "yyyy-MM-dd HH:mm:ss");
                long now = System.currentTimeMillis();
                if (now >= fire && now <= expire) {
                    // The label passed in is firstChar + ":" + the advert name.
                    if (!ReaderPageForSelf.checkAdvCanShow(itm.getId(), Adv_Type.self, firstChar + ":" + itm.getName(), bannerType)) {
                        tmpTotal += itm.getWeight();
                        itm.setTmpTotal(tmpTotal);
                        destList.add(itm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return destList;
    }

    /**
     * Picks one advert at random in proportion to its weight. Each item's tmpTotal becomes the
     * running sum, and the draw falls in 1..total. The first item whose running sum reaches the
     * draw wins. Weights 30, 50, 20 give sums 30, 80, 100, so a draw of 31..80 picks the second
     * item. The total weight must be positive, because Random.nextInt rejects 0. The winner also
     * records the full total.
     */
    public static OperateAd pickWeightedAdvert(List<OperateAd> source) {
        int size = source.size();
        if (size == 0) {
            return null;
        }
        int tmpTotal = 0;
        for (OperateAd itm : source) {
            tmpTotal += itm.getWeight();
            itm.setTmpTotal(tmpTotal);
        }
        // The +1 shifts the range from 0..total-1 to 1..total, so a draw equal to an item's
        // running sum selects that item.
        int index2 = new Random().nextInt(tmpTotal) + 1;
        OperateAd lastItm = null;
        for (int i = 0; i < size; i++) {
            OperateAd tmp = source.get(i);
            if (tmp.getTmpTotal() >= index2) {
                lastItm = tmp;
                break;
            }
        }
        if (lastItm != null) {
            lastItm.setTmpAllTotal(tmpTotal);
        }
        return lastItm;
    }

    /**
     * The draw is 1..100, so a value of 0 never hits, 100 always hits, and 30 hits about 30% of
     * the time.
     */
    public static boolean isPercentHit(int percentValue) {
        int randInt = new Random().nextInt(100) + 1;
        return percentValue >= randInt;
    }

    /**
     * Weights are read as percentages of 100, and what the weights leave over decides whether
     * anything shows. Weights totalling 70 leave 30, and the advert is blocked when 30 is below
     * GuideActivity.randomPercent(100). A total of 100 or more leaves 0. A null or empty list, or
     * any exception, returns true.
     */
    public static boolean isAdAllowedByQuota(List<OperateAd> advertList) {
        boolean showed = true;
        if (advertList != null && advertList.size() > 0) {
            try {
                OperateAd relaSelf = pickWeightedAdvert(advertList);
                if (relaSelf != null) {
                    int leftVal = 100 - relaSelf.getTmpAllTotal();
                    int canShowVal = GuideActivity.randomPercent(100);
                    // A negative remainder, from weights over 100, is clamped to 0 before the
                    // comparison.
                    if (Math.max(0, leftVal) < canShowVal) {
                        showed = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showed;
    }

    /**
     * advIndex 1 means the self-advert load is running, so the call returns. advIndex 2 means the
     * load has finished, so the call goes straight to step 3.
     */
    private void showSdkAdvertStep2(String from) {
		if(advIndex==1){
			Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_2(),selfAdvertIsLoaded_status=1");
			return ;
		}

		if(advIndex==2){
			showSdkAdvertStep3(from+"_AAA");
			return ;
		}
		gdtBannerCloseLayout.setOnClickListener(this);
		gdtBannerDefaultLayout.setOnClickListener(this);
    	selfBannerLayout.setOnClickListener(this);

		// Set before the task starts so that a second call during the load does not start another
		// one.
		advIndex = 1;
        new LoadAdvertSelfTask(BookReadingActivityNew.this) {
    		
    		protected void handleSuccess(Void t) throws Exception {
    			super.onSuccess(t);
    			// Only the first valid advert is handed to loadBannerAd. The rest stay in adList
    			// for the click report.
    			adList.clear();
				List<OperateAd> resultLst = this.getBannerList();
    			int listSize = 0;
    			if(resultLst!=null){
    				listSize = resultLst.size();
    			}
    			List<OperateAd> validList = filterValidSelfAdverts(resultLst,"底部Banner:show_sdk_advert_step_2()",ReaderPageForSelf.PAGE_TYPE_YUE_DU_BOTTOM_BANNER);
    			int validSize = 0;
    			if(validList!=null){
    				validSize = validList.size();
    			}
    			Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_2(),resultLst.size()="+listSize+",valid_size="+validSize);
    			if(validSize>0){
    				adList.addAll(validList);
    				if(adList.size()>0){
    					loadBannerAd(adList.get(0));
    				}
    			}
    		}
    		
        	@Override
        	protected void onSuccess(Void t) throws Exception{
        		handleSuccess(t);
        	}
        	
        	@Override
        	protected void onFinally() throws RuntimeException {
        		super.onFinally();
        		advIndex = 2;
        		showSdkAdvertStep3(from+"_BBB");
        	}
        }.execute();
    }

    /**
     * Prefers the type resolved from the native response, then the runnable's type. Falls back to
     * bannerAdvType only when no runnable exists.
     */
    private Adv_Type getBannerAdvType(){
        if(adRunnable==null){
            return bannerAdvType;
        }
        if(this.nativeAd!=null){
            return  getAdvTypeByRunnable(adRunnable, this.nativeAd);
        }
        return adRunnable.getAdvType();
    }

    /**
     * Reloads only third-party banners whose last load failed. Returns whether a reload was
     * started.
     */
    private boolean reloadBannerOnLoadFailed2(){
        if(adRunnable!=null&&isThirdPartyBanner()){
            if(getLoadStatus2()==LoadStatus.FAIL){
                adRunnable.reload();
                Logger.e("TAG_FOR_BANNER", "reloadBannerOnLoadFailed(1),banner_type="+getBannerAdvType());
                return true;
            }
        }
        return false;
    }

    private boolean isThirdPartyBanner() {
		Adv_Type advType = getBannerAdvType();
		if (advType == null) {
			return false;
		}
		return advType != Adv_Type.none && advType != Adv_Type.self;
	}

    private boolean isSelfBanner() {
		Adv_Type advType = getBannerAdvType();
		return advType != null && advType == Adv_Type.self;
	}

    private boolean isNoBanner() {
		Adv_Type advType = getBannerAdvType();
		return advType == null || advType == Adv_Type.none;
	}

    /**
     * The checks run in order: flag, network, config, banner entry. Returns true only when
     * showSdkAdvertBanner was called.
     */
    private boolean showSdkAdvertStep4() {
        if (!hasBannerAdvert.get()) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),ab_has_banner_advert.get()=false,will return");
            return false;
        }
        if (!NetworkUtil.isAvailable(this)) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),无网络");
            return false;
        }
        AdConfig apr = UserManager.getAdConfig();
        if (apr == null) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),apr is null");
            return false;
        }
        Object ap_banner = apr.getBanner();
        if (ap_banner == null) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),ap_banner is null");
            return false;
        }
        Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_4(),adv_banner_type=" + bannerAdvType.name());
        showSdkAdvertBanner();
        return true;
    }

    private final AtomicBoolean selfBannerLoaded = new AtomicBoolean();

    /**
     * Rotates the bottom self-configured banner every 30s through message -1205. It leaves at once
     * when pm is null or the current banner is not self-configured.
     */
    private void changeSelfBanner(PresentModel pm, String src) {
        if (pm == null) {
            Logger.e("TAG_FOR_BANNER", "self_change_banner_view(), pm is null , will return,from=" + src);
            return;
        }
        if (!isSelfBanner()) {
            Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),当前广告不是运营配置广告，bt=" + pm.getAdvType() + ",from=" + src);
            return;
        }

        // Rotation pauses while the gesture guide is visible. It retries after 30s and does not
        // touch expireTime.
        if (this.guideView != null && this.guideView.getVisibility() == View.VISIBLE) {
            sendEmptyMessageDelayed(-1205, 30000L);
            Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),手势引导页显示中，所以不轮播,from=" + src);
            return;
        }

        Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),from=" + src);

        // Any pending rotation message is dropped first, so at most one -1205 is queued. Every
        // path below that keeps rotating queues its own.
        removeMessage(-1205);
        List<OperateAd> selfAdList = filterValidSelfAdverts(adList, "底部Banner:self_change_banner_view()", ReaderPageForSelf.PAGE_TYPE_YUE_DU_BOTTOM_BANNER);
        // With no valid self adverts, the banners are closed and the SDK path is tried. The from
        // value passed here lets step 3 run even when a banner type is already set.
        if (selfAdList == null || selfAdList.size() == 0) {
            closeAllBanners("self_change_banner_view");
            showSdkAdvertStep3("self_change_banner_view");
        } else {
            OperateAd oa = pickWeightedAdvert(selfAdList);

            if (oa != null) {
                Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),oa.img=" + oa.getImg());
                selfBannerLayout.setTag(oa);
                selfBannerLayout.setVisibility(View.VISIBLE);
                selfBannerLayout.setOnClickListener((v) -> onSelfBannerClick(oa, pm, v));

                long currentTime = System.currentTimeMillis();
                {
                    // If the picked advert uses the image already on screen, it is not reloaded.
                    // The impression is still recorded, the next rotation is set for 30s, and the
                    // method returns before the timing check below.
                    if (bannerImgUrl != null
                            && bannerImgUrl.equalsIgnoreCase(oa.getImg())) {
                        // Counts as a new impression of the same advert without reloading its
                        // image.
                        ReaderPageForSelf.saveNewAdId(oa.getId(), Adv_Type.self, 1, "底部Banner(切换)", null, ReaderPageForSelf.PAGE_TYPE_YUE_DU_BOTTOM_BANNER);
                        sendEmptyMessageDelayed(-1205, 30000L);
                        expireTime.set(currentTime);
                        Map<String, Object> map = new HashMap<>();
                        map.put("config", oa);
                        map.put("position", "阅读底部banner关闭按钮");
                        AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "活动入口").addParamForAction(map));
                        return;
                    }
                }

                // ct is the time since the last rotation check. At 30s or more a new image is
                // loaded; otherwise only the remaining time is waited, but never less than 3s. For
                // example, ct = 12000 gives a delay of 18000, and ct = 28500 gives 1500, which is
                // raised to 3000.
                long ct = currentTime - expireTime.get();
                if (ct >= 30000L) {
                    ImageLoaderUtil.displayImageWithListener(oa.getImg(), selfBannerIcon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imgUrl, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
                            // A failed or cancelled load marks the banner as not loaded and hides
                            // it through applyBannerVisibility(-1).
                            selfBannerLoaded.set(false);
                            applyBannerVisibility(-1, "onLoadingFailed()");
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }

                            // bannerImgUrl is stored without the query so later comparisons ignore
                            // it. For example, "a.png?id=7" becomes "a.png". URIs without "?id="
                            // are kept whole.
                            String imgUrl = uri;
                            if (imgUrl != null && imgUrl.contains("?id=")) {
                                imgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
                            }
                            selfBannerLoaded.set(true);
                            applyBannerVisibility(1, "onLoadingComplete()");
                            selfBannerIcon.setImageBitmap(bitmap);
                            bannerImgUrl = imgUrl;
                            ReaderPageForSelf.saveNewAdId(oa.getId(), Adv_Type.self, 1, "底部Banner(显示)", null, ReaderPageForSelf.PAGE_TYPE_YUE_DU_BOTTOM_BANNER);
                            handleBannerPresent(pm, 2);

                            // Only the previous bitmap is recycled. Recycling the one just set on
                            // selfBannerIcon would break the banner that is now showing.
                            if (adBitmap != null && adBitmap != bitmap) {
                                adBitmap.recycle();
                                adBitmap = null;
                            }
                            adBitmap = bitmap;
                        }

                        @Override
                        public void onLoadingCancelled(String imgUrl, View view) {
                            selfBannerLoaded.set(false);
                            applyBannerVisibility(-1, "onLoadingCancelled()");
                        }
                    });
                    Map<String, Object> map = new HashMap<>();
                    map.put("config", oa);
                    map.put("position", "阅读底部banner关闭按钮");
                    AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "活动入口").addParamForAction(map));
                    sendEmptyMessageDelayed(-1205, 30000L);
                } else {
                    // 剩余的轮播时间，最少3秒
                    sendEmptyMessageDelayed(-1205, Math.max(3000L, 30000L - ct));
                }
                // This runs in both branches. A later call inside the 30s window therefore
                // measures from this call, not from the last image that was actually loaded.
                expireTime.set(currentTime);
            }
        }
    }

    private void onSelfBannerClick(OperateAd oa, PresentModel pm, View view) {
        // Any exception is swallowed. A failure while saving or reporting also skips the landing
        // dispatch that follows.
        try {
            ReaderPageForSelf.saveNewAdId(oa.getId(), Adv_Type.self, 2, "底部Banner(点击)", null, ReaderPageForSelf.PAGE_TYPE_YUE_DU_BOTTOM_BANNER);
            reportBannerClick(ClickModel.getInstance(0, -1, pm.getAdId(), pm.getAdv_Type()));
            LandTypeRouter.dispatchLand(this, oa.getLand());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoadStatus2(LoadStatus state, String from) {
        Logger.e("TAG_FOR_BANNER", "setLoadStatus(),st=" + state.name() + ",from=" + from);
        this.loadStatus = state;
    }

    private LoadStatus getLoadStatus2() {
        return this.loadStatus;
    }

    private void showOrHideAdvert2(String from, boolean load) {
        refreshBoxVisibility();
        boolean needShowAdvert = checkNeedShowAdvert();
        if (GlobalConfig.isDebugModel()) {
            Logger.e("TAG_FOR_BANNER", "showOrHideAdvert(),needShowAdvert=" + needShowAdvert + ",from=" + from + ",expTime=" + UserManager.getExpireTime() + ",need_load=" + load);
        }
        // A03 equal to 0 always hides the VIP advert entry. Otherwise the entry shows when an
        // advert is needed or the free period is not valid.
        if (UserManager.getConfig().getA03() == 0) {
            vipAdvertView.setVisibility(View.GONE);
        } else {
            boolean isFreeTimeValid = AdvStateTask.isFreeTimeValid();
            vipAdvertView.setVisibility((needShowAdvert || !isFreeTimeValid) ? View.VISIBLE : View.GONE);
        }

        if (needShowAdvert) {
            loadAdvertContent2("showOrHideAdvert()->" + from);
        }

        // A new SDK load starts only when the last one neither succeeded nor is still loading, and
        // advIndex is not 1.
        if (checkAdvertEnabled("showOrHideAdvert()")) {
            if (getLoadStatus2()==LoadStatus.SUC) {
                Logger.e("TAG_FOR_BANNER", "showOrHideAdvert(),getLoadStatus() == LoadStatus.SUC");
                return;
            }
            if (getLoadStatus2() == LoadStatus.LOADING || advIndex == 1) {
                Logger.e("TAG_FOR_BANNER", "showOrHideAdvert(),getLoadStatus() == LoadStatus.LOADING");
                return;
            }
            showSdkAdvertStep1("showOrHideAdvert()");
        } else {
           closeAllBanners("showOrHideAdvert()");
        }
    }

    private void showSdkAdvertStep3(String from) {
        // Step 3 only acts when no banner type has been chosen yet, or when it is called back from
        // the self-banner rotation.
        if ((bannerAdvType == Adv_Type.none || "self_change_banner_view".equalsIgnoreCase(from))) {
            List<OperateAd> selfAdList = filterValidSelfAdverts(adList, "底部Banner:show_sdk_advert_step_3()", ReaderPageForSelf.PAGE_TYPE_YUE_DU_BOTTOM_BANNER);
            boolean needShowBannerSdk = isAdAllowedByQuota(selfAdList);
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_3(" + from + "),begin->self.banner.size()=" + selfAdList.size() + ",needShowBannerSDK=" + needShowBannerSdk);
            boolean isShowSdkBanner = false;
            if (needShowBannerSdk) {
                isShowSdkBanner = showSdkAdvertStep4();
            }
            // The self banner is the fallback. It is used only when no SDK banner was shown and at
            // least one valid self advert exists.
            if (!isShowSdkBanner && selfAdList.size() > 0) {
                bannerAdvType = Adv_Type.self;
                presentModel = PresentModel.getInstance("self", Adv_Type.self);
                changeSelfBanner(presentModel, "show_sdk_advert_step_3()");
            }
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_3(" + from + "),end,is_show_sdk_banner=" + isShowSdkBanner);
        } else {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_3(" + from + "),nothing to do");
        }
    }

    /**
     * 检测当前位置是否需要加载广告
     *
     * @return
     */
    private boolean checkNeedShowAdvert() {
        // When the reader view or its helper is missing, this returns false without updating
        // adLoadEnabled, so the flag keeps its previous value.
        if (readerView == null) return false;
        PageLayoutManager pageLayoutManager = readerView.getHelper();
        if (pageLayoutManager == null) return false;
        boolean needLoad = false;
        // Once the user has closed the advert, no load is requested whatever the page layout says.
        if (!adClosed.get()) {
            needLoad = pageLayoutManager.canShowAdv(getCurBook(), pageLayoutManager.getChapter(buildPageParams()));
        }

        adLoadEnabled.set(needLoad);

        return needLoad;
    }

    private void uploadPageViewTj(PageInfo pi) {
        if (readerView == null) return;
        try {
            // The literal "null" is recorded when the current page cannot be read.
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StatRecord sr = this.buildActionLog(StatAction.view, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            NativeAdResponse ar = null;
            int advMode = 1;

            {
                if (pi != null) ar = pi.getAdResponse();

                if (pi != null && pi.hasAd() && pi.isVerticalAd()) {
                    advMode = mapAdType(pi.getAdPosition());
                } else if (ar != null) {
                    if (ar.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL) {
                        advMode = 100;
                    } else advMode = 1;
                }
            }

            if (ar != null) sr.addParamForAction("adID", ar.getAdId());
            sr.addParamForAction("position", getAdTitle(advMode));
            ADRunnable selectedAd = null;
            {//广告展示
                // Each advMode selects its runnable: 1 is the page ad, 2 the video ad, 3 and 4 the
                // two layout providers, and 100 the vertical ad. Any other value leaves selectedAd
                // null, so no show or callback happens.
                if (advMode == 1) {
                    selectedAd = getPageAdRunnable();
                } else if (advMode == 2) {
                    selectedAd = MainActivity.getVideoAd();

                } else if (advMode == 3) {
                    selectedAd = PageLayoutManager.getAdvProvider(true);
                } else if (advMode == 4) {
                    selectedAd = PageLayoutManager.getAdvProvider(false);
                }else if(advMode==100){
                    selectedAd=getVerticalAdRunnable();
                }


                // Both callbacks are created once and reused for every later page view.
                if (pageAdCallback == null) pageAdCallback = new PageAdCallback();
                if (dismissCallback == null) dismissCallback = new AdClickCallback();
                Adv_Type at = Adv_Type.none;

                if (selectedAd != null) {
                    ShowModel sm = new ShowModel(ar);
                    selectedAd.showTj(sm);
                    // Modes 2 to 4 report clicks through dismissCallback; pages 1 and 100 use
                    // pageAdCallback. Both send clicks to uploadClickTj.
                    if (advMode == 2 || advMode == 3 || advMode == 4) selectedAd.setCallback(dismissCallback);
                    else selectedAd.setCallback(pageAdCallback);
                    at = getAdvTypeByRunnable(selectedAd, ar);
                    sr.addParamForAction("source", GuideActivity.getAdTypeLabel(at));
                    if (ar != null) {
                        if (selectedAd.getAdvType() == Adv_Type.self) {
                            sr.addParamForAction("config", ar.getExtra());
                        }
                    }
                }


                AdStatHelper.addToDB(sr);
                if (GlobalConfig.isDebugModel()) {
                    Logger.e("ABCDEF123", TAG + "->all_upload_tj_page_view(),adv_type=" + at.name() + ",sr=" + GsonUtil.getGson().toJson(sr));
                }
                // Self-configured adverts are reported a second time, but only when the response
                // extra holds an OperateAd.
                if (ar != null && selectedAd != null && at == Adv_Type.self) {
                    Object rawData = ar.getExtra();
                    if (rawData instanceof OperateAd) {
                        OperateAd oa = (OperateAd) rawData;
                        MainActivity.reportAdEvent(StatAction.view, "Content2ScreenAd", oa.getLand());
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolution order: a platform known from the response wins. Next, a uuid key is resolved to
     * the inner runnable of a chapter-page proxy. Without a uuid key, the runnable's own type is
     * used.
     */
    private Adv_Type getAdvTypeByRunnable(ADRunnable ad, NativeAdResponse ar) {
        if (ad == null) return Adv_Type.none;
        if (ar != null) {
            int ap = ar.getAdPlatform();
            Adv_Type at = Adv_Type.intValueOf(ap);
            if (at != Adv_Type.none) return at;
        }

        String cls = ad.getClass().getSimpleName();

        if (ar != null && StringUtil.isNotEmpty(ar.getUuidKey())) {
            ADRunnable reallyAd = null;
            String uuid = ar.getUuidKey();
            if (ad instanceof AdvProxyByChapterPageV2) {
                reallyAd = ((AdvProxyByChapterPageV2) ad).getAdRunnableByNarUUID(uuid);
            }
            // A uuid key that the proxy cannot resolve, or that belongs to a runnable which is not
            // a proxy, yields none rather than the outer runnable's type.
            if (reallyAd != null) {
                return reallyAd.getAdvType();
            } else
                Logger.e("ABCDEF123", TAG + "->getAdvTypeByADRunnable(),reallyAd is null,nar.getUuidKey()=" + uuid + ",ar.clsName=" + cls);
        } else return ad.getAdvType();
        return Adv_Type.none;
    }

    private void uploadClickTj(ClickModel cm) {
        try {
            String chapterId = "null";
            PageInfo pi = null;
            try {
                pi = readerView.getCurPageInfo();
                chapterId = pi.getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Object rawData = cm.getData();
            StatRecord sr = this.buildActionLog(StatAction.click, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            sr.addParamForAction("adID", cm.getAdId());
            NativeAdResponse ar = null;
            if (pi != null) ar = pi.getAdResponse();
            int advMode = 1;

            {
                // This uses the same advMode rules as the page-view record, so a click is
                // attributed to the same position as its view.
                if (pi != null && pi.hasAd() && pi.isVerticalAd()) {
                    advMode = mapAdType(pi.getAdPosition());
                } else if (ar != null) {
                    if (ar.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL) {
                        advMode = 100;
                    } else advMode = 1;
                }
            }

            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "插屏~广告已点击,advMode=" + advMode);
            }
            sr.addParamForAction("position", getAdTitle(advMode));
            // A click that arrives through sliding is labelled separately from a tap.
            sr.addParamForAction("click_mode", readerView != null && readerView.isFromSliding() ? "滑动" : "点击");
            ADRunnable selectedAd = null;
            {
                if (advMode == 1) {
                    selectedAd = getPageAdRunnable();
                } else if (advMode == 2) {
                    selectedAd = MainActivity.getVideoAd();
                } else if (advMode == 3) {
                    selectedAd = PageLayoutManager.getAdvProvider(true);
                } else if (advMode == 4) {
                    selectedAd = PageLayoutManager.getAdvProvider(false);
                }else if(advMode==100){
                    selectedAd=getVerticalAdRunnable();
                }

                Adv_Type avtType = Adv_Type.none;
                if (selectedAd != null) {
                    avtType = getAdvTypeByRunnable(selectedAd, ar);
                    sr.addParamForAction("source", GuideActivity.getAdTypeLabel(avtType));

                    if (rawData != null) {
                        if (selectedAd.getAdvType() == Adv_Type.self) {
                            sr.addParamForAction("config", rawData);
                        }
                    }
                }
                AdStatHelper.addToDB(sr);
                if (GlobalConfig.isDebugModel()) {
                    Logger.e("ABCDEF123", TAG + "->all_upload_tj_page_click(),adv_type=" + avtType.name() + ",sr=" + GsonUtil.getGson().toJson(sr));
                }
                if (selectedAd != null && avtType == Adv_Type.self) {
                    OperateAd oa = null;
                    // The click data may be the response wrapping an OperateAd, or the OperateAd
                    // itself. Both are unwrapped before reporting.
                    if (rawData instanceof NativeAdResponse) {
                        Object oarData = ((NativeAdResponse) rawData).getExtra();
                        if (oarData instanceof OperateAd) {
                            oa = (OperateAd) oarData;
                        }
                    } else if (rawData instanceof OperateAd) {
                        oa = (OperateAd) rawData;
                    }
                    if (oa != null)
                        MainActivity.reportAdEvent(StatAction.click, "Content2ScreenAd", oa.getLand());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadChapterEndClickTj(ClickModel model) {
        try {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "末尾~广告已点击");
            }
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord sr = buildActionLog(StatAction.click, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            sr.addParamForAction("position", "章节末尾");
            sr.addParamForAction("adID", model.getAdId());
            Object o = model.getData();
            if (o instanceof NativeAdResponse) {
                NativeAdResponse nar = (NativeAdResponse) o;
                List<String> urls = nar.getImgUrlLst();
                String style = "单图";

                // Two or more images count as multi-image. A null list or a single image stays
                // single-image.
                if (urls != null && urls.size() > 1) {
                    style = "多图";
                }
                sr.addParamForAction("style", style);

            }
            ADRunnable ar = MainActivity.getSplashAd();
            {
                if (ar != null) {
                    sr.addParamForAction("source", GuideActivity.getAdTypeLabel(ar.getAdvType()));
                }
            }

            // The record is saved only when a splash advert runnable exists, because its type
            // supplies the source.
            if (ar != null) AdStatHelper.addToDB(sr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报章节中间广告展示
     */
    private void reportMiddleAdShow(PageInfo pageInfo) {
        try {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "中间~广告已展示");
            }
            // The literal text "null" is reported when the current page or chapter id cannot be
            // read.
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord track = buildActionLog(StatAction.view, null, "广告");
            track.addParamForAction("chapter_id", chapterId);
            track.addParamForAction("position", "章节内容");
            NativeAdResponse nativeAdResponse = pageInfo.getAdResponse();
            if (nativeAdResponse != null) {
                track.addParamForAction("adID", nativeAdResponse.getAdId());
            }
            ADRunnable adRunnable = getChapterCardAd();
            if (adRunnable != null) {
                ShowModel showModel = new ShowModel(nativeAdResponse);
                adRunnable.showTj(showModel);
                // The callback is attached once, on the first reported show, so later clicks reach
                // reportMiddleAdClick.
                if (adCallback2 == null) {
                    this.adCallback2 = new ChapterMiddleAdCallback();
                    adRunnable.setCallback(this.adCallback2);
                }
                track.addParamForAction("source", GuideActivity.getAdTypeLabel(showModel.getAdv_type()));
                // The view record is stored only when a chapter card ad runnable exists. Otherwise
                // it is built and discarded.
                AdStatHelper.addToDB(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报章节中间广告点击
     */
    private void reportMiddleAdClick(ClickModel clickModel) {
        try {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "中间~广告已点击");
            }
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord track = buildActionLog(StatAction.click, null, "广告");
            track.addParamForAction("chapter_id", chapterId);
            track.addParamForAction("position", "章节内容");
            track.addParamForAction("adID", clickModel.getAdId());
            // Like the show report, the click is stored only when a chapter card ad runnable
            // exists.
            if (getChapterCardAd() != null) {
                track.addParamForAction("source", GuideActivity.getAdTypeLabel(clickModel.getAdv_Type()));
                AdStatHelper.addToDB(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报底部Banner广告展示，type为0时累计满10次翻页才上报
     */
    private void reportBannerView(int type) {
        // These guards return before any counting, so page turns without a visible, loaded banner
        // never add to a batch.
        if (!hasBannerAdvert.get()) {
            Logger.e("TAG_FOR_BANNER", "all_upload_tj_banner_view_old(),ab_has_banner_advert=false");
            return;
        }
        if (gdtBannerGroup.getVisibility() != View.VISIBLE) {
            Logger.e("TAG_FOR_BANNER", "all_upload_tj_banner_view_old(),all_banner_layout.getVisibility()=GONE");
            return;
        }
        if (bannerAdvType == null || bannerAdvType == Adv_Type.none) {
            Logger.e("TAG_FOR_BANNER", "all_upload_tj_banner_view_old(),adv_banner_type=NONE");
            return;
        }
        // A gdt banner counts only when its load did not fail and a runnable exists.
        if (bannerAdvType == Adv_Type.gdt && (getLoadStatus2() == LoadStatus.FAIL || adRunnable == null)) {
            Logger.e("TAG_FOR_BANNER", "all_upload_tj_banner_view_old(),gdt load failed");
            return;
        }


        try {
            // adLoadCount grows only while adClosed is set, but adFailCount grows on every call.
            // They are reported as show_count and turn_count.
            if (adClosed.get()) {
                adLoadCount.incrementAndGet();
            }
            adFailCount.incrementAndGet();
            int loadCount = adLoadCount.get();
            int FailCount = adFailCount.get();
            // Type 0 reports in batches. Calls 1 through 9 return here, and the 10th sends
            // turn_count=10 and clears both counters. Any other type reports at once.
            if (type == 0 && FailCount < 10) {
                return;
            }
            // Counters are cleared before the record is built, so the next batch starts from zero
            // even if building it fails.
            adLoadCount.set(0);
            adFailCount.set(0);
            Map<String, Object> extmap = new HashMap<String, Object>();
            extmap.put("show_count", loadCount);
            extmap.put("turn_count", FailCount);
            extmap.put("position", "底部");
            try {
                String chapterId = readerView.getCurPageInfo().getChapterId();
                if (StringUtil.isNotEmpty(chapterId)) {
                    extmap.put("chapter_id", chapterId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord track = buildActionLog(StatAction.view, extmap, "广告");
            track.addParamForPage("source", GuideActivity.getAdTypeLabel(getBannerAdvType()));
            try {
                if (selfBannerLayout != null && selfBannerLayout.getTag() instanceof OperateAd) {
                    track.addParamForAction("config", ((OperateAd) selfBannerLayout.getTag()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报底部广告点击
     */
    private void reportBottomAdClick(ClickModel clickModel) {
        try {
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord track = buildActionLog(StatAction.click, null, "广告");
            track.addParamForAction("chapter_id", chapterId);
            track.addParamForAction("position", "底部");
            track.addParamForAction("adID", clickModel.getAdId());
            // Adv_Type.valueOf throws on an unknown type name. The outer catch then drops the
            // whole click record.
            track.addParamForPage("source", GuideActivity.getAdTypeLabel(Adv_Type.valueOf(clickModel.getAdvType())));
            try {
                if (selfBannerLayout != null && selfBannerLayout.getTag() instanceof OperateAd) {
                    track.addParamForAction("config", ((OperateAd) selfBannerLayout.getTag()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(track);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is null-checked because this may run from the load callback.
     */
    private void setAdvertTmpVisible(boolean visible) {
        if (this.advertTmpView != null) {
            this.advertTmpView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void reportTopBannerShow(Adv_Type adv_type) {
        try {
            // Nothing is reported for a missing or none ad type.
            if (adv_type == null || adv_type == Adv_Type.none) {
                return;
            }
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "顶部Banner~广告已展示");
            }
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord statRecord = buildActionLog(StatAction.view, null, "广告");
            statRecord.addParamForAction("chapter_id", chapterId);
            statRecord.addParamForAction("position", "阅读菜单");
            if (adLoaderHelper != null) {
                statRecord.addParamForAction("config", adLoaderHelper);
            }
            if (presentModel2 != null) {
                statRecord.addParamForAction("adID", presentModel2.getAdId());
            }
            statRecord.addParamForAction("source", GuideActivity.getAdTypeLabel(adv_type));
            AdStatHelper.addToDB(statRecord);
            if (adLoaderHelper != null) {
                // A true result hides the menu image. The ad id is saved as shown only when the
                // image stays visible.
                boolean need_skil = ReaderPageForSelf.checkAdvCanShow(adLoaderHelper.getId(), Adv_Type.self, "阅读菜单:(显示)", ReaderPageForSelf.PAGE_TYPE_YUE_DU_TOP_BANNER);
                Logger.e(TAG, "all_upload_tj_top_banner_view(),need_skip=" + need_skil);
                advertContentImage.setVisibility(need_skil ? View.GONE : View.VISIBLE);
                if (!need_skil) {
                    ReaderPageForSelf.saveNewAdId(adLoaderHelper.getId(), Adv_Type.self, 1, "阅读菜单(显示)", null, ReaderPageForSelf.PAGE_TYPE_YUE_DU_TOP_BANNER);
                }
                MainActivity.reportAdEvent(StatAction.view, "ReadMenuAd", adLoaderHelper.getLand());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 顶部广告点击
     */
    private void reportTopBannerClick(Adv_Type adv_type) {
        try {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "顶部Banner~广告已点击");
            }
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord statRecord = buildActionLog(StatAction.click, null, "广告");
            statRecord.addParamForAction("chapter_id", chapterId);
            statRecord.addParamForAction("position", "阅读菜单");
            if (adLoaderHelper != null) {
                statRecord.addParamForAction("config", adLoaderHelper);
            }
            // Self ads get no adID here. Any other type uses the click model kept in the field.
            if (clickModel != null && adv_type != Adv_Type.self) {
                statRecord.addParamForAction("adID", clickModel.getAdId());
            }
            statRecord.addParamForAction("source", GuideActivity.getAdTypeLabel(adv_type));
            AdStatHelper.addToDB(statRecord);
            if (adLoaderHelper != null) {
                ReaderPageForSelf.saveNewAdId(adLoaderHelper.getId(), Adv_Type.self, 2, "阅读菜单(点击)", null, ReaderPageForSelf.PAGE_TYPE_YUE_DU_TOP_BANNER);
                MainActivity.reportAdEvent(StatAction.click, "ReadMenuAd", adLoaderHelper.getLand());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载广告内容
     */
    private void loadAdvertContent2(String from) {
        // 有结果，则不进行加载
        if (this.adType != Adv_Type.none) {
            Logger.e(TAG, "loadAdvertContent(),A");
            return;
        }
        if (!checkNeedShowAdvert()) {
            Logger.e(TAG, "loadAdvertContent(),B");
            return;
        }
        // -1 means an earlier load finished without any ad. No further loads are tried for this
        // screen.
        if (this.pendingCount.get() == -1) {
            Logger.e(TAG, "loadAdvertContent(),C");
            return;
        }
        // A load is already in flight. This check keeps two tasks from running at once.
        if (this.pendingCount.get() == 1) {
            Logger.e(TAG, "loadAdvertContent(),D");
            return;
        }
        // The state is marked as loading before the task starts, so repeat calls return at the
        // check above.
        this.pendingCount.set(1);
        advertTopBannerIcon.setOnClickListener(this);
        advertContentImage.setOnClickListener(this);
        advertTopBannerPingBiView.setOnClickListener(this);
        Logger.e(TAG, "loadAdvertContent(),E,from=" + from);
        new LoadAdvertContentTask(this) {
            @Override
            protected void onSuccess(SecondaryTitle o) throws Exception {
                loadMenuAdvert(o);
            }

            protected void loadMenuAdvert(SecondaryTitle o) throws Exception {
                super.onSuccess(o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Logger.e(BookReadingActivityNew.TAG, "loadAdvertContent(),onException(),msg=" + ExceptionUtil.getErrorMessage(e));
                GuideActivity.reportSdkAdRequestSimple("阅读菜单", false, Adv_Type.self, PageKey.yu_du);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // After the activity is destroyed no views are touched, and pendingCount stays at
                // 1.
                if (BookReadingActivityNew.this.isSelfDestoryed()) {
                    return;
                }
                SecondaryTitle menuAdvert = getAdvert();
                if (menuAdvert != null) {
                    BookReadingActivityNew.this.loadMenuAd(menuAdvert);
                }
                // The menu advert is used only when updatePriceDisplay accepts its weight.
                // Otherwise the image stays hidden and adType stays none.
                if (menuAdvert != null && isPercentHit(menuAdvert.getWeight())) {
                    BookReadingActivityNew.this.adLoaderHelper = menuAdvert;
                    Logger.e(BookReadingActivityNew.TAG, "initTopBannerViewRunnable(阅读菜单),使用原生广告");
                    setAdvertTmpVisible(false);
                    ImageLoaderUtil.displayImage2(menuAdvert.getIcon(), advertContentImage);
                    advertContentImage.setVisibility(View.VISIBLE);
                    adType = Adv_Type.self;
                    GuideActivity.reportSdkAdRequestSimple("阅读菜单", true, Adv_Type.self, PageKey.yu_du);
                } else {
                    advertContentImage.setVisibility(View.GONE);
                }
                // Without an ad the state becomes -1 so loading stops. With one it goes back to
                // idle.
                if (adType == Adv_Type.none) {
                    pendingCount.set(-1);
                } else {
                    pendingCount.set(0);
                }
                Logger.e(BookReadingActivityNew.TAG, "loadAdvertContent(),onFinally(),at_for_top_banner=" + adType.name());
            }
        }.execute();
    }

    private void loadUserCenterConfig() {
        new LoadUserCenterConfigTask(this) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The coin timer starts whether or not the config load succeeded. A null config
                // falls back to the local limit.
                startCoinTimer(getConfig());
            }
        }.execute();
    }

    /**
     * 开始金币累计
     */
    private void startCoinTimer(ReadStats config) {
        final GoldConfig goldConfig = UserManager.getGoldConfig();
        // With no gold config the progress view is hidden. Temp users and a missing user return
        // below without touching it.
        if (goldConfig == null) {
            timeRecordProgress.setVisibility(View.GONE);
            return;
        }
        User user = UserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        if (user.isTempUser()) {
            return;
        }

        String userId = UserManager.getCurrentUserId();
        boolean needReset = false;
        // Compares the id kept by UserManager with the current user's id. getCurrentUserId() must
        // not return null here. An empty id counts as no stored user.
        boolean sameUser = userId.equals(user.getUserID());

        long curTimeStamp = System.currentTimeMillis();
        String curDate = DateUtil2.formatDate(curTimeStamp, "yyyy-MM-dd");
        ReadRewardLimit readRewardLimit = UserManager.getReadRewardLimit();
        // Only a matching user, or no stored user, may reuse today's progress. Any other user
        // falls through to the reset below.
        if (sameUser || TextUtils.isEmpty(userId)) {//判断是否是同一用户
            if (config != null) {
                Logger.e(tag, "startAddCoinByRead(),curDate=" + curDate + ",reportDate=" + config.getReportDate());
                // A server date other than today means the day has rolled over, so the local
                // counters start fresh.
                if (!curDate.equals(config.getServerDate())) {
                    needReset = true;
                } else {
                    int coinTime = config.getRealTodayReads();
                    // The daily read-time cap is already reached, so the progress view is hidden
                    // and no timer runs.
                    if (coinTime >= goldConfig.getMaxReadTime()) {
                        timeRecordProgress.setVisibility(View.GONE);
                        return;
                    }
                    // Integer division turns today's read time into rewards already earned. For
                    // example, 1250 / 300 = 4. getSpaceTime() must be non-zero here.
                    goldRewardCount = coinTime / goldConfig.getSpaceTime();
                    if (readRewardLimit != null) {
                        readRewardLimit.setUploadCount(goldRewardCount);
                    } else {
                        needReset = true;
                    }
                }
            } else {
                // Without server stats, the locally saved limit decides. A full limit on the same
                // date ends here, while any other date keeps the saved upload count.
                if (readRewardLimit != null) {
                    if (curDate.equals(readRewardLimit.getDate()) && readRewardLimit.isFull()) {
                        timeRecordProgress.setVisibility(View.GONE);
                        return;
                    }
                    goldRewardCount = readRewardLimit.getUploadCount();
                } else {
                    needReset = true;
                }
            }
        }
        // Both a user switch and a day rollover rebuild the limit. The reward count computed above
        // is kept as the upload count.
        if (!sameUser || needReset) {
            if (readRewardLimit == null) {
                readRewardLimit = new ReadRewardLimit();
            }
            readRewardLimit.setNumber(0);
            readRewardLimit.setGoldCoin(0);
            readRewardLimit.setDate(curDate);
            readRewardLimit.setSpaceTime(goldConfig.getSpaceTime());
            readRewardLimit.setMaxTime(goldConfig.getMaxReadTime());
            readRewardLimit.setUploadCount(goldRewardCount);
        }
        // The current user's id is stored only when it changed or none was kept yet.
        if (!sameUser || TextUtils.isEmpty(userId)) {
            UserManager.saveUserId(user.getUserID());
        }
        UserManager.saveReadRewardLimit(readRewardLimit);
        // Baseline for the idle check in onCoinTimerProgress. It must be set before start() so the
        // first tick is not judged idle.
        this.lastReadTimestamp = curTimeStamp;
        // Config times are in seconds and the progress view counts milliseconds. For example, a
        // max read time of 3600 gives a delay of 3,600,000 ms for the whole session.
        long delay = goldConfig.getMaxReadTime() * 1000;
        long timeStamp = goldConfig.getSpaceTime() * 1000;
        timeRecordProgress.setAuto(true);
        timeRecordProgress.setTotalTime(timeStamp);
        timeRecordProgress.setOnProgressChangeListener(progress -> onCoinTimerProgress(delay, goldConfig, progress));
        // The reward count at start is kept so later uploads can be compared against it.
        this.lastUploadCount = goldRewardCount;
        timeRecordProgress.start();
        Logger.e(tag, "startAddCoinByRead(),sameUser=" + sameUser + ",resetLocalReadTimeInfo=" + needReset);
    }

    /**
     * 计时
     */
    private void onCoinTimerProgress(long delay, GoldConfig goldConfig, int progress) {
        // Once the total run time reaches the daily maximum, the timer is torn down for good. A
        // reward is still granted if this tick also completed a cycle.
        if (timeRecordProgress.getRealRunTime() >= delay) {
            timeRecordProgress.destroy();
            timeRecordProgress.setVisibility(View.GONE);
            if (progress == 100) {
                showGoldReward(goldConfig);
            }
        } else {
            // An idle period of adTimeout or longer since lastReadTimestamp stops the timer
            // instead of repeating it. A cycle that finished on this tick still pays out.
            if ((System.currentTimeMillis() - lastReadTimestamp) >= this.adTimeout) {
                timeRecordProgress.stop();
                if (progress == 100) {
                    showGoldReward(goldConfig);
                }
            } else if (progress == 100) {
                // The timer restarts before the reward is shown, so the next interval starts
                // counting at once.
                timeRecordProgress.repeat();
                showGoldReward(goldConfig);
            }
        }
    }

    /**
     * Records a click or view on the reward button with its status and type.
     */
    private void reportRewardClick(StatAction action, String status, String type) {
        Map<String, Object> extmap = new HashMap<String, Object>(2);
        extmap.put("status", status);
        extmap.put("type", type);
        StatRecord track = buildActionLog(action, extmap, "奖励_button");
        AdStatHelper.addToDB(track);
    }

    private void showGoldReward(GoldConfig config) {
        if (config == null) {
            return;
        }
        Random random = new Random();
        int min = config.getMinGold();
        int max = config.getMaxGold();
        // The +1 makes max inclusive, e.g. min 5, max 10 gives range 6 and coins 5 to 10. nextInt
        // needs a positive range, so max must not be below min.
        int range = max - min + 1; // 计算范围
        int coinNum = random.nextInt(range) + min;
        String coinTip = "+ " + coinNum + "金币";
        Animation timeGoldTipAnim = createGoldAnimation();
        addTimeGoldTip.setText(coinTip);
        addTimeGoldTip.startAnimation(timeGoldTipAnim);
        // Setting the listener just after startAnimation still takes effect, because the animation
        // only starts on the next drawn frame. At the end the tip text is cleared.
        timeGoldTipAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addTimeGoldTip.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The limit record carries today's date in yyyy-MM-dd, this reward's coin count and the
        // configured limits.
        String currDateStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        int maxTime = config.getMaxReadTime();
        int space = config.getSpaceTime();

        ReadRewardLimit limit = new ReadRewardLimit();
        limit.setDate(currDateStr);
        limit.setNumber(1);
        limit.setGoldCoin(coinNum);
        limit.setMaxTime(maxTime);
        limit.setSpaceTime(space);
        UserManager.saveReadRewardLimit(limit);

        goldRewardCount++;
        /**
         * 达到时长上限，立即上传
         */
        if (goldRewardCount >= maxTime / space) {
            uploadReadTime();
            timeRecordProgress.destroy();
            timeRecordProgress.setVisibility(View.INVISIBLE);
            return;
        }
        // Uploads every 10th reward counted from lastUploadCount, e.g. with lastUploadCount 0 it
        // uploads at rewards 10, 20 and 30.
        if ((goldRewardCount - lastUploadCount) % 10 == 0) {
            uploadReadTime();
        }
    }

    private Animation createGoldAnimation() {
        // The tip moves up 27 dp over 2 seconds and stays in place of the original view.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -DensityUtil.dip2px(this, 27.0F));
        animation.setDuration(2000);
        return animation;
    }

    private void updateReadTimeRecord() {
        // The read-time circle pauses while the tracker is tracking or a full-screen page is
        // shown. Both return before the timestamp, so those periods never refresh
        // lastReadTimestamp.
        if (ttsHelper != null && ttsHelper.isTracking()) {
            if (timeRecordProgress.isRunning()) {
                timeRecordProgress.stop();
            }
            return;
        }
        if (isCurrentPageFullScreen()) {
            if (timeRecordProgress.isRunning()) {
                timeRecordProgress.stop();
            }
            return;
        }
        lastReadTimestamp = System.currentTimeMillis();
        if (!timeRecordProgress.isRunning()) {
            timeRecordProgress.restart();
        }
    }

    private void uploadReadTime() {
        UpLoadReadTimeTask uploadTask = new UpLoadReadTimeTask(this) {
        };
        uploadTask.execute();
    }

    public static void showReadTimeTipsDialog(boolean isWatchVideo, Activity context, ChoiceClickListener.ChoiceDialogListener listener) {
        AlertDialog levelDialog = DialogFactory.create(context);
        View dialogView = LayoutInflater.from(context).inflate(com.pelverix.R.layout.dialog_read_time_tips, null);
        // setContentView comes after show(), once the AlertDialog has built its own layout, so the
        // custom view replaces that layout rather than being overwritten by it.
        levelDialog.show();
        levelDialog.setCanceledOnTouchOutside(false);
        levelDialog.setContentView(dialogView);
        String titleContent = "";
        String rule1Title = "";
        String rule1Desc = "";
        String rule2Title = "举个例子";
        String rule2Desc = "";
        String bottomBtn = "";

        GoldConfig config = UserManager.getGoldConfig();

        if (isWatchVideo) {
            titleContent = "看视频，享金币翻倍特权";
            rule1Title = "看视频奖励";
            rule1Desc = "完整观看视频，将会获得一定时间内阅读奖励金币翻倍的特权";
            rule2Desc = "小明在某天12:00完整观看视频后获得了30分钟金币翻倍的特权，在当天12:00-12:30内进行阅读，获得的金币将会翻倍";
            bottomBtn = "立即观看";
        } else {
            User user = UserManager.getCurrentUser();
            boolean isLogin = user != null && !user.isTempUser();

            if (isLogin) {
                // 已登录
                int maxTime = 180;
                int space = 30;

                if (config != null) {
                    maxTime = config.getMaxReadTime() / 60;
                }

                if (config != null) {
                    space = config.getSpaceTime();
                }

                rule1Desc = "1.每阅读" + space + "秒可获得一次金币奖励，每日最多奖励前" + maxTime + "分钟阅读时长，超出不奖励\n" +
                        "2.今日阅读分钟数是指获得金币奖励的累计时长，单次不足" + space + "秒的时长不记录在内，每日最高显示" + maxTime + "分钟";
                titleContent = "奖励规则";
                rule1Title = "阅读奖励";
                rule2Desc = "如小明当次阅读了100秒，获得了3次金币奖励，则不足30秒的部分（10秒）将不计入“今日阅读”时长";
                bottomBtn = "知道了";
            } else {
                // 未登录
                if (config != null) {
                    config.getMaxCoinCount();
                }


                TextView bt = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_btn2);
                // Only the logged-out variant clears the second button's text.
                bt.setText("");

                titleContent = "登录阅读得金币";
                rule1Title = "登录阅读奖励";
                rule1Desc = "登录后，在线阅读可得金币，阅读时间越久，获得金币越多。";
                rule2Title = "什么是金币";
                rule2Desc = "金币是用户在阅读或完成其它任务后获得的奖励，可兑换为零钱提现";
                bottomBtn = "立即登录赚金币";
            }
        }
        TextView dialogTitle = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_title);
        TextView dialogRule1Title = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_rule_title);
        TextView dialogRule1Desc = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_rule_desc);
        TextView dialogRule2Title = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_rule2_title);
        TextView dialogRule2Desc = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_rule2_desc);
        TextView dialogBottomBtn = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_btn);
        ImageView dialogCloseBtn = dialogView.findViewById(com.pelverix.R.id.dialog_read_time_tips_close);

        dialogTitle.setText(titleContent);
        dialogRule1Title.setText(rule1Title);
        dialogRule1Desc.setText(rule1Desc);
        dialogRule2Title.setText(rule2Title);
        dialogRule2Desc.setText(rule2Desc);
        dialogBottomBtn.setText(bottomBtn);

        // Only the bottom button reports choice 1 to the listener. The close button just
        // dismisses.
        dialogBottomBtn.setOnClickListener(new ChoiceClickListener(listener, 1, null, levelDialog));
        dialogCloseBtn.setOnClickListener((v) -> {
            levelDialog.dismiss();
        });
    }

    private boolean isCurrentPageFullScreen() {
        if (readerView == null) {
            return false;
        }
        PageInfo pageInfo = readerView.getCurPageInfo();

        return pageInfo != null && pageInfo.isFullScreen();
    }

    /**
     * 提示用户在系统设置中开启全屏显示，只提示一次
     */
    private void showFullScreenSettingTip() {
        // 0 means the tip is still pending. It becomes 1 only when the dialog is dismissed, so if
        // the dialog is not shown (tracker unsupported or activity hidden) a later call tries
        // again.
        if (UserManager.getFullScreenTipState() != 0) {
            return;
        }
        if (ActivityTracker.isSupported() && ActivityTracker.isActivityVisible(this)) {
            showConfirmDialog(this, "温馨提示",
                    "为了更好的阅读体验，请在系统设置->第三方应用显示比例->"
                            + getString(com.pelverix.R.string.app_name) + "->全屏显示", "知道了",
                    new ConfirmDialogListener.DismissListener() {
                        @Override
                        public void onDismiss(Context context, Bundle bundle) {
                            UserManager.setFullScreenTipState(1);
                        }
                    }, null);
        }
    }

    private void checkNetworkState() {
        boolean network = NetworkUtil.isAvailable(this);
        if (network) {
            return;
        }
        showNetWorkDialog("温馨提示", "网络已断开,请检测");
    }

    private void showPlayGameRewardDialog() {
        if (StatUtil.isDisabled()) {
            return;
        }
        // The coin count stays 0 unless the activity is visible to the tracker.
        int coinNum = 0;
        if (ActivityTracker.isActivityVisible(this)) {
            coinNum = ActivityTracker
                    .getTracker(this)
                    .getCount();
        }
        // The rest window appears after 15 000 ms.
        long showDelay = 1000 * 15;
        ActionCard card = new ActionCard(2, "玩个游戏拿个奖励", "您已经阅读很久了，休息一下？", "立即试玩");
        card.setBgColor(getAdvCardBgColor());
        card.setNight(ReaderStyle.isNightMode());
        RestWindowHelper.attachTo(this)
                .showRestWindow(
                        coinNum,
                        showDelay,
                        card);
    }

    /**
     * A null bundle is replaced by a new one, and the same bundle is returned so calls can be
     * chained.
     */
    public static Bundle putShowNowFlag(Bundle bundle, boolean val) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("need_show_now", val);
        return bundle;
    }

    public StatRecord createDefaultPageEvent(StatAction action, Object params, String target) {
        return createPageEvent(PageKey.ji_li_shi_pin, action, params, target);
    }

    public StatRecord createPageEvent(PageKey pageKey, StatAction action, Object params, String target) {
        StatRecord event = StatRecord.getNewInstance();
        event.setPage(pageKey.name());
        event.setParentPage("阅读界面");
        // A null action, params or target leaves that field unset. Params are stored as Gson JSON.
        event.addParamForPage(this.buildPageParams2());
        if (action != null) {
            event.setAction(action.name());
        }
        if (params != null) {
            event.setActionParams(GsonUtil.getGson().toJson(params));
        }
        if (target != null) {
            event.setTarget(target);
        }
        return event;
    }

    private void reportAdStatus() {
        String mdStr;
        if (UserManager.isAdReadMode()) {
            mdStr = "广告阅读模式";
        } else {
            mdStr = "无广告阅读模式";
        }
        StatRecord event = buildActionLog(StatAction.view, null, PageKey.page_self.name())
                .addPageHistoryMap(this.getPageHistoryMap())
                .addParamForPage("ad_status", mdStr)
                .addParamForPage("minute", "");
        AdStatHelper.addToDB(event);
    }

    public static OperateAd randomScreenCrossBigImg() {
        // The lists are static and shared by every instance. They stay null until the position
        // task succeeds, and null or empty returns null.
        if (null == chapterItemsCache || chapterItemsCache.size() == 0) {
            return null;
        }
        int allCount = chapterItemsCache.size();//数据总数
        int ranDomInt = 0;
        // With a single item nextInt is skipped and index 0 is used.
        if (allCount > 1) {
            ranDomInt = new Random().nextInt(allCount);
        }
        int randomIndex = allCount > ranDomInt ? ranDomInt : 0;//保证index不越界
        return chapterItemsCache.get(randomIndex);
    }

    public static OperateAd randomScreenVerticalBigImg() {
        if (null == chapterItemsSecond || chapterItemsSecond.size() == 0) {
            return null;
        }
        int allCount = chapterItemsSecond.size();//数据总数
        int ranDomInt = 0;
        if (allCount > 1) {
            ranDomInt = new Random().nextInt(allCount);
        }
        int randomIndex = allCount > ranDomInt ? ranDomInt : 0;//保证index不越界
        return chapterItemsSecond.get(randomIndex);
    }

    public static OperateAd firstBannerCloseButton() {
        if (null == bannerCloseButtons || bannerCloseButtons.size() == 0) {
            return null;
        }
        return bannerCloseButtons.get(0);
    }

    /**
     * 载入广告
     */
    private void loadScreenAdConfigs() {
        List<String> positions = new ArrayList<>();
        positions.add("ReadScreenCrossBigImg");
        positions.add("ReadScreenVerticalBigImg");
        positions.add("ReadBannerCloseButton");

        new AdvPosLoadTask(this, positions) {

            @Override
            protected void onSuccess(Void t) throws Exception {
                onLoaded(t);
            }

            // onSuccess is routed here so the task's own onSuccess runs first. Then all three
            // static lists are replaced, keyed by the same position names that were requested.
            protected void onLoaded(Void t) throws Exception {
                super.onSuccess(t);
                chapterItemsCache = getResultLst("ReadScreenCrossBigImg");
                chapterItemsSecond = getResultLst("ReadScreenVerticalBigImg");
                bannerCloseButtons = getResultLst("ReadBannerCloseButton");
            }
        }.execute();
    }

    @Override
    protected ValueAnimator buildAnimToProgressImage(ImageView imageView) {
        // The returned animator is the one built here. It is already started and repeats until
        // cancelled.
        super.buildAnimToProgressImage(imageView);
        Context ctx = imageView.getContext();
        final float mLoadingViewSize = DensityUtil.dip2px(ctx, 10.0F);
        ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> applyProgressAnimation(mLoadingViewSize, imageView, animation));
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        return animator;
    }

    private static void applyProgressAnimation(float mLoadingViewSize, ImageView imageView, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        float strokeWidth;
        float radiusValue;
        // Progress runs 0 to 1 every 1000 ms. Up to 0.3 the view rises to one loading size (10 dp)
        // and shrinks to 0.94, and from 0.3 to 1 it falls back to 0 at scale 1. At 0.3 both
        // branches give -size and 0.94, so the bounce has no jump.
        if (progress > .3) {
            radiusValue = mLoadingViewSize * 10 * (progress - 1) / 7f;
            strokeWidth = (progress * 3 + 32) / 35f;
        } else {
            radiusValue = -1 * mLoadingViewSize * progress * 10 / 3f;
            strokeWidth = 1 - (progress / 5f);
        }
        imageView.setScaleX(strokeWidth);
        imageView.setScaleY(strokeWidth);
        imageView.setTranslationY(radiusValue);
    }

    private Map<String, String> buildAdParams(String source, String status, String adId, Adv_Type type) {
        Map<String, String> params = new HashMap<>(4);
        params.put("position", source);
        params.put("source", GuideActivity.getAdTypeLabel(type));
        params.put("status", status);
        params.put("adID", adId);
        return params;
    }

    private boolean isLoggedIn() {
        User u = UserManager.getCurrentUser();
        return u != null && !u.isTempUser();
    }

    private void loadBannerAd(OperateAd ad) {
        if (ad == null) {
            return;
        }
        // 0 is idle, 1 is loading and 2 is finished, success or failure, set in onFinally. A
        // request starts only from 0, so it runs at most once while the state is non-zero.
        if (0 == bannerLoadState.get()) {
            bannerLoadState.set(1);
            new AdvConfTask("ReadBanner") {
                @Override
                protected void onSuccess(AdPositionRequest o) {
                    onAdLoaded(o);
                }

                protected void onAdLoaded(AdPositionRequest adOk) {
                    super.onSuccess(adOk);
                    if (adOk != null) {
                        MainActivity.onLandAdEvent(adOk, getAdvPos(), getLandModel());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    bannerLoadState.set(2);
                }
            }.setLandModel(ad.getLand()).execute();
        }
    }

    private void loadMenuAd(SecondaryTitle ad) {
        if (ad == null) {
            return;
        }
        // closeCount plays the same 0/1/2 role for the menu ad as bannerLoadState does for the
        // banner.
        if (0 == closeCount.get()) {
            closeCount.set(1);
            new AdvConfTask("ReadMenuAd") {
                @Override
                protected void onSuccess(AdPositionRequest o) {
                    onAdLoaded(o);
                }

                protected void onAdLoaded(AdPositionRequest adOk) {
                    super.onSuccess(adOk);
                    MainActivity.onLandAdEvent(adOk, getAdvPos(), getLandModel());
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeCount.set(2);
                }
            }.setLandModel(ad.getLand()).execute();
        }
    }

    /**
     * 处理全屏相关
     */
    private void showFullScreenVideo2() {
        Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "showFullScreenVideo()");
        // Without a proxy the video is skipped. The reading clock restarts now, a proxy is created
        // for the next time, the video view is removed and the page turns forward.
        if (fullScreenVideoAd == null) {
            ToastUtil.show(getApplicationContext(), "视频加载失败,已为你跳过");
            Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "showFullScreenVideo(),跳过_1");
            activeTime.set(System.currentTimeMillis());
            initFullScreenVideo2();
            removeFullScreenVideoView();
            turnPage(true);
            return;
        }
        if (fullScreenVideoAd.isCanPlayVideo()) {
            fullScreenVideoAd.show(null, null);
        } else {
            ToastUtil.show(getApplicationContext(), "视频加载失败,已为你跳过");
            Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "showFullScreenVideo(),跳过_2");
            activeTime.set(System.currentTimeMillis());
            removeFullScreenVideoView();
            turnPage(true);
        }
        // Cleared after every attempt, shown or skipped, so isCanPlayVideo stays false until it is
        // set again and the same video is not replayed.
        fullScreenVideoAd.setCanPlayVideo(false);
    }

    /** The reader page's "watch a video, read without adverts" button. */
    public void lookVideoForNoAdv() {
        loadFullScreenVideo2();
    }

    private void loadFullScreenVideo2() {
        Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "loadFullScreenVideo()");
        if (fullScreenVideoAd == null) {
            initFullScreenVideo2();
        }
        // load() runs right after, so initFullScreenVideo2 must leave fullScreenVideoAd non-null.
        fullScreenVideoAd.load();
    }

    /**
     * Builds the full-screen video proxy at most once; later calls keep the existing instance and
     * its callback.
     */
    private void initFullScreenVideo2() {
        if (fullScreenVideoAd != null) {
            return;
        }
        Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "initFullScreenVideo()");
        fullScreenVideoAd = new AdvProxyByReadFullScreenVideo(this, "全屏视频", PageKey.yu_du, null);
        fullScreenVideoAd.setCallback(new VideoADCallback() {
            // Play stage: 0 before preload, 1 preloaded, 2 playing, 3 finished. Only stage 3 makes
            // the dismiss report say "播放完成"; any earlier close is reported as "中途关闭".
            private final AtomicInteger playStage = new AtomicInteger(0);

            @Override
            public void onPreLoad() {
                playStage.set(1);
            }

            @Override
            public void onAdPresent(PresentModel presentModel) {
                if (fullScreenVideoAd != null) {
                    // Playback is allowed only after an ad has been presented. It is switched off
                    // again once playback starts, so one loaded ad plays at most once.
                    fullScreenVideoAd.setCanPlayVideo(true);
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, PresentModel presentModel) {
            }

            @Override
            public void onVideoStartPlay(PresentModel presentModel) {
                if (fullScreenVideoAd != null) {
                    fullScreenVideoAd.setCanPlayVideo(false);
                }
                playStage.set(2);
                AdStatHelper.addToDB(createDefaultPageEvent(StatAction.view, buildAdParams("全屏视频", "开始播放", presentModel.getAdId(), Adv_Type.valueOf(presentModel.getAdvType())), "页面"));
            }

            @Override
            public void onAdFailed(FailModel model) {
                // Failure and dismissal both restamp activeTime, so the reading time is measured
                // from when the video flow ended.
                activeTime.set(System.currentTimeMillis());
                Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "initFullScreenVideo()->onAdFailed()");
            }

            @Override
            public void onAdClick(ClickModel model) {
                AdStatHelper.addToDB(createDefaultPageEvent(StatAction.click, buildAdParams("全屏视频", "播放中", model.getAdId(), Adv_Type.valueOf(model.getAdvType())), "立即下载_button"));
            }

            @Override
            public void onAdDismissed(DismissModel model) {
                // The tip overlay is removed only on dismissal. If the ad fails, the overlay stays
                // until the next showFullVideoAdDialog2 call removes it.
                activeTime.set(System.currentTimeMillis());
                Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "initFullScreenVideo()->onAdDismissed()");
                AdStatHelper.addToDB(createDefaultPageEvent(StatAction.click, buildAdParams("全屏视频", playStage.get() == 3 ? "播放完成" : "中途关闭", model.getAdId(), Adv_Type.valueOf(model.getAdvType())), "关闭_button"));
                removeFullScreenVideoView();
            }

            @Override
            public void onVideoPlayComplete(PresentModel presentModel) {
                playStage.set(3);
                AdStatHelper.addToDB(createDefaultPageEvent(StatAction.view, buildAdParams("全屏视频", "播放完成", presentModel.getAdId(), Adv_Type.valueOf(presentModel.getAdvType())), "视频播放完成"));
            }
        });
    }

    private void removeFullScreenVideoView() {
        // This method can be called when nothing is attached. Clearing the field afterwards marks
        // the overlay as gone, whether or not it had a parent.
        if (fullScreenVideoDialogView != null && fullScreenVideoDialogView.getParent() != null) {
            ViewGroup vp = (ViewGroup) (fullScreenVideoDialogView.getParent());
            vp.removeView(fullScreenVideoDialogView);
        }
        fullScreenVideoDialogView = null;
    }

    public boolean showFullVideoAdDialog2(boolean isAddView) {
        int maxTimes = UserManager.getConfig().getToast_full_video_count();//最大次数
        boolean debug = GlobalConfig.isDebugModel();
        // A daily maximum of zero or less turns the feature off entirely.
        if (maxTimes <= 0) {
            if (debug) {
                ToastUtil.show(this, "最大次数配置为0，则认为禁用此功能");
            }
            return false;
        }
        int today_full_video_count = UserManager.getTodayFullVideoCount();
        // For example, with a maximum of 3 and 2 shown today, the overlay is shown and the count
        // becomes 3, so the next call returns false.
        if (today_full_video_count >= maxTimes) {
            if (debug) {
                ToastUtil.show(this, "今日已观看(" + today_full_video_count + ")次，超过了最大次数(" + maxTimes + ")");
            }
            return false;
        }
        // With isAddView false this only reports whether a video may still be shown today. It
        // neither loads, shows nor counts.
        if (!isAddView) {
            return true;
        }
        Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "showFullVideoAdDialog()");
        // Loading starts before the 3-second countdown so the video has that time to arrive before
        // showFullScreenVideo2 runs.
        loadFullScreenVideo2();
        // Any earlier overlay is removed first so that two tips are never stacked.
        removeFullScreenVideoView();
        // Inflating against mGlobalView without attaching takes its layout params; the view is
        // added explicitly below.
        fullScreenVideoDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_full_screen_videoad_tip, mGlobalView, false);
        countdownTextView = (TextView) fullScreenVideoDialogView.findViewById(R.id.dialog_full_screen_videoad_tip_downtime);
        mGlobalView.addView(fullScreenVideoDialogView);
        // The daily count goes up when the tip is shown, not when the video actually plays or
        // completes.
        UserManager.setTodayFullVideoCount(today_full_video_count + 1);
        new AdCountDownTimer(3000L, 1000L).start();
        Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "showFullVideoAdDialog()->startTimer()");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 6568 is the request code used by startRequestPermission2, so only that request is
        // handled here.
        if (6568 == requestCode) {
            List<String> denyForeverPermList = new ArrayList<>();
            List<String> firstDenyPermList = new ArrayList<>();
            for (String item : adLogTags) {
                if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, item)) {
                    List<String> tmp = new ArrayList<>();
                    tmp.add(item);
                    // Below API 23 permissions are granted at install time, so every missing one
                    // counts as a first denial.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // If a rationale can still be shown, the user has not chosen "don't ask
                        // again", so it counts as a first denial.
                        if (shouldShowRequestPermissionRationale(item)) {
                            firstDenyPermList.add(item);
                        } else {
                            if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, tmp)) {
                                denyForeverPermList.add(item);
                            } else {
                                firstDenyPermList.add(item);
                            }
                        }
                    } else {
                        firstDenyPermList.add(item);
                    }
                }
            }
            // adSlotsList is replaced by the first-denied permissions if there are any. It falls
            // back to the permanently denied ones only when none were first denials.
            adSlotsList.clear();
            if (firstDenyPermList.size() > 0) {
                adSlotsList.addAll(firstDenyPermList);
            } else if (denyForeverPermList.size() > 0) {
                adSlotsList.addAll(denyForeverPermList);
            }
            if (adSlotsList.size() == 0) {
                return;
            }
            // App settings open only when every missing permission is permanently denied, because
            // the system dialog can no longer ask for them.
            if (firstDenyPermList.size() <= 0 && denyForeverPermList.size() > 0) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null)), APP_SETTINGS_RC);
            }
        }
    }

    /**
     * 显示权限请求对话框
     */
    private void showPermissionRequestDialog() {
        boolean noPermissions = GuideActivity.hasNoPermissions();
        if (noPermissions) {
            return;
        }
        // Skips the dialog when every permission in adLogTags is already granted.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, adLogTags)) {
            return;
        }
        // The pre-request dialog is shown at most once, tracked under the "storage" key. The flag
        // is set from onDismiss with request code 2.
        boolean shown = UserManager.isPermissionDialogShown("storage");
        if (shown) {
            return;
        }
        List<String> denyForeverPermList = new ArrayList<>();
        List<String> firstDenyPermList = new ArrayList<>();
        for (String item : adLogTags) {
            if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, item)) {
                List<String> tmp = new ArrayList<>();
                tmp.add(item);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(item)) {
                        firstDenyPermList.add(item);
                    } else {
                        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, tmp)) {
                            denyForeverPermList.add(item);
                        } else {
                            firstDenyPermList.add(item);
                        }
                    }
                } else {
                    firstDenyPermList.add(item);
                }
            }
        }
        // Only permanently denied permissions remain, so a system request would not appear;
        // nothing is shown.
        if (firstDenyPermList.size() == 0) {
            return;
        }
        PermissionRequestDialog.newInstance(getSupportFragmentManager())
                .setIconRes(R.drawable.icon_permission_request_storage)
                .setTitle("打开电话权限")
                .setItems(PermissionRequestDialog.deviceIdTips)
                .setListener(new DialogLifecycleListener() {
                    @Override
                    public void onDialogOpened(DialogFragment dialogFragment) {
                        // The custom dialog is dismissed as soon as it opens and the system
                        // permission request follows straight away.
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                        startRequestPermission2("onDismiss()");
                    }

                    @Override
                    public void onDialogClosed(DialogFragment dialogFragment) {
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                    }
                })
                .setDismissListener(new DialogDismissListener(2, BookReadingActivityNew.this, null));
    }

    /**
     * 判断权限，发起请求权限
     */
    private void startRequestPermission2(String tag) {
        Logger.e("PERMISSIONS_FLAG", "startRequestPermission(),start,from=" + tag);
        // adSlotsList is rebuilt on each call so it holds exactly the permissions still missing.
        adSlotsList.clear();
        for (String item : adLogTags) {
            if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, item)) {
                adSlotsList.add(item);
            }
        }
        int reqSize = adSlotsList.size();
        if (reqSize == 0) {
            Logger.e("PERMISSIONS_FLAG", "startRequestPermission(),reqSize=0");
            return;
        }
        String[] toReqSlots = new String[reqSize];
        toReqSlots = adSlotsList.toArray(toReqSlots);
        Logger.e("PERMISSIONS_FLAG", "startRequestPermission(),from=" + tag);
        // Request code 6568 must match the one checked in onPermissionsDenied.
        pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, GuideActivity.buildPermissionDesc(this, adLogTags), R.string.perm_action_accept, R.string.perm_action_cancel, 6568, toReqSlots);
        AdStatHelper.addToDB2(buildActionLog(StatAction.view, GuideActivity.buildPermissionParams(adSlotsList), "系统请求权限弹框-"));
    }

    @Override
    public boolean onDismiss(int requestCode, DialogInterface dialogInterface, Bundle bundle) {
        // The parent class gets the first chance to handle the dismissal. Codes 1 and 2 are
        // handled here only if it declines.
        if (super.onDismiss(requestCode, dialogInterface, bundle)) {
            return true;
        }
        if (requestCode == 1) {
            resetReward(true);
            return true;
        }
        if (requestCode == 2) {
            UserManager.setPermissionDialogShown("storage");
            return true;
        }
        return false;
    }

    public static void destroyPageAdRunnable() {
        if (adRunnableFirst == null) {
            return;
        }
        // A failing destroy is caught so the field is always cleared afterwards.
        try {
            adRunnableFirst.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adRunnableFirst = null;
    }

    public static void destroyVerticalAdRunnable() {
        if (adRunnableSecond == null) {
            return;
        }
        try {
            adRunnableSecond.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adRunnableSecond = null;
    }

    public static ADRunnable getPageAdRunnable() {
        // Returns null while a reload is running so callers never receive a proxy that is about to
        // be replaced.
        if (adLoading2.get()) {
            return null;
        }
        if (adRunnableFirst instanceof ReaderPageForSelf) {
            List<OperateAd> validList = filterValidSelfAdverts(advertConfigList, "内容插屏:getPageAdRunnableProxy()", ReaderPageForSelf.PAGE_TYPE_YUE_DU_CONTENT_IV);
            // If the self-run ad has no valid entries left, SDK proxies replace it. The value
            // returned below is then the new adRunnableFirst, not the self-run instance.
            if (validList == null || validList.size() == 0) {
                ReaderPageForSelf tempPageAdRunnable = (ReaderPageForSelf) adRunnableFirst;
                Activity activity = tempPageAdRunnable.getAct();
                initAdvInstance2(activity, "getPageAdRunnableProxy()");
                tempPageAdRunnable.destroy();
            }
        }
        return adRunnableFirst;
    }

    public static ADRunnable getVerticalAdRunnable() {
        if (adLoading2.get()) {
            return null;
        }
        return adRunnableSecond;
    }

    private void initPageAdRunnable2(String fromWhere) {
        if (!UserManager.isAdvEnabled()) {
            Logger.e("TAG_ADV_SDK_INIT", "initPageAdRunnable(),广告开关~关闭");
            return;
        }
        // Single-flight guard: only one placement load runs at a time, across all instances.
        if (adLoading2.get()) {
            return;
        }
        adLoading2.set(true);
        List<String> adverPos = new ArrayList<>();
        adverPos.add("Content2ScreenAd");
        Logger.e("TAG_ADV_SDK_INIT", "initPageAdRunnable(内容插屏),from=" + fromWhere);
        new AdvPosLoadTask(this, adverPos) {
            @Override
            protected void onFinally() throws RuntimeException {
                try {
                    super.onFinally();
                    // Defaults to the SDK path. Only a non-empty valid self-ad list can switch it
                    // off.
                    boolean useApiAdv = true;
                    List<OperateAd> tempList = getResultLst();
                    // loadType values: 1 means no configuration returned, 3 means configuration
                    // returned but nothing valid, 2 means valid self-run ads exist.
                    int loadType = 1;
                    if (tempList != null && tempList.size() != 0) {
                        loadType = 3;
                        advertConfigList = filterValidSelfAdverts(tempList, "内容插屏:initPageAdRunnable()", ReaderPageForSelf.PAGE_TYPE_YUE_DU_CONTENT_IV);
                        if (advertConfigList != null && advertConfigList.size() > 0) {
                            loadType = 2;
                            useApiAdv = isAdAllowedByQuota(advertConfigList);
                            Logger.e("TAG_ADV_SDK_INIT", "initPageAdRunnable(章节内容插屏),validList.size()=" + advertConfigList.size() + ",useSdk=" + useApiAdv);
                        }
                    }
                    // in debug mode with a test-ad switch on, the SDK ads are always used
                    if (!GlobalConfig.isDebugModel() || !(AdTestConfig.is_test_api_adv() || AdTestConfig.is_test_tt_adv()) ? useApiAdv : true) {
                        //SDK标识,直接使用SDK-广告
                        initAdvInstance2(BookReadingActivityNew.this.getActivity(), "initPageAdRunnable(章节内容插屏)");
                        Logger.e("TAG_ADV_SDK_INIT", "initPageAdRunnable(章节内容插屏),使用SDK广告,st=" + loadType);
                    } else {
                        // useApiAdv is false only after advertConfigList was found non-empty, so
                        // the list is non-null in this branch.
                        Logger.e("TAG_ADV_SDK_INIT", "initPageAdRunnable(章节内容插屏),使用原生广告,validList.size()=" + advertConfigList.size() + ",st=" + loadType);
                        destroyAdRunnable(adRunnableFirst);
                        adRunnableFirst = new ReaderPageForSelf(BookReadingActivityNew.this.getActivity(), advertConfigList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is cleared after the try/catch, so a failure while building the proxies
                // cannot leave loading stuck on.
                adLoading2.set(false);
            }
        }.execute();
    }

    private static void destroyAdRunnable(ADRunnable tempAdRunnable) {
        if (tempAdRunnable != null) {
            try {
                tempAdRunnable.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each old proxy is destroyed before its replacement is created, so the static fields never
     * leak a live instance.
     */
    private static void initAdvInstance2(Activity activity, String fromWhere) {
        Logger.e("TAG_ADV_SDK_INIT", "initAdvInstance(),from=" + fromWhere);
        destroyAdRunnable(adRunnableFirst);
        int adStyle = ADStyle.READER_PAGE_HORIZONTAL;
        try {
            adRunnableFirst = new AdvProxyByChapterPageV2(activity, getAdTitle(1), PageKey.yu_du, adStyle);
            AdvProxyByChapterPageV2 tempAdRunnable = (AdvProxyByChapterPageV2) adRunnableFirst;
            tempAdRunnable.initAd(TAG);
            adRunnableFirst.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The vertical proxy is built in its own try block, so a failure in the horizontal one
        // does not prevent it.
        destroyAdRunnable(adRunnableSecond);

        int adStyleVertical = ADStyle.READER_PAGE_VERTICAL;
        try {
            adRunnableSecond = new AdvProxyByChapterPageVer(activity, getAdTitle(100), PageKey.yu_du, adStyleVertical);
            AdvProxyByChapterPageVer tempAdRunnableSecond = (AdvProxyByChapterPageVer) adRunnableSecond;
            tempAdRunnableSecond.initAd(TAG);
            adRunnableSecond.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadContent2ScreenAd(LandInfo landModel) {
        new AdvConfTask("Content2ScreenAd") {
            @Override
            protected void onSuccess(AdPositionRequest o) {
                // onSuccess is routed through onAdvConfLoaded so the parent's success handling
                // still runs before the configuration is applied.
                onAdvConfLoaded(o);
            }

            protected void onAdvConfLoaded(AdPositionRequest positionRequest) {
                super.onSuccess(positionRequest);
                // A null result skips applying the configuration without failing the task.
                if (positionRequest != null) {
                    MainActivity.handleAdvConf(positionRequest, getAdvPos(), getLandModel());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.setLandModel(landModel).execute();
    }

    public static ADRunnable getChapterCardAd() {
        return chapterAdProxy;
    }

    private static class ReadSynthesizerListener implements SynthesizerListener {

        WeakReference<BookReadingActivityNew> activityRef;
        private final String tag;
        private final AtomicLong speakStartTime;
        private final AtomicLong totalReadTime;

        public ReadSynthesizerListener(BookReadingActivityNew activity) {
            this.tag = "ReadSynthesizerListener";
            this.activityRef = new WeakReference<>(activity);
            this.speakStartTime = new AtomicLong(0);
            this.totalReadTime = new AtomicLong(0);
        }

        @Override
        public void onSpeakBegin() {
            Logger.e(tag, "onSpeakBegin()");
            speakStartTime.set(System.currentTimeMillis());
        }

        @Override
        public void onSpeakPaused() {
            Logger.e(tag, "onSpeakPaused()");
            addReadTime2("onSpeakPaused()");

        }

        @Override
        public void onSpeakResumed() {
            Logger.e(tag, "onSpeakResumed()");
            speakStartTime.set(System.currentTimeMillis());
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            Logger.e(tag, "onCompleted()");
            // 记时
            addReadTime2("onCompleted()");
            // endReached means this completion is the final one. The helper is stopped, released
            // and nulled in that order, and the flag is cleared for the next session. Any other
            // completion hands speechError to handleSpeechError.
            if (activityRef.get() != null && activityRef.get().endReached.get()) {
                activityRef.get().endReached.set(false);
                if (activityRef.get().ttsHelper != null) {
                    activityRef.get().ttsHelper.stop();
                    activityRef.get().ttsHelper.release();
                    activityRef.get().ttsHelper = null;
                }
            } else {
                BookReadingActivityNew.handleSpeechError(speechError, activityRef.get());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }

        /**
         * Returns whole seconds. A positive accumulated total wins, e.g. 65400 ms gives 65. With
         * no total, the open span since speakStartTime is used, but never less than 1000 ms, so it
         * gives at least 1. A negative start gives 0.
         */
        private long getReadTime2() {
            long read_start_time = speakStartTime.get();
            long read_total_time = totalReadTime.get();
            long readTime = read_total_time;
            if (read_total_time <= 0) {
                if (read_start_time < 0) {
                    Logger.e(tag, "getReadTime(),read_start_time=0");
                    return 0;
                }
                readTime = Math.max(1000, System.currentTimeMillis() - read_start_time);
            }
            long returnValue = readTime / 1000;
            Logger.e(tag, "getReadTime(),read_total_time=" + read_total_time + ",returnValue=" + returnValue);
            return returnValue;
        }

        /**
         * Closes the open speech span into totalReadTime. A zero start means no span is open, so
         * nothing is added. A span under 1000 ms is rejected and the start is kept, so the span
         * keeps growing. For example, a pause at 600 ms adds nothing, and completion at 3000 ms
         * then adds 3000.
         */
        private void addReadTime2(String from) {
            long now = System.currentTimeMillis();

            if (speakStartTime.get() == 0) {
                Logger.e(tag, "addReadTime(),失败,read_start_time=0,from=" + from);
                return;
            }

            long rt = now - speakStartTime.get();
            if (rt < 1000) {
                Logger.e(tag, "addReadTime(),失败,rt=" + rt + ",from=" + from);
                return;
            }
            totalReadTime.addAndGet(rt);
            Logger.e(tag, "addReadTime(),成功,rt=" + rt + ",from=" + from);
            // Clearing the start makes a second pause or completion without a resume add nothing,
            // so no time is counted twice.
            speakStartTime.set(0);
        }

        private void resetReadTime() {
            totalReadTime.set(0);
            speakStartTime.set(0);
        }
    }

    private static class SynthesizerInitListener implements InitListener {
        LinkedBlockingQueue<PagePositionRecord> pendingQueue;
        WeakReference<BookReadingActivityNew> activityRef;


        public SynthesizerInitListener(LinkedBlockingQueue<PagePositionRecord> pendingQueue, BookReadingActivityNew activity) {
            this.pendingQueue = pendingQueue;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onInit(int code) {
            // The listener holds the activity weakly and does nothing once it has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BookReadingActivityNew activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // On failure the helper is released and nulled, so later null checks skip speech. Code
            // 21001 also shows a confirm dialog.
            if (code != com.iflytek.cloud.ErrorCode.SUCCESS) {
                ToastUtil.show(SupperApplication.getInstance(), "初始化失败，ErrorCode=" + code);
                activity.ttsHelper.release();
                activity.ttsHelper = null;
                if (code == 21001) {
                    SupperActivity.showConfirmDialog(activity, "提示", "请手动启动语记助手！", "确定", null, null);
                }
            } else {
                // A success while the helper is missing or already initialized is not treated as a
                // first start. The flag is cleared, a dialog is shown unless the activity is
                // destroyed, and the helper is released and nulled.
                if (activity.ttsHelper == null || activity.ttsHelper.isInitialized()) {
                    if (activity.ttsHelper != null) {
                        activity.ttsHelper.setInitialized(false);
                    }
                    if (activity.ttsHelper == null) {
                        return;
                    }
                    if (!activity.isSelfDestoryed()) {
                        SupperActivity.showConfirmDialog(activity, "温馨提示", "讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定", null, null);
                    }
                    if (activity.ttsHelper != null) {
                        activity.ttsHelper.release();
                        activity.ttsHelper = null;
                    }
                } else {
                    // First successful init. Speech is paused before resuming. peek leaves the
                    // head in the queue, so speakQueue still gets every pending record, starting
                    // from the head position.
                    activity.ttsHelper.setInitialized(true);
                    activity.pauseSpeech();
                    if (pendingQueue != null && pendingQueue.size() > 0) {
                        PagePositionRecord postion = pendingQueue.peek();
                        activity.ttsHelper.setStartPosition(postion);
                        activity.speakQueue(pendingQueue, true);
                    } else {
                        activity.replaySpeech();
                    }
                }
            }
        }
    }

    private class ReaderTouchListener implements ChapterTouchListener {
        float downX, downY;

        @Override
        public boolean onMyTouch(MotionEvent event) {
            try {
                // The down point is kept so UP can tell a tap from a drag. Moving more than 10 px
                // on either axis counts as a drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                PageInfo pageInfo = null;
                List<BaseContent> baseContentList = null;
                if (readerView != null) {
                    pageInfo = readerView.getCurPageInfo();
                    if (pageInfo != null) {
                        baseContentList = pageInfo.getContents();
                    }
                }
                BaseContent content = null;
                // Only a page whose second content item has ct 2 gets tap handling here. A tap
                // inside that item's raw Y range reopens the current chapter and consumes the
                // event, even when the network is off.
                if (baseContentList != null && baseContentList.size() > 1 && baseContentList.get(1).getCt() == 2) {
                    content = baseContentList.get(1);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            return false;
                        }
                        Logger.e(BookReadingActivityNew.this.tag, "startY=" + downY + ",rawStartY=" + content.getRawStartY() + ",rawEndY=" + content.getRowEndY());
                        if (downY > content.getRawStartY() &&
                                downY < content.getRowEndY()) {
                            if (NetworkUtil.isAvailable(SupperApplication.getInstance()) == false) {
                                ToastUtil.show(SupperApplication.getInstance(), "请把你的网络打开后再试！");
                            } else {
                                try {
                                    int cIndex = pageInfo.getChapter().getChapterIndex();
                                    ReadRecord cur_rd = new ReadRecord();
                                    cur_rd.setChapterIndex(cIndex);
                                    startBookOpenInit(cur_rd, false, "onMyTouch()");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ttsHelper != null && ttsHelper.isActive()) {
                float px = event.getX();
                float py = event.getY();

                // A touch at exactly the bottom-right pixel is always passed through, never
                // consumed.
                if (px == SupperApplication.getScreenWidth() - 1 && py == SupperApplication.getScreenHeight() - 1) {
                    return false;
                }
                // The middle third of the width, e.g. 356.4 to 712.8 px on a 1080 px screen.
                // During speech every action there is consumed, so the reader does not react. Only
                // a tap UP opens the voice menu.
                if ((px < SupperApplication.getScreenWidth() * 0.66f) && (px > SupperApplication.getScreenWidth() * 0.33f)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            return false;
                        }
                        updateVoiceMenu(false, 0);
                        return true;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Loads the chapter-middle ad only when the ad switch is on, a config exists and it has
     * chapter content configured.
     */
    private void initChapterMiddleAd() {
        if (!UserManager.isAdSwitchOn()) {
            Logger.e("TAG_ADV_SDK_INIT", "initChapterMiddleAdRunnable(),广告开关~关闭");
            return;
        }

        AdConfig pp = UserManager.getAdConfig();
        if (pp == null) {
            return;
        }
        if (pp.getChapterContent() == null) {
            Logger.e("TAG_ADV_SDK_INIT", "initChapterMiddleAdRunnable(),pp is null,没有配置卡片广告");
            return;
        }
        chapterAdProxy = new AdvProxyByChapterCard(this, getAdTitle(5), PageKey.yu_du);
        chapterAdProxy.initAd(TAG);
        chapterAdProxy.load();
    }

    private void loadVipRemindWindow() {
        new LoadVipRemindConfigTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showRemindWindow((VipRemindConfig) o);
            }

            // super.onSuccess runs before the null check, so it is called even for a null config.
            protected void showRemindWindow(VipRemindConfig config) throws Exception {
                super.onSuccess(config);
                if (config == null) {
                    return;
                }
                // Index 0 is used when the tracker has no record of this activity.
                int activityIndex = 0;
                if (ActivityTracker.isAttached(BookReadingActivityNew.this)) {
                    activityIndex = ActivityTracker.get((Context) BookReadingActivityNew.this).getIndex();
                }
                ActionCard card = new ActionCard(3, config.getTitle(), config.getDesc(), config.getBtnLabel());
                card.setIcon(config.getIcon());
                card.setBgColor(BookReadingActivityNew.getAdvCardBgColor());
                card.setNight(ReaderStyle.isNightMode());
                card.setLandModel(config.getLand());
                RestWindowHelper.attachTo(BookReadingActivityNew.this).showRestWindow(activityIndex, 15000L, card);
            }
        }.execute();
    }

    @Override
    protected boolean needTj() {
        return false;
    }

    private void onTopBannerIconClick() {
    }

    private void onRdCloseClick() {

    }

    private void updateNightFlag(boolean isNight) {
    }

    // 把翻页广告类型映射为广告展示类型
    private int mapAdType(int page_ad_type) {
        int ad_s_t = 0;
        switch (page_ad_type) {
            case 1:
                ad_s_t = 2;
                break;
            case 2:
                ad_s_t = 3;
                break;
            case 3:
                ad_s_t = 4;
                break;

        }
        return ad_s_t;
    }

    public static final String getAdTitle(int adType) {
        if (adType == 1)
            return "阅读插屏大图";
        if (adType == 2)
            return "阅读插屏视频";
        if (adType == 3)
            return "章节插屏视频";
        if (adType == 4)
            return "章节插屏大图";
        if (adType == 100)
            return "阅读插屏大图（竖图）";
        if (adType == 5) {
            return "章节内容";
        }
        // Any type not listed, 0 included, gets the same title as type 1.
        return "阅读插屏大图";
    }

    /**
     * Returns true for every position id.
     */
    public static boolean isAdEnabled(String sdkPosID) {
        return true;
    }

    /**
     * Sleep timer for speech. The limit is minutes times 60, e.g. 30 gives 1800 s. Each run adds
     * one second to counter only while speech is playing. counter must be set before the first
     * run.
     */
    public class ReadTimeRunnable implements Runnable {
        private int minutes;
        long readSeconds = 0;

        public ReadTimeRunnable(int minutes) {
            this.minutes = minutes;
            this.readSeconds = minutes * 60;
        }

        @Override
        public void run() {
            // Once the limit is reached, the stop message is sent and the timer is cancelled
            // before any more counting.
            if (counter.get() >= readSeconds) {
                sendEmptyMessage(DeviceInfo.EVENT_SPEECH_SLEEP_TIMER_FINISHED);
                cancelSleepTimer(false);
                return;
            }

            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                counter.addAndGet(1);
                long left = readSeconds - counter.get();
                Message msg = new Message();
                msg.what = DeviceInfo.EVENT_SPEECH_SLEEP_TIMER_TICK;
                msg.arg1 = minutes;
                // Remaining time as zero-padded mm:ss, e.g. 605 s left gives "10:05".
                long mm = left / 60;
                long ss = left % 60;
                String mmStr = mm < 10 ? "0" + mm : "" + mm;
                String ssStr = ss < 10 ? "0" + ss : "" + ss;
                msg.obj = mmStr + ":" + ssStr;
                sendMessage(msg);
            }
        }
    }

    @Override
    public void onReaderMessage(String message) {
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_reading;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    public void onReaderIdle() {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    protected boolean needExtraCheck() {
        return false;
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Builds the record to open from. An intent WHAT_SEL_INDEX of 0 or more sets the chapter. A
     * lastSelectedIndex of 0 or more is applied after it, so it wins, and it also resets the
     * offset to 0 and marks the record selected. If neither applies, the record is passed on as
     * given, possibly null.
     */
    private class StartReadRunnable implements Runnable {
        private final String from;
        private ReadRecord record;

        public StartReadRunnable(ReadRecord record, String form) {
            this.record = record;
            this.from = form;
        }

        @Override
        public void run() {
            Intent mIntent = getIntent();
            if (mIntent != null) {
                int selIndex = mIntent.getIntExtra("WHAT_SEL_INDEX", -1);
                if (selIndex >= 0) {
                    if (record == null) {
                        // The record is created from the current book only when it is needed, so
                        // getCurBook() must be non-null here.
                        record = ReadRecord.fromBookId(getCurBook().getBookID());
                    }
                    record.setChapterIndex(selIndex);
                }
            }

            if (lastSelectedIndex >= 0) {
                if (record == null) {
                    record = ReadRecord.fromBookId(getCurBook().getBookID());
                }
                record.setChapterIndex(lastSelectedIndex);
                record.setOffset(0);
                record.setOffset(0);
                record.setFromStart(true);
            }

            startBookOpenInit(record, true, "MyRunnable(" + from + ")");
            // Speech is paused after the open is started, so reopening never continues speaking
            // straight away.
            pauseSpeech();
        }
    }

    /** Underlines and notes shown on the pages: one added for every book, or for this book. */
    @Override
    public void addGlobalListener(PagePositionRecord observer) {
        PageLayoutManager.addMark(observer);
    }

    @Override
    public void addBookListener(String bookId, PagePositionRecord observer) {
        Book book = getCurBook();
        if (book != null && book.getBookID().equals(bookId)) {
            PageLayoutManager.addMark(observer);
        }
    }

    @Override
    public void removeBookListener(String bookId, PagePositionRecord observer) {
        PageLayoutManager.removeMark(observer.getRid());
    }

    @Override
    public void removeBookListeners(String bookId) {
        PageLayoutManager.clearMarks();
    }

    @Override
    public void clearBook(String bookId) {
        PageLayoutManager.clearMarks();
    }

    @Override
    public void cancelBook(String bookId) {
        PageLayoutManager.clearMarks();
    }
}
