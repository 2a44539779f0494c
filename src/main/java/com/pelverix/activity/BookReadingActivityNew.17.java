package com.pelverix.activity;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Logger;
import com.pelverix.adt.AdvProxyByReadFullScreenVideo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.ActionCard;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.OperateAd;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.User;
import com.pelverix.task.AdvConfTask;
import com.pelverix.task.AdvPosLoadTask;
import com.pelverix.task.UpLoadReadTimeTask;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.RestWindowHelper;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADCallback;
import com.yq.adt.Adv_Type;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import analytics.AdPositionRequest;
import analytics.AdStatHelper;
import dialog.DialogFactory;
import dialog.ChoiceClickListener;
import listener.ConfirmDialogListener;
import app.reader.ChapterCallbackHub;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import tracker.ActivityTracker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.ToastUtil;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    public final AtomicLong activeTime = new AtomicLong(0L);
    private final AtomicInteger closeCount = new AtomicInteger(0);
    private final AtomicInteger bannerLoadState = new AtomicInteger(0);

    private volatile static List<OperateAd> chapterItemsCache = null;
    private volatile static List<OperateAd> chapterItemsSecond = null;
    private volatile static List<OperateAd> bannerCloseButtons = null;

    @InjectView(com.pelverix.R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(com.pelverix.R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_night)
    View nightView;
    @InjectView(com.pelverix.R.id.act_book_read_add_time_gold_tip)
    TextView addTimeGoldTip;
    @InjectView(com.pelverix.R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;
    @InjectView(com.pelverix.R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;


    private boolean fullScreenVideoShown = false;

    private AdvProxyByReadFullScreenVideo fullScreenVideoAd;


    private long lastReadTimestamp;

    private volatile ReadTimeTracker ttsHelper;


    private int goldRewardCount = 0;
    private int lastUploadCount = 0;

    /**
     * Only clicks are reported. Dismiss, failure and present events are ignored.
     */
    private class AdClickCallback extends ADCallback {

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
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

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw level extra is passed on as is, without dividing by the scale extra.
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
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
        card.setBgColor(getReadBgColor());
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
                protected void onSuccess(Object o) {
                    onAdLoaded((AdPositionRequest) o);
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
                protected void onSuccess(Object o) {
                    onAdLoaded((AdPositionRequest) o);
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


    private void loadFullScreenVideo2() {
        Logger.e("TAG_FOR_FULL_SCREEN_VIDEO", "loadFullScreenVideo()");
        if (fullScreenVideoAd == null) {
            initFullScreenVideo2();
        }
        // load() runs right after, so initFullScreenVideo2 must leave fullScreenVideoAd non-null.
        fullScreenVideoAd.load();
    }


}
