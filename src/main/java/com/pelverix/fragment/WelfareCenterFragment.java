/*
 * Drives the welfare-center tab. It shows a header of change, gold and today's reading figures, a
 * RecyclerView of welfare task groups, a sign-in calendar, and three rewarded-video slots: 4 for
 * tasks, 5 for doubling a sign-in and 9 for repairing a missed day. onViewCreated wires the views,
 * creates the video proxies and starts the welfare-list, sign-in and pop-up loads; onResume and
 * executeEvent refresh the header through loadUserConfig. Task clicks go through dispatchWelfare,
 * and tasks opened for a result come back through onActivityResult to handleTaskReward, which
 * credits gold and removes the finished item. Video playback runs from playRewardVideo through
 * RewardVideoCallback to onRewardVerify, while the shared flags videoRequested, loadingUserConfig
 * and loadingActivity keep overlapping requests and silent preloads from showing UI twice.
 */
package com.pelverix.fragment;

import app.stat.PageKey;
import app.stat.StatRecord;
import app.stat.PageStat;
import app.stat.StatAction;

import analytics.AdStatHelper;
import analytics.StatEvent;

import ad.model.AdConfig;
import ad.model.AdPositionList;

import app.api.ApiClient;
import app.api.AppConfigLoader;
import app.download2.H5JsBridge;
import app.response.UrlConfig;
import app.device.DeviceInfo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.BindMobileActivity;
import com.pelverix.activity.BookCircleActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.WelfareCenterAdapterNew;
import com.pelverix.adt.AdvProxyByRewardVideo;
import com.pelverix.adt.AdvProxyByRewardVideoBySign;
import com.pelverix.adt.AdvProxyByRewardVideoBySignRepair;
import com.pelverix.adt.AdvProxyByRewardVideoByWelfare;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppConfig;
import com.pelverix.model.Activity2;
import com.pelverix.model.LandInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.TimeGoldRule;
import com.pelverix.model.SignCard;
import com.pelverix.model.SignDetails;
import com.pelverix.model.SignDetail;
import com.pelverix.model.SignReward;
import com.pelverix.model.User;
import com.pelverix.model.ReadStats;
import com.pelverix.model.Welfare;
import com.pelverix.model.WelfareResponse;
import com.pelverix.model.OperateAd;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.LoadAllWelfareDataTask;
import com.pelverix.task.LoadUserCenterConfigTask;
import com.pelverix.task.LoadWelfareDataTaskNew;
import com.pelverix.task.WelfareGetSignCardTask;
import com.pelverix.task.ValidateTask;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.AdvPosLoadTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.task.GoldInfoTask;
import com.pelverix.task.WelfareSignDetailTask;
import com.pelverix.task.WelfareSignTask;
import com.pelverix.task.GoldLoadTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.ExtraParams;
import com.pelverix.util.StatUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.old.CharClassifier;
import com.pelverix.widget.FillInvitationCodeDialog;
import com.pelverix.widget.SignInView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yq.adt.Adv_Type;
import com.yq.adt.VideoADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import com.yq.adt.impl.ShowParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UrlParams;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

import dialog.ChoiceClickListener;
import handler.AppHandler;
import dialog.DialogFactory;
import exception.ApplyException;

/**
 * 福利中心
 */
public class WelfareCenterFragment extends SuperFragment implements View.OnClickListener, MainActivity.TabChangeListener {

    /**
     * Log tag shared by every reward-video trace in this fragment, including the
     * RewardVideoCallback methods, so one log filter shows the whole load, show and verify
     * sequence for all three video types.
     */
    private static final String TAG_LOG = "LOG_WATCH_REWARD_VIDEO";

    /**
     * Error view handed to showErrorIn when loadAllWelfare fails; onRetry makes it visible again
     * before it reloads.
     */
    @InjectView(R.id.fg_welfare_center_err_layout)
    ViewGroup errLayout;

    /**
     * Header tiles for change, gold and reading time. Each container is a click target handled in
     * onClick, while the TextViews inside hold the numbers written by showUserStats.
     */
    @InjectView(R.id.changes_container)
    ViewGroup changesContainer;

    @InjectView(R.id.gold_coin_container)
    ViewGroup goldCoinContainer;

    @InjectView(R.id.reading_duration_container)
    ViewGroup readingDurationContainer;

    @InjectView(R.id.wallet_title)
    TextView walletTitle;

    /**
     * Badge on the circle entry. updateUnreadBadge hides it at zero and caps the shown number at
     * 99.
     */
    @InjectView(R.id.unread_count)
    TextView unreadCount;

    /**
     * Holds "-" while logged out, or an integer otherwise. addNumberToView can only add to the
     * integer form, and leaves "-" as it is.
     */
    @InjectView(R.id.changes)
    TextView changes;
    @InjectView(R.id.gold_coin_num)
    TextView goldCoinNum;
    @InjectView(R.id.reading_duration)
    TextView readingDuration;

    @InjectView(R.id.wallet)
    TextView wallet;

    @InjectView(R.id.withdraw)
    TextView withdraw;

    @InjectView(R.id.invite_friends)
    TextView inviteFriends;

    @InjectView(R.id.coin_mall)
    TextView coinMall;

    @InjectView(R.id.circle)
    TextView circle;

    /**
     * Hidden entirely when StatUtil.shouldHideCircle() is true. This is checked once, at the end
     * of onViewCreated.
     */
    @InjectView(R.id.circle_parent_layout)
    View circleParentLayout;

    /**
     * List fed by updateWelfareList, with one adapter item per welfare group, and decorated with a
     * 10dp gap in onViewCreated.
     */
    @InjectView(R.id.welfare_group)
    RecyclerView welfareGroup;

    @InjectView(R.id.scroll_view)
    NestedScrollView scrollView;

    @InjectView(R.id.sign_in_view)
    SignInView signInView;

    /**
     * Holds WelfareGroup items. removeWelfareItem edits the Welfare lists inside those groups in
     * place, so the adapter's data and the server response objects are the same instances.
     */
    WelfareCenterAdapterNew adapter;

    /**
     * Set in onAttach only when the host activity implements TabIndexListener; onScrollChanged
     * feeds it scroll offsets.
     */
    TabIndexListener tabIndexListener;

    /**
     * Last sign-in calendar from loadSignData. markSignedDay, showRewardResult and refreshSignView
     * change its entries and re-bind it to signInView instead of fetching it again.
     */
    SignDetails signData;

    /**
     * Set in onPreExecute and cleared in onFinally of the LoadUserCenterConfigTask. A
     * loadUserConfig call made while one is running is dropped, not queued, so a resume and an
     * event arriving together cause one request.
     */
    private volatile boolean loadingUserConfig = false;

