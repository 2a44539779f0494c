package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import analytics.AdStatHelper;
import app.reader.ChapterCallbackHub;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import state.LoadStatus;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.OperateAd;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.model.ReadStats;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.User;
import com.pelverix.task.LoadAdvertContentTask;
import com.pelverix.task.LoadUserCenterConfigTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShowModel;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import kit.DateUtil2;
import kit.ExceptionUtil;
import kit.StringUtil;
import kit.ToastUtil;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    public static final EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

    private static volatile List<OperateAd> bannerCloseButtons = null;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    /**
     * 阅读界面上的时间记录进度
     */
    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    /**
     * 阅读界面上的广告 GDT组
     */
    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    ADRunnable adRunnable;

    @InjectView(R.id.act_book_reading_self_banner_layout)
    ViewGroup selfBannerLayout;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertContentImage;

    SecondaryTitle adLoaderHelper;

    @InjectView(R.id.layout_reader_advert_top_banner_iv)
    LinearLayout advertTopBannerIcon;

    @InjectView(R.id.layout_reader_advert_tmp_1_tmp_two)
    View advertTmpView;

    @InjectView(R.id.layout_reader_advert_top_banner_ping_bi_view)
    View advertTopBannerPingBiView;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreIcon;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    /**
     * 白天亮度
     */
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    /**
     * 阅读背景适配器
     */
    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    /**
     * 夜间模式
     */
    @InjectView(R.id.layout_reader_bottom_menu_night)
    View nightView;

    public final AtomicLong activeTime;

    SparseArray<TextView> fontSizeViews;

    /**
     * 阅读界面上是否有Banner
     */
    private final AtomicBoolean hasBannerAdvert;

    private final AtomicBoolean adClosed;

    private volatile Adv_Type bannerAdvType;

    ChapterMiddleAdCallback adCallback2;

    private final AtomicInteger adLoadCount;

    private final AtomicInteger adFailCount;

    private Adv_Type adType;

    private PresentModel presentModel2;

    private ClickModel clickModel;

    // -1: 无广告可用, 0: 空闲, 1: 加载中
    private AtomicInteger pendingCount;

    private int goldRewardCount;

    private int lastUploadCount;

    private long lastReadTimestamp;

    private long adTimeout;


    /**
     * 章节中间广告的回调
     */
    private class ChapterMiddleAdCallback extends ADCallback {
        @Override
        public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike()," + "reason=" + presentModel.get("dis_like_reason"));
        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }
    }


    private class AdClickCallback extends ADCallback {

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }
    }

    /**
     * 电池管理
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // This is the raw battery level from the broadcast, read against its scale extra,
                // which is usually 100.
                int current = intent.getExtras().getInt("level");// 获得当前电量
                batteryView.setPower(current);
            }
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
                boolean need_skil = ReaderPageForSelf.checkAdvCanShow(adLoaderHelper.getId(), Adv_Type.self, "阅读菜单:(显示)", 1);
                Logger.e(TAG, "all_upload_tj_top_banner_view(),need_skip=" + need_skil);
                advertContentImage.setVisibility(need_skil ? View.GONE : View.VISIBLE);
                if (!need_skil) {
                    ReaderPageForSelf.saveNewAdId(adLoaderHelper.getId(), Adv_Type.self, 1, "阅读菜单(显示)", null, 1);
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
                ReaderPageForSelf.saveNewAdId(adLoaderHelper.getId(), Adv_Type.self, 2, "阅读菜单(点击)", null, 1);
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
            protected void onSuccess(Object o) throws Exception {
                loadMenuAdvert((SecondaryTitle) o);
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
                if (menuAdvert != null && updatePriceDisplay(menuAdvert.getWeight())) {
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
}
