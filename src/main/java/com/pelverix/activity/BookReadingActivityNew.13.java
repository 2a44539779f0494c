package com.pelverix.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adt.AdvProxyByReadingBanner;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStateListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.OperateAd;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.FreeTimeCache;
import com.pelverix.task.UserInfoSyncTask;
import com.pelverix.util.UserManager;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import app.device.DeviceInfo;
import app.reader.ChapterCallbackHub;
import reading.BannerLoadState;
import reading.BuyMode;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import analytics.AdStatHelper;
import pay.DiscountInfo;
import com.pelverix.core.ThemeManager;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

/**
 * Reading screen that also runs the bottom banner advert cycle. Banner refreshes go through the
 * delayed message -1206, and at most one is kept pending at a time.
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderListener,
        ReaderStateListener, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    public final static String TAG = BookReadingActivityNew.class.getSimpleName();

    final String[] adLogTags;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    ChapterMiddleAdCallback adCallback2;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    View bottomMenuBuy;

    @InjectView(R.id.layout_reader_bottom_menu_buy_iv)
    ImageView bottomMenuBuyIcon;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView bottomMenuNightIcon;

    int pageMode;

    public final AtomicLong activeTime;


    @InjectView(R.id.act_book_reading_gdt_banner_content)
    ViewGroup gdtBannerContent;

    @InjectView(R.id.act_book_reading_self_banner_layout)
    ViewGroup selfBannerLayout;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertContentImage;

    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @InjectView(R.id.layout_reader_advert_tmp_1_tmp_two)
    View advertTmpView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.layout_reader_advert_top_banner_ping_bi_view)
    View advertTopBannerPingBiView;


    ADRunnable adRunnable;

    FailModel lastFailModel;

    PresentModel presentModel;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    private final Map<String, String> paramsMap;

    private final AtomicBoolean screenOn;

    private final AtomicInteger bannerDismissFlag;

    private final AtomicLong lastBannerLoadTime;

    private long bannerIntervalMs;

    private final AtomicBoolean hasBannerAdvert;

    private final AtomicBoolean bannerShown;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceView;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    private final List<OperateAd> adList;

    SecondaryTitle secondaryTitle;

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The "level" extra is passed to the battery view as it arrives, with no scaling
                // against the "scale" extra.
                int level = intent.getExtras().getInt("level");// 获得当前电量
                BookReadingActivityNew.this.batteryView.setPower(level);
            }
        }
    }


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
    protected int executeEvent(String tag) {
        try {
            // Buy dialog and buy state are cleared before the user sync starts. A failure here is
            // only logged, so the sync still runs.
            hideBuyDialog();
            resetBuyState();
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
                    if (BookReadingActivityNew.this.buyKind == BuyMode.zenben_buy) {
                        BookReadingActivityNew.this.setCurBook2(curBook, readerView.getCurrentReaderRecord());
                    } else if (BookReadingActivityNew.this.buyKind == BuyMode.batch_buy) {
                        BookReadingActivityNew.this.batchBuyFromCurrent(BookReadingActivityNew.this.batchIndex);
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
        if (getLoadStatus2() == BannerLoadState.LOADING) {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_5(),广告加载中~");
            return;
        }
        // An existing runnable is reused. It is only reloaded after a failure or a reset to IDLE,
        // and when the state is SUC nothing happens here.
        if (adRunnable != null) {
            if (getLoadStatus2() == BannerLoadState.FAIL || getLoadStatus2() == BannerLoadState.IDLE) {
                adRunnable.reload();
                setLoadStatus2(BannerLoadState.LOADING, "show_sdk_advert_step_5()_reload");
            }
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_5(202-before),gdt_adv_load_suc=" + getLoadStatus2().name() + ",will return");
            return;
        }
        Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_5(),开始加载广告");
        setLoadStatus2(BannerLoadState.LOADING, "show_sdk_advert_step_5()_firstLoad");
        // The proxy needs its container and initAd before the callback is set, and the callback
        // must be in place before load() so no result is missed.
        adRunnable = new AdvProxyByReadingBanner(this, "阅读底部banner", PageKey.yu_du).setAdContainer(gdtBannerContent);
        ((AdvProxyByReadingBanner) adRunnable).initAd(TAG);
        adRunnable.setCallback(new ADCallback() {

            @Override
            public void onAdPresent(PresentModel pm) {
                Logger.e("TAG_FOR_BANNER", "onADReceiv(204)");
                setLoadStatus2(BannerLoadState.SUC, "show_sdk_advert_step_5()_onAdPresent()");
                bannerShown.set(true);
                bannerAdvType = adRunnable.getAdvType();
                applyBannerVisibility(1, "onAdPresent()");
                presentModel = pm;
                onBannerChanged(presentModel, "onAdPresent()");
            }

            @Override
            public void onDisLike(PresentModel pm) {
                Logger.e("TAG_FOR_BANNER", "onDisLike(),reason=" + pm.get("dis_like_reason"));
                setLoadStatus2(BannerLoadState.FAIL, "show_sdk_advert_step_5()_onDisLike()");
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
                setLoadStatus2(BannerLoadState.FAIL, "show_sdk_advert_step_5()_onAdFailed()");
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
            switchBanner("gdt_change_banner_view()_" + fromMsg, true);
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
        if (!isRunning()) {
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


    NativeAdResponse nativeAd;

    private View bannerAdView;


    private void updateBannerAdViewBgColor2(String fromMsg) {
        Logger.e(TAG, "updateBannerAdViewBgColor(),from=" + fromMsg);
        int adBgColor = getBannerBgColor();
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
            closeIv.setBackgroundResource(getBannerCloseBgRes());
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

    private volatile Adv_Type bannerAdvType;

    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;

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
        setLoadStatus2(BannerLoadState.IDLE, "all_close_banner()");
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
}