    /**
     * Click handler for each welfare row. Holders whose data is not a Welfare are ignored.
     */
    ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder holder, View view, int... params) {
            Object object = holder.getData();
            if (object instanceof Welfare) {
                Welfare item = (Welfare) object;
                // Every click is logged with the item's upload params before any login check, so
                // the stat is kept even when login is refused.
                AdStatHelper.addToDB(buildActionEvent(StatAction.click, "任务选项_item", item.createUploadParams()));
                final int welfare = item.getWelfare();
                // Code 2 (openInviteFriends) runs at once; every other code runs only after
                // CheckLoginHighTask reports success.
                if (welfare == 2) {
                    dispatchWelfare(welfare);
                } else {
                    new CheckLoginHighTask(getActivity()) {
                        @Override
                        protected void onSuccess(Void aVoid) throws Exception {
                            super.onSuccess(aVoid);
                            dispatchWelfare(welfare);
                        }
                    }.execute();
                }
            }
        }
    };
    /**
     * True from a user tap in playRewardVideo until the ad starts, presents, fails or is
     * dismissed. It gates the loading dialog, the load timeout and the failure toast, so preloads
     * started by initRewardVideo, onResume or onAdDismissed run without any UI.
     */
    private boolean videoRequested = false;

    /**
     * Video types that have already been given their one delayed retry in initRewardVideo, keyed
     * by the type as a string. Only whether a key is present is read.
     */
    private final Map<String, String> videoRetryKeys = new HashMap<>();

    /**
     * One proxy per video type: signVideoAd for 5, welfareVideoAd for 4 and repairVideoAd for 9.
     * initRewardVideo creates them lazily, and onDestroyView destroys and nulls them.
     */
    private AdvProxyByRewardVideo signVideoAd;
    private AdvProxyByRewardVideo welfareVideoAd;
    private AdvProxyByRewardVideoBySignRepair repairVideoAd;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Page-view stat for this screen, carrying the page history inherited from the superclass.
        StatRecord pageRecord = buildActionEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistory());
        AdStatHelper.addToDB(pageRecord);

        int unreadCount = 0;

        // The unread count and tab-change registration exist only when MainActivity is the host.
        // Elsewhere the badge starts at zero and the wallet title keeps its layout visibility.
        if (getActivity() instanceof MainActivity) {
            unreadCount = ((MainActivity) getActivity()).getUnreadMsgCount();
            MainActivity.registerTabListener(getActivity(), this);
            walletTitle.setVisibility(View.VISIBLE);
        }

        // The adapter must be attached before loadAllWelfare runs, because updateWelfareList
        // writes straight into it.
        adapter = new WelfareCenterAdapterNew(getActivity(), itemClickListener);
        welfareGroup.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 10dp converted to pixels and used as the divider gap between welfare groups.
        int margin = DensityUtil.dip2px(getActivity(), 10);
        DividerDecoration dividerDecoration = new DividerDecoration(0, margin);
        welfareGroup.addItemDecoration(dividerDecoration);
        welfareGroup.setAdapter(adapter);


        // Creates the three reward-video proxies up front, so a later tap can show an ad that is
        // already loaded. Type 4 is skipped when no watches remain today.
        initRewardVideo(4);
        initRewardVideo(5);
        initRewardVideo(9);

        // First pop-up check. onTabChangedTo repeats it whenever the user returns to this tab.
        loadActivityDialog("onViewCreated()");

        changesContainer.setOnClickListener(this);
        goldCoinContainer.setOnClickListener(this);
        readingDurationContainer.setOnClickListener(this);
        wallet.setOnClickListener(this);
        withdraw.setOnClickListener(this);
        inviteFriends.setOnClickListener(this);
        coinMall.setOnClickListener(this);
        circle.setOnClickListener(this);

        //刷新体验任务及其他
        loadAllWelfare();

        updateUnreadBadge(unreadCount);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldX, oldY) -> onScrollChanged(v, scrollX, scrollY, oldX, oldY));
        //设置点击监听
        signInView.setOnSignItemClickListener(new SignInView.SignInClickListener() {
            @Override
            public void onSignClick(SignDetail signDetail) {
                Logger.i("Sign", signDetail.toString());
                // The item's date string is parsed to millis and compared with the current day, so
                // an unsigned past day can never be signed directly here. It can only go through
                // the repair status branch.
                boolean isToday = DateUtil2.isSameDayTime(DateUtil2.getMillonsByDateStr(signDetail.getDate()), System.currentTimeMillis());
                if (signDetail.getStatus() == SignDetail.UnSigned && isToday) {
                    //直接签到
                    signInToday(signDetail.getDate());
                    AdStatHelper.addToDB(buildActionEvent(StatAction.click, "点击签到", null));

                } else if (signDetail.getStatus() == SignDetail.ComplementSign) {
                    //补签
                    startComplementSign(signDetail);
                    AdStatHelper.addToDB(buildActionEvent(StatAction.click, "点击补签", null));
                }
            }

            @Override
            public void onReSignClick(SignDetail signDetail) {
                Logger.i("Sign", "打开宝箱");
                // Box days open the box dialog, which fetches the reward and then marks the day
                // signed.
                showSignBoxDialog(signDetail);
                AdStatHelper.addToDB(buildActionEvent(StatAction.click, "点击签到", null));
            }

        });
        // Sign-in data loads independently of the welfare list, and signInView is bound whenever
        // it arrives.
        loadSignData();
        circleParentLayout.setVisibility(StatUtil.shouldHideCircle() ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwards only the vertical scroll offset, in pixels, to tabIndexListener through
     * onTabIndexChanged. Nothing is sent when no listener was attached.
     */
    private void onScrollChanged(NestedScrollView view, int scrollX, int scrollY, int oldX, int oldY) {
        if (tabIndexListener != null) {
            tabIndexListener.onTabIndexChanged(scrollY);
        }
    }

    /**
     * First step of a repair. It fetches how many repair cards the user holds behind a progress
     * dialog, and showComplementDialog then chooses between spending a card and watching video 9.
     */
    private void startComplementSign(final SignDetail signDetail) {
        new WelfareGetSignCardTask(getSafeContext()) {
            @Override
            protected void onSuccess(SignCard signCard) throws Exception {
                handleSignCard(signCard);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handleSignCard(SignCard signCard) {
                // A null card means no dialog at all; the progress dialog simply closes in
                // onFinally.
                if (signCard == null) return;
                showComplementDialog(signCard, signDetail);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is captured here rather than in onViewCreated, so it is available before
        // any scroll event can arrive.
        super.onAttach(activity);
        if (activity instanceof TabIndexListener) {
            this.tabIndexListener = (TabIndexListener) activity;
        }
    }

    /**
     * Each proxy is destroyed in its own try block, so one failure does not skip the others.
     * Nulling them lets initRewardVideo build fresh ones if the view is recreated, since it
     * returns early for a non-null proxy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signVideoAd != null) {
            try {
                signVideoAd.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            signVideoAd = null;
        }
        if (welfareVideoAd != null) {
            try {
                welfareVideoAd.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            welfareVideoAd = null;
        }
        if (repairVideoAd != null) {
            try {
                repairVideoAd.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            repairVideoAd = null;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity.unregisterTabListener(getActivity(), this);
        }

    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // EVENT_USER_INFO_CHANGED reloads both the user stats and the sign-in calendar.
        if (event.getWhat() == DeviceInfo.EVENT_USER_INFO_CHANGED) {
            loadUserConfig(0L);
            loadSignData();
        } else if (event.getWhat() == DeviceInfo.EVENT_USER_REWARD_RECEIVED) {
            // For a reward carrying a TimeGoldRule, the header numbers are bumped locally at once,
            // then a reload delayed by 2000 ms replaces them with server values. Other payloads
            // only trigger an immediate reload.
            Object data = event.getData();
            if (data instanceof TimeGoldRule) {
                TimeGoldRule timeGoldRule = (TimeGoldRule) data;
                final int gold = timeGoldRule.getGold();
                final int time = timeGoldRule.getTime();
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        addGoldNum(gold);
                        addReadingDuration(time);
                        loadUserConfig(2000L);
                    }
                });
            } else {
                loadUserConfig(0L);
            }

        } else if (event.getWhat() == DeviceInfo.EVENT_CIRCLE_UNREAD_COUNT_CHANGED) {
            Object obj = event.getData();
            // Only Integer payloads update the badge. The update is posted to the UI thread
            // because events may arrive from elsewhere.
            if (obj instanceof Integer) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        updateUnreadBadge((Integer) obj);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 49843 is the request code used by openCircleForResult, openDouyinPage, openXiquPage and
        // openTuicocoAd. Only their results with RESULT_OK and a load_status of true go on to
        // claim a reward.
        if (requestCode == 49843 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            //获取返回数据
            boolean loadStatus = data.getBooleanExtra("load_status", false);
            if (!loadStatus) return;
            int welfareCode = data.getIntExtra("welfare_code", 0);
            // Stops when the returned welfare code is already marked done and, in addition, either
            // the code is negative or isDouyinWelfareDone returns true. For example, code 9 not
            // yet marked done falls through to handleTaskReward(9).
            if ((welfareCode <= -1 || UserManager.isDouyinWelfareDone()) && UserManager.isWelfareDone(welfareCode)) return;
            handleTaskReward(welfareCode);
        }
    }

    @Override
    protected void onRetry() {
        // The error layout is made visible before the full reload. The reload's own exception path
        // calls showErrorIn on that same layout.
        super.onRetry();
        errLayout.setVisibility(View.VISIBLE);
        loadAllWelfare();
    }

    @Override
    public Map<String, Object> getPageParams() {
        Map<String, Object> paramMap = new HashMap<>();
        Activity activity = getActivity();
        String sourceV2 = "unknown";
        if (activity instanceof MainActivity) {
            sourceV2 = "主页Tab";
        } else if (activity != null) {
            sourceV2 = activity.getClass().getSimpleName();
        }
        paramMap.put("source_v2", sourceV2);
        return paramMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header refreshes on every resume; loadingUserConfig drops this call if a load is
        // already running.
        loadUserConfig(0L);
        // The sign user id is the id stored when a proxy was last built or played. When it differs
        // from the current user, all three proxies are reloaded with the new userID and show-now
        // false, or created if missing, and the stored id is then updated.
        String sign_userId = UserManager.getSignUserId();
        if (StringUtil.isNotEmpty(sign_userId)) {
            User user = UserManager.getUser();
            // A null current user, like an empty stored id, skips the reload entirely.
            if (user != null && !sign_userId.equals(user.getUserID())) {
                Logger.e(TAG_LOG, "onResume userId is reset.");
                if (signVideoAd != null) {
                    signVideoAd.setExtra(buildRewardBundle(signVideoAd.getExtra(), false));
                    signVideoAd.load();
                } else {
                    initRewardVideo(5);
                }

                if (welfareVideoAd != null) {
                    welfareVideoAd.setExtra(buildRewardBundle(welfareVideoAd.getExtra(), false));
                    welfareVideoAd.load();
                } else {
                    initRewardVideo(4);
                }
                if (repairVideoAd != null) {
                    repairVideoAd.setExtra(buildRewardBundle(repairVideoAd.getExtra(), false));
                    repairVideoAd.load();
                } else {
                    initRewardVideo(9);
                }
                UserManager.setSignUserId(user.getUserID());
            } else {
                Logger.e(TAG_LOG, "onResume userId is same.");
            }
        }
    }

    /**
     * Sets the show-now flag on the given extra bundle and adds the current userID when the user
     * has a non-empty one. The result is written back to the proxy by the callers in onResume.
     */
    private Bundle buildRewardBundle(Bundle bundle, boolean showNow) {
        bundle = BookReadingActivityNew.putShowNowFlag(bundle, showNow);
        User user = UserManager.getUser();
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            bundle.putString("userID", user.getUserID());
        }
        return bundle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabChangedTo(int index) {
        if (index == getTabIndex2()) {
            loadActivityDialog("onChanged()");
        }
    }

    @Override
    public int getTabIndex2() {
        int mainActivityIndex = 2;
        if (getActivity() instanceof MainActivity) {
            mainActivityIndex = ((MainActivity) getActivity()).getTabIndex(WelfareCenterFragment.class);
        }
        return mainActivityIndex;
    }

    /**
     * 刷新日期
     */
    private void markSignedDay(String date) {
        // No-op for an empty date or an empty calendar. Otherwise the first cached entry with an
        // equal date string is marked signed and the whole calendar is re-bound. signInToday calls
        // it both for today and for a repaired day.
        if (TextUtils.isEmpty(date)) {
            return;
        }
        if (signData == null || signData.getDetails() == null || signData.getDetails().size() == 0) {
            return;
        }
        final List<SignDetail> signDetailList = this.signData.getDetails();
        for (SignDetail tmp : signDetailList) {
            //更新当天签到为已签
            if (date.equals(tmp.getDate())) {
                tmp.setStatus(SignDetail.Signed);
                tmp.setStatusDesc("已签到");
                break;
            }
        }
        if (signInView == null) return;
        signInView.setData(signData);
    }

    /**
     * Sets the opened flag on the whole calendar, then re-binds it. It is called after a box
     * reward has been shown.
     */
    private void refreshSignView() {
        if (signInView == null) return;
        if (signData == null || signData.getDetails() == null || signData.getDetails().size() == 0) {
            return;
        }
        signData.setOpened(true);
        signInView.setData(signData);
    }

    /**
     * Replaces signData wholesale with the server's calendar for the current user id. It runs at
     * creation and on every user-info change.
     */
    private void loadSignData() {
        new WelfareSignDetailTask(SupperApplication.getCurrentUserId()) {
            @Override
            protected void onSuccess(SignDetails signDetails) {
                handleSignDetails(signDetails);
            }

            protected void handleSignDetails(SignDetails signDetails) {
                signData = signDetails;
                signInView.setData(signData);
            }
        }.execute();
    }

    /**
     * Signs the given date, whether today or a repaired day. On success it broadcasts the gold
     * through sendUserChangedEvent, marks the day locally without refetching, and shows the new
     * success dialog, whose bottom bar offers video 5.
     */
    private void signInToday(String date) {
        new WelfareSignTask(getSafeContext(), date) {
            @Override
            protected void onSuccess(Integer gold) throws Exception {
                super.onSuccess(gold);
                handleSignSuccess(gold);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handleSignSuccess(Integer gold) throws Exception {
                UserCenterFragment.sendUserChangedEvent(new TimeGoldRule(0, gold));
                markSignedDay(date);
                showSignSuccessNewDialog(gold, "签到成功");

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 补签弹框
     */
    private void showComplementDialog(final SignCard signCard, final SignDetail signDetail) {
        // The card count decides both the dialog text and what OK does, and it is fixed when the
        // dialog is created.
        final int count = signCard.getCount();
        final AlertDialog ad = DialogFactory.create(getActivity());
        final View dialogContentView = getLayoutInflater().inflate(R.layout.dialog_complement_signin_layout, null);
        // The dialog is shown before its window content is replaced by dialogContentView. The
        // listeners below are wired to dialogContentView, which is the view the user sees.
        ad.setView(getLayoutInflater().inflate(R.layout.dialog_complement_signin_layout, null));
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        if (ad.getWindow() != null) {
            ad.getWindow().setContentView(dialogContentView);
        }
        TextView tv = dialogContentView.findViewById(R.id.dialog_complement_sign_title_tv);
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // Only the count digits are colored, from start to the end of the number. For example, a
        // count of 3 yields "您还有补签卡 3 张" with only "3" colored, followed by the question line.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF991B"));
        if (count > 0) {
            builder.append("您还有补签卡 ");
            int start = builder.length();
            builder.append(Integer.toString(count));
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" 张 \n是否消耗1张补签卡进行补签？");
        } else {
            builder.append("当前您没有补签卡 \n是否观看激励视频进行补签？");
        }
        tv.setText(builder);
        dialogContentView.findViewById(R.id.dialog_complement_sign_esc_tv).setOnClickListener(v -> dismissComplementDialog(ad, v));
        dialogContentView.findViewById(R.id.dialog_complement_sign_ok_tv).setOnClickListener(v -> onComplementClick(ad, count, signDetail, v));
    }

    private static void dismissComplementDialog(AlertDialog ad, View v) {
        ad.dismiss();
    }

    /**
     * With cards left, it signs the day directly through signInToday. Without cards, it stores the
     * date on repairVideoAd and plays video 9, and RewardVideoCallback.onRewardVerify later signs
     * that stored date. If repairVideoAd was never created, only the click stat is recorded.
     */
    private void onComplementClick(AlertDialog ad, int count, SignDetail signDetail, View v) {
        ad.dismiss();
        if (count > 0) {
            signInToday(signDetail.getDate());
        } else {
            Map<String, String> map = new HashMap<>(1);
            map.put("position", "激励视频补签");
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, "免费补签", map));
            String date = signDetail.getDate();
            if (repairVideoAd != null) {
                repairVideoAd.setRepairDate(date);
                playRewardVideo(repairVideoAd, 9);
            }

        }
    }

    /**
     * 打开宝箱 Dialog
     */
    private void showSignBoxDialog(final SignDetail detail) {
        // Box dialog, placed at the top of the window by the gravity set below.
        final AlertDialog ad = DialogFactory.create(getActivity());
        final View dialogContentView = getLayoutInflater().inflate(R.layout.dialog_sign_box_layout, null);
        ad.setView(getLayoutInflater().inflate(R.layout.dialog_sign_box_layout, null));
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        if (ad.getWindow() != null) {
            ad.getWindow().setContentView(dialogContentView);
            ad.getWindow().setGravity(Gravity.TOP);
        }
        final ImageView boxIv = dialogContentView.findViewById(R.id.iv_sign_box);
        final LinearLayout rewardLL = dialogContentView.findViewById(R.id.ll_reward_tip);
        final ImageView rewardIv = dialogContentView.findViewById(R.id.iv_sign_reward);
        final TextView rewardGoldTv = dialogContentView.findViewById(R.id.tv_reward_gold);

        // The reward lookup and the shake start at once, and showRewardResult runs only if
        // GoldInfoTask succeeds. The tip row is made invisible here and made visible by
        // showRewardResult.
        openSignBox(boxIv, detail, data -> showRewardResult(rewardLL, rewardGoldTv, rewardIv, detail, data));
        rewardLL.setVisibility(View.INVISIBLE);
        dialogContentView.findViewById(R.id.iv_dialog_close).setOnClickListener(v -> dismissSignBoxDialog(ad, v));

    }

    /**
     * Shows the reward tip, with the gold amount and image only when data is non-null. The day is
     * marked signed and the calendar refreshed either way, and VIP rewards also trigger a user
     * reload.
     */
    private void showRewardResult(LinearLayout rewardLL, TextView rewardGoldTv, ImageView rewardIv, SignDetail detail, SignReward data) {
        Logger.i("Sign", rewardLL.toString());
        rewardLL.setVisibility(View.VISIBLE);
        if (data != null) {
            rewardGoldTv.setText("恭喜您获得 " + data.getGold() + " 金币及");
            handleRewardVip(data);
            ImageLoaderUtil.displayPublicImage(data.getImage(), rewardIv, R.drawable.ic_trans);
        }
        detail.setStatus(SignDetail.Signed);
        detail.setStatusDesc("已签到");
        refreshSignView();
    }


    private static void dismissSignBoxDialog(AlertDialog ad, View v) {
        ad.dismiss();
    }

    /**
     * 打开宝箱
     */
    private void openSignBox(ImageView boxIv, SignDetail detail, Callback2<SignReward> callback) {
        // Shake animation: the rotation steps through 0, -15, 0, 15 and 0 degrees in each 350 ms
        // cycle, and repeats until onFinally cancels it.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(0, -15, 0, 15, 0);
        valueAnimator.addUpdateListener((ValueAnimator animation) -> rotateSignBox(boxIv, animation));
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setDuration(350);
        valueAnimator.start();
        new GoldInfoTask(getSafeContext(), detail.getDate()) {
            @Override
            protected void onSuccess(SignReward rewardBean) throws Exception {
                super.onSuccess(rewardBean);
                handleRewardLoaded(rewardBean);
            }

            protected void handleRewardLoaded(SignReward rewardBean) throws Exception {
                callback.onCallback(rewardBean);
            }

            // Runs on both success and failure, so the shake always stops and the box is left
            // upright showing the opened image.
            @Override
            protected void onFinally() {
                super.onFinally();
                valueAnimator.cancel();
                if (boxIv != null) {
                    boxIv.setRotation(0f);
                    boxIv.setImageResource(R.drawable.ic_box_in_dialog_open);
                }
            }
        }.execute();

    }

    /**
     * The animated value is an Integer because the animator was built with ofInt. A null view is
     * skipped.
     */
    private static void rotateSignBox(ImageView boxIv, ValueAnimator animation) {
        Integer rotate = (Integer) animation.getAnimatedValue();
        Logger.i("Sign", rotate.toString());
        if (boxIv != null) boxIv.setRotation(rotate);
    }

    /**
     * Only rewards of type RewardVip act here. They reload the user with the flag true, then call
     * MainActivity.triggerAdRefresh once that user is loaded.
     */
    private void handleRewardVip(SignReward data) {
        if (data.getType() == SignReward.RewardVip) {
            new LoadUserTask(true) {
                @Override
                protected void onSuccess(User user) {
                    super.onSuccess(user);
                    handleUserLoaded(user);
                }

                protected void handleUserLoaded(User user) {
                    MainActivity.triggerAdRefresh();
                }
            }.execute();
        }

    }

    /**
     * Single-method callback that openSignBox uses to hand back the loaded reward.
     */
    public interface Callback2<T> {
        void onCallback(T data);
    }

    /**
     * After an invitation code succeeds, only the welfare list is reloaded, through
     * loadWelfareNew, without a progress dialog.
     */
    private void showInvitationDialog() {
        FillInvitationCodeDialog.create(getChildFragmentManager())
                .setSuccessListener(() -> {
                    loadWelfareNew();
                }).showDialog();
    }

    /**
     * 用户中心数据加载
     */
    private void loadUserConfig(final long delay) {
        // No-op when detached or while another load runs; the delay is passed through to the task.
        // The result is shown as numbers only for a logged-in, non-temporary user.
        if (getActivity() == null) return;
        if (loadingUserConfig) return;
        new LoadUserCenterConfigTask(getActivity(), delay) {
            @Override
            protected void onSuccess(ReadStats readStats) throws Exception {
                super.onSuccess(readStats);
                User user = UserManager.getUser();
                boolean isLogin = user != null && !user.isTempUser();
                showUserStats(readStats, isLogin);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loadingUserConfig = true;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingUserConfig = false;
            }
        }.execute();
    }

    private void showUserStats(ReadStats readStats, boolean isLogin) {
        // A logged-in user with stats sees the three numbers; any other case writes "-" to all
        // three, which addNumberToView later leaves untouched.
        if (isLogin && readStats != null) {
            changes.setText(String.valueOf(readStats.getChange()));
            goldCoinNum.setText(String.valueOf(readStats.getGold()));
            readingDuration.setText(String.valueOf(readStats.getTodayReads()));
        } else {
            changes.setText("-");
            goldCoinNum.setText("-");
            readingDuration.setText("-");
        }
    }


    /**
     * Removes the first Welfare with a matching code from whichever group holds it, and drops that
     * group when it becomes empty. It then re-sets the adapter and notifies it. Every item's data
     * is cast to WelfareGroup, which matches what updateWelfareList adds.
     */
    private void removeWelfareItem(int welfare) {
        if (adapter == null || adapter.getItems() == null || adapter.getItems().size() <= 0) {
            return;
        }
        for (Iterator<ItemHolder> iterator = adapter.getItems().iterator(); iterator.hasNext(); ) {
            ItemHolder t = iterator.next();
            WelfareResponse.WelfareGroup welfareGroup = (WelfareResponse.WelfareGroup) t.getData();
            List<Welfare> welfares = welfareGroup.getWelfares();
            for (Iterator<Welfare> taskIterator = welfares.iterator(); taskIterator.hasNext(); ) {
                Welfare task = taskIterator.next();
                if (welfare == task.getWelfare()) {
                    taskIterator.remove();
                    if (welfareGroup.getWelfares().isEmpty()) {
                        iterator.remove();
                        adapter.removeItem(t);
                    }
                    this.welfareGroup.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * The invite page uses the UrlConfig value when it is present and non-empty, otherwise the
     * built-in fallback. It opens without a login check.
     */
    private void openInviteFriends() {
        UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
        String title = "邀请好友";
        String url = urlConfig!=null&&StringUtil.isNotEmpty(urlConfig.getFriend())?urlConfig.getFriend():"https://pages.reader.example/free-read/friend.html?hostsdk=unshareable";
        startActivity(WebViewActivity.createIntent(getActivity(), title, url, false));
    }

    private void openTaskCenter() {
        startActivity(MainActivity.getTabIntent(getActivity(), 1));
    }

    /**
     * The wallet URL comes from UrlConfig whenever a config exists, and from the fallback only
     * when the config is null; share=true is appended. Unlike the wallet tile in onClick, this
     * path has no login check.
     */
    private void openWallet() {
        UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
        String walletUrl = urlConfig!=null?urlConfig.getJy_wallet():"https://pages.reader.example/free-read/wallet.html?type=1&hostsdk=fullscreen";
        Map<String, String> params = new HashMap<>();
        params.put("share", "true");
        String url = UrlParams.appendParams(walletUrl, params);
        startActivity(WebViewActivity.createIntent(getActivity(), "我的钱包", url, false));
    }

    /**
     * Builds a stat for page fu_li_zhong_xin with action, target, page params and parent page. The
     * data object is serialized to JSON; if serialization throws, the params are simply left
     * unset.
     */
    private StatRecord buildActionEvent(StatAction statAction, String target, Object data) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setAction(statAction.name());
        statRecord.setPage(PageKey.fu_li_zhong_xin.name());
        statRecord.setTarget(target);
        statRecord.addParamForPage(getPageParams());
        if (data != null) {
            try {
                String dt = GsonUtil.getGson().toJson(data);
                statRecord.setActionParams(dt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        statRecord.setParentPage(getParentPage());
        return statRecord;

    }

    /**
     * Builds a stat for page ji_li_shi_pin, used by RewardVideoCallback. Each null argument leaves
     * its field unset, and no parent page is set, unlike buildActionEvent.
     */
    private StatRecord buildPageEvent(StatAction statAction, Object data, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.ji_li_shi_pin.name());
        statRecord.addParamForPage(getPageParams());
        if (statAction != null) {
            statRecord.setAction(statAction.name());
        }
        if (data != null) {
            String dt = GsonUtil.getGson().toJson(data);
            statRecord.setActionParams(dt);
        }
        if (target != null) {
            statRecord.setTarget(target);
        }
        return statRecord;
    }


    @Override
    public void onClick(View v) {
        if (v == changesContainer) {
            UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
            String walletUrl = urlConfig!=null&&StringUtil.isNotEmpty(urlConfig.getChange())?urlConfig.getChange():"https://pages.reader.example/free-read/wallet.html?type=1&hostsdk=fullscreen";
            String title = "零钱";
            openWebUrl(walletUrl, title);
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, title, null));
        } else if (v == goldCoinContainer) {
            UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
            String walletUrl = urlConfig!=null?urlConfig.getGold():"https://pages.reader.example/free-read/wallet.html?type=0&hostsdk=fullscreen";
            String title = "金币";
            openWebUrl(walletUrl, title);
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, title, null));
        } else if (v == readingDurationContainer) {
            // The reading-time tile opens the rules dialog instead of a page.
            showRewardRules();
        } else if (v == wallet) {
            UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
            String walletUrl = urlConfig!=null?urlConfig.getJy_wallet():"https://pages.reader.example/free-read/wallet.html?type=1&hostsdk=fullscreen";
            String title = "我的钱包";
            openWebUrl(walletUrl, title);
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, title, null));
        } else if (v == withdraw) {
            UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
            String integralUrl = urlConfig!=null?urlConfig.getCashOut():"https://events.reader.example/free-read/cash?needClose=true&hostsdk=fullscreen";
            String title = "我要提现";
            openWebUrl(integralUrl, title);
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, title, null));
        } else if (v == inviteFriends) {
            openInviteFriends();
        } else if (v == coinMall) {
            UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
            String goldCoinsMallUrl = urlConfig!=null?urlConfig.getGoldCoinsMall():"http://events.reader.example/free-read/coin-shop?hostsdk=fullscreen&needClose=true";
            String title = "金币商城";
            openWebUrl(goldCoinsMallUrl, title);
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, title, null));
        } else if (v == circle) {
            // The circle entry is gated by login through startIntentAfterLogin.
            startIntentAfterLogin(BookCircleActivity.buildIntent(getActivity()));
            AdStatHelper.addToDB(buildActionEvent(StatAction.click, "我的圈子", null));
        }
    }

    /**
     * Shows the reading-time tips dialog. Logged-out users are sent to login when they press OK.
     * Both the view stat and the OK click stat use a target that depends on the login state read
     * before the dialog opens.
     */
    protected void showRewardRules() {
        User user = UserManager.getUser();
        final boolean isLogin = user != null && !user.isTempUser();
        BookReadingActivityNew.showReadTimeTipsDialog(false, getActivity(), new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle extra) {
                if (!isLogin) {
                    startActivity(LoginActivityNew.createDefaultIntent(getActivity()));
                }
                String target = isLogin ? "知道了_button" : "立即登录赚钱_button";
                AdStatHelper.addToDB(buildActionEvent(StatAction.click, target, null));
            }

            @Override
            public void onCancel(Bundle extra) {

            }
        });
        StatRecord statRecord = buildActionEvent(StatAction.view, isLogin ? "奖励规则弹窗" : "登录提示弹窗", null);
        AdStatHelper.addToDB(statRecord);
    }


    /**
     * Maps a welfare code to its action; codes outside 0 to 10 do nothing. Code 5 plays the type-4
     * video. Codes 6 to 10 open pages, and 6, 7, 9 and 10 are then rewarded on return through
     * onActivityResult.
     */
    private void dispatchWelfare(int welfare) {
        switch (welfare) {
            case 0:
                openBindMobile();
                break;
            case 1:
                showInvitationDialog();
                break;
            case 2:
                openInviteFriends();
                break;
            case 3:
                openWallet();
                break;
            case 4:
                openTaskCenter();
                break;
            case 5:
                //播放激励视频
                playRewardVideo(welfareVideoAd, 4);
                break;
            case 6:
                openDouyinPage(welfare);
                break;
            case 7:
                openXiquPage(welfare, getActivity());
                break;
            case 8:
                openTuicocoAd(welfare, getActivity());
                break;
            case 9:
                openCircleForResult(welfare);
                break;
            case 10:
                openCircleForResult(welfare);
                break;
        }
    }

    /**
     * Opens the circle screen carrying the task code, with request code 49843, so onActivityResult
     * can claim the reward.
     */
    private void openCircleForResult(int welfare) {
        startActivityForResult(BookCircleActivity.buildIntentWithTask(getActivity(), getLocation(), welfare), 49843);
    }


    /**
     * videoType picks the log label (5 is sign-in, anything else is the task center) and whether
     * the daily limit applies. The userID is stored as the sign user id so onResume can detect an
     * account switch. The flag videoRequested enables the loading UI for this attempt.
     */
    private void playRewardVideo(AdvProxyByRewardVideo manager, int videoType) {
        String fromStr = videoType == 5 ? "签到" : "任务中心";
        User user = UserManager.getUser();
        Bundle bundle = new Bundle();
        if (user != null) {
            String userID = user.getUserID();
            bundle.putString("userID", userID);
            UserManager.setSignUserId(userID);
        }
        // For example, mayWatchNumber 0 with type 4 shows the limit toast and returns; types 5 and
        // 9 ignore the count.
        int mayWatchNumber = UserManager.getMayWatchNumber();
        if (manager != null) {
            if (videoType == 4 && mayWatchNumber <= 0) {
                ToastUtil.show(getContext(), "今日视频已达到上限");
                return;
            }
            videoRequested = true;
            // The show-now flag is set before showing. If the immediate show fails and load()
            // runs, onAdPresent sees the flag through need_show_now and shows the ad once it
            // arrives.
            manager.setExtra(BookReadingActivityNew.putShowNowFlag(bundle, true));
            manager.resetCallback();

            boolean isShow;

            if (manager.getAdvType() != Adv_Type.none) {
                // A ShowParam built with 1 is passed in, and a status of 1 after show() is treated
                // as shown. A proxy whose type is none is never asked to show.
                ShowParam showParam = new ShowParam(1);
                manager.show(null, showParam);
                isShow = showParam.getStatus() == 1;
            } else {
                isShow = false;
            }


            if (isShow) {
                Logger.e(TAG_LOG, "handWatchAD(),显示成功,fromStr=" + fromStr);
            } else {
                Logger.e(TAG_LOG, "handWatchAD(),显示失败,立即重新加载,fromStr=" + fromStr);
                manager.load();
            }
        } else {
            if (videoType == 4 && mayWatchNumber <= 0) {
                ToastUtil.show(getContext(), "今日视频已达到上限");
            }
            Logger.e(TAG_LOG, "handWatchAD(),adRunnable is null");
        }
    }

    private void initRewardVideo(int videoType) {
        // Type 4 is not created at all once no watches remain. Its next chance comes from
        // onResume, after the stored sign user id changes.
        int mayWatchNumber = UserManager.getMayWatchNumber();
        if (videoType == 4) {
            if (mayWatchNumber <= 0) {
                if (GlobalConfig.isDebugModel()) {
                    ToastUtil.show(getActivity(), "initRewardVideo(),mayWatchNumber=" + mayWatchNumber);
                }
                return;
            }
        }
        AdConfig advPosResult = UserManager.getAdvPosResult();
        if (advPosResult == null) {
            Logger.e(TAG_LOG, "initRewardVideo(),AdvPosResult is null");
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(getContext(), "视频加载失败，请稍后再试！");
            }
            return;
        }
        AdPositionList model = null;
        // Type 5 and type 4 have their own branches; every other value, in practice 9, is treated
        // as the repair video.
        if (videoType == 5) {
            if (signVideoAd != null) {
                Logger.e(TAG_LOG, "initRewardVideo(),mSignVideoAdManager Inited");
                return;
            }
            model = advPosResult.getSignVideo();
        } else if (videoType == 4) {
            //激励视频，如果初始化成功，则不必初始化
            if (welfareVideoAd != null) {
                Logger.e(TAG_LOG, "initRewardVideo(),mWelfVideoAdManager Inited");
                return;
            }
            model = advPosResult.getWelfareVideo();
        } else {
            if (repairVideoAd != null) {
                Logger.e(TAG_LOG, "initRewardVideo(),mRepairVideoAdManager Inited");
                return;
            }
            model = advPosResult.getSignRepairVideo();
        }
        if (model == null || model.getApLst() == null || model.getApLst().size() == 0) {
            Logger.e(TAG_LOG, "handWatchAD(),advPosLst is null");
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(getContext(), "视频加载失败，请稍后再试！");
            }
            // Each type gets one delayed retry per fragment instance. The key is recorded after
            // scheduling, so a second empty result only logs, plus a toast in debug mode.
            String key = String.valueOf(videoType);
            if (!videoRetryKeys.containsKey(key)) {
                AppHandler.getTaskHandler().postDelayed(() -> retryInitRewardVideo(videoType), 2000L);
                videoRetryKeys.put(key, "");
            }
            return;
        }
        // Device params are extended with videoSource and userID and handed to the proxy
        // constructor, so the ad side can tell which slot and which user a reward belongs to.
        Map<String, Object> deviceInfoParams = ApiClient.getDeviceInfoParams();
        deviceInfoParams.put("videoSource", videoType);
        User user = UserManager.getUser();
        if (user != null) {
            String userID = user.getUserID();
            deviceInfoParams.put("userID", userID);
            UserManager.setSignUserId(userID);
        }

        AdvProxyByRewardVideo manager;
        if (videoType == 5) {
            manager = new AdvProxyByRewardVideoBySign(getActivity(), "激励视频签到界面", PageKey.fu_li_zhong_xin, deviceInfoParams);
            signVideoAd = manager;
        } else if (videoType == 4) {
            manager = new AdvProxyByRewardVideoByWelfare(getActivity(), "激励视频（福利中心）", PageKey.fu_li_zhong_xin, deviceInfoParams);
            welfareVideoAd = manager;
        } else {
            manager = new AdvProxyByRewardVideoBySignRepair(getActivity(), "激励视频补签", PageKey.fu_li_zhong_xin, deviceInfoParams);
            repairVideoAd = (AdvProxyByRewardVideoBySignRepair) manager;
        }

        // Each proxy gets its own callback carrying its type. playRewardVideo calls resetCallback
        // before showing.
        manager.setCallback(new RewardVideoCallback(videoType));
        // Null or temporary users get a proxy but no preload. Their first tap fails to show and
        // then loads on demand.
        if (user != null && !user.isTempUser()) {
            manager.load();
        }
    }

    private void retryInitRewardVideo(final int videoType) {
        initRewardVideo(videoType);
    }


    /**
     * Server check for rewards from the sig_mob ad type, keyed by reqID. A null result shows the
     * failure toast, while a non-null one goes to onRewardVerified with the task's getBookId()
     * value as the source. Exceptions are only logged.
     */
    private void checkRewardSignAd(int from, String reqID) {
        new ValidateTask(getActivity(), from, reqID) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                handleVerifyResult(aBoolean);
            }

            protected void handleVerifyResult(Boolean aBoolean) throws Exception {
                if (aBoolean != null) {
                    onRewardVerified(aBoolean, getBookId());
                } else {
                    ToastUtil.show(WelfareCenterFragment.this.getActivity(), "加金币失败,请重试!");
                }
                Logger.e(TAG_LOG, "checkRewardSigAdForServer,onSuccess");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Logger.e(TAG_LOG, "checkRewardSigAdForServer,onException:" + e.getMessage());
            }
        }.execute();
    }

    /**
     * Chooses the amount by source, and only shows dialogs. Type 4 uses 20 unless GoldConfig
     * supplies videoGold, multiplied by c1005 when the free time is valid and c1005 is above 1;
     * for example, 30 × 3 = 90. Type 5 uses signVideoGold or 20 and shows the doubled dialog with
     * a toast. Other sources show 20.
     */
    private void onRewardVerified(final boolean rewardVerify, int from) {
        if (rewardVerify) {
            if (from == 4) {
                int video_gold = 20;
                GoldConfig goldConfig = UserManager.getGoldConfig();
                if (goldConfig != null) {
                    video_gold = goldConfig.getVideoGold();
                }
                if (AdvStateTask.isFreeTimeValid()) {
                    AppConfig appConfig = UserManager.getAppConfig();
                    if (appConfig != null) {
                        int multipleGold = appConfig.getC1005();
                        if (multipleGold > 1) {
                            video_gold *= multipleGold;
                        }
                    }
                }
                showGoldDialog(video_gold, "看视频加金币！");

            } else if (from == 5) {
                AppConfig appConfig = UserManager.getAppConfig();
                int signVideoGold = 20;
                if (appConfig != null) {
                    signVideoGold = appConfig.getSignVideoGold();
                }
                showSignSuccessDialog(signVideoGold, "签到奖励已翻倍！", true, true, 16);
            } else {
                showGoldDialog(20, "看视频加金币");
            }
        } else {
            ToastUtil.show(getActivity(), "加金币失败,请重试!");
        }

        Logger.e(TAG_LOG, "rewardVerify=" + rewardVerify + ",from=" + from);
    }


    @Override
    protected ValueAnimator buildAnimToProgressImage(ImageView imageView) {
        super.buildAnimToProgressImage(imageView);
        Context context = imageView.getContext();
        float unit = DensityUtil.dip2px(context, 10);
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(animation -> animateFloatProgress(unit, imageView, animation));
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * At fraction 0.3, both branches give offY = -unit and scale 0.94, so the curve is continuous.
     * The image rises 10dp while shrinking to 94%, then eases back to offset 0 and scale 1 at
     * fraction 1.
     */
    private static void animateFloatProgress(float unit, ImageView imageView, ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        float offY;
        float scale;
        if (fraction > 0.3) {
            offY = unit * 10 * (fraction - 1) / 7;
            scale = (fraction * 3 + 32) / 35;
        } else {
            offY = -(unit * fraction * 10) / 3;
            scale = 1 - fraction / 5;
        }
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        imageView.setTranslationY(offY);
    }

    /**
     * Event params: position, a source label from the ad type, status, and the ad id only when it
     * is non-empty.
     */
    private Map<String, String> buildRewardMap(String position, String status, String adId, Adv_Type advType) {
        Map<String, String> map = new HashMap<>(4);
        map.put("position", position);
        map.put("source", GuideActivity.getAdTypeLabel(advType));
        map.put("status", status);
        if (StringUtil.isNotEmpty(adId)) {
            map.put("adID", adId);
        }
        return map;
    }

    /**
     * OK opens the system app-details settings for this package with request code 7534; cancel
     * does nothing.
     */
    private static void showPermissionDialog(Activity activity) {
        SupperActivity.showChoiceDialog(activity, "授权",
                "需要获取手机识别码权限后才能玩，是否去授权？",
                null, new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle extra) {
                        activity.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                .setData(Uri.fromParts("package", activity.getPackageName(), null)), 7534);
                    }

                    @Override
                    public void onCancel(Bundle extra) {

                    }
                }, "取消", "去授权");
    }

    /**
     * Static entry that other screens can call. It requires READ_PHONE_STATE before anything else,
     * and then routes restDialogLink by substring to openXiquPage, openTuicocoAd or a web view. A
     * null AppConfig opens nothing.
     */
    public static void checkPhonePermissionAndOpen(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!EasyPermissions.hasPermissions(activity, "android.permission.READ_PHONE_STATE")) {
            showPermissionDialog(activity);
            return;
        }
        AppConfig appConfig = UserManager.getAppConfig();
        if (appConfig != null) {
            String restDialogLink = appConfig.getRestDialogLink();
            if (!CollectionUtils.isValidUrl(restDialogLink)) {
                ToastUtil.show(activity, "无效链接");
                return;
            }
            if (isXiquLink(restDialogLink)) {
                openXiquPage(7, activity);
            } else if (isTuicocoLink(restDialogLink)) {
                openTuicocoAd(8, activity);
            } else {
                activity.startActivity(WebViewActivity.createIntentWithPrefix(activity, "", restDialogLink, true, null));
            }
        }
    }

    /**
     * Fixed short link opened for result with code 49843, carrying welfare code 6, so
     * onActivityResult can claim it.
     */
    private void openDouyinPage(int welfare) {
        startActivityForResult(WebViewActivity.buildIntent(getActivity(), "", "http://v.douyin.com/MMr5GR", true, null, true, welfare),
                49843);
    }

    /**
     * From Android Q the id comes from DeviceInfo.getDeviceId without a permission check. Below Q
     * it needs READ_PHONE_STATE and uses ExtraParams.getImei. An empty id shows a toast and opens
     * nothing.
     */
    public static void openXiquPage(int welfare, Activity activity) {
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = DeviceInfo.getDeviceId();
        } else {
            if (!EasyPermissions.hasPermissions(SupperApplication.getAppContext(), "android.permission.READ_PHONE_STATE")) {
                showPermissionDialog(activity);
                return;
            }
            deviceId = ExtraParams.getImei();
        }
        if (StringUtil.isEmpty(deviceId)) {
            ToastUtil.show(activity, "读取手机识别码失败");
            return;
        }
        activity.startActivityForResult(WebViewActivity.buildIntent(activity, "", H5JsBridge.getXiquUrl(deviceId, SupperApplication.getCurrentUserId()),
                true, null, true, welfare), 49843);
    }

    /**
     * Plain substring test; null is never a match.
     */
    public static boolean isXiquLink(String link) {
        return link != null && link.contains("wangzhuantianxia");
    }

    /**
     * The current user id is appended to the query. When activity is null, no page is started.
     */
    public static void openTuicocoAd(int welfare, Activity activity) {
        Intent intent = WebViewActivity.buildIntent(activity, "",
                "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID&userId="
                        + SupperApplication.getCurrentUserId(), true, null, true, welfare);
        if (activity != null) {
            activity.startActivityForResult(intent, 49843);
        }
    }

    /**
     * Plain substring test, as in isXiquLink; null is never a match.
     */
    public static boolean isTuicocoLink(String link) {
        return link != null && link.contains("tuicoco");
    }

    /**
     * Only codes 6, 7, 9 and 10 claim gold. 6, 9 and 10 show the success dialog, while 7 is
     * credited silently; all four are marked done and removed from the list. An ApplyException is
     * treated as already settled: its message is shown and the task is still marked done and
     * removed.
     */
    private void handleTaskReward(int welfare) {
        if (welfare == 6 || welfare == 7 || welfare == 9 || welfare == 10) {
            new GoldLoadTask(welfare) {
                @Override
                protected void onSuccess(Integer gold) {
                    super.onSuccess(gold);
                    if (welfare == 6) {
                        UserManager.setDouyinWelfareDone(true);
                        showGoldDialog(gold, "\t\t任务完成!");
                    } else if (welfare == 9 || welfare == 10) {
                        showGoldDialog(gold, "\t\t任务完成!");
                    }
                    UserManager.setWelfareDone(welfare, true);
                    removeWelfareItem(welfare);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    if (e instanceof ApplyException) {
                        ToastUtil.show(WelfareCenterFragment.this.getApp(), e.getMessage());
                        if (welfare == 6) {
                            UserManager.setDouyinWelfareDone(true);
                        }
                        UserManager.setWelfareDone(welfare, true);
                        removeWelfareItem(welfare);
                    } else {
                        super.onException(e);
                    }
                }
            }.execute();
        }
    }

    private void openBindMobile() {
        startActivity(BindMobileActivity.createIntent(getActivity()));
    }

    /**
     * Falls back to the application context while detached, so the tasks and toasts started here
     * still get a context.
     */
    private Context getSafeContext() {
        if (getContext() != null) {
            return getContext();
        }
        return SupperApplication.getAppContext();
    }

    /**
     * Plain success dialog with text size 20, no double-reward icon and no toast.
     */
    private void showGoldDialog(int gold, String text) {
        showSignSuccessDialog(gold, text, false, false, 20);
    }

    /**
     * Negative gold shows nothing; zero still shows "+0". The toast formats the amount with the
     * Simplified Chinese locale, while the dialog uses the default locale.
     */
    private void showSignSuccessDialog(int gold, String text, boolean doubleReward, boolean showToast, int textSize) {
        if (gold < 0) {
            return;
        }
        if (showToast) {
            ToastUtil.show(getSafeContext(),
                    String.format(Locale.SIMPLIFIED_CHINESE, "观看完成获得%d金币", gold));
        }
        final AlertDialog ad = DialogFactory.create(getActivity());
        final View dialogContentView = getLayoutInflater().inflate(R.layout.dialog_sign_success_layout, null);
        ad.setView(getLayoutInflater().inflate(R.layout.dialog_sign_success_layout, null));
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        if (ad.getWindow() != null) {
            ad.getWindow().setContentView(dialogContentView);
        }
        TextView goldTv = dialogContentView.findViewById(R.id.dialog_sign_success_gold_tv);
        goldTv.setText(String.format(Locale.getDefault(), "+%d", gold));
        if (doubleReward) {
            // The double-reward icon sits to the right of the number. Bounds are set because
            // setCompoundDrawables draws a drawable only with bounds.
            Drawable drawable = ContextCompat.getDrawable(getSafeContext(), R.drawable.ic_sign_double_rewards);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            goldTv.setCompoundDrawables(null, null, drawable, null);
            goldTv.setCompoundDrawablePadding(DensityUtil.dip2px(getSafeContext(), 3.0F));
        }
        dialogContentView.findViewById(R.id.dialog_sign_success_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        if (StringUtil.isNotEmpty(text)) {
            TextView textTv = dialogContentView.findViewById(R.id.dialog_sign_text);
            textTv.setText(text);
            textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Success dialog after signing. Its bottom bar leads to onWatchVideoClick, which plays the
     * type-5 video to double the reward.
     */
    private void showSignSuccessNewDialog(int gold, String text) {
        final AlertDialog ad = DialogFactory.create(getActivity());
        final View dialogContentView = getLayoutInflater().inflate(R.layout.dialog_sign_success_layout_new, null);
        ad.setView(getLayoutInflater().inflate(R.layout.dialog_sign_success_layout_new, null));
        ad.setCanceledOnTouchOutside(true);
        ad.show();
        if (ad.getWindow() != null) {
            ad.getWindow().setContentView(dialogContentView);
        }
        ((TextView) dialogContentView.findViewById(R.id.dialog_sign_success_gold_tv))
                .setText(String.format(Locale.getDefault(), "+%d", gold));
        dialogContentView.findViewById(R.id.dialog_sign_success_close_iv).setOnClickListener(v -> dismissSignSuccessDialog(ad, v));
        dialogContentView.findViewById(R.id.bottom_bar_layout).setOnClickListener(v -> onWatchVideoClick(ad, v));
        if (StringUtil.isNotEmpty(text)) {
            ((TextView) dialogContentView.findViewById(R.id.dialog_sign_text)).setText(text);
        }
    }

    private static void dismissSignSuccessDialog(AlertDialog ad, View v) {
        ad.dismiss();
    }

    /**
     * Logs the click, closes the dialog and plays the sign video. A verified play reaches
     * onRewardVerified with type 5.
     */
    private void onWatchVideoClick(AlertDialog ad, View v) {
        AdStatHelper.addToDB(buildActionEvent(StatAction.click, "激励视频签到界面", null));
        ad.dismiss();
        playRewardVideo(signVideoAd, 5);
    }


    /**
     * Per-type listener for the ad proxies. mPlayStatus moves from 0 (new) to 1 (preloading), 2
     * (started) and 3 (completed), and only the value 3 is read, in onAdDismissed. position
     * matches the name the proxy was built with.
     */
    private class RewardVideoCallback extends VideoADCallback {
        private final int videoType;
        private final AtomicInteger mPlayStatus = new AtomicInteger(0);
        private final String position;

        RewardVideoCallback(int videoType) {
            this.videoType = videoType;
            if (videoType == 5) {
                position = "激励视频签到界面";
            } else if (videoType == 4) {
                position = "激励视频（福利中心）";
            } else {
                position = "激励视频补签";
            }

        }

        /**
         * The loading dialog appears only for a user tap and is reused if already open. After 3
         * seconds, showLoadTimeout closes it and shows a toast if the tap is still waiting.
         */
        @Override
        public void onPreLoad() {
            mPlayStatus.set(1);
            if (videoRequested) {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    showProgressDialog("加载中...", true, R.layout.layout_progress_dialog2);
                }
                mGlobalView.postDelayed(this::showLoadTimeout, 3000);
            }
        }

        private void showLoadTimeout() {
            if (videoRequested && progressDialog != null && progressDialog.isShowing()) {
                closeProgressDialog();
                ToastUtil.show(WelfareCenterFragment.this.getContext(), "加载超时,稍后再试！");
            }
        }

        @Override
        public void onVideoStartPlay(PresentModel model) {
            mPlayStatus.set(2);
            Logger.e(TAG_LOG, "onVideoStartPlay(),adId=" + model.getAdId() + ",adType=" + model.getAdvType());
            videoRequested = false;

            StatRecord statRecord = WelfareCenterFragment.this.buildPageEvent(StatAction.view,
                    buildRewardMap(position, "开始播放", model.getAdId(), Adv_Type.valueOf(model.getAdvType())),
                    "页面");
            AdStatHelper.addToDB(statRecord);
            StatUtil.onEvent("read_excitation_free_PV");
        }

        /**
         * Completion decrements the daily watch count for type 4 only, before the reward is
         * verified.
         */
        @Override
        public void onVideoPlayComplete(PresentModel model) {
            mPlayStatus.set(3);
            Logger.e(TAG_LOG, "onVideoPlayComplete(),adId=" + model.getAdId() + ",adType=" + model.getAdvType());

            StatRecord statRecord = WelfareCenterFragment.this.buildPageEvent(StatAction.view,
                    buildRewardMap(position, "播放完成", model.getAdId(), Adv_Type.valueOf(model.getAdvType())),
                    "视频播放完成");
            AdStatHelper.addToDB(statRecord);
            if (videoType == 4) {
                UserManager.setMayWatchNumber(UserManager.getMayWatchNumber() - 1);
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, PresentModel model) {
            Logger.e(TAG_LOG, "onRewardVerify(),rewardVerify=" + rewardVerify + ",adId=" + model.getAdId() + ",adType=" + model.getAdvType());

            // Repair videos sign the date stored by onComplementClick; the gold paths below are
            // not used for type 9.
            if (videoType == 9) {
                if (rewardVerify && repairVideoAd != null) {
                    signInToday(repairVideoAd.getRepairDate());
                } else {
                    ToastUtil.show(WelfareCenterFragment.this.getActivity(), "视频验证失败,请稍后再试");
                }
                return;
            }
            if (Adv_Type.sig_mob.name().equalsIgnoreCase(model.getAdvType())) {
                if (rewardVerify) {
                    // The request id comes from the model's data, or is a random UUID when
                    // missing, so the server check always has an id.
                    String reqID = (String) model.getData();
                    if (StringUtil.isEmpty(reqID))
                        reqID = UUID.randomUUID().toString();
                    checkRewardSignAd(videoType, reqID);
                } else {
                    ToastUtil.show(WelfareCenterFragment.this.getActivity(), "加金币失败,请重试!");
                }

            } else {
                onRewardVerified(rewardVerify, videoType);
            }
        }

        /**
         * Picks the proxy by type and shows it only when its extra holds need_show_now. Preloads
         * carry false and stay loaded for the next tap.
         */
        @Override
        public void onAdPresent(PresentModel model) {

            Logger.e(TAG_LOG, "onAdPresent(),adId=" + model.getAdId() + ",adType=" + model.getAdvType());
            videoRequested = false;
            closeProgressDialog();
            AdvProxyByRewardVideo manager;
            if (videoType == 4) {
                manager = welfareVideoAd;
            } else if (videoType == 5) {
                manager = signVideoAd;
            } else {
                manager = repairVideoAd;
            }
            Bundle bundle = manager.getExtra();
            if (bundle != null) {
                boolean needShowNow = bundle.getBoolean("need_show_now");
                if (needShowNow) {
                    manager.show(null, null);
                }
            }
        }

        @Override
        public void onAdFailed(FailModel model) {
            Logger.e(TAG_LOG, "onAdFailed(),adId=" + model.getAdId() + ",adType=" + model.getAdvType());

            // The failure toast appears only for a user tap; background preload failures just
            // reset the state.
            if (videoRequested) {
                ToastUtil.show(WelfareCenterFragment.this.getContext(), "视频加载失败，请稍后再试！");
            }
            videoRequested = false;
            closeProgressDialog();
        }

        @Override
        public void onAdClick(ClickModel model) {
            Logger.e(TAG_LOG, "onAdClick(),adId=" + model.getAdId() + ",adType=" + model.getAdvType());


            StatRecord statRecord = WelfareCenterFragment.this.buildPageEvent(StatAction.click,
                    buildRewardMap(position, "点击视频", model.getAdId(), Adv_Type.valueOf(model.getAdvType())),
                    "立即下载_button");
            AdStatHelper.addToDB(statRecord);
            StatUtil.onEvent("read_excitation_free_click");
        }

        /**
         * The stat says whether play completed, from mPlayStatus, or was closed early. The
         * matching proxy is then reloaded with show-now false for the next tap, except for type 4
         * once no watches remain.
         */
        @Override
        public void onAdDismissed(DismissModel model) {
            Logger.e(TAG_LOG, "onAdDismissed(),adId=" + model.getAdId() + ",adType=" + model.getAdvType());
            StatRecord statRecord = WelfareCenterFragment.this.buildPageEvent(StatAction.click,
                    buildRewardMap(position, mPlayStatus.get() == 3 ? "播放完成" : "中途关闭", model.getAdId(), Adv_Type.valueOf(model.getAdvType())),
                    "关闭_button");
            AdStatHelper.addToDB(statRecord);

            videoRequested = false;
            if (videoType == 4) {
                int mayWatchNumber = UserManager.getMayWatchNumber();
                if (mayWatchNumber <= 0) {
                    return;
                }
                if (welfareVideoAd != null) {
                    welfareVideoAd.setExtra(BookReadingActivityNew.putShowNowFlag(welfareVideoAd.getExtra(), false));
                    welfareVideoAd.load();
                }
            } else if (videoType == 5) {
                if (signVideoAd != null) {
                    signVideoAd.setExtra(BookReadingActivityNew.putShowNowFlag(signVideoAd.getExtra(), false));
                    signVideoAd.load();
                }
            } else if (videoType == 9) {
                if (repairVideoAd != null) {
                    repairVideoAd.setExtra(BookReadingActivityNew.putShowNowFlag(repairVideoAd.getExtra(), false));
                    repairVideoAd.load();
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_welfare_center;
    }

    /**
     * Full load: a progress dialog, the header stats and the welfare list from one response, and
     * the error layout on failure.
     */
    private void loadAllWelfare() {
        new LoadAllWelfareDataTask(getActivity()) {
            @Override
            protected void onSuccess(List<WelfareResponse.WelfareGroup> welfareGroups) throws Exception {
                super.onSuccess(welfareGroups);
                handleWelfareList(welfareGroups);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            protected void handleWelfareList(List<WelfareResponse.WelfareGroup> welfareGroups) throws Exception {
                // getWelfareInfo is cast to ReadStats, so the header and the list come from the
                // same request.
                ReadStats readStats = (ReadStats) getWelfareInfo();
                boolean isLogin = isLoggedIn();
                showUserStats(readStats, isLogin);
                updateWelfareList(welfareGroups);
            }


            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The error layout is shown before the default exception handling runs.
                showErrorIn(errLayout, e);
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void updateWelfareList(List<WelfareResponse.WelfareGroup> welfareGroups) {
        // A null or empty list leaves the current items; otherwise all items are replaced.
        if (CollectionUtils.isNotEmpty(welfareGroups)) {
            adapter.clearItems();
            for (WelfareResponse.WelfareGroup welfareGroup : welfareGroups) {
                adapter.addItem(welfareGroup, null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * List-only reload, with no progress dialog and no error UI. It is used after an invitation
     * code succeeds.
     */
    private void loadWelfareNew() {
        new LoadWelfareDataTaskNew(getActivity()) {

            @Override
            protected void onSuccess(List<WelfareResponse.WelfareGroup> welfareGroups) throws Exception {
                super.onSuccess(welfareGroups);
                handleWelfareList(welfareGroups);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleWelfareList(List<WelfareResponse.WelfareGroup> welfareGroups) throws Exception {
                updateWelfareList(welfareGroups);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }

    /**
     * Needs activityModel. The requested URL gets an id query parameter built from a key of the
     * image URL. The dialog opens only when a bitmap arrives; failures and cancels are ignored.
     */
    private void loadActivityImage() {
        if (activityModel == null) {
            return;
        }
        final String url = activityModel.getImgUrl();
        String fileName = CharClassifier.toKey(url) + ".jpgx";
        String targetUrl = ImageLoaderUtil.appendQueryParam(url, "id", "huo_dong_" + fileName);
        ImageLoader.getInstance().loadImage(targetUrl, ImageLoaderUtil.getDisplayOptions(0),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            activityBitmap = loadedImage;
                            showActivityDialog();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * For example, 150 shows "99" and 0 hides the badge, leaving its layout space in place.
     */
    private void updateUnreadBadge(Integer unreadCount) {

        if (unreadCount == 0) {
            this.unreadCount.setVisibility(View.INVISIBLE);
            return;
        }
        if (unreadCount > 99) {
            unreadCount = 99;
        }
        this.unreadCount.setVisibility(View.VISIBLE);
        this.unreadCount.setText(String.valueOf(unreadCount));
    }

    private void addGoldNum(int add) {
        addNumberToView(goldCoinNum, add);
    }

    private void addReadingDuration(int add) {
        addNumberToView(readingDuration, add);
    }

    /**
     * Parses the current text and adds to it; for example, "120" plus 30 becomes "150".
     * Non-positive additions, a null view or non-numeric text such as "-" leave the view
     * unchanged.
     */
    private void addNumberToView(TextView textView, int add) {
        if (add <= 0) {
            return;
        }
        if (textView == null) {
            return;
        }
        String currentReadingDurationStr = textView.getText().toString();
        try {
            int currentReadingDuration = Integer.parseInt(currentReadingDurationStr);
            int futureReadingDuration = currentReadingDuration + add;
            textView.setText(String.valueOf(futureReadingDuration));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * An invalid URL is ignored without any message.
     */
    private void openWebUrl(String url, String title) {
        if (CollectionUtils.isValidUrl(url)) {
            startIntentAfterLogin(WebViewActivity.createIntent(getActivity(), title, url, false));

        }
    }

    /**
     * The intent starts only after CheckLoginHighTask succeeds. The fragment class name is passed
     * to the task.
     */
    private void startIntentAfterLogin(Intent intent) {
        new CheckLoginHighTask(getActivity()) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                startActivity(intent);
            }
        }.setFragment_cls_name(getClass().getName()).execute();
    }

    /**
     * Guards against a missing model, a destroyed view or a detached activity. The show time is
     * saved first, so loadActivityDialog's interval counts from this display. The bitmap is
     * recycled on either button.
     */
    private void showActivityDialog() {
        if (activityModel == null) return;
        if (viewDestroyed) return;
        Activity activity = getActivity();
        if (activity == null) return;
        UserManager.saveHuoDongShowTime();
        String intro = activityModel.getIntro();
        AlertDialog ad
                = SupperActivity.showHuoDongDialog(activity, activityBitmap, intro,
                new ChoiceClickListener.ChoiceDialogListener() {

                    @Override
                    public void onOK(Bundle extra) {
                        // The landing gets temporary intent data holding the source page key, the
                        // model as JSON and the appended page history, and a click stat is
                        // recorded before dispatch.
                        LandInfo land = activityModel.getLand();
                        if (land != null) {
                            land.setSf(StatEvent.createTitleMap("027", intro));
                            Map<String, String> tmp = new HashMap<>();
                            tmp.put("_s_from_m_address_e_", PageKey.tan_chuang_fu_li_zhong_xin.name());
                            tmp.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(activityModel));
                            Activity activity = getActivity();
                            if (activity != null) {
                                String dt = SupperActivity.getPageHistory_append_to_str(activity.getIntent(), WelfareCenterFragment.class.getName());
                                if (StringUtil.isNotEmpty(dt)) {
                                    tmp.put("KEY_FROM_PAGE_HISTORY", dt);
                                }
                            }
                            land.setTempIntentData(tmp);

                            StatRecord statRecord = StatRecord.getNewInstance();
                            statRecord.setPage(PageKey.tan_chuang_fu_li_zhong_xin.name());
                            statRecord.setParentPage(null);
                            statRecord.setActionParams(GsonUtil.getGson().toJson(activityModel));
                            statRecord.setAction(StatAction.click.name());
                            statRecord.setTarget(PageKey.page_self.name());
                            AdStatHelper.addToDB(statRecord);
                            LandTypeRouter.dispatchLand(WelfareCenterFragment.this.getActivity(), land);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Popup_Click", intro + "+OK");
                        StatUtil.onEventWithParams(getActivity(), "Popup_Click", map);
                        if (activityBitmap != null) {
                            activityBitmap.recycle();
                        }
                    }

                    @Override
                    public void onCancel(Bundle extra) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Popup_Click", intro + "+Exit");
                        StatUtil.onEventWithParams(getActivity(), "Popup_Click", map);
                        if (activityBitmap != null) {
                            activityBitmap.recycle();
                        }
                    }
                }, null);
        // A null dialog records no view stat and no page resume.
        if (ad == null) return;
        // The dismiss listener uses what 1, which onDismiss maps to the PageStat.onPause that
        // pairs with the PageStat.onResume below.
        ad.setOnDismissListener(new DialogDismissListener(1, this, null));
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.tan_chuang_fu_li_zhong_xin.name());
        statRecord.setParentPage(null);
        statRecord.setActionParams(GsonUtil.getGson().toJson(activityModel));
        statRecord.setAction(StatAction.view.name());
        statRecord.setTarget(PageKey.page_self.name());
        statRecord.addPageHistoryMap(SupperActivity.getPageHistoryMap(activity.getIntent()));
        AdStatHelper.addToDB(statRecord);
        PageStat.onResume(PageKey.tan_chuang_fu_li_zhong_xin.name());
        HashMap<String, String> map = new HashMap<>();
        map.put("Popup_PV", intro);
        StatUtil.onEventWithParams(getActivity(), "Popup_PV", map);

    }


    @Override
    public boolean onDismiss(int what, DialogInterface dialog, Bundle obj) {
        // The superclass gets the first chance to handle the dismiss; only what 1, this fragment's
        // pop-up, is handled here.
        if (super.onDismiss(what, dialog, obj)) return true;
        if (what == 1) {
            PageStat.onPause(PageKey.tan_chuang_fu_li_zhong_xin.name(), PageStat.get_act_sr(PageKey.tan_chuang_fu_li_zhong_xin.name(), null));
            return true;
        }
        return false;
    }

    /**
     * loadingActivity allows only one load at a time. The interval is c1001 minutes; for example,
     * 30 gives 1,800,000 ms, so a pop-up shown 10 minutes ago skips this load. Only the first
     * OperateAd returned is used.
     */
    private void loadActivityDialog(String from) {
        if (loadingActivity.get()) {
            Logger.e(tag, "loadHuoDong(),from=" + from + ",加载中,will return");
            return;
        }
        Logger.e(tag, "loadHuoDong(),from=" + from);
        List<String> type = new ArrayList<>();
        type.add("WelfareDialog");
        long now = System.currentTimeMillis();
        long lastToastTime = UserManager.getLastHuoDongShowTime();
        AppConfig appConfig = UserManager.getAppConfig();
        long showInterval = appConfig.getC1001() * 60 * 1000;
        if (lastToastTime > 0 && (now - lastToastTime < showInterval)) {
            if (GlobalConfig.isDebugModel()) {
                Logger.e(tag, "loadHuoDong(),from=" + from + ",lastToastTime=" + DateUtil2.formatDate(lastToastTime) + ",now=" + DateUtil2.formatDate(now));
            }
            return;
        }
        loadingActivity.set(true);
        new AdvPosLoadTask(getActivity(), type) {
            @Override
            protected void onFinally() throws RuntimeException {
                // The flag is cleared before the result checks, so an empty or failed load does
                // not block later checks.
                loadingActivity.set(false);
                super.onFinally();
                List<OperateAd> models = getResultLst();
                if (models == null || models.size() == 0) return;
                Activity2 model = models.get(0).toHuoDongModel();
                if (model == null) return;
                activityModel = model;
                loadActivityImage();
            }
        }.execute();
    }

    /**
     * Flag guarding loadActivityDialog, the model of the last loaded pop-up, and its bitmap from
     * loadActivityImage, read by showActivityDialog.
     */
    private final AtomicBoolean loadingActivity = new AtomicBoolean(false);
    private Activity2 activityModel = null;
    private Bitmap activityBitmap = null;

    /**
     * Implemented by a host activity to receive this fragment's vertical scroll offset.
     */
    public interface TabIndexListener {


        void onTabIndexChanged(int index);

    }

}
