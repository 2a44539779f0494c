/*
 * Drives the user-center tab: a header with avatar, name, VIP state and a banner, above a list of
 * menu rows held in a UserCenterItemAdapter. onViewCreated builds the header and rows, then starts
 * refreshUserInfo. refreshUserInfo's LoadUserTask ends by calling updateUserView and loadUserInfo,
 * whose sync task calls updateUserView again, which in turn calls loadUserIcon. Incoming events,
 * onResume and activity results re-run these loads and re-check unread messages, toggling
 * ReadPointConfig dots on rows and calling notifyDataSetChanged. Views and clicks are written as
 * StatRecords through AdStatHelper.addToDB, and reportedTitles keeps row view records from
 * repeating. Rows are told apart only by the item ids below, which UserCenterClickListener uses to
 * route clicks.
 */
package com.pelverix.fragment;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.device.DeviceInfo;
import app.api.ApiClient;
import app.api.AppConfigLoader;
import app.response.UrlConfig;
import analytics.AdStatHelper;
import servermessage.ServerMessageTask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookCircleActivity;
import com.pelverix.activity.BookClubMyCommentActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MessageCenterActivityNew;
import com.pelverix.activity.MyBookFriendsActivity;
import com.pelverix.activity.MyReadingRecordActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.UserExperienceActivityNew;
import com.pelverix.activity.UserNotesListActivity;
import com.pelverix.activity.UserOwnBookListActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.UserCenterItemAdapter;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdConfig;
import com.pelverix.model.BannerConfig;
import com.pelverix.model.BannerModel;
import com.pelverix.model.Book;
import com.pelverix.model.ConfigSource;
import com.pelverix.model.EntryPoint;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.Message2;
import com.pelverix.model.ReadPointConfig;
import com.pelverix.model.ReadProgress2;
import com.pelverix.model.ReadStats;
import com.pelverix.model.TimeGoldRule;
import com.pelverix.model.TypedListItem;
import com.pelverix.model.User;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.BookDetailTask2;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.IsExistApplyMessageFlagTask;
import com.pelverix.task.LoadHasNewImMsgTask;
import com.pelverix.task.LoadUserCenterConfigTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.task.UpdateProgressTask;
import com.pelverix.task.UserInfoSyncTask;
import com.pelverix.util.BannerImageLoader;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.FileUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.NetworkChecker;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.FillInvitationCodeDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import download.CoverDownloadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.Md5Util;
import kit.StringUtil;
import kit.UriUtil;

import roboguice.inject.InjectView;

public class UserCenterFragment extends SuperFragment implements View.OnClickListener, MainActivity.TabChangeListener, OnBannerListener {

    /**
     * Each id below takes the next value in declaration order, so messageCenterItemId is 100 and
     * inviteCodeItemId is 115. Adding or reordering declarations changes the numbers. The ids are
     * compared only for equality with TypedListItem.getItemId.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(100);

    private static final int messageCenterItemId = idCounter.getAndIncrement();
    private static final int bookCircleItemId = idCounter.getAndIncrement();
    private static final int myBookFriendsItemId = idCounter.getAndIncrement();
    private static final int ownBookListItemId = idCounter.getAndIncrement();

    /**
     * Public, so code outside this class can see these two ids; their values still depend on how
     * many ids are declared above them.
     */
    public static final int payItemId = idCounter.getAndIncrement();
    public static final int privilegeItemId = idCounter.getAndIncrement();
    private static final int settingItemId = idCounter.getAndIncrement();
    private static final int helpItemId = idCounter.getAndIncrement();

    private static final int readingRecordItemId = idCounter.getAndIncrement();

    private static final int cloudShelfItemId = idCounter.getAndIncrement();
    private static final int myCommentItemId = idCounter.getAndIncrement();
    private static final int notesItemId = idCounter.getAndIncrement();
    private static final int collectItemId = idCounter.getAndIncrement();
    private static final int experienceItemId = idCounter.getAndIncrement();
    private static final int bookListItemId = idCounter.getAndIncrement();


    private static final int inviteCodeItemId = idCounter.getAndIncrement();

    /**
     * Static, so it is shared by every instance of this fragment: while one instance's
     * UserInfoSyncTask is running, loadUserInfo returns early in all of them. It is cleared only
     * in that task's onFinally.
     */
    private static volatile boolean loadingUser = false;
    /**
     * CDN URL of the last icon download that returned a non-null bitmap. loadUserIcon skips the
     * download when the URL is unchanged. A failed download never sets it, so the next call tries
     * again.
     */
    private String lastIconUrl;

    /**
     * Filled by the InjectView annotation from the layout that getContentView returns.
     */
    @InjectView(R.id.fg_user_center_list_view)
    ListView listView;
    /**
     * Holds the same list that was handed to bannerView.setImages, so OnBannerClick positions
     * index into exactly what is shown.
     */
    private List<BannerModel> banners;
    CircleImageView headView;
    TextView userNameView;
    /**
     * Assigned in initHeaderView. UserCenterClickListener.onClick tells which header view was
     * tapped by comparing identity against these fields.
     */
    View headerView, headerUserLayout, loginButton;
    ImageView memberFlagView;
    TextView privilegeDateView;
    TextView openVipView;
    Banner bannerView;
    final private int typeOne = 1;
    final private int typeTwo = 2;
    UserCenterItemAdapter adapter = null;

    UserCenterClickListener clickListener = null;

    /**
     * Start time of the last UserInfoSyncTask. loadUserInfo rejects calls less than 2000 ms after
     * it.
     */
    private volatile long lastRefreshTime = 0;
    /**
     * User id shown by the previous updateUserView call. A change to a different id triggers
     * notifyDataSetChanged.
     */
    private String lastUserId = null;
    Bitmap iconBitmap = null;

    /**
     * Handed to MainActivity.loadUserIcon together with headView. Nothing in this class reads it.
     */
    private final StringBuffer pathBuffer = new StringBuffer();

    /**
     * Stays true until refreshReadPoint first finds an unread message. While it is true, onResume
     * re-runs refreshReadPoint, and the first positive result also sets UserManager's
     * first-new-message notice.
     */
    private boolean firstReadPointSync = true;

    /**
     * Guards refreshReadPoint so only one ServerMessageTask runs at a time. The task's onFinally
     * clears it.
     */
    private volatile boolean readPointLoading = false;

    /**
     * Set once in onViewCreated to 145 dp in pixels, and only when it is still zero.
     */
    int headerHeight = 0;

