/*
 * Runs the splash screen, from first launch through to the next page. onCreate records entry
 * statistics and either shows the protocol dialog or goes straight into the permission flow, and
 * every permission path ends in initViewsOnce. setupViews then either routes to preference choice
 * or a CPS task, or builds the splash UI, starts a watchdog tick and loads a cover bitmap whose
 * task finally calls showAdvert2. showAdvert2 either loads an SDK ad through an
 * AdvProxyByKaiPinAbstract, whose callbacks feed adCallback, or shows the configured cover with a
 * skip countdown. Every exit funnels through jumpToNextPage, guarded by canJumpFlag; GuideHandler
 * drives the timed steps, and the static splashBitmap and startConfig are shared between the
 * loading task, the handler and the statistics code.
 */
package com.pelverix.activity;

import ad.model.AdConfig;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import tracker.ActivityTracker;

import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import app.download2.ColorClickableSpan;
import app.response.UrlConfig;
import app.splash.SplashAdLoader;
import app.splash.SplashAdOpenTask;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dialog.ChoiceClickListener;

import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.adt.AdvProxyByKaiPin;
import com.pelverix.adt.AdvProxyByKaiPin2;
import com.pelverix.adt.AdvProxyByKaiPinAbstract;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.AppConfig;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandInfo;
import com.pelverix.model.ReadUploadInfo;
import com.pelverix.model.ScreenItem;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.model.User;
import com.pelverix.task.CpsTask;
import com.pelverix.task.RandomCoverBitmapTask;
import com.pelverix.task.init.UploadImeiTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.umeng.socialize.UMShareAPI;
import com.yq.adt.ADCallback;
import com.yq.adt.Adv_Type;
import com.yq.adt.impl.AbstractADCallback;
import com.yq.adt.impl.BaseModel;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import handler.AppHandler;
import dialog.DialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kit.ClipboardUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 开屏页
 */
