package com.pelverix.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.adt.AdvProxyByChapterCard;
import com.pelverix.adt.AdvProxyByChapterPageV2;
import com.pelverix.adt.AdvProxyByChapterPageVer;
import com.pelverix.adt.AdvProxyByReadFullScreenVideo;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.fragment.DialogLifecycleListener;
import com.pelverix.fragment.PermissionRequestDialog;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandInfo;
import com.pelverix.model.OperateAd;
import com.pelverix.task.AdvConfTask;
import com.pelverix.task.AdvPosLoadTask;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.VideoADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import adconfig.AdTestConfig;
import analytics.AdPositionRequest;
import analytics.AdStatHelper;
import kit.ToastUtil;
import app.reader.ChapterCallbackHub;
import app.stat.PageKey;
import app.stat.StatAction;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, ChapterCallbackHub {
    public static final String TAG = BookReadingActivityNew.class.getSimpleName();
    public final AtomicLong activeTime;
    final String[] adLogTags;
    private final List<String> adSlotsList;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    @InjectView(R.id.layout_reader_bottom_menu_night)
    View nightView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndex;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View progressChapterNext;

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;
    private boolean fullScreenVideoShown;
    private AdvProxyByReadFullScreenVideo fullScreenVideoAd;
    private View fullScreenVideoDialogView;
    private TextView countdownTextView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    //新阅读记录UI 顶部文字标题
    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    //新阅读记录UI 顶部文字退出按钮
    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    //时间记录，简易进度条，播放语音退出按钮
    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExit;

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

    private class AdCountDownTimer extends CountDownTimer {
        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The timer outlives the activity, so once the activity is destroyed it stops ticking
            // instead of writing into a dead view.
            if (isDestroyed()) {
                cancel();
                return;
            }
            // Integer division truncates toward zero. For example, 2999 ms left shows "(2s)", and
            // 999 ms shows "(0s)".
            String tip = String.format(Locale.getDefault(), "(%ds) 后播放一段视频,可手动关闭", millisUntilFinished / 1000);
            countdownTextView.setText(tip);
        }

        @Override
        public void onFinish() {
            showFullScreenVideo2();
        }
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

    private class BatteryReceiver extends android.content.BroadcastReceiver {
        //当电量发生改变的时候回调
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //获取手机的电量
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The battery level is read from the "level" extra of the sticky battery
                // broadcast.
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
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
                    if (Build.VERSION.SDK_INT >= 23) {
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
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null)), 8369);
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
                if (Build.VERSION.SDK_INT >= 23) {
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
        PermissionRequestDialog.showDialog(getSupportFragmentManager())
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
                .setDismissListener(new DialogDismissListener(2, BookReadingActivityNew.this, null))
                .display();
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

    private class ChapterMiddleAdCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel model) {
        }

        @Override
        public void onAdFailed(FailModel model) {
        }

        @Override
        public void onAdClick(ClickModel model) {
            reportMiddleAdClick(model);
        }

        @Override
        public void onAdDismissed(DismissModel model) {
        }

        @Override
        public void onDisLike(PresentModel model) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
        }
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
            List<OperateAd> validList = filterValidSelfAdverts(advertConfigList, "内容插屏:getPageAdRunnableProxy()", 3);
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

    /**
     * These are static and volatile because the loading task and other activities read and replace
     * them, and their values outlive any single activity.
     */
    private volatile static ADRunnable adRunnableFirst = null;
    private volatile static ADRunnable adRunnableSecond = null;

    private class PageAdCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel model) {
        }

        @Override
        public void onAdFailed(FailModel model) {
        }

        @Override
        public void onAdClick(ClickModel model) {
            uploadClickTj(model);
        }

        @Override
        public void onAdDismissed(DismissModel model) {
        }

        @Override
        public void onDisLike(PresentModel model) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
            // After a "dislike" on a page ad, the reader moves on to the next page.
            turnPage(true);
        }
    }

    static volatile List<OperateAd> advertConfigList = null;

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
                        advertConfigList = filterValidSelfAdverts(tempList, "内容插屏:initPageAdRunnable()", 3);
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
        ADStyle adStyle = ADStyle.READER_PAGE_HORIZONTAL;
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

        ADStyle adStyleVertical = ADStyle.READER_PAGE_VERTICAL;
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
            protected void onSuccess(Object o) {
                // onSuccess is routed through onAdvConfLoaded so the parent's success handling
                // still runs before the configuration is applied.
                onAdvConfLoaded((AdPositionRequest) o);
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

    private class AdClickCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel model) {

        }

        @Override
        public void onAdFailed(FailModel model) {

        }

        @Override
        public void onAdClick(ClickModel model) {
            uploadClickTj(model);
        }

        @Override
        public void onAdDismissed(DismissModel model) {

        }
    }

    public static ADRunnable getChapterCardAd() {
        return chapterAdProxy;
    }

    private volatile static AdvProxyByChapterCard chapterAdProxy = null;

    /**
     * Static, so it is shared by every reader instance together with adRunnableFirst and
     * adRunnableSecond. Both getters return null while it is set.
     */
    private final static AtomicBoolean adLoading2 = new AtomicBoolean(false);
}