    /**
     * Request code for the privilege row. onActivityResult treats 3 the same as 1 and 2.
     */
    private final int requestCode = 3;
    /**
     * Adapter index range sent in the last reportVisibleItems call, with -1 meaning none yet. An
     * identical range is skipped. EVENT_AUTO_LOGIN resets both to -1.
     */
    private int firstVisibleIndex = -1;
    private int lastVisibleIndex = -1;
    private int lastScrollIndex = -1;

    // 滚动监听
    private android.widget.AbsListView.OnScrollListener scrollListener = new android.widget.AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (getActivity() == null) {
                return;
            }
            // Only a MainActivity host records row views.
            if (getActivity() instanceof MainActivity) {
                // lastScrollIndex is one past the last visible row, so the reported range is
                // inclusive. List positions include the header views, so the header count is
                // subtracted to get adapter indexes.
                lastScrollIndex = firstVisibleItem + visibleItemCount;

                // Example: with 1 header, firstVisibleItem 0 and visibleItemCount 5,
                // lastScrollIndex is 5 and adapter rows 0 to 3 are reported. The header occupies
                // list position 0.
                int headerCount = listView.getHeaderViewsCount();
                reportVisibleItems(Math.max(0, firstVisibleItem - headerCount), lastScrollIndex - 1 - headerCount);
            }
        }
    };

    /**
     * Only the keys matter; values are empty strings. Two rows with the same title are recorded
     * once between them.
     */
    private Map<String, String> reportedTitles = new HashMap<>();

    /**
     * True while a LoadUserTask started by refreshUserInfo is running. Only non-local refreshes
     * are skipped while it is set; local refreshes always run and set it again.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean();
    private ReadStats.MentorInfo mentorInfo = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure here is printed and ignored, so the rest of setup still runs.
        try {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be created before initHeaderView, which attaches it to the header views; if it came
        // later those views would receive a null listener.
        clickListener = new UserCenterClickListener(this);
        listView.setOnItemClickListener(clickListener);
        listView.setOnScrollListener(this.scrollListener);
        adapter = new UserCenterItemAdapter(getActivity());
        // initHeaderView calls addHeaderView before setAdapter is reached. Older platform versions
        // of ListView accept header views only before an adapter is set.
        initHeaderView();
        listView.setAdapter(adapter);
        // Needs the adapter created above, because rebuildItems clears and refills it.
        rebuildItems();
        // Local load with auto sync requested. Its onFinally calls updateUserView and starts the
        // throttled server sync.
        refreshUserInfo(true, true);

        loadBanner();
        if (headerHeight == 0) {
            // 145 dp converted to pixels for this screen's density.
            headerHeight = DensityUtil.dip2px(getActivity(), 145);
        }

        // A positive answer turns on the dot of the book-friends row through setMsgReadPoint.
        checkInviteCodeFlag();

        // Page view record for this page, with the page history attached. EVENT_AUTO_LOGIN writes
        // the same record again.
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, PageKey.page_self.name(),null).addPageHistoryMap(getPageHistory()));

        // Paired with unregisterTabListener in onDestroyView, so tab changes reach onTabChangedTo
        // only while the view exists.
        MainActivity.registerTabListener(getActivity(), this);
    }

    private void initHeaderView() {

        // Inflated with a null parent, so the view gets no layout params from the XML root; the
        // null check below covers that.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_center_header,
                null);

        headerUserLayout = headerView.findViewById(R.id.fg_user_center_user_head_layout);
        headerView.setOnClickListener(clickListener);

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            // Height is forced to WRAP_CONTENT so the header sizes to its content inside the list.
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }

        headerView.setLayoutParams(layoutParams);

        headView = headerView
                .findViewById(R.id.fg_usre_center_head_view);
        userNameView = headerView
                .findViewById(R.id.fg_usre_center_user_name);
        memberFlagView = headerView
                .findViewById(R.id.fg_usre_center_head_flag_iv);
        loginButton = headerView.findViewById(R.id.fg_usre_center_user_login_btn);
        privilegeDateView = headerView
                .findViewById(R.id.fg_usre_center_user_privige_date);
        openVipView = headerView
                .findViewById(R.id.fg_usre_center_user_open_vip);
        loginButton.setOnClickListener(clickListener);
        headView.setOnClickListener(clickListener);
        userNameView.setOnClickListener(clickListener);
        openVipView.setOnClickListener(clickListener);

        View aaaIconView = headerView.findViewById(R.id.fg_usre_center_user_vip_aaa_iv);

        // The VIP card is the screen width minus 30 dp, with height at a 291:990 ratio. Example: a
        // width of 1050 px gives 1050 * 291 / 990 = 308.6, rounded to 309 px.
        int vipViewWidth = SupperApplication.getScreenWidth() - DensityUtil.dip2px(getActivity(), 30);
        int vipViewHeight = Math.round(vipViewWidth * 291 / 990.0f);

        UriUtil.setLayoutParamsByPX(aaaIconView, vipViewWidth, vipViewHeight);

        // This view spans the full screen width but uses the card's height.
        UriUtil.setLayoutParamsByPX(headerView.findViewById(R.id.fg_usre_center_user_vip_aaa_1), SupperApplication.getScreenWidth(), vipViewHeight);

        bannerView = headerView.findViewById(R.id.header_layout_user_banner);
        listView.addHeaderView(headerView);

        // Eight view records for header entries with fixed titles, written each time the header is
        // inflated, which is once per onViewCreated. They do not go through reportedTitles.
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("金币", "")));
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("零钱", "")));
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("今日阅读", "")));

        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("我的钱包", "")));
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("我要提现", "")));
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("邀请好友", "")));

        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("我的圈子", "")));
        AdStatHelper.addToDB(buildPageEvent(StatAction.view, "选项_item", buildItemParams("邀请banner", "")));

        User user = UserManager.getUser();
        // The login prompt view is recorded only when there is no user or the user is temporary.
        // EVENT_AUTO_LOGIN repeats this check.
        if(user == null || user.isTempUser()){
            AdStatHelper.addToDB(buildPageEvent(StatAction.view,"登录引导",null));
        }
        StatUtil.onEvent("personal_vip_card_PV");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. Code 1 comes from the login screens opened by the header,
        // and 3 from the open-VIP screens. Code 2 additionally logs a login-done event.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                    case 2:
                    case 3:
                        if (requestCode == 2) {
                            StatUtil.onEvent("Person_Login_Done");
                        }
                        // Rebuilds the rows, then runs a local user refresh with auto sync, the
                        // same pair onViewCreated uses.
                        rebuildItems();
                        refreshUserInfo(true, true);
                        break;
                }
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches registerTabListener in onViewCreated.
        MainActivity.unregisterTabListener(getActivity(), this);
        // The image is cleared before the bitmap is recycled, so headView never draws a recycled
        // bitmap.
        headView.setImageBitmap(null);
        headerUserLayout.setBackgroundDrawable(null);

        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }

    /**
     * Starts a server sync of the user, guarded three ways: no host activity, a sync already
     * running (shared static flag), or less than 2000 ms since the last start. Example: a start at
     * t=0 blocks a call at t=1500; a call at t=2500 runs if the first task has finished. The
     * timestamp is taken at start, not at finish.
     */
    private void loadUserInfo(String userID) {
        if (getActivity() == null) {
            return;
        }
        if (loadingUser) {
            return;
        }

        if (System.currentTimeMillis() - lastRefreshTime < 2000) {
            return;
        }

        loadingUser = true;
        lastRefreshTime = System.currentTimeMillis();
        new UserInfoSyncTask(getActivity(), userID) {

            @Override
            protected void onSuccess(Object who) throws Exception {
                // The synced user is passed straight to updateUserView. If it is null,
                // updateUserView falls back to UserManager's user.
                onUserLoaded((User) who);
            }

            protected void onUserLoaded(User user) throws Exception {
                updateUserView(user);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared in onFinally, so a failed sync also releases the guard.
                loadingUser = false;
            }
        }.execute();

    }

    /**
     * The tag is used as the target of the click record in UserCenterClickListener.onClick, so it
     * also tells which button state was tapped.
     */
    private void showOpenVipButton() {
        openVipView.setVisibility(View.VISIBLE);
        openVipView.setText("立即开通");
        openVipView.setBackgroundResource(R.drawable.sh_ucenter_open_vip_btn_bg);
        openVipView.setTag("立即开通_button");
    }

    /**
     * Redraws the header from a user, falling back to UserManager when the argument is null. With
     * no user at all it shows the login and open-VIP buttons and stops. Otherwise it sets the
     * name, VIP colour and flag, expiry text and button, then starts loadUserIcon.
     */
    private void updateUserView(User user) {

        if (user == null) {
            user = UserManager.getUser();
        }
        if (user == null) {
            showOpenVipButton();
            loginButton.setVisibility(View.VISIBLE);
            return;
        }
        boolean isCurrentTemp = user.isTempUser();
        if (isCurrentTemp) {
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.GONE);
        }

        // Temporary users are shown as a fixed prefix followed by their user id. Registered users
        // use getTempNickNameBy.
        String tmpStr = isCurrentTemp ? "临时用户" + user.getUserID()
                : user.getTempNickNameBy();

        userNameView.setText(tmpStr.trim());

        boolean needSetAdapter = false;

        // The first call only records the id. A later call with a different id, compared ignoring
        // case, refreshes the rows.
        if (StringUtil.isNotEmpty(lastUserId)) {
            if (!lastUserId.equalsIgnoreCase(user.getUserID())) {
                needSetAdapter = true;
            }
        }

        if (needSetAdapter) {
            adapter.notifyDataSetChanged();
        }

        lastUserId = user.getUserID();

        // With no icon URL the default image is set. setDefaultIconIfEmpty returns true here
        // because the URL is empty, so setHeadBitmap also runs.
        if (StringUtil.isEmpty(user.getUserIconURL())) {
            headView.setImageBitmap(null);
            if (setDefaultIconIfEmpty(user, headView)) {
                setHeadBitmap((Bitmap) null);
            }
        }

        String vipExpire = UserManager.getVipExpireDate();

        // The expiry string is parsed with pattern yyyy-MM-dd HH:mm:ss and compared with the
        // current time; the user counts as VIP only while the expiry is in the future.
        long vipExpires = DateUtil2.getMillonsByDateStr(vipExpire,
                "yyyy-MM-dd HH:mm:ss");
        long nowTimeInMillons = System.currentTimeMillis();

        if (vipExpires > nowTimeInMillons) {

            userNameView.setTextColor(0xFFFF991B);
            memberFlagView.setImageResource(R.drawable.ic_members_vip);

            AdConfig adConfig = AdvStateTask.getAdvState();

            // When the ad state says ads are always off, the button is hidden and fixed
            // lifetime-member text replaces the expiry.
            if (adConfig != null && adConfig.isAlwaysNoAdv()) {

                openVipView.setVisibility(View.GONE);

                privilegeDateView.setText("永久尊享会员");

            } else {
                String privilegeExpireViewText = "";
                // When expiry display is hidden, the text stays empty.
                if (!UserManager.isVipExpireHidden()) {

                    // The difference is in milliseconds and is divided by 86,400,000 to get days.
                    // Example: 36 hours gives 1.5, which shows the first 10 characters of the
                    // expiry (the date) plus a suffix. 12 hours gives 0.5 and is shown with one
                    // decimal. 1 hour gives 0.04, which is raised to the fixed 0.1-day text.
                    long offsetSeconds = vipExpires - nowTimeInMillons;
                    float offsetDays = offsetSeconds * 1.0f / (1000 * 60 * 60 * 24);

                    if (offsetDays >= 1) {
                        privilegeExpireViewText = vipExpire.substring(0, 10) + "到期";
                    } else if (offsetDays < 0.1f) {
                        privilegeExpireViewText = "剩余0.1天";
                    } else {
                        privilegeExpireViewText = String.format(Locale.getDefault(), "剩余%.1f天", offsetDays);
                    }

                }

                privilegeDateView.setText(privilegeExpireViewText);
                openVipView.setVisibility(View.VISIBLE);
                openVipView.setBackgroundResource(R.drawable.ic_members_ucenter_btn);
                openVipView.setText("");
                // The renew tag tells the open-VIP click record apart from the open tag used for
                // non-VIP users.
                openVipView.setTag("立即续费_button");
            }

        } else {
            userNameView.setTextColor(Color.WHITE);

            // Temporary users get the text button. Registered non-VIP users get an image button
            // with the same open tag.
            if (isCurrentTemp) {
                showOpenVipButton();
            } else {
                openVipView.setVisibility(View.VISIBLE);
                openVipView.setBackgroundResource(R.drawable.ic_members_ucenter_btn2);
                openVipView.setText("");
                openVipView.setTag("立即开通_button");
            }

            privilegeDateView.setText("享受即阅六大专属权益");
            memberFlagView.setImageResource(R.drawable.ic_members_normal);
        }

        // Reached for every non-null user, whether VIP or not.
        loadUserIcon(user);

    }

    /**
     * Loads the avatar. An empty URL gets the default image. Otherwise the URL is mapped to the
     * CDN and cached under the user icon directory in a file named from the MD5 of that CDN URL,
     * so a new URL uses a new file. The download starts only when the URL differs from
     * lastIconUrl, and MainActivity is then asked to load the icon into headView as well.
     */
    private void loadUserIcon(User user) {
        if (user == null) {
            return;
        }
        if (setDefaultIconIfEmpty(user, headView)) {
            setHeadBitmap((Bitmap) null);
            return;
        }
        String userIconUrl = user.getUserIconURL();
        if (StringUtil.isNotEmpty(userIconUrl)) {
            userIconUrl = ApiClient.getCdnUrl(userIconUrl);
            String fileName = "user_" + Md5Util.toMd5(userIconUrl) + ".jpgx";
            String filePath = FileUtil.getUserIconDir() + fileName;

            if (!userIconUrl.equals(lastIconUrl)) {
                new CoverDownloadTask(getActivity(), userIconUrl, filePath) {
                    @Override
                    protected void onSuccess(Bitmap bitmap) throws Exception {
                        super.onSuccess(bitmap);
                        setHeadBitmap(bitmap);
                        if (bitmap != null) {
                            // getUrl is the URL the task was created with. Storing it only for a
                            // non-null bitmap lets a failed load retry.
                            lastIconUrl = getUrl();
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {

                        setHeadBitmap((Bitmap) null);
                    }
                }.execute();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).loadUserIcon(headView,
                            pathBuffer);
                }
            }
        }
    }

    private void setHeadBitmap(Bitmap bitmap) {

    }

    /**
     * Runs UpdateProgressTask. A dialog is shown only on request, but onFinally closes it in every
     * case, so a caller's dialog from before is closed too.
     */
    private void syncData(boolean needShowDialog) {

        if (needShowDialog) {
            showProgressDialog("同步中...");
        }

        new UpdateProgressTask(getActivity()) {

            @Override
            protected void onSuccess(Object who) throws Exception {
                onProgressSynced((List<ReadProgress2>) who);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UserCenterFragment.this.closeProgressDialog();
            }

            protected void onProgressSynced(List<ReadProgress2> list) throws Exception {
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.setFragment_cls_name(getClass().getName())
                .execute();

    }

    @Override
    protected int getContentView() {
        return R.layout.fg_user_center;
    }

    /**
     * Runs CheckLoginHighTask and starts the intent only from its success callback, so the screen
     * opens only after that check succeeds. The intent is final because the anonymous task
     * captures it.
     */
    private void startActivityAfterLogin(final Intent intent) {
        new CheckLoginHighTask(getActivity()) {

            @Override
            protected void onSuccess(Void who) throws Exception {
                onLoginChecked(who);
            }

            protected void onLoginChecked(Void who) throws Exception {
                super.onSuccess(who);
                UserCenterFragment.this.startActivity(intent);
            }

        }.setFragment_cls_name(getClass().getName())
                .execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks unread messages on each resume until the first unread message has been seen.
        if (firstReadPointSync) {
            refreshReadPoint();
        }
        checkNewImMsg();
        // Local refresh without auto sync. Its onFinally still starts the throttled server sync.
        refreshUserInfo(true, false);

        // A delay of 0 is passed to LoadUserCenterConfigTask. The result can insert or remove the
        // invite-code row.
        loadUserCenterConfig(0L);
    }


    /**
     * Asks whether new instant messages exist, unless UserManager reports them disabled. Only a
     * false answer acts, by turning off the message-center dot. A true or null answer leaves the
     * dot as refreshReadPoint set it.
     */
    private void checkNewImMsg() {
        if (UserManager.isImDisabled()) {
            return;
        }
        new LoadHasNewImMsgTask(getActivity()) {
            @Override
            protected void onSuccess(Object who) throws Exception {
                onHasNewMsg((Boolean) who);
            }

            protected void onHasNewMsg(Boolean hasNewMsg) throws Exception {
                super.onSuccess(hasNewMsg);
                if (hasNewMsg == null) {
                    return;
                }
                if (hasNewMsg) {
                    return;
                }
                List<ItemHolder> items = adapter.getItems();
                for (ItemHolder itemHolder : items) {
                    // The cast relies on every row carrying a TypedListItem, and the
                    // message-center row carries a ReadPointConfig extra, as rebuildItems creates
                    // it.
                    TypedListItem listItem = (TypedListItem) itemHolder.getData();
                    if (listItem.getItemId() == messageCenterItemId) {
                        ReadPointConfig extra = (ReadPointConfig) listItem.getExtra();
                        extra.setShowReadPoint(false);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }.execute();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads server messages and counts how many ServerMessageTask.isHanded reports as handled.
     * Example: 5 messages with 3 handled leaves 2 unread, so the dot is shown. A null or empty
     * list means no dot. The result goes to the message-center row, to UserManager's new-message
     * flag, and to an event for other listeners.
     */
    private void refreshReadPoint() {
        if (readPointLoading) {
            return;
        }
        readPointLoading = true;
        new ServerMessageTask(getActivity(), false) {
            @Override
            protected void onSuccess(List<Message2> who) throws Exception {
                onMessagesLoaded(who);
            }

            protected void onMessagesLoaded(List<Message2> messages) throws Exception {
                super.onSuccess(messages);
                boolean hasNewMsg = false;
                if (messages != null && messages.size() > 0) {
                    int allCount = messages.size();
                    int readCount = 0;
                    for (Message2 message2 : messages) {
                        if (ServerMessageTask.isHanded(message2.getId())) {
                            readCount++;
                        }
                    }

                    int unReadCout = allCount - readCount;
                    hasNewMsg = unReadCout != 0;
                }

                List<ItemHolder> items = adapter.getItems();
                boolean dataUpdated = false;
                for (ItemHolder itemHolder : items) {
                    TypedListItem listItem = (TypedListItem) itemHolder.getData();
                    Object extraData = listItem.getExtra();
                    if (extraData instanceof ReadPointConfig) {
                        ReadPointConfig readPointConfig = (ReadPointConfig) extraData;
                        // Only the message-center row is changed, even though other rows may also
                        // carry a ReadPointConfig.
                        if (listItem.getItemId() == messageCenterItemId) {
                            readPointConfig.setShowReadPoint(hasNewMsg);
                            dataUpdated = true;
                        }
                    }
                }

                if (dataUpdated) {
                    adapter.notifyDataSetChanged();
                    // Broadcast to any target whenever the row was updated. The data is 1 whether
                    // the dot was turned on or off.
                    Event event = new Event(EventTarget.any, DeviceInfo.EVENT_MESSAGE_CENTER_DOT_UPDATED);
                    event.setData(1);
                    UserCenterFragment.this.sendEvent(event);
                }
                if (hasNewMsg) {
                    // The first-notice flag is set only on the first positive result in this
                    // fragment's lifetime. Clearing firstReadPointSync also stops the extra
                    // refresh in onResume.
                    if (firstReadPointSync) {
                        UserManager.setFirstNewMsgNotice(true);
                        firstReadPointSync = false;
                    }
                    UserManager.setHasNewMsg(true);
                } else {
                    UserManager.setHasNewMsg(false);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                readPointLoading = false;
            }
        }.execute();
    }

    /**
     * Static, so other screens can reuse it. It sets the default image when there is no user or no
     * icon URL and returns true, which tells callers to skip any download.
     */
    public static boolean setDefaultIconIfEmpty(User user, ImageView imageView) {
        if (user == null || StringUtil.isEmpty(user.getUserIconURL())) {
            imageView.setImageResource(R.drawable.ic_user_default);
            return true;
        }
        return false;
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);

        // Dispatch is by event.getWhat, except for the BookFriendsApplyFragment branch, which
        // checks the sender's URI. An event from that fragment whose code matches an earlier
        // branch goes to that branch instead.
        if (event.getWhat() == DeviceInfo.EVENT_AUTO_LOGIN) {
            refreshUserInfo(false, false);
            refreshReadPoint();
            // Clearing the title map and the ranges makes rows record their views again for the
            // newly logged-in user.
            if (reportedTitles != null) {
                reportedTitles.clear();
                this.firstVisibleIndex = -1;
                this.lastVisibleIndex = -1;
                this.lastScrollIndex = -1;
            }
            AdStatHelper.addToDB(buildPageEvent(StatAction.view, PageKey.page_self.name(),null).addPageHistoryMap(getPageHistory()));

            User user = UserManager.getUser();
            if(user == null || user.isTempUser()){
                AdStatHelper.addToDB(buildPageEvent(StatAction.view,"登录引导",null));
            }
        } else if (event.getWhat() == DeviceInfo.EVENT_USER_INFO_CHANGED) {
            // Rebuilding drops the invite-code row. The config reload below can insert it again.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    rebuildItems();
                }
            });
            refreshUserInfo(false, false);
            loadUserCenterConfig(0L);
            refreshReadPoint();
        } else if (event.getWhat() == DeviceInfo.EVENT_RECHECK_UNREAD_MESSAGES) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshReadPoint();
                }
            });
        } else if (event.getWhat() == DeviceInfo.EVENT_USER_PROFILE_EDITED) {
            refreshUserInfo(true, false);
        } else if (BookFriendsApplyFragment.class.getName().equals(event.getFrom().getUri())) {
            final Object data = event.getData();
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // Non-Boolean data is ignored. A Boolean sets the book-friends row's dot to
                    // that value.
                    if (data instanceof Boolean) {
                        Boolean b = (Boolean) data;
                        setMsgReadPoint(b.booleanValue());
                    }
                }
            });
        } else if (event.getWhat() == DeviceInfo.EVENT_REMOVE_INVITE_CODE_ROW) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    removeInviteCodeItem();
                }
            });
        }
    }

    /**
     * Sets the dot on the first row with myBookFriendsItemId whose extra is a ReadPointConfig. It
     * does nothing when there is no such row or the adapter is not yet created.
     */
    private void setMsgReadPoint(boolean show) {
        UserCenterItemAdapter currentAdapter = adapter;
        if (currentAdapter == null) {
            return;
        }
        List<ItemHolder> items = currentAdapter.getItems();
        for (ItemHolder itemHolder : items) {
            TypedListItem listItem = (TypedListItem) itemHolder.getData();
            if (listItem.getItemId() != myBookFriendsItemId) {
                continue;
            }
            Object extraData = listItem.getExtra();
            if (extraData instanceof ReadPointConfig) {
                ((ReadPointConfig) extraData).setShowReadPoint(show);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 构造Item
     */
    private void rebuildItems() {
        // Clearing also removes any invite-code row. Rows are rebuilt in a fixed order: reading
        // history, message center, cloud shelf, help, settings, with an empty_line separator
        // between each pair, nine items in all.
        adapter.clearItems();

        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_reading_record, "阅读历史", readingRecordItemId), null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
        TypedListItem msgItem = new TypedListItem<>(TypedListItem.ItemViewType.task_center, R.drawable.ic_user_center_msg, "消息中心", messageCenterItemId);
        // The message-center row starts without a dot; refreshReadPoint and checkNewImMsg change
        // it later.
        ReadPointConfig readPointConfig = new ReadPointConfig();
        readPointConfig.setShowReadPoint(false);
        msgItem.setExtra(readPointConfig);
        adapter.addItem(msgItem, null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_cloud_bf, "我的云书架", cloudShelfItemId), null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_help, "帮助与反馈", helpItemId), null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
        adapter.addItem(new TypedListItem(TypedListItem.ItemViewType.normal, R.drawable.ic_user_center_setting, "设置", settingItemId), null);


        GlobalConfig.isDebugModel();

        adapter.notifyDataSetChanged();
    }

    /**
     * Records a view for each non-separator row between the two adapter indexes, inclusive, whose
     * title has not been recorded yet. The same range as the previous call is skipped. Indexes
     * past the end are cut off. When endIndex is below startIndex, for example only the header is
     * visible (0 to -1), nothing is recorded but the range is still stored. Exceptions are printed
     * and dropped.
     */
    private void reportVisibleItems(int startIndex, int endIndex) {
        try {
            if (adapter == null) {
                return;
            }
            if (adapter.getCount() < 1) {
                return;
            }
            if (firstVisibleIndex == startIndex && lastVisibleIndex == endIndex) {
                return;
            }
            int count = adapter.getCount();
            for (int i = startIndex; i <= endIndex; i++) {
                if (i >= count) {
                    break;
                }
                ItemHolder itemHolder = adapter.getItemHolder(i);
                if (itemHolder.getData() instanceof TypedListItem) {
                    TypedListItem typedListItem = (TypedListItem) itemHolder.getData();
                    TypedListItem.ItemViewType itemViewType = typedListItem.getItemType();
                    if (itemViewType == TypedListItem.ItemViewType.empty_item || itemViewType == TypedListItem.ItemViewType.empty_line || itemViewType == TypedListItem.ItemViewType.empty_line_max) {
                        continue;
                    }
                    String titleText = typedListItem.getTitle();
                    String subTitleText = typedListItem.getDesc();

                    // Each title is reported once, until EVENT_AUTO_LOGIN clears the map. Separator
                    // rows are skipped above because they have nothing to report.
                    if (!reportedTitles.containsKey(titleText)) {
                        reportedTitles.put(titleText, "");
                        AdStatHelper.addToDB(buildPageEvent(StatAction.view,"选项_item",buildItemParams(titleText,subTitleText)));
                    }
                }
            }

            firstVisibleIndex = startIndex;
            lastVisibleIndex = endIndex;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTabChangedTo(int index) {
        // Refreshes the header from local data whenever this fragment's own tab is selected.
        if (index == getTabIndex2()) {
            refreshUserInfo(true, false);
        }
    }

    @Override
    public int getTabIndex2() {
        // The index comes from MainActivity's tab lookup. With any other host, 4 is returned.
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getTabIndex(UserCenterFragment.class);
        }
        return 4;
    }

    /**
     * Builds a StatRecord whose page is always ge_ren_zhong_xin. The action and target are set
     * only when non-null, and params are serialized to JSON with Gson. It is public so the static
     * click listener and others can build records.
     */
    public StatRecord buildPageEvent(StatAction action, String target, Object params) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.ge_ren_zhong_xin.name());
        if (action != null) {
            record.setAction(action.name());
        }
        if (params != null) {
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        if (target != null) {
            record.setTarget(target);
        }
        return record;
    }

    /**
     * The title is always stored, even when null. The subtitle is added only when non-empty, so
     * ("A", "") yields just {title=A}.
     */
    private Map<String, Object> buildItemParams(String title, String subTitle) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        if (StringUtil.isNotEmpty(subTitle)) {
            params.put("subTitle", subTitle);
        }
        return params;
    }

    @Override
    public Map<String, Object> getPageParams() {
        return null;
    }

    /**
     * Header and row clicks go to UserCenterClickListener, not to this method.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * A static nested class holds no implicit reference to the fragment. It reaches the fragment
     * only through the WeakReference, so handlers return early once the fragment has been
     * collected.
     */
    private static class UserCenterClickListener implements View.OnClickListener,
        AdapterView.OnItemClickListener {

        WeakReference<UserCenterFragment> fragmentRef = null;

        public UserCenterClickListener(UserCenterFragment userCenterfragment) {
            fragmentRef = new WeakReference<UserCenterFragment>(userCenterfragment);
        }

        /**
         * Dereferences the weak reference without a check, so it relies on the caller having a
         * live fragment.
         */
        private Activity getFragmentActivity() {
            return fragmentRef.get().getActivity();
        }

        @Override
        public void onClick(View v) {

            UserCenterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Intent intent = null;

            // The open-VIP target is the button's tag, either the open or the renew text set by
            // updateUserView. Request code 3 makes onActivityResult rebuild and refresh on
            // RESULT_OK.
            if (v == fragment.openVipView) {

                Object tagObj = fragment.openVipView.getTag();
                AdStatHelper.addToDB(fragment.buildPageEvent(StatAction.click,tagObj != null ? tagObj.toString() : null,null));

                intent = OpenVipActivity.createIntent(getFragmentActivity(), "个人中心-2");
                fragment.startActivityForResult(intent, 3);

                StatUtil.onEvent("personal_vip_card_click");
            } else if (v == fragment.loginButton) {
                User u = UserManager.getUser();
                // Login opens only for missing or temporary users, but the click record below is
                // written in every case.
                if (u == null || u.isTempUser()) {
                    intent = LoginActivityNew.createDefaultIntent(getFragmentActivity());
                    fragment.startActivityForResult(intent, 1);
                }
                AdStatHelper.addToDB(fragment.buildPageEvent(StatAction.click,"点击登录_button",null));

            } else if (v == fragment.userNameView || v == fragment.headView) {
                AdStatHelper.addToDB(fragment.buildPageEvent(StatAction.click,"用户头像",null));
                User u = UserManager.getUser();
                // Registered users go to their home page. Others are sent to login with request
                // code 1, which refreshes on return.
                if (u != null && !u.isTempUser()) {
                    User tmpUser = UserManager.getUser();
                    String userID = tmpUser == null ? "" : tmpUser.getUserID();
                    fragment.startActivity(PersonHomePageActivityNew.getStartIntent(getFragmentActivity(), userID));
                } else {
                    intent = LoginActivityNew.createDefaultIntent(getFragmentActivity());
                    fragment.startActivityForResult(intent, 1);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final UserCenterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // List positions include header views. Taps on the header give a negative index and
            // are dropped, as are indexes past the adapter's end.
            position = position - fragment.listView.getHeaderViewsCount();
            if (position < 0 || position >= fragment.adapter.getCount()) {
                return;
            }
            ItemHolder itemHolder = fragment.adapter.getItemHolder(position);
            TypedListItem listItem = (TypedListItem) itemHolder.getData();

            // A click record is written for every row tapped, separators included, before
            // dispatching on the item id.
            AdStatHelper.addToDB(fragment.buildPageEvent(StatAction.click,"选项_item",fragment.buildItemParams(listItem.getTitle(),listItem.getDesc())));

            Intent intent = null;
            if (listItem.getItemId() == myCommentItemId) {
                StatUtil.onEvent("Person_Comment");
                intent = BookClubMyCommentActivity.createIntent(getFragmentActivity());
                fragment.startActivity(intent);
            } else if (listItem.getItemType() == TypedListItem.ItemViewType.empty_line || listItem
                    .getItemType() == TypedListItem.ItemViewType.empty_line_max) {
                // 什么也不做
            } else if (listItem.getItemId() == ownBookListItemId) {
                fragment.startActivityAfterLogin(UserOwnBookListActivity.createIntent(getFragmentActivity()));
                StatUtil.onEvent(getFragmentActivity(), "Person_Booklist");
            } else if (listItem.getItemId() == cloudShelfItemId) {

                // fragmentRef is read again inside the callback because the fragment or its
                // activity may be gone by the time the login check finishes.
                new CheckLoginHighTask(getFragmentActivity()) {
                    @Override
                    protected void onSuccess(Void who) throws Exception {
                        onLoginChecked(who);
                    }

                    protected void onLoginChecked(Void who) throws Exception {
                        super.onSuccess(who);
                        UserCenterFragment current = fragmentRef.get();
                        if (current == null || current.getActivity() == null) {
                            return;
                        }
                        current.startActivity(UserCloudBookShelfCategoryActivity.createIntent(current.getActivity()));
                        StatUtil.onEvent(current.getActivity(), "Person_Cloud");
                    }

                }.setFragment_cls_name(UserCenterFragment.class.getName()).execute();


            } else if (listItem.getItemId() == readingRecordItemId) {
                fragment.startActivity(MyReadingRecordActivity.createIntent(getFragmentActivity(), UserCenterFragment.class.getSimpleName()));
            } else if (listItem.getItemId() == settingItemId) {
                fragment.startActivity(SettingActivity.createIntent(getFragmentActivity()));

                StatUtil.onEvent("Setting_PV");
            } else if (listItem.getItemId() == helpItemId) {

                StatUtil.onEvent("Person_Help");

                UrlConfig urlConfig = AppConfigLoader.getUrlInfo();

                // A fixed fallback page is used when AppConfigLoader has no URL config.
                String sHomePage = urlConfig == null ? "https://act.reader.example/qa?hostsdk=unshareable" : urlConfig.getFeedbackHomePage();

                intent = WebViewActivity.createIntent(getFragmentActivity(),
                        "帮助与反馈", sHomePage, false);
                fragment.startActivity(intent);
            } else if (listItem.getItemId() == payItemId) {

            } else if (listItem.getItemId() == privilegeItemId) {
                StatUtil.onEvent("Person_Balance", "我的特权");
                AdStatHelper.addToDB(fragment.buildPageEvent(StatAction.click,"选项_item",fragment.buildItemParams("我的特权","")));
                intent = OpenVipActivity.createIntent(getFragmentActivity(), "个人中心-2");
                // Uses the requestCode field (3), so a successful return refreshes the header.
                fragment.startActivityForResult(intent, fragment.requestCode);
            } else if (listItem.getItemId() == bookListItemId) {
                // This row is routed by its title. Two fixed titles open a book detail page or a
                // web page; any other title does nothing.
                String title = listItem.getTitle();
                if ("心愿书单".equals(title)) {
                    String payBookId = "01dd97f3b3154e37a7cdec978ba1a6ea";
                    Book book = new Book();
                    book.setBookID(payBookId);
                    intent = BookDetailsActivity.buildOpenIntent(getFragmentActivity(), book, UserCenterFragment.class.getSimpleName());
                    fragment.startActivity(intent);
                } else if ("活动测试".equals(title)) {
                    intent = BarHasSharedWebActivity.createIntent(getFragmentActivity(), title,
                            "https://c.reader.example/WebResource/page/spa/clientTest.html", false);
                    fragment.startActivity(intent);
                }
            } else if (listItem.getItemId() == notesItemId) {
                fragment.startActivity(UserNotesListActivity.createIntent(getFragmentActivity()));
                StatUtil.onEvent(getFragmentActivity(), "Person_Note");
            } else if (listItem.getItemId() == collectItemId) {

                fragment.startActivityAfterLogin(BookListActivity.favoritesIntent(getFragmentActivity()));
                StatUtil.onEvent(getFragmentActivity(), "Person_Collect");

            } else if (listItem.getItemId() == experienceItemId) {
                new CheckLoginHighTask(getFragmentActivity()) {
                    @Override
                    protected void onSuccess(Void who) throws Exception {
                        onLoginChecked(who);
                    }

                    protected void onLoginChecked(Void who) throws Exception {
                        super.onSuccess(who);
                        UserCenterFragment current = fragmentRef.get();
                        if (current == null || current.getActivity() == null) {
                            return;
                        }
                        current.startActivity(UserExperienceActivityNew.createIntent(current.getActivity()));
                        StatUtil.onEvent(current.getActivity(), "Person_Exp");
                    }

                }.setFragment_cls_name(UserCenterFragment.class.getName()).execute();
            } else if (listItem.getItemId() == messageCenterItemId) {
                // 个人中心 -> 消息中心
                fragment.startActivity(MessageCenterActivityNew.createIntent(getFragmentActivity()));
                StatUtil.onEvent(getFragmentActivity(), "Person_Msg");
            } else if (listItem.getItemId() == bookCircleItemId) {
                new CheckLoginHighTask(getFragmentActivity()) {

                    @Override
                    protected void onSuccess(Void who) throws Exception {
                        onLoginChecked(who);
                    }

                    protected void onLoginChecked(Void who) throws Exception {
                        super.onSuccess(who);

                        fragment.startActivity(BookCircleActivity.buildIntent(getFragmentActivity()));

                    }

                }
                        .setFragment_cls_name(UserCenterFragment.class.getName())
                        .execute();


            } else if (listItem.getItemId() == myBookFriendsItemId) {

                // Stops here when warnIfOffline returns true.
                if (NetworkChecker.warnIfOffline(getFragmentActivity())) {
                    return;
                }

                final User user = UserManager.getUser();
                // Temporary or missing users go through the login check first, and the screen is
                // started from the activity the fragment has at that time. Registered users open
                // it directly.
                if (user == null || user.isTempUser()) {
                    new CheckLoginHighTask(fragment.getContext()) {
                        @Override
                        protected void onSuccess(Void who) throws Exception {
                            onLoginChecked(who);
                        }

                        protected void onLoginChecked(Void who) throws Exception {
                            super.onSuccess(who);
                            UserCenterFragment fragment = fragmentRef.get();
                            if (fragment == null) {
                                return;
                            }
                            Activity activity = fragment.getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.startActivity(MyBookFriendsActivity.newIntent(activity));
                        }
                    }.execute();
                    return;
                }
                fragment.startActivity(MyBookFriendsActivity.newIntent(getFragmentActivity()));

            } else if (listItem.getItemId() == inviteCodeItemId) {

                // The dialog uses the child fragment manager. On success the invite-code row and
                // its separator are removed.
                FillInvitationCodeDialog.create(fragmentRef.get().getChildFragmentManager()).setSuccessListener(() -> {
                    removeInviteItem();
                }).showDialog();
            }
        }

        private void removeInviteItem() {
            UserCenterFragment fragment = fragmentRef.get();
            fragment.removeInviteCodeItem();
        }
    }

    private void refreshAfterLogin() {


    }

    /**
     * Loads the user through LoadUserTask, locally or not as requested, with the sync flag passed
     * on. Non-local loads are skipped while another load runs. onFinally always redraws the header
     * from UserManager rather than from the task's result, then starts the throttled server sync
     * for the current user.
     */
    private void refreshUserInfo(final boolean localLoad,
                                 final boolean needAutoSync) {
        if (getActivity() == null) {
            return;
        }
        if (!localLoad && refreshing.get()) {
            return;
        }

        refreshing.set(true);
        LoadUserTask lut = new LoadUserTask(localLoad) {


            @Override
            protected void onSuccess(User who) {
                onUserLoaded(who);
            }


            protected void onUserLoaded(User user) {
                super.onSuccess(user);
                ConfigSource configSource = getUsrFrom();
                // The login record is written only when the user came from the server, not from
                // local storage.
                if (configSource != null && configSource == ConfigSource.Server) {
                    stat_tj(user, PageKey.ge_ren_zhong_xin, null, LoadUserTask.getLoginTypeText(getLoginName(), user), UserCenterFragment.this.getPageHistory());
                }

                if (user != null) {
                    // Progress sync runs only when the task says it is needed and the user is not
                    // temporary, without a dialog.
                    if (isNeedSync() && !user.isTempUser()) {
                        syncData(false);
                    }
                }
            }

            @Override
            protected void onFinally() {
                // Cleared in onFinally, so a failed load does not block later non-local refreshes.
                refreshing.set(false);
                UserCenterFragment.this.closeProgressDialog();
                User user = UserManager.getUser();
                updateUserView(user);
                if (user != null) {
                    loadUserInfo(user.getUserID());
                    refreshAfterLogin();
                }
            }
        };
        lut.setNeedSync(needAutoSync);
        lut.execute();
    }

    /**
     * Loads the user-center config after the given delay. After the base handling, the result
     * decides whether the invite-code row is shown or removed.
     */
    private void loadUserCenterConfig(long delay) {
        if (getActivity() == null) {
            return;
        }
        new LoadUserCenterConfigTask(getActivity(), delay) {

            @Override
            protected void onSuccess(ReadStats who) throws Exception {
                setConfig(who);
            }

            @Override
            protected void setConfig(ReadStats readStats) throws Exception {
                super.setConfig(readStats);
                User user = UserManager.getUser();
                boolean isLogin = user != null && !user.isTempUser();
                showInviteCodeItem(readStats, isLogin);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }

        }.execute();
    }

    /**
     * 移除导师邀请码
     */
    protected void removeInviteCodeItem() {
        List<ItemHolder> items = adapter.getItems();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ItemHolder item = items.get(i);
            Object listItem = item.getData();
            if (!(listItem instanceof TypedListItem)) {
                continue;
            }
            TypedListItem inviteListItem = (TypedListItem) listItem;
            if (inviteListItem.getItemId() != inviteCodeItemId) {
                continue;
            }

            int nextIndex = i + 1;
            if (nextIndex < count) {
                adapter.removeItem(nextIndex);
            }
            adapter.removeItem(i);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * A null readStats changes nothing, and null mentor info removes the row. Otherwise the row
     * and a separator go in at the top, but only when the list has more than one row, the mentor
     * title is non-empty, and row 0 is not already the invite row. Example: the 9 rebuilt rows
     * become 11. Checking row 0 alone is enough to avoid duplicates because the invite row is only
     * ever inserted at index 0.
     */
    private void showInviteCodeItem(ReadStats readStats, boolean isLogin) {
        if (readStats != null) {
            ReadStats.MentorInfo mentorInfo = readStats.getMentorInfo();
            if (mentorInfo != null) {
                if (adapter.getCount() > 1) {
                    Object listItem = adapter.getItemHolder(0).getData();
                    if (listItem instanceof TypedListItem) {
                        int itemId = ((TypedListItem) listItem).getItemId();
                        String mentorText = mentorInfo.getTitle();
                        String subTitleText = mentorInfo.getDesc();
                        if (CollectionUtils.isNotEmpty(mentorText) && itemId != inviteCodeItemId) {

                            // The view record is written only when the row is actually inserted.
                            AdStatHelper.addToDB(buildPageEvent(StatAction.view,"选项_item",buildItemParams("填写邀请码",subTitleText)));

                            adapter.insertItem(0, new TypedListItem(TypedListItem.ItemViewType.invite_code, R.drawable.ic_user_center_fill_invite_code, mentorText, subTitleText, inviteCodeItemId), null);
                            adapter.insertItem(1, new TypedListItem(TypedListItem.ItemViewType.empty_line), null);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                removeInviteCodeItem();
            }
        }
    }

    /**
     * Asks IsExistApplyMessageFlagTask for a flag. Only a true result acts, by turning on the
     * book-friends dot; false or null leave it as it is.
     */
    private void checkInviteCodeFlag() {
        new IsExistApplyMessageFlagTask(getActivity()) {

            @Override
            protected void onSuccess(Boolean who) throws Exception {
                onFlagChecked(who);
            }

            protected void onFlagChecked(Boolean found) throws Exception {
                super.onSuccess(found);
                if (found == null) {
                    return;
                }
                if (found) {
                    setMsgReadPoint(true);
                }
            }

        }.execute();
    }

    /**
     * Both senders use EVENT_USER_REWARD_RECEIVED. This one targets this fragment's location, while
     * sendUserChangedEvent broadcasts to any target with a TimeGoldRule attached.
     */
    public static void notifyRefresh() {
        Event event = new Event(findLocation(UserCenterFragment.class), DeviceInfo.EVENT_USER_REWARD_RECEIVED);
        // Static and sent through the application's default sender, so callers need no fragment
        // instance.
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    public static void sendUserChangedEvent(TimeGoldRule timeGoldRule) {
        Event event = new Event(EventTarget.any, DeviceInfo.EVENT_USER_REWARD_RECEIVED);
        // The TimeGoldRule travels as the event data for whichever listener handles it.
        event.setData(timeGoldRule);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Loads the banner config for this entry point. A null config, missing list or empty list
     * hides the banner, and so does an exception. Otherwise it sets the image loader and click
     * listener, stores the list in banners, and starts the rotation.
     */
    private void loadBanner() {
        new BookDetailTask2(getActivity(), EntryPoint.ge_ren_zhong_xin) {
            @Override
            protected void onSuccess(Object who) throws Exception {
                onBannersLoaded((BannerConfig) who);
            }

            protected void onBannersLoaded(BannerConfig bannerConfig) throws Exception {
                super.onSuccess(bannerConfig);
                if (bannerConfig == null || bannerConfig.getBannerQos() == null || bannerConfig.getBannerQos().size() == 0) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setImageLoader(new BannerImageLoader());
                    bannerView.setOnBannerListener(UserCenterFragment.this);
                    // Assigned before setImages so OnBannerClick indexes into the list being
                    // displayed.
                    banners = bannerConfig.getBannerQos();
                    bannerView.setImages(banners);
                    bannerView.start();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                bannerView.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    public void OnBannerClick(int position) {
        if (banners == null || banners.size() == 0) {
            return;
        }
        // Positions outside the list are ignored. Example: with 3 banners, positions 0 to 2 are
        // accepted and 3 is rejected.
        if (position < 0 || position > banners.size() - 1) {
            return;
        }
        StatUtil.onEvent("personal_banner_click");
        BannerModel bannerModel = this.banners.get(position);
        // Banners without a landing target are tapped without effect, apart from the click event
        // logged above.
        if (bannerModel.getLand() != null) {
            LandTypeRouter.dispatchLand(getActivity(), bannerModel.getLand());
        }
    }

}