public class GuideActivity extends Activity implements View.OnClickListener, AbstractADCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Created in onCreate before any permission or view path runs, because setupViews, showAdvert2
     * and the ad callbacks all post delayed messages through it.
     */
    private GuideHandler uiHandler = null;
    /**
     * The array is empty here. The loops over it in startRequestPermission3 and
     * onPermissionsDenied therefore add nothing, and pendingPermissions stays empty when filled
     * from it.
     */
    public static final String[] requiredPermissions = new String[0];
    /**
     * Static, so it is shared by every instance. startRequestPermission3 and onPermissionsDenied
     * refill it, and onActivityResult reads it when the user comes back from the app settings
     * screen.
     */
    private final static List<String> pendingPermissions = new ArrayList<>();
    /**
     * Ensures setupViews runs at most once per instance, even though the protocol,
     * permission-result and settings-return paths can each call initViewsOnce.
     */
    private final AtomicBoolean viewsInited = new AtomicBoolean(false);
    /**
     * Becomes true only when setupViews gets past its routing branches and builds the splash
     * layout. onPause and onResume touch the watchdog message only after that, so a routed-away
     * instance never starts it.
     */
    private boolean layoutReady = false;
    /**
     * 最终结果广告类型
     */
    private Adv_Type advType = Adv_Type.none;
    /**
     * Written in onDestroy and read by GuideHandler, so queued delayed messages that arrive after
     * destruction are dropped instead of touching released views.
     */
    private volatile boolean destroyed = false;
    /**
     * Remaining whole seconds shown on the skip label. startSkipCountdown sets it, and each skip
     * tick in GuideHandler decrements it until it reaches 0 and triggers the jump.
     */
    private final AtomicInteger skipCountdown = new AtomicInteger(3);
    /**
     * Static so that the static GuideHandler can read it without holding the activity. The cover
     * task writes it, and it is recycled and cleared in onDestroy or when the handler finds the
     * image view gone.
     */
    private static volatile Bitmap splashBitmap;
    private RelativeLayout rootLayout;
    /**
     * Non-null only when showAdvert2 decided to initialize the SDK. The ad callbacks,
     * jumpIfAdReady and getAdTypeName all branch on it.
     */
    private AdvProxyByKaiPinAbstract advProxy;
    private ViewGroup bottomLayout;
    private View topLayout;
    private View agreeButton;
    private View disagreeButton;
    /**
     * Starts true. jumpToNextPage clears it before starting the next activity, so a second trigger
     * returns early; onResume, the watchdog and a counted download click set it back to true.
     */
    private boolean canJumpFlag = true;
    /**
     * Set once a jump starts and never cleared. onAdDismissed checks it to ignore dismiss
     * callbacks that arrive after the page has already been left.
     */
    private final AtomicBoolean jumping = new AtomicBoolean(false);
    /**
     * Counts watchdog ticks, one per second while resumed. At 15 the handler forces a jump
     * regardless of canJumpFlag. It is not reset on resume, so time already spent still counts.
     */
    final AtomicInteger waitSeconds = new AtomicInteger(0);
    /**
     * Cover configuration taken from the cover task's cache, where null means no configured cover.
     * It decides the self-ad branch in showAdvert2, the splash-image click target and the page
     * params passed to the next activity.
     */
    private static volatile ScreenItem startConfig;
    private TextView advertFlagText;
    private TextView skipTimeText;
    private ImageView splashImage;
    private View firstLoadingView;
    private View permissionContainer;
    private int adReadyCount = 0;
    /**
     * Passed to EasyPermissions.requestPermissions and compared in onPermissionsDenied, so only
     * denials of this request get the follow-up panel logic.
     */
    private final int permissionRequestCode = 6568;
    /**
     * Shown above the numbered list from buildPermissionDesc in the rationale dialog.
     */
    private String agreementText = "为了给您提供更好的阅读体验，请允许我们开启下列权限";

    public static boolean hasNoPermissions() {
        // True when the required list is null or has no entries.
        return requiredPermissions == null || requiredPermissions.length == 0;
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    /**
     * The isBackground extra switches jumpToNextPage to finish without starting a new page, and
     * makes getFromScene report a return from background.
     */
    public static Intent getBackgroundStartIntent(Context context, boolean isBackground) {
        return new Intent(context, GuideActivity.class)
                .putExtra("isBackground", isBackground);
    }

    /**
     * 上报开屏页浏览事件
     *
     * @param target 目标
     */
    private void reportViewTarget(String target) {
        // Builds a view record on the kai_pin page with the given target and queues it through
        // AdStatHelper.addToDB2.
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(PageKey.kai_pin.name());
        r.setAction(StatAction.view.name());
        r.setTarget(target);
        AdStatHelper.addToDB2(r);
    }

    public static void reportClickWithParams(String target, Object pageParams) {
        // Records a click on the qi_dong_fang_shi page. pageParams is serialized with Gson, and if
        // serialization throws, the record is still queued, just without params.
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(PageKey.qi_dong_fang_shi.name());
        r.setTarget(target);
        r.setAction(StatAction.click.name());
        if (pageParams != null) {
            try {
                String params = GsonUtil.getGson().toJson(pageParams);
                r.setPageParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AdStatHelper.addToDB2(r);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("PERMISSIONS_FLAG","onCreate()，coming~，savedInstanceState=" + (savedInstanceState != null ? "不为空" : "空"));
        setContentView(R.layout.act_guide);
        // Stores a fresh TimeStamp under kai_pin before the entry event is reported.
        TimeStampRegistry.getInstance().put(PageKey.kai_pin, TimeStamp.getNewInstance());
        reportViewTarget(GlobalConfig.STAT("开屏_进入"));
        // Only a launch that is not a background return is counted as an icon launch.
        if (!getIntent().getBooleanExtra("isBackground", false)) {
            reportClickWithParams("icon启动", null);
        }
        ActivityTracker.add(this);
        // The handler keeps only a weak reference, so messages still queued after finish do not
        // keep this activity alive.
        uiHandler = new GuideHandler(this);

        firstLoadingView = findViewById(R.id.act_guide_first_loading_view);

        SupperActivity.initBugOut(this);

        SupperApplication.setInitialized(true);
        MainActivity.createTempUserIfNeeded(this);
        // rootLayout is looked up here; the ad views are looked up later in setupViews, only once
        // the splash layout is actually needed.
        rootLayout = findViewById(R.id.act_guide_root_layout);

        // shouldSkipGuide returns false, so an earlier protocol agreement alone decides whether
        // the dialog is skipped. Otherwise the dialog is shown with "不同意" as the cancel label and
        // "同意并继续" as the OK label, wired to onDisagree and onAgree.
        if (UserManager.isProtocolAgreed() || shouldSkipGuide()) {
            startPermissionFlow("001");
        } else {
            showProtocolDialog(this, "", "", null, new ChoiceClickListener.ChoiceDialogListener() {
                @Override
                public void onOK(Bundle tag) {
                    onAgree();
                }

                @Override
                public void onCancel(Bundle bundle) {
                    onDisagree();
                }
            }, "不同意", "同意并继续");
        }
    }

    private void closeSelf() {
        finish();
    }

    /**
     * 权限流程入口（不显示协议弹窗）
     * onCreate 中调用，以及协议同意回调中调用
     */
    private void startPermissionFlow(String reqFrom) {
        // Because the maximum is Integer.MAX_VALUE and shouldSkipGuide returns false, any stored
        // count goes to startRequestPermission3. For example, a stored count of 3 leads to
        // startRequestPermission3("handPermissionAgreeAndComing()_001").
        int alreadyReq = UserManager.getPermissionRequestCount();
        int maxReqCount = Integer.MAX_VALUE;
        Logger.e("PERMISSIONS_FLAG", "onCreate()，未获得所有权限，已请求权限次数=" + alreadyReq + ",最大请求次数=" + maxReqCount);
        if (alreadyReq < maxReqCount && !shouldSkipGuide()) {
            startRequestPermission3("handPermissionAgreeAndComing()_" + reqFrom);
        } else {
            initViewsOnce("handPermissionAgreeAndComing()_" + reqFrom);
        }
    }

    public static void openUserAgreement(Context context) {
        // Prefers the user-agreement address from the loaded UrlConfig and falls back to the
        // built-in address only when no UrlConfig is available.
        UrlConfig urlInfo = AppConfigLoader.getUrlInfo();
        String url = "https://act.reader.example/app-service-agreement?hostsdk=unshareable";
        if (urlInfo != null) {
            url = urlInfo.getUserAgreement();
        }
        // The intent is built with the application context, but started from the caller's context.
        // The IS_USER_AGREE_MENT extra marks it as an agreement page for the web activity.
        Intent intent = BarHasSharedWebActivity.createIntent(context.getApplicationContext(), "用户协议",
                url, false);
        intent.putExtra("IS_USER_AGREE_MENT", true);
        context.startActivity(intent);
    }

    public static void openPrivacyAgreement(Context context) {
        // Same as openUserAgreement, but with a fixed address and no config lookup.
        Intent intent = BarHasSharedWebActivity.createIntent(context.getApplicationContext(), "隐私协议",
                "https://nact.reader.example/readAgreement", false);
        intent.putExtra("IS_USER_AGREE_MENT", true);
        context.startActivity(intent);
    }

    private void initViewsOnce(String from) {
        // The first caller wins and later calls only log their source. This matters because
        // granted, denied and settings-return callbacks can all end here for the same instance.
        if (viewsInited.get()) {
            Logger.e("GuideActivity", "initViews(),from=" + from + ",view 已经初始化过了,will return");
            return;
        }
        viewsInited.set(true);
        Logger.e("GuideActivity", "initViews(),from=" + from);

        setupViews();
    }

    private void setupViews() {
        // Both hide calls do nothing while permissionContainer is null.
        hidePermissionP1();
        hidePermissionP2();
        // needsAgreementPrompt returns false, so the else branch is the one that runs. The if
        // branch jumps straight on only when other activities are already alive.
        if (needsAgreementPrompt()) {
            int activityCount = SupperApplication.getActivityCount();
            if (activityCount > 0) {
                jumpToNextPage("1");
                return;
            }
        } else {
            // With no hobby chosen, the splash UI is never built. Without a valid clipboard hobby
            // id, the user goes to preference choice with the from-address, page list and
            // serialized startConfig, and this page finishes. With an id, a CPS task opens the
            // main page when it finishes.
            if (!UserManager.isHobbyChosen()) {
                int hobbyDescId = getHobbyIdFromClipboard();
                if (hobbyDescId == -1) {
                    reportViewTarget(GlobalConfig.STAT("跳转至偏好先择_A"));
                    Intent preferIntent = PreferenceChoiceActivity.getStartIntent(this, createPageInfo());
                    SupperActivity.putFromAddressAndPageListToIntent(preferIntent, GuideActivity.class.getName(), getIntent());
                    SupperActivity.putPageParamsToIntent(preferIntent, startConfig != null ? GsonUtil.getGson().toJson(startConfig) : null);
                    startActivity(preferIntent);
                    finish();
                    return;
                } else {
                    runCpsTask(hobbyDescId);
                    return;
                }
            }
        }

        // Reached only when a hobby is already chosen, or when the prompt branch found no other
        // activity.
        layoutReady = true;
        advertFlagText = findViewById(R.id.act_guide_advert_flag_tv);
        // Stays invisible until showAdvert2 knows whether the configured cover is an ad.
        advertFlagText.setVisibility(View.INVISIBLE);
        skipTimeText = findViewById(R.id.act_guide_time_flag_tv);
        skipTimeText.setOnClickListener(this);
        splashImage = findViewById(R.id.act_guide_splash_iv);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Forces the splash image to the full screen size. When the view has no layout params yet,
        // MATCH_PARENT params are created instead.
        ViewGroup.LayoutParams splashLp = splashImage.getLayoutParams();
        if (splashLp == null) {
            splashLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            splashLp.width = SupperApplication.getScreenWidth();
            splashLp.height = SupperApplication.getScreenHeight();
        }
        splashImage.setLayoutParams(splashLp);
        splashImage.setOnClickListener(this);
        // Starts the watchdog. Each tick adds one to waitSeconds, and after 15 ticks the page
        // jumps even if nothing else has happened.
        uiHandler.sendEmptyMessageDelayed(UI_HANDLER_MSG_TIME_FLAG_TV_WAIT, 1000);
        bottomLayout = findViewById(R.id.act_guide_bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        topLayout = findViewById(R.id.act_guide_top_layout);
        // Must run after skipTimeText, advertFlagText and bottomLayout are assigned, because
        // showAdvert2 hands them to the ad proxy and writes to them directly.
        loadSplashImage();
    }

    /**
     * 上报SDK广告拉取统计
     */
    public static void reportSdkAdRequestSimple(String position, boolean success,
                                                Adv_Type aiAdv, PageKey pageKey) {
        // Same record as reportSdkAdRequest, without extra fields.
        reportSdkAdRequest(position, success, aiAdv, pageKey, null);
    }
    /**
     * 上报SDK广告拉取统计
     *
     * @param position 位置
     * @param success  成功与否
     * @param aiAdv    类型
     * @param pageKey  页面
     * @param extMap   扩展字段
     */
    public static void reportSdkAdRequest(String position, boolean success,
                                           Adv_Type aiAdv, PageKey pageKey, Map<String, String> extMap) {
        // The page name comes from pageKey.name(), so pageKey must be non-null. Entries from
        // extMap are added after the fixed position, status and source fields.
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(pageKey.name());
        r.setAction(StatAction.view.name());
        r.setTarget("拉取SDK广告");
        r.addParamForAction("position", position);
        r.addParamForAction("status", success ? "成功" : "失败");
        r.addParamForAction("source", getAdTypeLabel(aiAdv));
        if (extMap != null && extMap.size() > 0) {
            for (String k : extMap.keySet()) {
                r.addParamForAction(k, extMap.get(k));
            }
        }
        AdStatHelper.addToDB2(r);
    }

    /**
     * 上报广告曝光
     *
     * @param position 位置
     * @param pm       广告信息
     * @param extMap   额外参数
     */
    public static void reportAdExposure(String position, PresentModel pm, PageKey pageKey, Map<String, String> extMap) {
        // pm must be non-null. The caller's extMap entries are added first and the ad's own extMap
        // entries last.
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(pageKey.name());
        r.setAction(StatAction.view.name());
        r.setTarget("曝光成功");
        r.addParamForAction("position", position);
        r.addParamForAction("adID", pm.getAdId());
        r.addParamForAction("source", getAdTypeLabel(pm.getAdv_Type()));
        if (extMap != null && extMap.size() > 0) {
            for (String k : extMap.keySet()) {
                r.addParamForAction(k, extMap.get(k));
            }
        }
        Map<String, String> adExtMap = pm.getExtMap();
        if (adExtMap != null && adExtMap.size() > 0) {
            for (String k : adExtMap.keySet()) {
                r.addParamForAction(k, adExtMap.get(k));
            }
        }
        AdStatHelper.addToDB2(r);
    }

    public static String getAdTypeLabel(Adv_Type aiAdv) {
        // Maps each known ad type to its display label. null yields "none", and any type not
        // listed yields "unknown(" plus the enum name.
        if (aiAdv == null) return "none";
        if (aiAdv == Adv_Type.self) return "运营配置";
        if (aiAdv == Adv_Type.gdt) return "广点通";
        if (aiAdv == Adv_Type.bai_du) return "百度";
        if (aiAdv == Adv_Type.tt) return "穿山甲";
        if (aiAdv == Adv_Type.sig_mob) return "sigmob";
        if (aiAdv == Adv_Type.api_magic_mobile) return "api";
        if (aiAdv == Adv_Type.none) return "无";
        return "unknown(" + aiAdv.name() + ")";
    }

    private String getAdSourceLabel(Adv_Type adType) {
        // Differs from getAdTypeLabel only for self, where it uses startConfig to tell a
        // configured ad, a configured cover and the default cover apart. For example, self with a
        // config whose isAdvert() is true yields "原生-配置广告". adType must be non-null, because an
        // unmatched value reaches name().
        if (adType == Adv_Type.self) {
            String desc = "原生-";
            if (startConfig != null) {
                if (startConfig.isAdvert()) {
                    desc += "配置广告";
                } else {
                    desc += "配置开屏";
                }
            } else {
                desc += "默认开屏";
            }
            return desc;
        } else if (adType == Adv_Type.gdt) {
            return "广点通";
        } else if (adType == Adv_Type.bai_du) {
            return "百度";
        } else if (adType == Adv_Type.tt) {
            return "穿山甲";
        } else if (adType == Adv_Type.sig_mob) {
            return "sigmob";
        } else if (adType == Adv_Type.api_magic_mobile) {
            return "api";
        } else if (adType == Adv_Type.none) {
            return "无";
        }
        return "unknown(" + adType.name() + ")";
    }


    /**
     * 显示广告图片
     */
    private void loadSplashImage() {
        // Without a network, neither the cover task nor showAdvert2 runs. A 1-second countdown is
        // started, and its first tick drops the count to 0 and jumps with source "8".
        if (!NetworkUtil.isAvailable(this)) {
            Logger.e("GuideActivity", "showRandomImage(),无网络，1s后跳过");
            startSkipCountdown(1);
            return;
        }
        // The task's onFinally always calls showAdvert2, whether or not a bitmap arrived, so the
        // ad decision runs even when splashBitmap and startConfig stay null.
        new RandomCoverBitmapTask() {

            @Override
            protected void onSuccess(Object bm) {
                onBitmapLoaded((Bitmap) bm);
            }

            // The overridden onSuccess casts the result and calls this helper, which runs the base
            // onSuccess and then publishes the bitmap and the cached cover into the static fields.
            protected void onBitmapLoaded(Bitmap bm) {
                super.onSuccess(bm);
                splashBitmap = bm;
                startConfig = getCachedCover();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                showAdvert2();
            }
        }.execute();

    }

    public static int randomPercent(int maxPercent) {
        // For any maxPercent above 1, the result is uniform in 1..100: Math.random() is in [0,1),
        // so times 100 truncated gives 0..99, plus 1. showAdvert2 compares its percentage against
        // this.
        if (maxPercent <= 1) {
            return 1;
        }
        return (int) (Math.random() * 100) + 1;
    }

    /**
     * 开始跳过倒计时
     *
     * @param countdown 最大倒计时
     */
    private void startSkipCountdown(int countdown) {
        // Clamps the count to 1..10: 0 or a negative value becomes 3, 12 becomes 10, and 5 stays
        // 5. The first tick fires after one second, so a count of n jumps after about n seconds.
        if (countdown <= 0) {
            countdown = 3;
        }
        countdown = countdown > 10 ? 10 : countdown;
        skipCountdown.set(countdown);

        // 开始倒计时
        uiHandler.sendEmptyMessageDelayed(UI_HANDLER_MSG_SKIP_TIME_WAIT, 1000);

        // Sets the label immediately so the first number shows before the first tick.
        if (skipTimeText != null) {
            skipTimeText.setText(String.format(Locale.getDefault(), "%d s 跳过", skipCountdown.get()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The proxy's listeners are removed before it is destroyed, so no ad callback arrives
        // mid-teardown.
        if (advProxy != null) {
            advProxy.removeAll();
            advProxy.destroy();
        }
        reportViewTarget(GlobalConfig.STAT("开屏_退出"));
        Logger.e("GuideActivity", "onDestroy()");
        // Set after super.onDestroy, so any message handled later is dropped by GuideHandler's
        // destroyed check. Only the watchdog is removed explicitly.
        destroyed = true;
        try {
            if (uiHandler != null) {
                uiHandler.removeMessages(UI_HANDLER_MSG_TIME_FLAG_TV_WAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The view drops its click listener and bitmap before the shared bitmap is recycled
            // below, so it never draws a recycled bitmap.
            if (splashImage != null) {
                splashImage.setOnClickListener(null);
                splashImage.setImageBitmap(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        recycleBitmap(splashBitmap);
        splashBitmap = null;

        // Balances the registration done in onResume; the call does nothing if the receiver was
        // already unregistered.
        unregisterHomeKeyReceiver2(this, "onDestroy()");

    }

    private void recycleBitmap(Bitmap bm) {
        // A null or already-recycled bitmap is a no-op, and any failure is only printed.
        try {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每秒更新界面上的跳过倒计时，数字减1
     */
    private void updateSkipCountdown() {
        // The decrement happens before the label update, so if the update throws (for example,
        // with no label), the count still drops and the handler can still reach 0.
        try {
            skipCountdown.decrementAndGet();
            skipTimeText.setText(String.format(Locale.getDefault(), "%d s 跳过",
                    skipCountdown.get()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCanJump2(boolean setCanJump, String from) {
        // Logs the source of every change, because several paths fight over this flag.
        Logger.e("GuideActivity", "setCanJump(),canJump=" + setCanJump + ",from=" + from);
        canJumpFlag = setCanJump;
    }

    private boolean canJump() {
        return canJumpFlag;
    }

    /**
     * 跳转下一页面
     */
    private void jumpToNextPage(String from) {

        // Only one jump succeeds while the flag is false. The flag is cleared before the next
        // activity starts, so the watchdog, skip tick and ad callbacks cannot start a second page.
        // Every path that gets past the guard finishes this activity.
        boolean can_jump = canJump();
        Logger.e("GuideActivity", "jumpAct(),can_jump=" + can_jump + ",from=" + from);

        // 防多次跳转
        if (!can_jump) {
            return;
        }
        jumping.set(true);
        setCanJump2(false, "jumpAct(" + from + ")");

        boolean loginFlag = UserManager.isHobbyChosen();

        // For a background return, no new page is started: finishing this activity reveals
        // whatever was underneath. A landing click asks MainActivity to flush its pending landing
        // queue, because no fresh MainActivity will read it.
        if (getIntent().getBooleanExtra("isBackground", false)) {
            if ("LAND_JUMP_CLICK".equalsIgnoreCase(from)) {
                MainActivity.requestPendingLandFlush();
            }
            reportViewTarget(GlobalConfig.STAT("进入前台_" + from));
        } else if (loginFlag || needsAgreementPrompt()) {
            reportViewTarget(GlobalConfig.STAT("跳转至主页_" + from));
            Intent mainIntent = MainActivity.getMainIntent(this);
            SupperActivity
                    .putFromAddressAndPageListToIntent(mainIntent, GuideActivity.class.getName(), getIntent());
            SupperActivity
                    .putPageParamsToIntent(mainIntent, startConfig != null ? GsonUtil.getGson().toJson(startConfig) : null);
            startActivity(mainIntent);
        } else {
            reportViewTarget(GlobalConfig.STAT("跳转至偏好先择_B_" + from));
            Intent preferIntent = PreferenceChoiceActivity.getStartIntent(this, createPageInfo());
            SupperActivity
                    .putFromAddressAndPageListToIntent(preferIntent, GuideActivity.class.getName(), getIntent());
            SupperActivity
                    .putPageParamsToIntent(preferIntent, startConfig != null ? GsonUtil.getGson().toJson(startConfig) : null);
            startActivity(preferIntent);
        }

        finish();


    }

    protected EventTarget createPageInfo() {
        // The event target is named after the runtime class.
        return new EventTarget(getClass().getName());
    }

    /**
     * 获取启动场景
     */
    private String getFromScene() {
        // A push launch is detected by the from-address extra matching tui_song, ignoring case.
        // Otherwise the isBackground extra tells a foreground return from a normal launch.
        String pushTag = getIntent().getStringExtra("_s_from_m_address_e_");
        return PageKey.tui_song.name().equalsIgnoreCase(pushTag) ? "通过推送启动" : (getIntent().getBooleanExtra("isBackground", false) ? "后台进入前台" : "启动APP");
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            onAgree();
        } else if (v == disagreeButton) {
            onDisagree();
        } else if (v == skipTimeText) {
            // The skip label behaves exactly like an ad dismissed by skip: it jumps and records
            // the skip.
            handleSkip("onClick()");
        } else if (v == splashImage) {
            // A splash-image tap does nothing unless a cover config with landing info exists.
            if (startConfig == null) {
                return;
            }
            LandInfo landInfo = startConfig.getLand();
            if (landInfo == null) {
                return;
            }
            // Tags the landing with a title map built from the cover name, for later statistics.
            landInfo.setSf(StatEvent.createTitleMap("028", startConfig.getName()));
            // These entries travel with the landing info to its target: the origin page, the
            // serialized cover config and the page history taken from this intent.
            Map<String, String> tempIntentData = new HashMap<>();
            tempIntentData.put("_s_from_m_address_e_", PageKey.kai_pin.name());
            String start_config = GsonUtil.getGson().toJson(startConfig);
            tempIntentData.put("KEY_FROM_URL_PARAMS", start_config);

            String pageHistory4Str = SupperActivity.getPageHistory_append_to_str(getIntent(), null);
            tempIntentData.put("KEY_FROM_PAGE_HISTORY", pageHistory4Str);

            landInfo.setTempIntentData(tempIntentData);
            // jumpToLandPage queues the landing and tries the jump. The click-jump message then
            // calls jumpToNextPage("7"), which returns at the guard if the first attempt already
            // cleared canJumpFlag.
            jumpToLandPage(landInfo);
            uiHandler.sendEmptyMessage(UI_HANDLER_MSG_GUIDE_CLICK_JUMP);
            String id = startConfig.getId();
            HashMap<String, String> map = new HashMap<>();
            map.put("Splash_Click", id);
            StatUtil.onEvent(this, "Splash_Click", map);
            // Reports the landing open as a click, then records the self-ad click statistic.
            MainActivity.runSplashAdOpenTask(new SplashAdOpenTask(startConfig.getLand(), StatAction.click, "KaiPin"));

            reportAdClick(Adv_Type.self);
        }
    }

    private void jumpToLandPage(LandInfo landInfo) {
        // Marks the landing's origin, queues it in MainActivity, and jumps with LAND_JUMP_CLICK,
        // the source that triggers a flush on background returns.
        landInfo.setFrom(2);
        MainActivity.addPendingLand(landInfo);
        jumpToNextPage("LAND_JUMP_CLICK");
    }

    /**
     * 如果广告准备就绪，则跳转至主页面
     */
    private void jumpIfAdReady() {

        // Called from onResume. With a proxy present, it jumps once an ad is ready or once a click
        // was counted, which covers returning from an ad's landing page.
        if (advProxy != null) {
            if (adReadyCount > 0) {
                jumpToNextPage("13");
            } else if (clickCount > 0) {
                jumpToNextPage("13_tt_old");
            }
        }
    }

    /**
     * Incremented in both onPause and onResume, and zeroed when an SDK click of type -1 arrives.
     * The delayed lazy-click check reads it one second later to see whether the activity was left
     * and re-entered in that time.
     */
    private final AtomicInteger resumeCount = new AtomicInteger(0);

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("GuideActivity", "onPause()");
        // Stops the watchdog while the page is not visible, so time spent elsewhere does not count
        // toward the 15-tick forced jump.
        if (uiHandler != null && layoutReady) {
            uiHandler.removeMessages(UI_HANDLER_MSG_TIME_FLAG_TV_WAIT);
        }
        resumeCount.incrementAndGet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the watchdog one second after resuming. The same-kind message removal in
        // GuideHandler keeps this from stacking with a tick that is still queued.
        if (uiHandler != null && layoutReady) {
            uiHandler.sendEmptyMessageDelayed(UI_HANDLER_MSG_TIME_FLAG_TV_WAIT, 1000);
        }
        resumeCount.incrementAndGet();
        // Re-enables jumping on every resume, so that returning from an ad landing page can
        // proceed. jumpIfAdReady then decides whether to leave at once.
        setCanJump2(true, "onResume()");
        jumpIfAdReady();
        registerHomeKeyReceiver2(this);
    }

    /**
     * 开屏广告点击
     */
    private void reportAdClick(Adv_Type adv_type) {
        // Ignores null and none. The statistic carries the config only for self ads, plus the
        // source, scene, user and ad params, and the extras and ad id of the last SDK click when
        // there was one.
        if (adv_type == null || adv_type == Adv_Type.none) return;
        StatRecord r = StatRecord.getNewInstance();


        r.setPage(PageKey.kai_pin.name());
        r.setParentPage(null);

        if (startConfig != null && adv_type == Adv_Type.self) {
            r.addParamForAction("config", GsonUtil.getGson().toJson(startConfig));
        }
        r.addParamForAction("source", getAdSourceLabel(adv_type));
        r.addParamForAction("scene", getFromScene());

        r.setAction(StatAction.click.name());
        r.setTarget(PageKey.page_self.name());
        r.addParamForPage(buildUserParams());
        r.addParamForAction(buildAdParams());
        if (lastClick != null) {
            Map<String, String> extMap = lastClick.getExtMap();
            if (extMap != null && extMap.size() > 0) {
                for (String k : extMap.keySet()) {
                    r.addParamForAction(k, extMap.get(k));
                }
            }
            String ai_adv_id = lastClick.getAdId();
            r.addParamForAction("adID", ai_adv_id);
        }
        AdStatHelper.addToDB2(r);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows back, so the splash cannot be dismissed with it; every exit goes through
        // jumpToNextPage or onDisagree.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted and onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("PERMISSIONS_FLAG", "onActivityResult(),requestCode=" + requestCode);
        try {
            // Forwarded to the share SDK first; failures are only printed.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int req = 7534;
        // 7534 is the request code that updateP2Layout2 uses when it opens the app settings
        // screen. On return, the pending list is re-checked: all granted leads to the views,
        // otherwise another request. With an empty pending list, nothing further happens here.
        if (requestCode == req) {
            int sz = pendingPermissions.size();
            if (sz <= 0) {
                Logger.e("PERMISSIONS_FLAG", "onActivityResult(),sz==0");
                return;
            }
            String[] arr = new String[sz];
            arr = pendingPermissions.toArray(arr);
            boolean flag = EasyPermissions.hasPermissions(this, arr);
            if (flag) {
                // 所有权限都授权了，flush 界面
                initViewsOnce("onActivityResult()");
            } else {
                startRequestPermission3("onActivityResult()");
            }
            return;
        }
    }

    public void startRequestPermission3(String reqFrom) {

        Logger.e("PERMISSIONS_FLAG", "startRequestPermission(),start,from=" + reqFrom);

        int ai_req_count = UserManager.getPermissionRequestCount();
        int max_count = Integer.MAX_VALUE;

        // The maximum is Integer.MAX_VALUE, so this branch only triggers if the stored count
        // reaches it; in that case, the views are shown without asking.
        if (ai_req_count >= max_count) {
            reportViewTarget(GlobalConfig.STAT("权限超过最大申请次数"));
            Logger.e("PERMISSIONS_FLAG",
                    "startRequestPermission(),from=" + reqFrom + ",请求次数已超过最大限制,max_count=" + max_count + ",already_req_count=" + ai_req_count);
            initViewsOnce("startRequestPermission_1_(" + reqFrom + ")");
            return;
        }

        // Recomputes the list of permissions still missing. With nothing missing, the request is
        // skipped and the views are shown.
        pendingPermissions.clear();
        for (String e : requiredPermissions) {
            if (!EasyPermissions.hasPermissions(this, e)) {
                pendingPermissions.add(e);
            }
        }
        int sz = pendingPermissions.size();

        if (sz == 0) {
            initViewsOnce("startRequestPermission_2_(" + reqFrom + ")");
            return;
        }

        String[] arr = new String[sz];
        arr = pendingPermissions.toArray(arr);
        // Marks a request as outstanding, so the first result callback increases the stored
        // request count exactly once.
        markRequestPending();
        // The local count is raised only for the log and the statistic label. For example, a
        // stored count of 2 yields "系统请求权限弹框-3". The stored value is increased later by
        // resetRequestCountIfPending.
        ai_req_count += 1;
        Logger.e("PERMISSIONS_FLAG", "startRequestPermission(),第 " + ai_req_count + " 次请求权限,from=" + reqFrom + ",arr=" + GsonUtil.getGson().toJson(arr));
        // The rationale is agreementText followed by the numbered list of permissions that are
        // still missing.
        EasyPermissions.requestPermissions(this, agreementText +
                        "\n" + buildPermissionDesc(GuideActivity.this, requiredPermissions),
                R.string.perm_action_accept, R.string.perm_action_cancel, permissionRequestCode,
                arr);

        StatRecord r = newStatEvent(StatAction.view,
                buildPermissionParams(pendingPermissions),
                PageKey.page_self.name(),
                "系统请求权限弹框-"+ai_req_count
        );
        AdStatHelper.addToDB2(r);
    }

    /**
     * 构建权限参数
     */
    public static Map<String, String> buildPermissionParams(List<String> permissions) {
        // Returns null for a null or empty list. Otherwise the Gson array text loses its brackets
        // and known permission names become short labels, but the quotes remain. For example,
        // ["android.permission.READ_PHONE_STATE"] becomes "电话" in quotes, and both location
        // permissions map to the same label.
        Map<String, String> params = null;
        if (permissions != null && permissions.size() != 0) {
            params = new HashMap<>();
            try {
                params.put("permissions", GsonUtil.getGson().toJson(permissions)
                        .replace("[", "")
                        .replace("]", "")
                        .replace("android.permission.READ_PHONE_STATE", "电话")
                        .replace("android.permission.WRITE_EXTERNAL_STORAGE", "储存")
                        .replace("android.permission.ACCESS_FINE_LOCATION", "定位")
                        .replace("android.permission.ACCESS_COARSE_LOCATION", "定位"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        Logger.e("PERMISSIONS_FLAG", "onPermissionsGranted(),perms=" + GsonUtil.getGson().toJson(perms));

        // Resets the pending flag before reading the count, so the statistic label reflects the
        // request that just completed.
        resetRequestCountIfPending("onPermissionsGranted()");
        // 权限同意时的统计
        int alreadyReq = UserManager.getPermissionRequestCount();

        AdStatHelper.addToDB2(newStatEvent(StatAction.click,
                buildPermissionParams(perms), "允许_button", "系统请求权限弹框-"+alreadyReq));


        // Starts the device-id upload as soon as any permission is granted.
        UploadImeiTask.startUploadImei2(this, "GuideActivity->onPermissionsGranted()");
        // All granted leads to the views; otherwise the missing ones are requested again.
        boolean fg = EasyPermissions.hasPermissions(this, requiredPermissions);
        if (fg) {
            // 所有权限都授权了，flush 界面
            initViewsOnce("onPermissionsGranted()");
        } else {
            startRequestPermission3("onPermissionsGranted()");
        }
        //授权了存储权限，检查清理存储空间
        if (EasyPermissions.hasPermissions(GuideActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                FileUtil.checkAndCleanStorage(this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                UserManager.saveDeviceId(GuideActivity.this, DeviceInfo.getCachedDeviceId(), "GuideActivity->onPermissionsGranted()");
            }
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        Logger.e("PERMISSIONS_FLAG", "onPermissionsDenied(),perms=" + GsonUtil.getGson().toJson(perms));

        // Only denials of this page's request take the follow-up path; any other request code
        // falls through to initViewsOnce at the end.
        if (permissionRequestCode == requestCode) {
            resetRequestCountIfPending("onPermissionsDenied()");


            int alreadyReq = UserManager.getPermissionRequestCount();

            AdStatHelper.addToDB2(newStatEvent(StatAction.click,
                    buildPermissionParams(perms), "拒绝_button", "系统请求权限弹框-"+alreadyReq));


            // isTest is true only when the clock reads exactly 0, and maxCount is
            // Integer.MAX_VALUE. So in practice the condition below holds and the views are shown;
            // the classification after it runs only in the isTest case.
            boolean isTest = System.currentTimeMillis() == 0;

            int maxCount = Integer.MAX_VALUE;
            // 部分权限未开启时，显示权限提示弹窗逻辑
            if (alreadyReq >= maxCount || !isTest) {
                initViewsOnce("onPermissionsDenied(B)");
                return;
            }

            List<String> needRequestPermissions = new ArrayList<>();
            List<String> forbiddenPermissions = new ArrayList<>();

            // Sorts each missing permission. On the first request, or when a rationale may be
            // shown, it can be asked again. Otherwise EasyPermissions decides whether it is
            // permanently denied (a settings trip is needed) or can be asked again.
            for (String e : requiredPermissions) {
                boolean fg = EasyPermissions.hasPermissions(this, e);
                if (!fg) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(e);

                    boolean shouldShowRationale_api23 = true;
                    // shouldShowRequestPermissionRationale exists only from API 23. Below that,
                    // the default of true treats every missing permission as one that can be asked
                    // again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRationale_api23 = shouldShowRequestPermissionRationale(e);
                    }
                    if (alreadyReq == 0 || shouldShowRationale_api23) {

                        needRequestPermissions.add(e);
                    } else {
                        // shouldShowRequestPermissionRationale false 会返回两个值：1、用户还没有拒绝过此 request_code 2、用户拒绝并且勾选了"下次不再询问"
                        boolean isForbidden = EasyPermissions.somePermissionPermanentlyDenied(this, tempList);
                        if (isForbidden) {
                            forbiddenPermissions.add(e);
                        } else {
                            needRequestPermissions.add(e);
                        }
                    }

                }
            }
            // Re-requestable permissions take priority. Only when none remain does the list hold
            // the permanently denied ones, which onActivityResult checks after the settings trip.
            pendingPermissions.clear();
            if (needRequestPermissions.size() > 0) {
                pendingPermissions.addAll(needRequestPermissions);
            } else if (forbiddenPermissions.size() > 0) {
                pendingPermissions.addAll(forbiddenPermissions);
            }
            if (pendingPermissions.size() == 0) {
                initViewsOnce("onPermissionsDenied(A)");
                return;
            }
            // Re-requestable permissions get the P1 panel with a re-request button; permanently
            // denied ones get the P2 panel that opens settings.
            if (needRequestPermissions.size() > 0) {
                updateP1Layout2("onPermissionsDenied()");
            } else if (forbiddenPermissions.size() > 0) {
                updateP2Layout2("onPermissionsDenied()");
            }
            return;
        }

        initViewsOnce("onPermissionsDenied(B)");
    }


    public static String buildPermissionDesc(Context context, String[] permissions) {

        // Only two permissions have labels. Any other missing permission is appended as "null",
        // because the map lookup misses.
        Map<String, String> mapper = new HashMap<>();
        mapper.put("android.permission.READ_PHONE_STATE", "电话权限");
        mapper.put("android.permission.WRITE_EXTERNAL_STORAGE", "SD卡存储权限");

        StringBuilder stb = new StringBuilder();

        int idexAi = 0;
        // Numbers only the missing permissions, one per line. For example, with both missing the
        // text is "（1）电话权限\n（2）SD卡存储权限"; with only phone granted, it is "（1）SD卡存储权限".
        for (String e : permissions) {
            boolean flag = EasyPermissions.hasPermissions(context, e);
            if (!flag) {
                if (idexAi > 0) {
                    stb.append("\n");
                }
                idexAi++;
                stb.append("（").append(idexAi).append("）").append(mapper.get(e));
            }
        }
        return stb.toString();
    }


    private StatRecord newStatEvent(StatAction action,
                                    Object pageParams, String target,
                                    String parentPage) {
        StatRecord r = StatRecord.getNewInstance();
        // The argument named parentPage becomes the record's page, and the parent page is left
        // null. pageParams is serialized with Gson into the action params, not the page params.
        r.setPage(parentPage);
        r.setParentPage(null);
        r.setAction(action.name());
        if (pageParams != null) {
            r.setActionParams(GsonUtil.getGson().toJson(pageParams));
        }
        r.setTarget(target);
        return r;
    }

    private void handleSkip(String from) {

        Logger.e("GuideActivity", "handOnSkip()_跳过,from="+from);
        // The jump is attempted first. The skip statistic is queued even when the guard refused
        // the jump.
        jumpToNextPage("handOnSkip()_from="+from);
        StatRecord r = StatRecord.getNewInstance();


        r.setPage(PageKey.kai_pin.name());
        r.setAction(StatAction.click.name());
        r.setTarget("跳过_button");
        if (startConfig != null && advType == Adv_Type.self) {
            r.addParamForAction("config", GsonUtil.getGson().toJson(startConfig));
        }
        r.addParamForAction("source", getAdSourceLabel(advType));
        r.addParamForAction(buildAdParams());
        AdStatHelper.addToDB2(r);

    }

    @Override
    public void onAdPresent(final PresentModel pm) {
        // The fields are written on the calling thread so that statistics see this ad at once; the
        // view changes are posted to the UI thread.
        currentAd = pm;
        this.skipTimeText.setOnClickListener(this);
        advType = pm.getAdv_Type();
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (advProxy == null) {
                    Logger.e("GuideActivity", "onADPresent(),adr is null");
                    return;
                }
                // A full-screen ad loses the bottom padding and shows the top layout; any other ad
                // hides the top layout.
                if (AdvProxyByKaiPinAbstract.adIsFullScreen(pm)) {
                    bottomLayout.setPadding(0, 0, 0, 0);
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                }
                adCallback.onAdPresent(pm);
            }
        });
    }


    @Override
    public void onAdFailed(FailModel fm) {
        Logger.e("GuideActivity", "onAdFailed(),msg=" + fm.toFullMsg());
        // A failed ad also becomes currentAd, so buildAdParams and buildUserParams still report
        // its ad id.
        currentAd = fm;
        advType = fm.getAdv_Type();
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (advProxy == null) return;
                Logger.e("GuideActivity", "onAdFailed(),msg=" + fm.toFullMsg());
                adCallback.onAdFailed(fm);
            }
        });

    }

    private BaseModel currentAd = null;

    @Override
    public void onAdClick(ClickModel cm) {
        // The click is stored even without a proxy, so reportAdClick can attach its extras and id
        // later.
        lastClick = cm;
        if (advProxy == null) return;
        adCallback.onAdClick(cm);
    }

    private int clickCount = 0;
    private ClickModel lastClick = null;

    @Override
    public void onAdDismissed(DismissModel dm) {

        if (advProxy == null) {
            return;
        }
        // Once a jump has started, a late dismiss must not trigger skip handling or a second jump.
        if (jumping.get()) {
            Logger.e("GuideActivity", "onADDismissed(),已经跳转了，不做后续处理了,will return");
            return;
        }

        adCallback.onAdDismissed(dm);

    }


    private final ADCallback adCallback = new ADCallback() {

        @Override
        public void onAdPresent(PresentModel pm) {

            Logger.e("GuideActivity", "fullscreen_ad_call_back->onADPresent(),ai_adv_type=" + pm.getAdvType());

            // A newly presented ad starts with no counted clicks, so onAdDismissed and
            // jumpIfAdReady judge clicks per ad.
            clickCount = 0;
            final Map<String, Object> params = AdStatHelper.createMapObj(pm.getAdId());
            Map<String, String> pmExtMap = pm.getExtMap();
            // Copies only non-empty extras from the ad into the statistic params.
            if (pmExtMap != null&&pmExtMap.size()>0) {
                for (String k : pmExtMap.keySet()) {
                    String v = pmExtMap.get(k);
                    if (StringUtil.isEmpty(v)) {
                        continue;
                    }
                    params.put(k, v);
                }
            }
            reportAdShow(pm.getAdv_Type(), params, true);
            setSkipButtonBackground();
            // getAdShowSeconds always returns 5 to 10, so the countdown starts within that range.
            int seconds = getAdShowSeconds();
            startSkipCountdown(seconds);

            updateSkipVisibility("fullscreen_ad_call_back->onAdPresent(),time=" + seconds,
                    pm.getAdv_Type());
        }

        @Override
        public void onAdFailed(FailModel fm) {


            // The failure toast appears only in debug mode.
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(SupperApplication.getAppContext(), "广告-加载失败,err_msg=" + fm.toFullMsg());
            }

            final Map<String, Object> params = AdStatHelper.createMapObj(fm.getAdId());
            Map<String, String> extMap = fm.getExtMap();
            if (extMap != null&&extMap.size()>0) {
                for (String k : extMap.keySet()) {
                    String v = extMap.get(k);
                    if (StringUtil.isEmpty(v)) {
                        continue;
                    }
                    params.put(k, v);
                }
            }

            reportAdShow(fm.getAdv_Type(), params, false);

            Logger.e("GuideActivity", "fullscreen_ad_call_back->onAdFailed()," + fm.toFullMsg());
            // The jump is delayed 500 ms; the canJumpFlag guard still applies when it runs.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    jumpToNextPage("fullscreen_ad_call_back->tt_6");
                }
            }, 500);
        }

        @Override
        public void onAdClick(ClickModel cm) {

            Logger.e("GuideActivity", "fullscreen_ad_call_back->onADClicked(0)");
            clickCount++;
            int status = 0;

            // A click type of -1 is judged one second later: resumeCount is zeroed and a
            // lazy-click message carries the ad type's int value in arg1. Any other type is judged
            // at once, with status 1 only for type 1.
            if (cm.getAdType() == -1) {
                resumeCount.set(0);
                uiHandler.sendMessageDelayed(
                        uiHandler.obtainMessage(GuideHandler.MSG_HAND_LAZY_CLICK, cm.getAdv_Type().getValue(), 0), 1000);
            } else {
                status = cm.getAdType() == 1 ? 1 : 0;
                onLazyHandClick(status, cm.getAdv_Type());
            }

        }

        @Override
        public void onAdDismissed(DismissModel dm) {

            // After a counted click, the dismiss only logs, leaving the jump to onResume or the
            // lazy-click decision. A from value of 1 is handled as a skip, any other positive
            // value does nothing, and 0 or below jumps directly.
            if (clickCount > 0) {
                Logger.e("GuideActivity", "fullscreen_ad_call_back->onADDismissed(A)");
            } else if (dm.getFrom() > 0) {
                int dm_from = dm.getFrom();
                Logger.e("GuideActivity", "fullscreen_ad_call_back->onADDismissed(B),dm_from=" + dm_from);
                if (dm_from == 1) {
                    handleSkip("onAdDismissed(),ai_adv_type="+dm.getAdvType());
                } else {
                    return;
                }
                return;
            } else {
                Logger.e("GuideActivity", "fullscreen_ad_call_back->onADDismissed(C)");
                jumpToNextPage("fullscreen_ad_call_back->tt_12");
            }
        }
    };


    /**
     * 展示广告
     */
    private void showAdvert2() {
        boolean advInitSuc = false;
        int env_percent = 0;
        if (startConfig != null) {
            // The SDK chance is 100 minus the config's tmpTotal, floored at 0; with no config, it
            // is 100. For example, tmpTotal 70 gives 30, which passes when randomPercent returns
            // 1..30, a 30% chance. A tmpTotal of 100 or more gives 0, which never passes, because
            // randomPercent returns at least 1.
            int diff = Math.max(0, 100 - startConfig.getTmpTotal());

            env_percent = diff;

            // Configured ad covers also start the splash ad loader on the MainActivity side.
            if (startConfig.isAdvert()) {
                MainActivity.runSplashAdLoader(new SplashAdLoader(startConfig.getLand()));
            }
            Logger.e("GuideActivity", "showAdvert(),si.isAdvert()=" + startConfig.isAdvert());
        } else {
            env_percent = 100;
        }
        boolean needInit = env_percent >= randomPercent(100);
        AdConfig adConfig = UserManager.getAdConfig();
        // The SDK is initialized only when the roll passes, the ad switch is on and a valid
        // AdConfig exists. An AppConfig c1006 value of 2 selects AdvProxyByKaiPin2; any other
        // value selects AdvProxyByKaiPin.
        if (needInit && AdvSwitch.adv_is_opened()
                && adConfig != null && adConfig.isValid()) {
            Logger.e("GuideActivity", "showAdvert(),开始初始化SDK");
            // 实例化广告
            if (UserManager.getAppConfig().getC1006() == 2) {
                advProxy = new AdvProxyByKaiPin2(this, this, bottomLayout, skipTimeText);
            } else {
                advProxy = new AdvProxyByKaiPin(this, this, bottomLayout, skipTimeText);
            }
            Map<String, String> extMap = new HashMap<>();
            extMap.put("scene", getFromScene());
            advProxy.setExtraMap(extMap);
            advInitSuc = advProxy.isInited();
            Logger.e("GuideActivity", "showAdvert(),sdk_init_ed=" + advInitSuc);
        }

        // A proxy that was built but not initialized also falls through to the self branch.
        if (advInitSuc) {
            advProxy.load();
            Logger.e("GuideActivity", "showAdvert(),广告SDK初始化成功，开始加载广告");
        } else {
            // 显示其他引导页
            if (startConfig != null) {
                // The configured cover is shown through the handler. Its countdown is min(5,
                // duration), clamped again by startSkipCountdown: a duration of 8 gives 5, and 0
                // gives 3. The ad flag and the skip label appear only for ad covers.
                advType = Adv_Type.self;
                uiHandler.sendEmptyMessage(UI_HANDLER_MSG_SET_SPLASH_IMG);
                advertFlagText.setVisibility(startConfig.isAdvert() ? View.VISIBLE : View.GONE);
                startSkipCountdown(Math.min(5, (int) startConfig.getDuration()));
                skipTimeText.setVisibility(startConfig.isAdvert() ? View.VISIBLE : View.GONE);
                Logger.e("GuideActivity", "showAdvert(),ai_adv_type.name=" + Adv_Type.self.name());
                MainActivity.runSplashAdOpenTask(new SplashAdOpenTask(startConfig.getLand(), StatAction.view, "KaiPin"));
            } else if (advType == Adv_Type.none) {
                Logger.e("GuideActivity", "showAdvert(),ai_adv_type.name=none,无广告，1s后跳过");
                startSkipCountdown(1);
            }
            // Reported as success only when a configured cover exists.
            reportAdShow(advType, null, startConfig != null);
        }
    }

    private String getAdTypeName() {
        // Self with a config is labelled "运营配置". Otherwise the proxy's label for the type and
        // current model is used, or "unknown" when no proxy exists.
        if (advType == Adv_Type.self && startConfig != null) {
            return "运营配置";
        }
        if (advProxy != null) {
            return AdvProxyByKaiPinAbstract.getTypeStr(advType, currentAd);
        } else {
            return "unknown";
        }
    }

    private int getHobbyIdFromClipboard() {
        // Returns -1 unless the clipboard holds a distribution marker whose JSON parses to a hobby
        // id that is not -1 and that hobbyIdIsValid accepts. Only the first match is used, and any
        // exception also yields -1.
        int hobbyId = -1;
        try {
            String clipText = ClipboardUtil.paste(this);
            if (StringUtil.isNotEmpty(clipText)) {
                List<String> infoList = findDistributionInfo(clipText);
                if (infoList != null && infoList.size() > 0) {
                    String json = infoList.get(0);
                    ReadUploadInfo info = (ReadUploadInfo) GsonUtil.getGson().fromJson(json, new TypeToken<ReadUploadInfo>() {}.getType());
                    if (info != null && info.getHobbyId() != -1 && info.hobbyIdIsValid()) {
                        hobbyId = info.getHobbyId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hobbyId;
    }

    /**
     * 从文本中提取分销信息 json
     */
    private static List<String> findDistributionInfo(String text) {
        // Captures the JSON object between the "#分销信息" prefix and the closing "}#". For example,
        // x#分销信息{"hobbyId":3}#y yields {"hobbyId":3}. The greedy .* extends to the last "}#" on
        // the line, so two markers on one line come back as one span.
        Matcher matcher = Pattern.compile("#分销信息(\\{.*(?=\\})\\})#").matcher(text);
        List<String> result = new ArrayList<>();
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        return result;
    }

    private void runCpsTask(int hobbyId) {
        // onFinally opens the main page whether or not the task succeeded.
        new CpsTask(this, hobbyId, "CPS分销") {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                openMainAfterHobbyChoice();
            }
        }.execute();
    }

    private void openMainAfterHobbyChoice() {
        // Opens tab 2 when StatUtil.useAlternateTab is true and tab 1 otherwise. The
        // is_from_hobby_choice extra marks where the user came from.
        Intent intent = MainActivity.getMainIntentForTab(this, StatUtil.useAlternateTab() ? 2 : 1);
        intent.putExtra("is_from_hobby_choice", true);
        startActivity(intent);
        finish();
    }

    // 设置开屏图片
    private static final int UI_HANDLER_MSG_SET_SPLASH_IMG = 4095;
    // 跳过时间刷新
    private static final int UI_HANDLER_MSG_SKIP_TIME_WAIT = 65522;
    // 等待超时计时，超时后强制跳转
    private static final int UI_HANDLER_MSG_TIME_FLAG_TV_WAIT = 65539;
    // 点击开屏图片跳转
    private static final int UI_HANDLER_MSG_GUIDE_CLICK_JUMP = DeviceInfo.EVENT_SPLASH_CLICK_JUMP;


    /**
     * Static, with a weak reference, so messages still queued do not keep a finished activity
     * alive; each handled message first checks that the activity still exists and is not
     * destroyed.
     */
    private static class GuideHandler extends Handler {
        private static final int MSG_HAND_LAZY_CLICK = 95500;

        private WeakReference<GuideActivity> weakReference = null;

        private GuideHandler(GuideActivity guideActivity) {
            weakReference = new WeakReference<GuideActivity>(guideActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideActivity ga = weakReference.get();

            if (ga == null || ga.destroyed) {
                return;
            }
            try {
                // Removes any other queued message of the same kind. If startSkipCountdown ran
                // twice, the second tick is discarded here, so each timer chain advances once per
                // second.
                removeMessages(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The watchdog reposts itself every second. On the fifteenth tick, it re-enables
            // jumping and forces a jump with source "7".
            if (msg.what == UI_HANDLER_MSG_TIME_FLAG_TV_WAIT) {
                ga.waitSeconds.incrementAndGet();
                if (ga.waitSeconds.get() >= 15) {
                    ga.setCanJump2(true, "handleMessage()");
                    ga.jumpToNextPage("16");
                } else if (!ga.destroyed) {
                    sendEmptyMessageDelayed(msg.what, 1000);
                }
                return;
            }
            if (msg.what == UI_HANDLER_MSG_GUIDE_CLICK_JUMP) {
                ga.jumpToNextPage("7");
            } else if (msg.what == UI_HANDLER_MSG_SET_SPLASH_IMG) {
                // If the view is gone, the shared bitmap is recycled and cleared instead of shown.
                // Otherwise the image fades in over 500 ms, with or without a bitmap.
                if (ga.destroyed || ga.splashImage == null) {
                    ga.recycleBitmap(splashBitmap);
                    splashBitmap = null;
                    return;
                }
                if (splashBitmap != null) {
                    ga.splashImage.setImageBitmap(splashBitmap);
                    AnimationUtil.showWithAnimation(ga.splashImage, (Animator.AnimatorListener) null, 500);
                } else {
                    AnimationUtil.showWithAnimation(ga.splashImage, (Animator.AnimatorListener) null, 500);
                }
            } else if (msg.what == UI_HANDLER_MSG_SKIP_TIME_WAIT) {
                // While jumping is disabled (for example, after a lazy click that was not a
                // download), the countdown chain stops and is not restarted; only the watchdog
                // remains as a fallback. With a count of 5, the fifth tick reaches 0 and jumps
                // with source "8".
                if (!ga.canJump()) {
                    return;
                }
                ga.updateSkipCountdown();
                if (ga.skipCountdown.get() <= 0) {
                    ga.jumpToNextPage("8");
                    return;
                }
                sendEmptyMessageDelayed(msg.what, 1000);
            } else if (msg.what == MSG_HAND_LAZY_CLICK) {
                // Converts arg1 back into the ad type and judges the click with status -1, meaning
                // by resumeCount.
                ga.onLazyHandClick(-1, Adv_Type.intValueOf(msg.arg1));
            }
        }
    }

    private int getAdShowSeconds() {
        AppConfig appConfig = null;
        try {
            appConfig = UserManager.getAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appConfig != null) {
            // Clamps a27a to 1..10 and then raises it to at least 5, so the result is always 5 to
            // 10: 3 gives 5, 8 gives 8, 20 gives 10. Without an AppConfig, the result is 5.
            int a27a = appConfig.getA27a();
            if (a27a > 10) {
                a27a = 10;
            } else if (a27a <= 0) {
                a27a = 1;
            }
            a27a = Math.max(a27a, 5);
            return a27a;
        }
        return 5;
    }

    /**
     * 上报广告展示
     *
     * @param advType 广告类型
     * @param extMap  扩展参数
     * @param success 是否成功
     */
    private void reportAdShow(Adv_Type advType, Map<String, Object> extMap, boolean success) {

        // advType must be non-null, because the log line calls name() on it.
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(PageKey.kai_pin.name());
        r.setParentPage(null);
        r.setAction(StatAction.view.name());
        r.setTarget(PageKey.page_self.name());
        if (advType == Adv_Type.self && startConfig != null) {
            r.addParamForAction("config", GsonUtil.getGson().toJson(startConfig));
        }
        r.addParamForAction("source", getAdSourceLabel(advType));
        r.addParamForAction("status", success ? "成功" : "失败");
        Map<String, Object> actParams = buildAdParams();
        r.addParamForAction(actParams);

        // Extras are merged into the action params after the common ad params.
        if (extMap != null&&extMap.size()>0) {
            for (String k : extMap.keySet()) {
                Object v = extMap.get(k);
                r.addParamForAction(k, v);
            }
        }

        Logger.e("GuideActivity", "tj_page_view(),adv_type=" + advType.name() + ",suc=" + success);

        // The extra analytics event is sent only when extras exist, which happens only on the SDK
        // present and fail paths, because showAdvert2 passes null. Any non-String value in the ad
        // params throws, and the exception is caught, so the event goes out with whatever params
        // were copied before it.
        if (extMap != null&&extMap.size()>0) {
            HashMap<String, String> params = new HashMap<>();
            try {
                for (String k : actParams.keySet()) {
                    params.put(k, (String) actParams.get(k));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("source", getAdSourceLabel(advType));
            params.put("status", success ? "成功" : "失败");
            StatUtil.onEvent(this, "screen_advertising_PV", params);
        }

        r.addParamForPage(buildUserParams());
        AdStatHelper.addToDB2(r);
    }

    private Map<String, Object> buildAdParams() {
        // Holds the launch scene, the ad type name and, when a current ad exists, the params built
        // from its ad id.
        Map<String, Object> actParams = new HashMap<>();
        actParams.put("scene", getFromScene());
        actParams.put("type", getAdTypeName());
        if (currentAd != null) {
            actParams.putAll(AdStatHelper.createMapObj((currentAd.getAdId())));
        }
        return actParams;
    }

    private Map<String, Object> buildUserParams() {
        Map<String, Object> pageParams = new HashMap<>();
        User u = UserManager.getUser();
        String user_type = "免费用户";
        // A user counts as paid only with a gold count above 1: a count of 1 is still "免费用户".
        if (u != null) {
            if (u.getAndroidGoldNum() > 1) {
                user_type = "付费用户";
            }
        }
        if (currentAd != null) {
            pageParams.putAll(AdStatHelper.createMapObj(currentAd.getAdId()));
        }
        pageParams.put("user_type", user_type);
        pageParams.put("type", getAdTypeName());
        return pageParams;
    }

    private void setSkipButtonBackground() {
        if (skipTimeText != null) {
            skipTimeText.setBackgroundResource(R.drawable.sh_guide_time_skip);
        }
    }

    private void updateSkipVisibility(String note, Adv_Type adv_type) {
        if (skipTimeText != null) {
            // The skip label is hidden for none and for the gdt and bai_du types, and shown for
            // every other type.
            if (adv_type == Adv_Type.none) {
                skipTimeText.setVisibility(View.GONE);
            } else if (adv_type == Adv_Type.gdt
                    || adv_type == Adv_Type.bai_du) {
                skipTimeText.setVisibility(View.GONE);
            } else {
                skipTimeText.setVisibility(View.VISIBLE);
            }
            Logger.e("GuideActivity", "updateTvSkipShowOrHide(),from=" + note + ",ai_adv_type=" + adv_type.name() + ",visibility=" + skipTimeText.getVisibility());
        }
    }


    private void hidePermissionP1() {
        // Does nothing while permissionContainer is null.
        if (permissionContainer == null) return;
        View permissionP1Layout = permissionContainer.findViewById(R.id.act_guide_p1_layout);
        permissionP1Layout.setVisibility(View.GONE);
    }

    private void hidePermissionP2() {
        if (permissionContainer == null) return;
        View act_guide_p2_layout = permissionContainer.findViewById(R.id.act_guide_p2_layout);
        act_guide_p2_layout.setVisibility(View.GONE);
    }

    /**
     * 更新获取权限布局情况，对于用户拒绝获取授权，隐藏不必要的布局
     * 注意：此方法只会在权限未授权、但是未禁止弹框时调用
     *
     * @param reqFrom 调用来源
     */
    private void updateP1Layout2(String reqFrom) {

        // All panel work is skipped while permissionContainer is null.
        if (permissionContainer == null) return;
        View permissionP1Layout = permissionContainer.findViewById(R.id.act_guide_p1_layout);
        View p11View = permissionP1Layout.findViewById(R.id.act_guide_p1_layout_iv_1);
        View p12View = permissionP1Layout.findViewById(R.id.act_guide_p1_layout_iv_2);
        List<String> arr = new ArrayList<>();
        boolean fgPhone = false;
        boolean fgSD = false;
        {
            {
                List<String> menPermission = new ArrayList<>();
                menPermission.add("android.permission.READ_PHONE_STATE");
                // For each of the two permissions, its icon is hidden when the permission is
                // granted or permanently denied. Otherwise the icon is shown and the permission
                // joins the list that the button statistic reports.
                boolean hasPer = EasyPermissions.hasPermissions(this, menPermission.get(0));
                if (hasPer) {
                    p11View.setVisibility(View.GONE);
                    fgPhone = true;
                } else {
                    if (EasyPermissions.somePermissionPermanentlyDenied(this, menPermission)) {
                        p11View.setVisibility(View.GONE);
                    } else {
                        p11View.setVisibility(View.VISIBLE);
                        arr.addAll(menPermission);
                    }
                }
            }
            {
                List<String> menPermission = new ArrayList<>();
                menPermission.add("android.permission.WRITE_EXTERNAL_STORAGE");
                boolean hasPer = EasyPermissions.hasPermissions(this, menPermission.get(0));
                if (hasPer) {
                    p12View.setVisibility(View.GONE);
                    fgSD = true;
                } else {
                    if (EasyPermissions.somePermissionPermanentlyDenied(this, menPermission)) {
                        p12View.setVisibility(View.GONE);
                    } else {
                        p12View.setVisibility(View.VISIBLE);
                        arr.addAll(menPermission);
                    }
                }
            }
        }
        Logger.e("PERMISSIONS_FLAG", "updateP1Layout(),电话权限=" + fgPhone + ",SD卡权限=" + fgSD + ",from=" + reqFrom);
        // The button records the click with the listed permissions and re-runs the system request.
        permissionP1Layout.findViewById(R.id.act_guide_p1_layout_btn).setOnClickListener(v -> {

            AdStatHelper.addToDB2(newStatEvent(StatAction.click,
                    buildPermissionParams(arr), PageKey.page_self.name(),
                    "权限说明弹窗").addParamForAction("title", "开启"));
            startRequestPermission3("updateP1Layout()->onClick()");
        });
        permissionP1Layout.setVisibility(View.VISIBLE);

        StatRecord r = newStatEvent(StatAction.view,
                buildPermissionParams(arr),
                PageKey.page_self.name(), "权限说明弹窗").addParamForAction("title", "开启");
        AdStatHelper.addToDB2(r);

        // Only one panel is visible at a time, so P2 is hidden whenever P1 is shown.
        View act_guide_p2_layout = permissionContainer.findViewById(R.id.act_guide_p2_layout);
        act_guide_p2_layout.setVisibility(View.GONE);
    }

    /**
     * 更新去设置开启权限布局，权限被永久拒绝时调用
     *
     * @param from 调用来源
     */
    private void updateP2Layout2(String from) {
        // The panel lists only permissions that are missing and permanently denied, since only
        // those need a settings trip.
        if (permissionContainer == null) return;
        View permissionP2Layout = permissionContainer.findViewById(R.id.act_guide_p2_layout);

        boolean a = false;
        boolean b = false;
        List<String> arr = new ArrayList<>();
        {
            List<String> menPermission = new ArrayList<>();
            menPermission.add("android.permission.READ_PHONE_STATE");

            boolean hasPer = EasyPermissions.hasPermissions(this, menPermission.get(0));
            if (!hasPer && EasyPermissions.somePermissionPermanentlyDenied(this, menPermission)) {
                a = true;
                arr.addAll(menPermission);
            }
        }
        {
            List<String> menPermission = new ArrayList<>();
            menPermission.add("android.permission.WRITE_EXTERNAL_STORAGE");

            boolean hasPer = EasyPermissions.hasPermissions(this, menPermission.get(0));
            if (!hasPer && EasyPermissions.somePermissionPermanentlyDenied(this, menPermission)) {
                b = true;
                arr.addAll(menPermission);
            }
        }
        Logger.e("PERMISSIONS_FLAG", "updateP2Layout(),a=" + a + ",b=" + b + ",from=" + from);
        ImageView imgView = permissionP2Layout.findViewById(R.id.act_guide_p2_layout_iv);
        // The image is chosen by which of the two permissions is denied; with neither, the image
        // is hidden.
        if (a && b) {
            imgView.setImageResource(R.drawable.p_ab);
        } else if (a) {
            imgView.setImageResource(R.drawable.p_a);
        } else if (b) {
            imgView.setImageResource(R.drawable.p_b);
        } else {
            imgView.setVisibility(View.GONE);
        }
        permissionP2Layout.findViewById(R.id.act_guide_p2_layout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdStatHelper.addToDB2(newStatEvent(StatAction.click,
                        buildPermissionParams(arr),
                        PageKey.page_self.name(),
                        "权限说明弹窗").addParamForAction("title", "去开启"));

                // Opens this app's details page in system settings. Its result comes back to
                // onActivityResult under request code 7534.
                startActivityForResult(new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null)
                                ), 7534
                );
            }
        });
        permissionP2Layout.setVisibility(View.VISIBLE);


        StatRecord r = newStatEvent(StatAction.view,
                buildPermissionParams(arr), PageKey.page_self.name(), "权限说明弹窗").addParamForAction("title", "去开启");
        AdStatHelper.addToDB2(r);


        // Only one panel is visible at a time, so P1 is hidden whenever P2 is shown.
        View act_guide_p1_layout = permissionContainer.findViewById(R.id.act_guide_p1_layout);
        act_guide_p1_layout.setVisibility(View.GONE);

    }

    private void markRequestPending() {

        // Set for each system dialog. It pairs with resetRequestCountIfPending, so the stored
        // count rises once per dialog even if both the granted and denied callbacks run.
        permissionRequestCount.set(1);
    }

    private void resetRequestCountIfPending(String from) {
        Logger.e("PERMISSIONS_FLAG", "checkAndResetReqCount(),ai_req_count=" + permissionRequestCount.get() + ",from=" + from);
        // Only the first callback after a request sees 1: it clears the flag and persists the
        // increase, and later callbacks see 0 and leave the count alone.
        if (permissionRequestCount.get() == 1) {
            permissionRequestCount.set(0);
            UserManager.increasePermissionRequestCount();
        }
    }

    private final AtomicInteger permissionRequestCount = new AtomicInteger(0);

    /**
     * 懒人手贱点击，参数详情见 status
     *
     * @param status 状态
     */
    private void onLazyHandClick(int status, Adv_Type adv_type) {
        // Status -1 counts as a download only if no pause or resume happened in the second after
        // the click; status 1 always counts as one, and any other status never does. A download
        // re-enables jumping and jumps. Otherwise clickCount rises and jumping is blocked until
        // onResume, where jumpIfAdReady sees the click and jumps.
        boolean is_download = false;
        if (status == -1) {
            is_download = resumeCount.get() <= 0;
        } else if (status == 1) {
            is_download = true;
        }
        Logger.e("GuideActivity", "lazy_hand_click(),status=" + status + ",is_download=" + is_download);
        if (is_download) {
            setCanJump2(true, "lazy_hand_click(A)");
            jumpToNextPage("lazy_hand_click->tt_13");
        } else {
            Logger.e("GuideActivity", "lazy_hand_click(B)");
            clickCount++;
            setCanJump2(false, "lazy_hand_click(C)");
        }
        reportAdClick(adv_type);
    }

    // 用来接收home键
    private HomeWatcherReceiver homeReceiver = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In debug mode, every saved key except the view hierarchy is logged.
        int sz = outState != null ? outState.size() : 0;
        Logger.e("HomeReceiver", "onSaveInstanceState(),sz=" + sz);
        if (sz > 0 && GlobalConfig.isDebugModel()) {
            ArrayList<String> keyArr = new ArrayList<>(outState.keySet());
            for (String key : keyArr) {
                if (key.contains("viewHierarchyState")) continue;
                Object obj = outState.get(key);
                Logger.e("HomeReceiver", "onSaveInstanceState(),key=" + key + ",value=" + obj);
            }
        }
        // 权限超时销毁打点
        Handler handler = AppHandler.getTaskHandler();
        // Posts the home receiver as a Runnable on the task handler. After one second, it records
        // a "超时销毁" exit if the activity is still reachable. This has effect only once onResume has
        // created a receiver.
        handler.postDelayed(homeReceiver, 1000);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.e("HomeReceiver", "onUserLeaveHint()");
    }

    private final AtomicInteger homeReceiverState = new AtomicInteger(0);

    private void registerHomeKeyReceiver2(GuideActivity ga) {
        // Registration is skipped once an exit statistic or a protocol choice has been recorded,
        // or while a receiver is already registered. State 1 means registered and 2 means
        // unregistered, so a later resume may register again.
        if (statUploaded.get()) {
            return;
        }
        if (homeReceiverState.get() == 1) {
            return;
        }
        Logger.e("HomeReceiver", "registerHomeKeyReceiver()");
        // 权限超时销毁打点
        homeReceiver = new HomeWatcherReceiver(ga);
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        ga.registerReceiver(homeReceiver, filter);
        homeReceiverState.set(1);
    }

    private void unregisterHomeKeyReceiver2(GuideActivity ga, String where) {
        // State 2 means already unregistered. Without a receiver, nothing is unregistered and the
        // state stays as it was.
        if (homeReceiverState.get() == 2) {
            return;
        }
        Logger.e("HomeReceiver", "unregisterHomeKeyReceiver(),from=" + where);
        // 权限超时销毁打点
        if (homeReceiver != null) {
            ga.unregisterReceiver(homeReceiver);
            homeReceiverState.set(2);
        }
    }

    private final AtomicBoolean statUploaded = new AtomicBoolean(false);

    private void uploadExitStat(String status, String from) {
        // The exit statistic is queued at most once per instance, but the receiver is unregistered
        // on every call.
        if (statUploaded.get()) {
            Logger.e("HomeReceiver", "uploadStat(),reason=" + status + ",from=" + from + ",已上传过");
        } else {
            Logger.e("HomeReceiver", "uploadStat(),reason=" + status + ",from=" + from + ",开始上传");
            StatRecord r = newStatEvent(StatAction.click, null, "退出_button", "权限请求");
            r.addParamForAction("reason", status);
            r.addParamForAction("where_from", from);
            AdStatHelper.addToDB2(r);
            statUploaded.set(true);
        }

        unregisterHomeKeyReceiver2(this, "uploadStat(" + from + ")");
    }

    public static LinearLayout createRootLayout(Activity activity) {
        // A vertical LinearLayout that fills its parent.
        LinearLayout ll=new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        return ll;
    }

    private static AlertDialog showProtocolDialog(Activity context, String title,
                                                  String content, Bundle tag,
                                                  ChoiceClickListener.ChoiceDialogListener listener,
                                                  String... cancelText) {
        // The first label is the cancel text and the second is the OK text; missing labels keep
        // "取消" and "确定".
        final AlertDialog dialog = DialogFactory.create(context);
        String cancel = "取消";
        String ok = "确定";

        if (cancelText != null && cancelText.length > 0) {
            cancel = cancelText[0];
            if (cancelText.length >= 2) {
                ok = cancelText[1];
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide_protocol, null);
        dialog.setView(context.getLayoutInflater().inflate(R.layout.dialog_skin, null));


        // The tag's "canceled" value applies here, but the setCancelable(false) at the end
        // overrides it, so only the two buttons close the dialog.
        if (tag != null && tag.containsKey("canceled")) {
            boolean canCanceled = tag.getBoolean("canceled");
            dialog.setCanceledOnTouchOutside(canCanceled);
            dialog.setCancelable(canCanceled);
        }

        // The dialog is shown first with the skin view, and its window content is then replaced by
        // the protocol view, which holds the buttons wired below.
        dialog.show();
        dialog.getWindow().setContentView(view);


        Button ok_btn = view.findViewById(R.id.dialog_ok);
        Button cancel_btn = view.findViewById(R.id.dialog_cancel);
        TextView title_tv = view.findViewById(R.id.dialog_title);
        TextView content_tv = view.findViewById(R.id.dialog_content);
        setProtocolText(content_tv, context);
        ok_btn.setText(ok);
        cancel_btn.setText(cancel);

        if (StringUtil.isNotEmpty(title)) {
            title_tv.setText(title);
        } else {
            title_tv.setVisibility(View.GONE);
        }

        ok_btn.setOnClickListener(new ChoiceClickListener(listener,
                1, tag, dialog));
        cancel_btn.setOnClickListener(new ChoiceClickListener(listener,
                0, tag, dialog));

        // Both buttons use the first theme color.
        int[] resInfo = ThemeUtil.getThemeColors(context);
        int drawableId = resInfo[0];
        ok_btn.setTextColor(drawableId);
        cancel_btn.setTextColor(drawableId);
        dialog.setCancelable(false);
        return dialog;
    }

    private static void setProtocolText(TextView content_tv, Activity context) {
        // A transparent highlight keeps a tapped link from flashing a background color.
        content_tv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        SpannableStringBuilder style = new SpannableStringBuilder();

        ColorClickableSpan yonghuxieyi = new ColorClickableSpan(context.getResources().getColor(R.color.col_529bff), 0) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                openUserAgreement(v.getContext());
            }
        };
        ColorClickableSpan yinsixieyi = new ColorClickableSpan(context.getResources().getColor(R.color.col_529bff), 1) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                openPrivacyAgreement(v.getContext());
            }
        };

        style.append("欢迎使用「" + SupperApplication.getAppName() + "」，" + "为了更好的保护您的隐私和个人信息安全，我们根据国家相关法律规定拟定了");

        // Each agreement title is 6 characters, so each span covers start..start+6. The end offset
        // is taken after "和", so the second span starts exactly at "《隐私协议》".
        int voiceChangeStart = style.length();

        style.append("《用户协议》");
        style.append("和");
        int voiceChangeEnd = style.length();
        style.append("《隐私协议》");

        style.append("，请您在使用前仔细阅读并同意。");

        //设置协议文字的点击事件
        style.setSpan(yonghuxieyi, voiceChangeStart, voiceChangeStart + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(yinsixieyi, voiceChangeEnd, voiceChangeEnd + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content_tv.setText(style);

        //设置显示url,必须设置否则点击无效
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onAgree() {
        // Marks the exit statistic as done, so the home receiver is not registered for this
        // instance. The agree counter is counted only once ever, and the agreement is persisted
        // before the permission flow starts with source "002".
        statUploaded.set(true);
        if (!UserManager.isAgreeCounted()) {
            StatUtil.countEvent("use_yy_agree_count", "协议_同意次数");
            UserManager.markAgreeCounted();
        }
        AdStatHelper.addToDB2(newStatEvent(StatAction.click, null, "同意并进入_button", "权限请求"));
        UserManager.setProtocolAgreed(true);
        startPermissionFlow("002");
    }

    private void onDisagree() {
        // Records the exit choice, persists the refusal and finishes without any further
        // navigation.
        statUploaded.set(true);
        AdStatHelper.addToDB2(newStatEvent(StatAction.click, null, "退出_button", "权限请求"));
        UserManager.setProtocolAgreed(false);
        closeSelf();
    }

    private boolean needsAgreementPrompt() {
        // Always false, so setupViews and jumpToNextPage take their non-prompt branches.
        return false;
    }

    private boolean shouldSkipGuide() {
        // Always false, so onCreate and startPermissionFlow never bypass the dialog or the
        // permission request on this basis.
        return false;
    }

    /**
     * Serves two roles: as a receiver it reports system-dialog closes, and as a Runnable posted
     * from onSaveInstanceState it reports a timeout exit. Both use a weak reference and report
     * through uploadExitStat, which records at most once.
     */
    public static class HomeWatcherReceiver extends BroadcastReceiver implements Runnable {
        private final WeakReference<GuideActivity> activityRef;

        private HomeWatcherReceiver(GuideActivity pActivity) {
            activityRef = new WeakReference<>(pActivity);
        }

        private GuideActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void run() {
            GuideActivity activity = getActivity();
            if (activity != null) {
                activity.uploadExitStat("超时销毁", "2");
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null input and any action other than CLOSE_SYSTEM_DIALOGS are ignored.
            if (context == null || intent == null) {
                return;
            }
            // 得到action,判断按的是什么键
            String action = intent.getAction();
            Logger.e("HomeReceiver", "onReceive: action: " + action);
            // 按下 Home 键或者 “最近任务 ”键
            if (!"android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                return;
            }

            String reason = intent.getStringExtra("reason");
            Logger.e("HomeReceiver", "reason=" + reason);

            // Known reasons are mapped to readable labels; any other reason, including null, is
            // passed through unchanged.
            String reason_name = reason;
            if ("homekey".equals(reason)) {
                // 短按Home键
                reason_name = "短按Home键";
            } else if ("recentapps".equals(reason)) {
                // 长按Home键
                reason_name = "长按Home键";
            } else if ("lock".equals(reason) || "dream".equalsIgnoreCase(reason)) {
                reason_name = "锁屏";
            } else if ("assist".equals(reason)) {
                reason_name = "长按Home键2";
            }
            GuideActivity activity = getActivity();
            if (activity != null) {
                activity.uploadExitStat(reason_name, "1");
            }
        }
    }
}
