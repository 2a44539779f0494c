/*
 * Shows the user's bookshelf as a pull-down recycler list, with a banner header, a top-left entry
 * image, an edit mode for selecting, deleting and moving items, and popups for sorting, importing
 * and Wi-Fi upload. Loading follows a fixed chain: loadGroupBooksAsync runs ShelfGroupLoadTask,
 * which stores bookGroups and localBooks; sortBooks then runs BookSortTask, and onBooksLoaded
 * rebuilds the adapter list from those fields. The isLoadingGroup flag spans the whole chain and
 * is cleared only when sorting finishes or is declined. Cover and banner ads rotate every 15
 * seconds through delayed handler messages 1005 and 1006. The static send methods post events that
 * executeEvent handles, and the FileCallback methods serve the Wi-Fi upload service.
 */
package com.pelverix.fragment;

import ad.model.AdBanner;
import ad.model.AdConfig;
import ad.model.AdPositionList;

import dialog.DialogFactory;

import analytics.AdPositionRequest;
import analytics.AdStatHelper;
import analytics.StatEvent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import anim.AnimationEndListener;
import anim.EditAnimationHelper;

import app.api.ApiClient;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DeviceCallback;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.ListItem;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.CartoonReadingH5Activity;
import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyReadingRecordActivity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.WelfareCenterActivityNew;
import com.pelverix.adapter.BookGroupAdapter;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.adt.AdvProxyByBookShelfBanner;
import com.pelverix.adt.AdvProxyByBookShelfCover;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.base.BookShelfRelLayout;
import com.pelverix.base.CacheDirectory;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.DaoManager;
import com.pelverix.model.AdvItem;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookUpdateInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.HomeItem;
import com.pelverix.model.LandInfo;
import com.pelverix.model.OperateAd;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.pullrefresh.PullToRefreshRecyclerView;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.task.AdvConfTask;
import com.pelverix.task.AdvPosLoadTask;
import com.pelverix.task.BannerAdTask;
import com.pelverix.task.BookAdCheckTask;
import com.pelverix.task.BookGroupTask;
import com.pelverix.task.BookSortTask;
import com.pelverix.task.DeleteBooksTask;
import com.pelverix.task.FileDownloadTask;
import com.pelverix.task.LoadBuiltInBooksTask;
import com.pelverix.task.LoadOpenBookBgTask;
import com.pelverix.task.SaveBookGroupTask;
import com.pelverix.task.ShelfStartupTask;
import com.pelverix.task.UpdateBookGroupTask;
import com.pelverix.task.WifiUploadTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.BookOpenAnimation;
import com.pelverix.util.FileUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.PdfToastHelper;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShareRequestParam;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import dialog.ChoiceClickListener;

import app.download.BookRecordLoadTask;

import event.EventWhat;

import handler.AppHandler;

import holder.ShelfState;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.FileHelper;
import kit.GsonUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import roboguice.inject.InjectView;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import tasks.ShelfGroupLoadTask;

import com.pelverix.core.ThemeManager;

import app.upload.FileCallback;
import app.upload.WifiSendManager;

public class BookShelfFragment extends SuperFragment implements FileCallback, View.OnClickListener,
        AdapterView.OnItemClickListener, MainActivity.KeyDownListener, MainActivity.TabChangeListener,
        PullToRefreshRecyclerView.RefreshListener, WrapRecyclerView.ItemClickListener,
        WrapRecyclerView.ItemLongClickListener {

    /**
     * Simple class name, used as a log tag and as the init key for the banner ad proxy.
     */
    private static final String CLASS_NAME = BookShelfFragment.class.getSimpleName();

    /**
     * 书籍的章节更新信息，key为书籍id
     */
    private static volatile Map<String, BookUpdateInfo> updateInfoMap = new HashMap<>();

    /**
     * Lazily filled pixel caches shared by all instances; zero means not yet computed.
     * getStatusBarOffset fills all three but returns only the status bar height.
     */
    private static int toolbarHeight = 0;
    private static int statusBarHeightCache = 0;
    private static int bannerPaddingPx = 0;

    /**
     * Both top layouts are set to GONE at the end of every edit-mode switch animation, in either
     * direction.
     */
    @InjectView(R.id.fg_book_shelf_top_m2_layout)
    View topM2Layout;
    @InjectView(R.id.fg_book_shelf_top_m1_layout)
    View topM1Layout;

    /**
     * The AdapterView item click handler acts only when the clicked parent is this list;
     * groupAdapter supplies its items as the target groups for a move.
     */
    ListView listView;

    /**
     * Dimming mask shown behind the bottom popups; a tap on it hides it only when no popup is
     * showing.
     */
    @InjectView(R.id.fg_book_shelf_popup_window_bg)
    TextView popupWindowBg;

    /**
     * Transparent spacer as tall as the main activity's bottom bar, so the last shelf row can
     * scroll clear of the bar; it is created once and reused.
     */
    View footerView;

    /**
     * 最近阅读的书籍
     */
    volatile Book lastBook;

    /**
     * Activity content root, assigned only when app config A4 equals 1. While it is null, books
     * open without the cover animation and go straight to the details page.
     */
    private volatile ViewGroup contentContainer;

    /**
     * Rotation animators for the sort icon, created on first use: 0 to 90 degrees when the sort
     * popup opens and back when it closes.
     */
    private Animator sortIconShowAnim;
    private Animator sortIconHideAnim;

    /**
     * bannerImage's tag holds the operational banner item currently shown; bannerAd holds the same
     * item so a later load can tell whether the server returned a new one.
     */
    private ImageView bannerImage;
    private HomeItem bannerAd;
    /**
     * Holds SDK banner views, and also serves as the parent passed when the cover ad proxy builds
     * its view.
     */
    private ViewGroup bannerContainer;

    /**
     * Ad proxies are created on first need and destroyed in onDestroyView; the present models keep
     * the last presented ad so exposure events can include its ad id.
     */
    private AdvProxyByBookShelfCover bookCoverAd;
    private AdvProxyByBookShelfBanner bookBannerAd;
    private PresentModel coverPresentModel;
    private PresentModel bannerPresentModel;

    /**
     * Injected DAO used only by the Wi-Fi upload callbacks to list, find and resolve uploaded
     * books.
     */
    @Inject
    BookDao bookDao;

    /**
     * Taken from the refresh layout's content view in onViewCreated; every later list call depends
     * on that assignment.
     */
    WrapRecyclerView recyclerView;

    @InjectView(R.id.fg_book_shelf_frame_layout)
    PtrFrameLayout refreshLayout;

    /**
     * 内容区域，用于拦截触摸事件
     */
    @InjectView(R.id.fg_book_shelf_content_layout)
    BookShelfRelLayout contentLayout;

    /**
     * 一般模式下的title部分
     */
    @InjectView(R.id.fg_book_shelf_top_layout_normal)
    View topLayoutNormal;
    /**
     * 编辑模式下的title部分
     */
    @InjectView(R.id.fg_book_shelf_top_layout_edit)
    View topLayoutEdit;

    /**
     * Opens the welfare center and records a click stat; banner taps without an operational item
     * are also forwarded here.
     */
    @InjectView(R.id.fg_book_shelf_sign)
    ImageView signImage;
    /**
     * Background holds a frame animation that the msgPlayJumpSign message plays once.
     */
    @InjectView(R.id.fg_book_shelf_jump_sign)
    ImageView jumpSignImage;

    /**
     * In edit mode this label shows the selection count and is tinted grey when nothing is
     * selected.
     */
    @InjectView(R.id.fg_book_shelf_delete)
    TextView deleteText;
    @InjectView(R.id.fg_book_shelf_move)
    TextView moveText;
    @InjectView(R.id.fg_book_shelf_finished)
    TextView finishedText;

    @InjectView(R.id.fg_book_shelf_top_title)
    TextView titleText;
    /**
     * Tapping cycles the saved sort type; its text is updated only while edit mode is on.
     */
    @InjectView(R.id.fg_book_shelf_sort_name)
    TextView sortNameText;
    @InjectView(R.id.fg_book_shelf_sort_list)
    ImageView sortListImage;
    @InjectView(R.id.fg_book_shelf_read_record_iv)
    ImageView readRecordImage;
    @InjectView(R.id.fg_book_shelf_back_icon)
    ImageView backIcon;

    /**
     * Top-left entry image: either an operational ad whose config sits in the view tag, or the
     * welfare-center fallback when operateAdState is 2. It is hidden inside a non-root group.
     */
    @InjectView(R.id.fg_book_shelf_message_center_layout)
    GifImageView messageCenterImage;

    @InjectView(R.id.fg_book_shelf_soft_search)
    ImageView softSearchImage;
    @InjectView(R.id.fg_book_shelf_content_layout_status_bar_tv)
    View statusBarView;

    @InjectView(R.id.fg_book_shelf_select_all_item)
    TextView selectAllText;

    @InjectView(R.id.fg_book_shelf_bottom_layout_edit)
    View bottomEditLayout;

    /**
     * 书架列表适配器
     */
    private volatile BookShelfAdapter shelfAdapter = null;
    /**
     * Running sum of vertical scroll deltas; pull-to-refresh is allowed only while it is zero,
     * meaning the list is at its top.
     */
    private int scrollOffset = 0;
    /**
     * Share helper with reward type 5, used by the book long-press menu and released in
     * onDestroyView.
     */
    ShareHelper tipsHelper = null;
    /**
     * True from the end of onViewCreated until onDestroyView; tab changes do nothing while it is
     * false.
     */
    boolean viewReady = false;
    /**
     * 开书动画辅助类
     */
    public BookOpenAnimation openBookAnim = null;

    /**
     * Negative message codes, kept apart from the positive codes 1005 and 1006 used for ad
     * rotation in executeMessage.
     */
    private final int msgRetryRefresh = -102;

    private final int msgPlayJumpSign = -103;

    /**
     * Reset to -1 on each item click, then set to the clicked position. Under sort type 4, opening
     * a PDF or finishing the open animation sets it to the group count instead.
     */
    private volatile int lastClickIndex = -1;
    /**
     * Blocks item clicks and long clicks while the open-book animation runs. OpenBookCallback
     * clears it, and so do a failed or refused animation start.
     */
    private volatile boolean isOpeningBook = false;

    /**
     * 是否是编辑模式
     */
    private volatile boolean isEditMode = false;
    /**
     * Set by loadGroupBooksAsync and cleared only when the following sort finishes or is declined,
     * so one flag guards the whole load-then-sort chain.
     */
    private volatile boolean isLoadingGroup = false;

    /**
     * 当前分组列表
     */
    private List<BookGroup> bookGroups = null;

    /**
     * 本地书籍列表
     */
    private List<Book> localBooks = null;

    /**
     * Root group with id 0. currentGroup always stores a clone, so later changes to it do not
     * touch the group object it came from.
     */
    private final BookGroup rootGroup = new BookGroup(0, "");
    private volatile BookGroup currentGroup = rootGroup.cloneSlef();

    /**
     * Incremented after each shelf rebuild, update-flag load and banner load.
     */
    private final AtomicInteger updateCounter = new AtomicInteger(0);

    BookGroupAdapter groupAdapter = null;

    /**
     * 上一次的今日0元广告
     */
    private volatile AdBanner lastBookAdItem = null;

    /**
     * Maps a group id, as a string, to the last time update flags were fetched for that group;
     * loadBookUpdateFlags uses it to fetch at most once an hour per group.
     */
    private final Map<String, AtomicLong> lastLoadTimes = new LinkedHashMap<>();

    /**
     * Stays -1 until the shelf tab is first shown; after that, each return to the tab reloads the
     * operational entry and both ad configs.
     */
    int lastTabIndex = -1;

    /**
     * Id of the last opened book, used by findLastBookPosition to find the cover the open
     * animation should close onto.
     */
    String lastClickedBookId = null;

    /**
     * Stops a second BannerAdTask from starting while one runs; cleared in that task's onFinally.
     */
    private volatile boolean isLoadingBanner = false;

    /**
     * 0 means the banner config report has not run, 1 means it is running, 2 means it is done, so
     * the report runs at most once per fragment instance.
     */
    private final AtomicInteger bannerAdState = new AtomicInteger(0);

    /**
     * Count reported by the banner task; an operational image is shown only when this is above
     * zero.
     */
    private volatile int bannerAdPosition = 0;
    /**
     * Key under which the banner header is registered with ThemeManager; it is unregistered in
     * onDestroyView.
     */
    private final String headerViewTag = BookShelfFragment.class.getName() + "_header_view";
    View bannerHeaderView = null;
    /**
     * While bannerAdType is none, changeBannerAd does nothing; self means the operational image is
     * shown, and any other value is the SDK ad type.
     */
    private Adv_Type bannerAdType = Adv_Type.none;
    private Adv_Type bookAdType = Adv_Type.none;

    /**
     * Time of the last cover-ad change, for the 15-second throttle; setting it to 0 lets the next
     * call change at once.
     */
    private final AtomicLong lastBookAdChangeTime = new AtomicLong(0);
    /**
     * Set when an operational cover item should give way to an SDK ad; the next SDK onAdPresent
     * consumes it and reloads the shelf.
     */
    private final AtomicBoolean pendingBookAdReload = new AtomicBoolean(false);
    /**
     * Value 1 makes the next onBooksLoaded clear the whole list, ad item included, and reset the
     * value to 0.
     */
    private final AtomicInteger refreshPending = new AtomicInteger(0);
    private final AtomicLong lastBannerAdChangeTime = new AtomicLong(0);
    /**
     * 1 means an operational ad is loaded into messageCenterImage; 2 means the welfare-center
     * fallback is shown.
     */
    private final AtomicInteger operateAdState = new AtomicInteger(0);
    /**
     * Same 0/1/2 scheme as bannerAdState, for the one-time config report of the today-free ad
     * item.
     */
    private final AtomicInteger todayFreeAdState = new AtomicInteger(0);

    /**
     * A single listener reused for every animated opening; setOpenParams must be called before
     * each open.
     */
    private OpenBookCallback openBookCallback = new OpenBookCallback();

    public BookShelfFragment() {
    }

    /**
     * Sets up theme colors, the list, pull behaviour, touch handling, listeners, header and
     * footer, then starts loading. The recycler must be assigned before any of that. When the
     * shelf has not been initialised, initShelfGroup waits for ShelfStartupTask to finish.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores a fresh timestamp for the shelf page.
        TimeStampRegistry.getInstance().put(PageKey.shu_jia, TimeStamp.getNewInstance());

        int cs = ThemeUtil.getTopBarColor();

        topLayoutEdit.setBackgroundColor(cs);
        topLayoutNormal.setBackgroundColor(cs);
        this.recyclerView = (WrapRecyclerView) refreshLayout.getContentView();
        disableItemAnimations(this.recyclerView);
        int fc = ThemeUtil.getTopBarTextColor();
        titleText.setTextColor(fc);
        softSearchImage.setColorFilter(fc);
        sortListImage.setColorFilter(fc);
        this.openBookAnim = BookOpenAnimation.newInstance();
        // The A4 config switch decides whether book opening can use the cover animation, which
        // needs the content root as its container.
        if (UserManager.getAppConfig().getA4() == 1 && getActivity() != null) {
            try {
                this.contentContainer = (ViewGroup) getActivity().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        recyclerView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_trans));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Tells MainActivity whether the list is moving; state 0 is
                    // RecyclerView.SCROLL_STATE_IDLE.
                    super.onScrollStateChanged(recyclerView, newState);

                    FragmentActivity activity = getActivity();

                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setListScrolling(newState != 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Once scrolling settles, update flags are reloaded (throttled to once an hour per
                // group) and the now-visible books are reported.
                if (BookShelfFragment.this.recyclerView != null && shelfAdapter != null && newState == 0) {
                    try {
                        loadBookUpdateFlags();
                        shelfAdapter.reportVisibleBooks(BookShelfFragment.this.recyclerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: scrolling down 120 px and back up 120 px returns the sum to 0, which
                // lets checkCanDoRefresh allow a pull again.
                scrollOffset += dy;
            }
        });
        int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());

        // With an immersive status bar, a spacer view as tall as the status bar keeps the top bar
        // below it; otherwise the spacer collapses to 0.
        if (StatUtil.isImmersiveStatusBar()) {
            setViewHeight(statusBarView, statusBarHeight);
        } else {
            setViewHeight(statusBarView, 0);
        }

        // The 86 dp default item height is passed to the adapter in pixels.
        int defH = DensityUtil.dip2px(getActivity(), 86.0f);
        shelfAdapter = new BookShelfAdapter(getActivity(), defH);
        // Pull tuning: resistance 1.7, refresh at full header height, refresh on release rather
        // than on pull, horizontal moves ignored, and header not kept while refreshing.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setKeepHeaderWhenRefresh(false);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return scrollOffset == 0;
            }

            // No refresh work is done here; the touch listener below ends each pull on finger up,
            // so the pull is only a visual gesture.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });
        contentLayout.setTouchEventListener(new BookShelfRelLayout.TouchEventListener() {
            @Override
            public boolean onTouchDispatch(MotionEvent motionEvent) {
                // On finger up the refresh is completed whether or not one is in progress, so the
                // header always snaps back.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    boolean pl = refreshLayout.isRefreshing();
                    Logger.e(tag, "" + pl);
                    if (refreshLayout.isRefreshing()) {
                        View hv = refreshLayout.getHeaderView();
                        if (hv != null) {
                            hv.getTop();
                            refreshLayout.refreshComplete();
                        }
                    }
                    refreshLayout.refreshComplete();
                }
                // During a move, the recycler's long-click flag is returned as the result; that
                // flag is reset on every touch down and touch up.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return recyclerView.getItemViewHandLongClick();
                }
                return false;
            }

            @Override
            public void onTouchDown() {
                recyclerView.setItemViewHandLongClick(false);
            }

            @Override
            public void onTouchUp() {
                recyclerView.setItemViewHandLongClick(false);
            }
        });
        //列表的子项单击事件
        recyclerView.setOnItemClickListener(this);
        //列表的子项长按事件
        recyclerView.setOnItemLongClickListener(this);
        recyclerView.setAdapter(shelfAdapter);

        jumpSignImage.setOnClickListener(this);
        signImage.setOnClickListener(this);
        readRecordImage.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        moveText.setOnClickListener(this);
        finishedText.setOnClickListener(this);
        sortListImage.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        // Each new view starts at a fresh clone of the root group, whatever group the last view
        // showed.
        currentGroup = rootGroup.cloneSlef();

        backIcon.setOnClickListener(this);

        // Created with its second argument set to true.
        tipsHelper = new ShareHelper(getActivity(), true);
        tipsHelper.setRewardType(5);

        messageCenterImage.setOnClickListener(this);
        popupWindowBg.setOnClickListener(this);
        //添加广告位到书架顶部
        addBannerHeader();
        addFooterSpace();
        // The startup task runs with the saved startup group id, and initShelfGroup runs in its
        // onFinally, so it runs whether or not the task succeeds.
        if (!UserManager.isShelfInited()) {
            int sgid = UserManager.getStartupGroupId();
            new ShelfStartupTask(sgid) {
                @Override
                protected void onFinally() {
                    super.onFinally();
                    initShelfGroup();
                }
            }.execute();
        } else {
            initShelfGroup();
        }
        softSearchImage.setOnClickListener(this);
        softSearchImage.setColorFilter(Color.WHITE);
        viewReady = true;
        if (mGlobalView != null) {
            // This listener always returns false and never consumes a touch.
            mGlobalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        sortNameText.setOnClickListener(this);
        // Registers for the key-down and tab-change callbacks; onDestroyView unregisters it with
        // the same activity.
        MainActivity.registerListener(getActivity(), this);
        //上报埋点统计【书架：用户查看次数count】
        AdStatHelper.addToDB(buildTrackEvent(StatAction.view, null, PageKey.page_self.name()).addPageHistoryMap(getPageHistory()));
        // Delegates to ensureRecyclerReady(false); the shelf contents are loaded by
        // initShelfGroup.
        refreshShelfData();
        loadTopLeftOperateAd();
    }

    /**
     * Width is always forced to MATCH_PARENT; new params are created when the view has none yet.
     */
    private void setViewHeight(View view, int viewHeight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = viewHeight;
        }
        view.setLayoutParams(lp);
    }

    private void refreshShelfData() {
        ensureRecyclerReady(false);
    }

    /**
     * Imports built-in books into the given group with a progress dialog. On failure the group is
     * deleted without its inner books; either way the current group is then reloaded.
     */
    private void loadBuiltInBooks(final int group_id) {
        LoadBuiltInBooksTask loadBuiltInBooksTask = new LoadBuiltInBooksTask(getActivity(), group_id) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("(1)正在处理内置书籍...");
            }

            @Override
            protected void onSuccess(Boolean success) throws Exception {
                super.onSuccess(success);
                if (!success) {
                    // The list holds the task's own group id, so deleteBooksTask removes that
                    // group.
                    List<Integer> groupIds = new ArrayList<>();
                    groupIds.add(getGroupId());
                    deleteBooksTask(groupIds, null, false);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadGroupBooks(currentGroup);
            }
        };
        loadBuiltInBooksTask.execute();
    }

    /**
     * Releases adapters, listeners and ad proxies. Clearing the static update map makes
     * hasNewChapter and hasNewVersion return false until flags are loaded again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewReady = false;

        ThemeManager.getInstance().unregister(headerViewTag);

        if (shelfAdapter != null) {
            shelfAdapter.destroy();
            shelfAdapter = null;
        }

        if (groupAdapter != null) {
            groupAdapter.destory();
        }

        this.tipsHelper.release();
        updateInfoMap.clear();

        MainActivity.unregisterListener(getActivity(), this);

        if (bookCoverAd != null) {
            bookCoverAd.destroy();
        }
        if (bookBannerAd != null) {
            bookBannerAd.destroy();
        }
    }

    /**
     * Each message first cancels queued copies of its own code. The retry message re-posts itself
     * every 2 seconds while a group load is running, then jumps to the shelf.
     */
    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        removeMessage(message.what);
        if (message.what == msgRetryRefresh) {
            removeMessage(message.what);
            if (this.isLoadingGroup) {
                sendEmptyMessageDelayed(msgRetryRefresh, 2000);
                return;
            }

            jumpToBookShelf();
        } else if (message.what == msgPlayJumpSign) {
            try {
                // Plays the frame animation once, then after 1 second replaces it with the static
                // image.
                AnimationDrawable animationDrawable = (AnimationDrawable) jumpSignImage.getBackground();
                animationDrawable.setOneShot(true);
                animationDrawable.start();

                jumpSignImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpSignImage.setBackground(null);
                        jumpSignImage.setImageResource(R.drawable.f_bs_normal);
                    }
                }, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (message.what == 1005) {
            changeBookAd("executeMessage()");
        } else if (message.what == 1006) {
            changeBannerAd(false, "executeMessage()");
            Logger.e("TAG_FILTER_ADV_BANNER", "executeMessage changeBannerAd.");
        }
    }

    /**
     * Dispatches shelf events. Events that touch views are posted to the UI thread, while
     * GROUP_RELOAD calls loadGroupBooks directly. BOOK_COVER_CHANGED and AD_SWITCH_CHANGED have no
     * handling here.
     */
    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event == null) return;
        if (event.getWhat() == 0) return;
        if (event.getWhat() == EventWhat.SHELF_RELOAD) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    ensureRecyclerReady(true);
                }
            });
            return;
        }
        if (event.getWhat() == EventWhat.GROUP_RELOAD) {
            loadGroupBooks(currentGroup);
        } else if (event.getWhat() != EventWhat.BOOK_COVER_CHANGED) {
            if (event.getWhat() == EventWhat.BOOK_COVER_RELOAD) {//更新某本书的书籍封面
                try {
                    // book_index is the string put by sendBookCoverReload; negative values are
                    // ignored, and a parse failure is caught below.
                    String bookIndex = (String) event.getExtra().get("book_index");
                    if (StringUtil.isNotEmpty(bookIndex)) {
                        int index = Integer.parseInt(bookIndex);
                        if (index < 0) return;
                        postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                //列表空闲时只刷新该项，避免闪烁
                                boolean playAnimation = recyclerView != null && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout());
                                if (shelfAdapter != null) {
                                    // Example: with 20 items and index 5, only item 5 is
                                    // refreshed. An index of 25, a busy list or a refresh error
                                    // falls back to reloading the whole group.
                                    if (shelfAdapter.getItemCount() > index && playAnimation) {
                                        try {
                                            refreshVisibleItems(index, 1, "WHAT_RELOAD_BOOK_COVER_CHANGED");
                                            return;
                                        } catch (Exception e) {
                                            loadGroupBooks(currentGroup);
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                }
                                loadGroupBooks(currentGroup);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getWhat() == EventWhat.WIFI_SERVICE_STATE) {
                // The map carries "started", compared case-insensitively with "true", and "url",
                // the address shown in the upload popup.
                final HashMap map = event.getExtra();
                postRunOnUi(new UITask(getActivity(), map) {
                    @Override
                    public void run() {
                        try {
                            HashMap stateMap = (HashMap) getData();
                            if ("true".equalsIgnoreCase((String) stateMap.get("started"))) {
                                String serverAddress = (String) stateMap.get("url");
                                showWifiUploadPopup(serverAddress);
                            } else {
                                ToastUtil.show(getContext(), "WIFI服务启动失败");
                                showPopupMask(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (event.getWhat() == EventWhat.SWITCH_GROUP_VIEW) {
                // The data is the "true" or "false" string set by sendSwitchGroupView; true means
                // jump to the root group.
                String flag = (String) event.getData();
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        switchToGroupView("true".equals(flag));
                    }
                });
            } else if (event.getWhat() == EventWhat.REFRESH_BOOK_AD) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        loadGroup(currentGroup, false);
                    }
                });
            } else if (event.getWhat() == EventWhat.GROUP_INSERTED) {//插入分组，只设置当前组和加载数据
                // Reads two values from the extras map, builds the group in a task, makes it
                // current and forces a load even if one is running.
                HashMap<String, String> map = event.getExtra();
                if (map == null || map.size() == 0) return;
                String groupIdStr = map.get("");
                String groupName = map.get("");
                new BookGroupTask(getActivity(), groupIdStr, groupName) {
                    @Override
                    protected void onSuccess(BookGroup bookGroup) throws Exception {
                        super.onSuccess(bookGroup);
                        if (bookGroup == null) return;
                        ToastUtil.show(getContext(), groupName + "");
                        setCurrentGroup(bookGroup);
                        loadGroupBooksAsync(bookGroup, true, true);
                    }
                }.execute();
            } else if (event.getWhat() != EventWhat.AD_SWITCH_CHANGED) {
                // Recycles the open-book animation's resources on the UI thread.
                if (event.getWhat() == EventWhat.RECYCLE_OPEN_ANIM) {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            if (openBookAnim != null) openBookAnim.recycle();
                        }
                    });
                } else if (event.getWhat() == EventWhat.LOAD_UPDATE_FLAGS) {
                    //加载更新书籍提示
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            loadBookUpdateFlags();
                        }
                    });
                }
            }
        }
    }

    /**
     * Leaves edit mode first. With jump set, it returns to the root group and loads it; otherwise
     * it reloads the current group without a progress dialog.
     */
    private void switchToGroupView(boolean jump) {
        try {
            if (this.isEditMode) exitEditMode();
            if (jump) {
                // goToRootGroup already starts a root load, so the next call is skipped by the
                // isLoadingGroup guard unless that load has already finished.
                if (this.currentGroup.getGroupId() != rootGroup.getGroupId()) goToRootGroup();
                loadGroupBooks(rootGroup);
            } else {
                loadGroup(currentGroup, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps in the group picker list: moves every selected book to the tapped group. Group
     * id -1 opens the new-group dialog with those books instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //移动到所选分组
        if (parent == listView) {
            List<String> bookIds = new ArrayList<>();
            BookGroup toGroup = groupAdapter.getItem(position).getData();
            for (ListItem item : shelfAdapter.getListItems()) {
                if (item.getData() instanceof Book && ((ShelfState) item.getState()).isSelected()) {
                    Book book = (Book) item.getData();
                    // The group id is also written to the in-memory Book objects before the
                    // database move runs.
                    book.setGroupId(toGroup.getGroupId());
                    bookIds.add(book.getBookID());
                }
            }
            if (bookIds.size() == 0) {
                ToastUtil.show(getActivity(), "");
                return;
            }
            dismissPopup();
            if (toGroup.getGroupId() == -1) {
                showEditGroupDialog(null, bookIds);
            } else {
                moveBooksToGroup(bookIds, toGroup.getGroupId());
            }
        }
    }

    /**
     * 打开漫画书籍
     */
    private void openCartoonBook(Book book) {
        // isH5 is a case-insensitive match of the trimmed book format against a fixed format
        // string.
        boolean isH5 = "".equalsIgnoreCase(("" + book.getBookFormat()).trim());
        // On Wi-Fi the book opens at once; on mobile data the user confirms first; with neither,
        // it opens without recording a read stat unless it is H5.
        if (NetworkUtil.isWifi(getActivity())) {
            if (isH5) {
                setLastReadBook(book.getBookID());
                startActivity(CartoonReadingH5Activity.createIntent(getActivity(), book));
            } else {
                startActivity(CartoonReadingActivity.createIntentAtIndex(getActivity(), book, lastClickIndex));
            }
            recordCartoonRead();
        } else if (NetworkUtil.isGPRS(getActivity())) {
            //使用数据流量时，提示下
            SupperActivity.showChoiceDialog(getActivity(), "", "您当前正在使用数据流量，请确认是否继续阅读？", null,
                    new ChoiceClickListener.ChoiceDialogListener() {
                        @Override
                        public void onOK(Bundle data) {
                            if (isH5) {
                                setLastReadBook(book.getBookID());
                                startActivity(CartoonReadingH5Activity.createIntent(getActivity(), book));
                            } else
                                startActivity(CartoonReadingActivity.createIntentAtIndex(getActivity(), book, lastClickIndex));
                            recordCartoonRead();
                        }

                        @Override
                        public void onCancel(Bundle data) {

                        }
                    }, "", "");
        } else {
            if (isH5) {
                setLastReadBook(book.getBookID());
                startActivity(CartoonReadingH5Activity.createIntent(getActivity(), book));
                recordCartoonRead();
            } else
                startActivity(CartoonReadingActivity.createIntentAtIndex(getActivity(), book, lastClickIndex));
        }
    }

    /**
     * Records one "Cartoon_Read" stat event.
     */
    private void recordCartoonRead() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Cartoon_Read", "");
        StatUtil.onEvent(getActivity(), "Cartoon_Read", map);
    }

    /**
     * Builds the tracking params for a book. Source codes other than 6 and 7 map to null, so no
     * type entry is added for them. Imported books report their title as book_id, since they are
     * tracked by title.
     */
    public static Map<String, Object> buildBookParams(Book book) {
        if (book == null) return null;
        Map<String, Object> map = book.buildParamsMap();
        String fsf = book.getFromSource();
        fsf = "6".equals(fsf) ? "" : ("7".equals(fsf) ? "" : null);
        if (StringUtil.isNotEmpty(fsf)) {
            map.put("type", fsf);
        }
        map.put("add_time", book.getDownloadTime());
        map.put("book_source", book.getFromSource());
        if (book.isImportedBook()) {
            map.put("import", "1");
            map.put("book_id", book.getBookTitle());
        } else {
            map.put("book_id", book.getBookID());
        }
        return map;
    }

    /**
     * Order of checks: cartoon format, cartoon book, MP3, non-PDF, then PDF. Non-PDF books open
     * with the cover animation when the content root exists, otherwise on the details page. PDF
     * books go to the details page.
     */
    private void openBook(final Book book, View view) {
        if (book == null || StringUtil.isEmpty(book.getBookID()))
            return;
        // Records the book id and a click stat before any branch, so every open attempt is
        // tracked.
        ShareRequestParam.getInstance().putFavoriteBookId(book.getBookID());
        AdStatHelper.addToDB(buildTrackEvent(StatAction.click, buildBookParams(book), ""));

        String from_flag = book.getFromSource();
        // Source 7 books with no read record yet also get a first-read stat tagged with title and
        // built text.
        if (StringUtil.isNotEmpty(from_flag) && "7".equals(from_flag.trim())
                && DaoManager.getReadRecordDao().getReadRecord(book.getBookID()) == null) {
            StatUtil.onEvent("Shelf_Inside_Book_Read", book.getBookTitle() + "_" + book.getBuiltText());
        }

        //是否是漫画
        if ("".equalsIgnoreCase(book.getBookFormat())) {
            openCartoonBook(book);
            return;
        }
        if (book.isCartoonBook()) {
            setLastReadBook(book.getBookID());
            BookDetailsActivity.startCartoon(getActivity(), book);
            return;
        }
        if (book.isMp3Book()) {
            saveLastReadBook(book.getBookID(), false);
            openBookByType(book, (MainActivity) getActivity(), -1, PageKey.shu_jia.name(), getPageParamsJson());
            return;
        }
        String bookId = book.getBookID();
        if (book.getBookType() != Book.BookType.PDF && book.getBookType() != Book.BookType.PDFV2) {
            if (contentContainer == null) {
                BookDetailsActivity.start(book, getActivity(), book.getBookSF());
                setLastReadBook(bookId);
                return;
            }
            // Loads the open-book background first; the animation starts in onFinally, so it runs
            // even when loading fails.
            new LoadOpenBookBgTask(getActivity()) {
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    openBookAnimated(view, bookId, getBgRes(), book);
                }
            }.execute();
            return;
        }
        // Under sort type 4, lastClickIndex points at the first position after the groups.
        if (UserManager.getBookSortType() == 4) {
            List<BookGroup> bookGroups = this.bookGroups;
            lastClickIndex = bookGroups != null ? bookGroups.size() : -1;
        }
        //非导入书籍，文件不存在时跳转到详情页面下载
        if (book.isDownloadBook() && !FileHelper.fileExist(FileUtil.getBookFilePath(book))) {
            startActivity(BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(),
                    book.getBookTitle(), BookShelfFragment.class.getSimpleName() + ""));
            return;
        }
        BookDetailsActivity.start(book, getActivity(), book.getBookSF());
        setLastReadBook(bookId);
    }

    /**
     * Starts the cover animation with the open parameters stored in openBookCallback. A negative
     * result clears isOpeningBook; -2 opens the book directly by type. An exception opens the
     * details page with the page history appended.
     */
    private void openBookAnimated(View view, String bookId, int bgRes, Book book) {
        String tempSource = PageKey.shu_jia.name();
        String tempParams = getPageParamsJson();
        int r;
        try {
            isOpeningBook = true;
            this.openBookCallback.setOpenParams(bookId, book, tempSource, tempParams);
            r = this.openBookAnim.open(getActivity(), this.contentContainer, view, bookId, bgRes, this.openBookCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Activity activity = getActivity();
            ArrayList<String> pageHistory = SupperActivity.getPageHistory_append(activity != null ? activity.getIntent() : null, PageKey.shu_jia.name());
            BookDetailsActivity.start(book, getActivity(), book.getBookSF(), tempSource, getPageParams(), pageHistory);
            setLastReadBook(bookId);
            isOpeningBook = false;
            r = -1;
        }
        if (r < 0) {
            isOpeningBook = false;
            if (r == -2) {
                openBookByType(book, (MainActivity) getActivity(), -1, tempSource, tempParams);
                setLastReadBook(bookId);
            }
        }
    }

    /**
     * Saves the id and posts REFRESH_BOOK_AD when it differs from the saved one.
     */
    public static void setLastReadBook(String bookId) {
        saveLastReadBook(bookId, true);
    }

    /**
     * Posts the cover-change event with the index and id as strings; executeEvent has no handling
     * for this event.
     */
    public static void sendBookCoverChanged(String bookId, int book_index, DeviceCallback sender) {
        Event event = new Event(findLocation(BookShelfFragment.class), EventWhat.BOOK_COVER_CHANGED);
        HashMap map = new HashMap();
        map.put("book_index", "" + book_index);
        map.put("book_id", bookId);
        event.setExtra(map);
        sender.sendEvent(event);
    }

    /**
     * Posts the cover-reload event; executeEvent refreshes only item idx when that is possible and
     * otherwise reloads the group.
     */
    public static void sendBookCoverReload(String book_id, DeviceCallback sender, int idx) {
        Event event = new Event(findLocation(BookShelfFragment.class), EventWhat.BOOK_COVER_RELOAD);
        HashMap map = new HashMap();
        map.put("book_index", "" + idx);
        map.put("book_id", book_id);
        event.setExtra(map);
        sender.sendEvent(event);
    }

    /**
     * Compares the ids case-insensitively, so a change only in letter case sends no ad refresh.
     */
    private static void saveLastReadBook(String bookId, boolean notify) {
        String old_bookId = UserManager.getLastReadBookId();
        UserManager.setLastReadBookId(bookId);
        if (notify && !old_bookId.equalsIgnoreCase(bookId)) {
            sendRefreshBookAd();
        }
    }

    /**
     * Posts GROUP_RELOAD through the default sender, which makes executeEvent reload the current
     * group.
     */
    public static void sendGroupReload() {
        Event event = new Event(findLocation(BookShelfFragment.class), EventWhat.GROUP_RELOAD);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    public static void sendRefreshShelf() {
        sendShelfReload();
    }

    /**
     * Also posts GROUP_RELOAD, so it has the same effect as sendGroupReload.
     */
    public static void sendShelfReload() {
        Event event = new Event(findLocation(BookShelfFragment.class), EventWhat.GROUP_RELOAD);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Asks the shelf to load update flags; the one-hour per-group throttle in loadBookUpdateFlags
     * still applies.
     */
    public static void sendLoadUpdateFlags() {
        Event event = new Event(findLocation(BookShelfFragment.class), EventWhat.LOAD_UPDATE_FLAGS);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    public static void sendSwitchGroupView(boolean jump) {
        Event event = new Event(SupperActivity.findLocation(BookShelfFragment.class), EventWhat.SWITCH_GROUP_VIEW);
        event.setData(jump ? "true" : "false");
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Private trigger used by saveLastReadBook; the event reloads the current group without a
     * progress dialog.
     */
    private static void sendRefreshBookAd() {
        Event event = new Event(SupperActivity.findLocation(BookShelfFragment.class), EventWhat.REFRESH_BOOK_AD);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    /**
     * Single click dispatcher for fixed views and popup views. Popup buttons are matched by id
     * because their views are inflated anew for each popup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_book_sort_tv_sort_import_book) {
            this.showAddPopup();
            return;
        }
        if (v == sortNameText) {
            // Cycles sort types 4, 1, 3 and back to 4, saving the choice; any other current type
            // goes to 4. Example: current type 1 becomes 3.
            int bookSortType = UserManager.getBookSortType();
            SparseArray<Integer> sortTypeMap = new SparseArray<>();
            sortTypeMap.put(4, 1);
            sortTypeMap.put(1, 3);
            sortTypeMap.put(3, 4);
            this.sortBooks(sortTypeMap.get(bookSortType, 4), true, false, "");
            return;
        }
        if (v == readRecordImage) {
            AdStatHelper.addToDB(buildTrackEvent(StatAction.click, null, ""));
            startActivity(MyReadingRecordActivity.createIntent(getActivity(), BookShelfFragment.class.getSimpleName()));
            return;
        }
        if (v == messageCenterImage) {
            //已改为跳转到福利中心
            if (operateAdState.get() == 2) {
                startActivity(WelfareCenterActivityNew.newIntent(getActivity()));
                return;
            }
            if (v.getTag() instanceof OperateAd) {
                OperateAd config = (OperateAd) v.getTag();
                LandTypeRouter.dispatchLand(getActivity(), config.getLand());
                HashMap<String, Object> map = new HashMap<>();
                map.put("config", config);
                AdStatHelper.addToDB(buildTrackEvent(StatAction.click, map, ""));
            }
            return;
        }
        if (v == softSearchImage) {
            startActivity(BookSearchActivity.createIntentForBookShelf(getActivity(), true, ""));
            HashMap<String, String> map = new HashMap<>();
            map.put("Search_PV", "Shelf");
            StatUtil.onEvent(getActivity(), "Search_PV", map);
            return;
        }
        if (v == popupWindowBg) {//隐藏蒙层
            // While a popup is showing, its dismiss listener hides the mask, so the mask tap does
            // nothing here.
            if (popupWindow == null || !popupWindow.isShowing()) {
                showPopupMask(false);
            }
            return;
        }
        //编辑
        if (v.getId() == R.id.popup_book_sort_tv_sort_edit_book_shelf) {
            dismissPopup();
            this.enterEditMode();
            StatUtil.onEvent(getActivity(), "Shelf_Menu_Edit");
            return;
        }
        if (v == selectAllText) {
            // Toggles select-all based on the label's current text. Books other than DEFAULT are
            // set to the new state and counted only when selecting. Groups keep their state and
            // are counted if already selected. Example: 3 books, DEFAULT and one selected group
            // give a count of 4 when selecting.
            boolean selectAll;
            if ("".equals(selectAllText.getText().toString())) {
                selectAllText.setText("");
                selectAll = true;
            } else {
                selectAllText.setText("");
                selectAll = false;
            }

            int selectAllCount = 0;

            for (ListItem listItem : shelfAdapter.getListItems()) {
                ShelfState s = (ShelfState) listItem.getState();
                if (listItem.getData() instanceof Book) {
                    if ("DEFAULT".equals(((Book) listItem.getData()).getBookID())) {
                        s.setSelected(false);
                        continue;
                    }
                    s.setSelected(selectAll);
                    if (!selectAll) {
                        continue;
                    }
                } else if (!(listItem.getData() instanceof BookGroup) || listItem.getState() == null || !s.isSelected()) {
                    continue;
                }
                selectAllCount++;
            }
            if (selectAllCount > 0) {
                deleteText.setText(String.format(Locale.getDefault(), "", selectAllCount));
            } else {
                deleteText.setText("");
            }
            notifyShelfChanged("tvSelectAll");
            return;
        }
        if (v == finishedText) {
            this.exitEditMode();
        } else if (v == deleteText) {
            this.deleteSelected();
        } else if (v == moveText) {
            // Only selected books are collected; selected groups are not moved.
            List<String> bookIds = new ArrayList<>();
            for (ListItem item : shelfAdapter.getListItems()) {
                if (item.getData() instanceof Book && ((ShelfState) item.getState()).isSelected()) {
                    bookIds.add(((Book) item.getData()).getBookID());
                }
            }
            if (bookIds.size() == 0) {
                ToastUtil.show(getActivity(), "");
                return;
            }
            showMoveDialog(bookIds);
        } else if (v == this.sortListImage) {
            startSortIconRotation();
            showSortPopup();
            StatUtil.onEvent(getActivity(), "Shelf_Menu");
        } else if (v.getId() == R.id.popup_book_shelf_add_import_local) {//导入本地
            dismissPopup();
            this.startActivity(FileBrowserActivity.createIntent(getActivity(), currentGroup.getGroupId()));
        } else if (v.getId() == R.id.popup_book_shelf_add_import_from_yun) {//从网盘导入
            this.startActivity(UserCloudBookShelfCategoryActivity.createIntent(getActivity()));
        } else if (v.getId() == R.id.popup_book_shelf_add_download_more) {//下载更多图书
            dismissPopup();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchTab(1);
            }
        } else if (v.getId() == R.id.popup_book_shelf_add_wifi_upload_2) {// WIFI上传
            // Off Wi-Fi the data-line popup is offered instead. The dismiss listener is cleared
            // before the popup closes, so the mask stays up until the upload service reports back
            // through WIFI_SERVICE_STATE.
            if (NetworkUtil.isWifi(getActivity())) {
                SupperActivity.clearOnDismissListener(popupWindow);
                WifiSendManager.startUploadService2(this, getActivity(), "");
                dismissPopup();
            } else showDataLinePopup();
            StatUtil.onEvent(getActivity(), "Shelf_Menu_Wifi");
        } else if (v.getId() == R.id.popup_upload_wifi_btn_cancel) {
            this.dismissPopup();
            WifiSendManager.stopUploadService2(getActivity(), "");
        } else if (v == backIcon) {//返回根目录
            goToRootGroup();
        } else if (v.getId() == R.id.popup_upload_data_line_btn_cancel) {
            this.dismissPopup();
        } else if (v.getId() == R.id.popup_upload_data_line) {//切换到流量
            dismissPopup();
            startActivity(DataLineUploadActivity.createIntent(getActivity()));
        } else if (v == signImage) {
            StatUtil.onEvent("Shelf_Sign_Click");
            //上报埋点统计【签到按钮点击】
            AdStatHelper.addToDB(buildTrackEvent(StatAction.click, null, "签_button"));
            startActivity(WelfareCenterActivityNew.newIntent(getActivity()));
        }
        //广告图点击处理
        else if (v == bannerImage) {
            if (bannerImage.getTag() instanceof HomeItem) {
                HomeItem bannerItem = (HomeItem) bannerImage.getTag();
                LandInfo land = bannerItem.getLand();
                if (land != null) {
                    land.setSf(StatEvent.createTitleMap("004", bannerItem.getTitle()));
                    land.setTempIntentData(buildAdTrackingParams());
                    LandTypeRouter.dispatchLand(getActivity(), land);
                    Map<String, Object> map = new HashMap<>();

                    map.put("source", "");
                    map.put("config", bannerItem);
                    // The callback reloads the banner through the SDK path when the save reports
                    // overLimit.
                    ReaderPageForSelf.saveNewAdId(bannerItem.buildId(), Adv_Type.self, 2, "", overLimit -> onBannerClickSaved(overLimit), ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BANNER);

                    AdStatHelper.addToDB(buildTrackEvent(StatAction.click, map, "banner广告_button"));
                    StatUtil.onEvent("Shelf_Banner_Click", bannerItem.getTitle());
                    MainActivity.reportAdEvent(StatAction.click, "BookShelfBannerAd", land);
                }
            } else {
                signImage.performClick();
            }
        }
    }

    /**
     * Callback for the saved banner click: overLimit reloads the banner through the SDK path.
     */
    private void onBannerClickSaved(boolean overLimit) {
        if (overLimit) {
            loadBannerAdInternal("书架Banner[运营配置]：广告点击后->超过最大可展示次数");
        }
    }

    /**
     * 回到根目录
     */
    private void goToRootGroup() {
        // Sets the UI to root before the load, so the title and icons change at once.
        this.setCurrentGroup(rootGroup);
        reloadRootGroup();
    }

    /**
     * 根据分组设置UI
     */
    private void setCurrentGroup(BookGroup group) {
        // Stores a clone, so later edits to the caller's group do not change currentGroup. Only
        // group id 0 shows the message-center icon, and any other group shows the back icon.
        this.currentGroup = group.cloneSlef();
        titleText.setText(group.getGroupId() == 0 ? "" : group.getGroupName());
        if (group.getGroupId() == getRootGroupForTab().getGroupId()) {
            backIcon.setVisibility(View.GONE);
            messageCenterImage.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            messageCenterImage.setVisibility(View.GONE);
        }
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        selectAllText.setText("");
        if (!this.isEditMode) {
            this.isEditMode = true;
            bottomEditLayout.setVisibility(View.VISIBLE);
            EditAnimationHelper.switchIn(this.topLayoutNormal,
                    this.topLayoutEdit,
                    new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            topLayoutNormal.setVisibility(View.GONE);
                            topLayoutNormal.clearAnimation();

                            topLayoutEdit.setVisibility(View.VISIBLE);
                            bottomEditLayout.setVisibility(View.VISIBLE);
                            topLayoutEdit.clearAnimation();
                            topM2Layout.setVisibility(View.GONE);
                            topM1Layout.setVisibility(View.GONE);
                            notifyShelfChanged("procressEdit");
                        }
                    });
        } else {
            this.isEditMode = false;
            bottomEditLayout.setVisibility(View.GONE);
            EditAnimationHelper.switchOut(this.topLayoutEdit,
                    this.topLayoutNormal,
                    new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {

                            selectAllText.setText("");
                            finishedText.setText("");

                            topLayoutNormal.setVisibility(View.VISIBLE);
                            topLayoutNormal.clearAnimation();

                            topLayoutEdit.setVisibility(View.GONE);
                            bottomEditLayout.setVisibility(View.GONE);
                            topLayoutEdit.clearAnimation();
                            topM2Layout.setVisibility(View.GONE);
                            topM1Layout.setVisibility(View.GONE);
                            notifyShelfChanged("procressFinished");
                        }
                    });
        }
        deleteText.setText("");
        // In edit mode the main tab bar is told the new state, so it can hide or show its
        // controls.
        this.setMainTabBarVisible(this.isEditMode);

        if (this.isEditMode) {
            showSortPopupTitle(UserManager.getBookSortType());
        }
    }

    /**
     * 进入编辑模式，广告项不可编辑
     */
    private void enterEditMode() {
        // Ad items stay out of edit mode, so they cannot be selected or deleted.
        this.toggleEditMode();

        for (ListItem listItem : shelfAdapter.getListItems()) {
            if (listItem.getData() instanceof AdvItem) {
                ((ShelfState) listItem.getState()).setEditMode(false);
                continue;
            }
            ((ShelfState) listItem.getState()).setEditMode(true);
        }
    }

    /**
     * Clears both edit mode and selection on every item, so re-entering edit mode starts with
     * nothing selected.
     */
    private void exitEditMode() {
        this.toggleEditMode();

        for (ListItem listItem : shelfAdapter.getListItems()) {
            ShelfState s = (ShelfState) listItem.getState();
            s.setEditMode(false);
            s.setSelected(false);
        }
    }

    /**
     * Full adapter refresh, followed by a recount of the selection when in edit mode.
     */
    private void notifyShelfChanged(String callFrom) {
        if (shelfAdapter == null) return;
        String str_date = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        Logger.i(tag, "notifyItemChanged(1),from=" + callFrom + ",time=" + str_date);
        shelfAdapter.notifyDataSetChanged();
        this.updateSelectionCount();
    }

    /**
     * Notifies a range only when its end position, idx plus itemCount, lies between the first and
     * last visible positions. Example: visible 3 to 10 with idx 5 and count 1 gives 6, which is
     * notified; idx 12 is skipped.
     */
    private void refreshVisibleItems(int idx, int itemCount, String callFrom) {
        if (shelfAdapter == null) return;
        String str_date = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        try {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            Logger.i(tag, "notifyItemChanged(2),from=" + callFrom + ",time=" + str_date);
            if ((idx + itemCount) >= firstItem && (idx + itemCount) <= lastItem) {
                shelfAdapter.notifyItemRangeChanged(idx, itemCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm, groups are deleted together with the books inside them.
     */
    private void confirmDeleteGroups(Activity activity, String title, String msg, final List<Integer> groupIds, final List<String> bookIds) {
        SupperActivity.showChoiceDialog(activity, title, msg, null,
                new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle args) {
                        deleteBooksTask(groupIds, bookIds, true);
                    }

                    @Override
                    public void onCancel(Bundle args) {
                    }
                });
    }

    private void setMainTabBarVisible(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onEditModeChanged(visible);
        }
    }

    /**
     * 删除所选的分组和书籍
     */
    private void deleteSelected() {
        List<ListItem> shelfList = shelfAdapter.getListItems();
        List<Integer> groupIds = new ArrayList<>();
        List<String> bookIds = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (ListItem item : shelfList) {
            ShelfState shelfState = (ShelfState) item.getState();
            if (!shelfState.isEditMode() || !shelfState.isSelected()) continue;
            if (item.getData() instanceof BookGroup) {
                BookGroup group = (BookGroup) item.getData();
                sb.append("");
                sb.append(group.getGroupName());
                groupIds.add(group.getGroupId());
            } else if (item.getData() instanceof Book) {
                Book book = (Book) item.getData();
                bookIds.add(book.getBookID());
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        if (groupIds.size() == 0 && bookIds.size() == 0) {
            ToastUtil.show(getActivity(), "请选择你要删除的项");
            return;
        }
        String message = "你确定要删除所选的" + (groupIds.size() + bookIds.size()) + "";
        if (groupIds.size() > 0) {
            message += "" + sb.toString() + ")中的子项也会被删除。";
        }
        confirmDeleteGroups(getActivity(), "", message, groupIds, bookIds);
    }

    /**
     * A group id above 0 updates that group and its tag; 0 or -1 creates a new group. The name is
     * trimmed, and the listed books go into the group.
     */
    private void saveGroup(int groupId, String groupName, String tagID, List<String> bookIds) {
        BookGroup newGroup = new BookGroup(groupName.trim());
        int taskType = SaveBookGroupTask.MODE_ADD;
        if (groupId > 0) {
            newGroup.setGroupId(groupId);
            newGroup.setTagId(tagID);
            taskType = SaveBookGroupTask.MODE_UPDATE;
        }

        new SaveBookGroupTask(getActivity(), newGroup, taskType, bookIds) {
            @Override
            protected void onSuccess(BookGroup bookGroup) throws Exception {
                loadGroupBooks(currentGroup);
            }
        }.execute();
    }

    /**
     * 删除分组及书籍
     */
    private void deleteBooksTask(List<Integer> groupIds, List<String> bookIds, boolean deleteInnnerBooks) {
        new DeleteBooksTask(getActivity(), groupIds, bookIds, deleteInnnerBooks) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                loadGroupBooks(currentGroup);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * A positive moved count reloads the current group; zero or null shows a toast and leaves the
     * list as it is.
     */
    private void moveBooksToGroup(final List<String> bookIds, final int groupId) {
        new UpdateBookGroupTask(getActivity(), bookIds, groupId) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(Integer integer) throws Exception {
                if (integer != null && integer > 0) {
                    loadGroupBooks(currentGroup);
                } else {
                    ToastUtil.show(getActivity(), "");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Returns a new group with id 0 on each call, matching rootGroup's id.
     */
    private BookGroup getRootGroupForTab() {
        BookGroup rootGroup = new BookGroup("");
        rootGroup.setGroupId(0);
        return rootGroup;
    }

    /**
     * Id -1 marks the "new group" option; GroupPickClickListener and the list click handler open
     * the create dialog for it.
     */
    private BookGroup createNewGroupOption() {
        BookGroup group = new BookGroup();
        group.setGroupId(-1);
        group.setGroupName("");
        return group;
    }

    /**
     * Full-screen popup, padded below the 48 dp top bar plus the status bar height. Any tap on it
     * dismisses it, and dismissal turns the sort icon back. Any open popup is dismissed first.
     */
    private void showSortPopup() {
        ensureInflater();
        View contentView = this.inflater.inflate(R.layout.popup_book_sort, getPopupParent());
        int paddingHxV2 = DensityUtil.dip2px(getActivity(), 15);
        contentView.setPadding(0, DensityUtil.dip2px(getActivity(), 48) + getStatusBarOffset(), paddingHxV2, 0);
        int popupHeight = SupperApplication.getScreenHeight();
        contentView.findViewById(R.id.popup_book_sort_tv_sort_edit_book_shelf).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_sort_tv_sort_import_book).setOnClickListener(this);

        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
        contentView.setOnClickListener(view -> onSortPopupTapped(view));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        this.popupWindow.setOnDismissListener(() -> onSortPopupDismissed());
        this.popupWindow.setClippingEnabled(false);

        this.popupWindow.showAtLocation(mGlobalView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void onSortPopupTapped(View view) {
        dismissPopup();
    }

    private void onSortPopupDismissed() {
        SupperActivity.clearOnDismissListener(this.popupWindow);
        startSortIconRotationReverse();
    }

    /**
     * Updates the sort label only in edit mode, mapping sort types 4, 1, 3 and 2 to their labels.
     */
    private void showSortPopupTitle(int bookSortType) {
        if (isEditMode) {
            String sortTypeStr = bookSortType == 4 ? "" :
                    (bookSortType == 1 ? "" :
                            (bookSortType == 3 ? "" :
                                    (bookSortType == 2 ? "" : "")));
            sortNameText.setText(sortTypeStr);
        }
    }

    private List<Book> getLocalBooks() {
        return localBooks;
    }

    /**
     * 对书籍排序
     */
    private boolean sortBooks(final int bookSortType, final boolean save, boolean reFectData, String callFrom) {
        Logger.e(tag, "sortBookList(),sortMethod=" + bookSortType + ",callFrom=" + callFrom);
        if (viewDestroyed) return false;

        if (save) {
            UserManager.setBookSortType(bookSortType);
        }
        List<Book> list = getLocalBooks();

        if (list == null) return false;

        showSortPopupTitle(bookSortType);
        new BookSortTask(getActivity(), list, bookSortType) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // A progress dialog is shown only for shelves with more than 200 books.
                if (getBooks() != null && getBooks().size() > 200) {
                    showProgressDialog("");
                }
            }

            @Override
            protected void onSuccess(List<Book> data) throws Exception {
                super.onSuccess(data);
                lastBook = getLastReadBook();
                onBooksLoaded(data, getFreeBooks());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                isLoadingGroup = false;
                closeProgressDialog();
                try {
                    loadBookUpdateFlags();
                    shelfAdapter.reportVisibleBooks(BookShelfFragment.this.recyclerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
        return true;
    }

    /**
     * 首项为广告时返回1，否则返回0
     */
    private int getShelfHeaderType() {
        if (shelfAdapter.getItemCount() <= 0) {
            return 0;
        }
        Object obj = shelfAdapter.getListItem(0).getData();
        if (!(obj instanceof AdvItem) && !(obj instanceof AdBanner)) {
            return 0;
        }
        return 1;
    }

    /**
     * Rebuilds the list in order: ad item, groups (root only), last-read book, books, free books.
     * A leading ad item survives unless refreshPending is 1. Only an empty list on a shelf with
     * ads on gets a new ad item: flag 1 inserts an SDK placeholder, flag 2 the today-free banner.
     */
    private void onBooksLoaded(List<Book> data, List<Book> freeBooks) {
        if (data == null) {
            data = new ArrayList<>();
        }
        int headerType = getShelfHeaderType();

        if (headerType == 0) {
            shelfAdapter.clearItems();
        } else {
            // Keeps item 0 and removes the rest, so the ad item survives a reload.
            shelfAdapter.removeItemsFrom(headerType);
        }
        AdBanner adBannerCache = BookAdCheckTask.getCurrentShelfTag();
        if (refreshPending.get() == 1) {
            shelfAdapter.clearItems();
            setAdLoadState(false, "0");
        }

        int fg = 1000;

        if (shelfAdapter.getItemCount() == 0 && UserManager.isAdvOpen()) {
            fg = BookAdCheckTask.getAdvTypeFlag();
            if (fg == 1) {
                shelfAdapter.insertItem(0, new AdvItem(), new ShelfState(isEditMode, false));
            } else if (fg == 2) {
                insertTodayFreeAd(adBannerCache);
                lastBookAdItem = adBannerCache;
            }
        }
        String last_book_title = lastBook != null ? lastBook.getBookTitle() : "NULL";
        Logger.e(tag, "onLoadSuccess fg=" + fg + ",last_book_title=" + last_book_title);

        // The today-free config is reported once per fragment, the first time a cached banner
        // exists.
        if (todayFreeAdState.get() == 0 && adBannerCache != null) {
            todayFreeAdState.set(1);
            new AdvConfTask("TodayFreeAd") {
                @Override
                protected void onSuccess(AdPositionRequest result) {
                    super.onSuccess(result);
                    if (result != null) {
                        MainActivity.onLandAdEvent(result, getAdvPos(), getLandModel());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    todayFreeAdState.set(2);
                }
            }.setLandModel(adBannerCache.getLand()).execute();
        }
        Logger.e(tag, "onLoadSuccess(),getAdvTypeFlag()=" + fg);
        //1.添加分组
        int bookStartPositionOffset = 0;
        // Groups are listed only at root, and their count shifts where the free books go.
        if (currentGroup.getGroupId() == rootGroup.getGroupId() && bookGroups != null && bookGroups.size() > 0) {
            bookStartPositionOffset = bookGroups.size();
            for (final BookGroup bookGroup : bookGroups) {
                shelfAdapter.addItem(bookGroup, new ShelfState(isEditMode, false));
            }
        }

        //2.添加最近阅读
        if (lastBook != null && lastBook.getGroupId() == currentGroup.getGroupId()) {
            shelfAdapter.addItem(lastBook, new ShelfState(isEditMode, false));
        }

        //3.添加书籍
        int bookCount = data.size();
        for (Book book : data) {
            shelfAdapter.addItem(book, new ShelfState(isEditMode, false));
        }

        //4.免费书籍最多插在第3个位置
        if (freeBooks != null && freeBooks.size() > 0) {
            // Example: 5 groups, 10 books and 2 free books give min(15, 2) = 2, so the free books
            // land at positions 2 and 3. These positions count a leading ad item.
            int tempIndex = Math.min(bookCount + bookStartPositionOffset, 2);
            for (Book book : freeBooks) {
                shelfAdapter.insertItem(tempIndex, book, new ShelfState(isEditMode, false));
                tempIndex++;
            }
        }

        incrementUpdateCounter();
        notifyShelfChanged("onLoadSuccess()");
        // fg stays 1000 unless a placeholder was just inserted, so the SDK ad loads only after a
        // fresh flag-1 insert.
        if (fg == 1) {
            loadBookAd("onLoadSuccess()");
        }
    }

    /**
     * 显示添加（导入）图书菜单
     */
    private void showAddPopup() {
        ensureInflater();
        View contentView = this.inflater.inflate(R.layout.popup_book_shelf_add, getPopupParent());
        contentView.findViewById(R.id.popup_book_shelf_add_import_local).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_shelf_add_download_more).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_shelf_add_wifi_upload_2).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_shelf_add_import_from_yun).setOnClickListener(this);
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(view -> onAddPopupTapped(view));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        this.popupWindow.setOnDismissListener(() -> onAddPopupDismissed());
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        this.showPopupMask(true);
    }

    private void onAddPopupTapped(View view) {
        dismissPopup();
    }

    private void onAddPopupDismissed() {
        showPopupMask(false);
        SupperActivity.clearOnDismissListener(popupWindow);
    }

    /**
     * Checks visibility first, so repeated calls do not restart the fade.
     */
    private void showPopupMask(boolean show) {
        if (show) {
            if (popupWindowBg.getVisibility() == View.VISIBLE) return;
            popupWindowBg.setVisibility(View.VISIBLE);
            AnimationUtil.fadeIn(popupWindowBg, null);
        } else {
            if (popupWindowBg.getVisibility() == View.GONE) return;
            popupWindowBg.setVisibility(View.GONE);
            AnimationUtil.fadeOut(popupWindowBg, null);
        }
    }

    /**
     * Shows the Wi-Fi network name and the server address; dismissing the popup stops the upload
     * service.
     */
    private void showWifiUploadPopup(String url) {
        StatUtil.onEvent("use_wifi_upload_bk_count");
        ensureInflater();
        View contentView = this.inflater.inflate(R.layout.popup_upload_wifi_new, getPopupParent());
        contentView.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);

        TextView tv_wifi_name = ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_name));
        tv_wifi_name.setText(String.format("", getWifiSsid()));
        TextView tv_wifi_name2 = ((TextView) contentView.findViewById(R.id.popup_upload_wifi_type_tv_name));
        tv_wifi_name2.setText("请确保手机与电脑在同一局域网下\n上传书籍过程中请勿关闭此页面");
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_address)).setText(url);
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(view -> onWifiPopupTapped(view));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        this.popupWindow.setOnDismissListener(() -> onWifiPopupDismissed());
        this.popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        this.showPopupMask(true);
    }

    private void onWifiPopupTapped(View view) {
        dismissPopup();
    }

    private void onWifiPopupDismissed() {
        try {
            WifiSendManager.stopUploadService2(getActivity(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        showPopupMask(false);
        SupperActivity.clearOnDismissListener(popupWindow);
    }

    /**
     * Bottom popup that offers uploading over mobile data; unlike the other bottom popups it does
     * not show the mask.
     */
    private void showDataLinePopup() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_upload_data_line, null);
        contentView.findViewById(R.id.popup_upload_data_line_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.popup_upload_data_line).setOnClickListener(this);

        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(view -> onDataLinePopupTapped(view));
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        this.popupWindow.setOnDismissListener(() -> onDataLinePopupDismissed());
        this.popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void onDataLinePopupTapped(View view) {
        dismissPopup();
    }

    private void onDataLinePopupDismissed() {
        dismissPopup();
        SupperActivity.clearOnDismissListener(popupWindow);
    }

    /**
     * Returns whatever the connection info reports, which Android may wrap in double quotes, or an
     * empty string on error.
     */
    private String getWifiSsid() {
        String ssid;
        try {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            ssid = "";
        }
        return ssid;
    }

    /**
     * Plays the closing cover animation when returning from a book and refreshes update flags. The
     * banner resumes rotating only if it has changed before; the cover ad resumes whenever its
     * proxy exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onPageResume("0", this);
        }

        playOpenBookAnim();
        if (shelfAdapter != null) {
            try {
                loadBookUpdateFlags();
                shelfAdapter.reportVisibleBooks(this.recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bookBannerAd != null && lastBannerAdChangeTime.get() > 0) {
            changeBannerAd(false, "onResume()");
        }
        if (bookCoverAd != null) {
            changeBookAd("onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onPagePause("0");
        }
    }

    /**
     * 按下返回键时，先退出编辑模式，再返回根目录
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.isEditMode) {
                exitEditMode();
                return true;
            }

            if (this.currentGroup.getGroupId() != rootGroup.getGroupId()) {
                goToRootGroup();
                return true;
            }
        }

        return false;
    }

    private void showConfirmDialog(Activity activity, String title, String message, ChoiceClickListener.ChoiceDialogListener callback) {
        SupperActivity.showChoiceDialog(activity, title, message, null, callback);
    }

    /**
     * 显示编辑分组的对话框
     */
    private void showGroupDialog(BookGroup group) {
        this.showEditGroupDialog(group, null);
    }

    /**
     * A null group means a new group, carried as id -1 in the bundle. On OK a new group needs a
     * name, while a rename with a blank name keeps the old name.
     */
    private void showEditGroupDialog(BookGroup group, List<String> bookIds) {
        Bundle data = new Bundle();
        String message = "";
        String title;
        String content;

        if (group != null) {
            data.putInt("group_id", group.getGroupId());
            data.putString("group_name", group.getGroupName());
            data.putString("", group.getTagId());

            content = group.getGroupName();
            title = "";
        } else {
            data.putInt("group_id", -1);
            data.putString("group_name", "");

            title = "";
            content = "";
            message = "";
        }
        SupperActivity.showInputDialog(getActivity(), title, message, content, data,
                new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle data) {
                        String et_name = data.getString("et_content");
                        int group_id = data.getInt("group_id");
                        String tag_id = data.getString("");
                        String group_name_old = data.getString("group_name");
                        if (group_id == -1 && StringUtil.isEmpty(et_name)) {
                            ToastUtil.show(getActivity(), "");
                            return;
                        }
                        String newName = (StringUtil.isNotEmpty(et_name) ? et_name : group_name_old);

                        saveGroup(group_id, newName, tag_id, bookIds);
                    }

                    @Override
                    public void onCancel(Bundle data) {
                    }
                });
    }

    /**
     * 显示移动书籍的对话框
     */
    private void showMoveDialog(List<String> bookIds) {
        List<BookGroup> allGroup = new ArrayList<>();
        if (bookGroups != null && bookGroups.size() > 0) {
            for (BookGroup group : bookGroups) {
                if (currentGroup.getGroupId() == group.getGroupId()) continue;
                allGroup.add(group);
            }
        }

        if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
            allGroup.add(getRootGroupForTab());
        }

        allGroup.add(createNewGroupOption());

        DialogFactory.Builder builder = DialogFactory.Builder.create(getActivity());
        builder.setTitle("");
        String[] strings = new String[allGroup.size()];
        int idx = 0;
        for (BookGroup g : allGroup) {
            strings[idx] = g.getGroupName();
            idx++;
        }
        builder.setItems(strings, new GroupPickClickListener(bookIds, allGroup));
        builder.setNegativeButton("", null);
        builder.show();
    }

    /**
     * Reads the static map filled by loadBookUpdateFlags; it returns null before flags load or
     * after onDestroyView clears the map.
     */
    public static BookUpdateInfo getBookUpdateInfo(String book_id) {
        return updateInfoMap.get(book_id);
    }

    /**
     * 加载在线书籍的更新标志，同一分组一小时内只加载一次
     */
    private void loadBookUpdateFlags() {
        if (shelfAdapter == null || recyclerView == null) return;
        long current_time_millons = System.currentTimeMillis();
        String groupId = "" + (currentGroup != null ? currentGroup : rootGroup).getGroupId();
        AtomicLong value_l = lastLoadTimes.get(groupId);
        if (value_l != null && Math.abs(current_time_millons - value_l.get()) < 3600000L) return;
        List<Book> list = new ArrayList<>();

        //去重过滤
        Map<String, String> idMap = new HashMap<>();
        List<Book> bookList = getLocalBooks();
        if (bookList != null && bookList.size() > 0) {
            for (Book book : bookList) {
                if (book.getBookType() != Book.BookType.ONLINE) continue;
                String bid = book.getBookID();
                if (!idMap.containsKey(bid)) {
                    list.add(book);
                    idMap.put(bid, "-");
                }
            }
        }
        if (list.size() <= 0) return;
        lastLoadTimes.put(groupId, new AtomicLong(current_time_millons));
        List<Integer> updateFlagsIndexList = new ArrayList<>();
        BookRecordLoadTask bookRecordLoadTask = new BookRecordLoadTask(getActivity(), list) {
            //只检查前12本书
            final int minUpdateMark = 12;

            @Override
            protected Object run() throws Exception {
                return loadBookMap();
            }

            @Override
            protected Map<String, BookUpdateInfo> loadBookMap() throws Exception {
                // The fetched info is merged into the static map, then the indices of books with
                // new chapters are collected.
                Map<String, BookUpdateInfo> map = super.loadBookMap();
                if (map != null && map.size() != 0) {
                    updateInfoMap.putAll(map);
                    List<Book> bks = getBooks();
                    if (bks != null && bks.size() > 0) {
                        int count = 0;
                        for (Book book : bks) {
                            if (hasNewChapter(book)) {
                                updateFlagsIndexList.add(count);
                            }
                            if (++count >= minUpdateMark) {
                                break;
                            }
                        }
                        this.setCancelled(updateFlagsIndexList.size() > 0);
                        return map;
                    }
                }
                return map;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                incrementUpdateCounter();
                if (updateFlagsIndexList.size() <= 0) return;
                if (updateFlagsIndexList.size() > 0) {
                    try {
                        int firstBookIndex;
                        // Example: at root with 3 groups and 20 items, the refresh starts at 3 and
                        // covers 20 - 3 = 17 items, clamped to 12.
                        if (currentGroup.getGroupId() == rootGroup.getGroupId() && bookGroups != null) {
                            firstBookIndex = bookGroups.size();
                        } else {
                            firstBookIndex = 0;
                        }
                        int itemCount = shelfAdapter.getItemCount() - firstBookIndex;
                        itemCount = itemCount < 0 ? 0 : (itemCount > minUpdateMark ? minUpdateMark : itemCount);
                        refreshVisibleItems(Math.max(0, firstBookIndex), itemCount, "loadUpdateFlagByOnLineBook");
                        updateSelectionCount();
                    } catch (Exception e) {
                        notifyShelfChanged("loadUpdateFlagByOnLineBook");
                    }
                }
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        };
        bookRecordLoadTask.execute();
    }

    /**
     * 综合书籍的lastUpdatetime和下载时间，判断是否有新章节
     */
    public static boolean hasNewChapter(Book book) {
        boolean hasNew = false;
        if (BookShelfFragment.updateInfoMap != null && BookShelfFragment.updateInfoMap.size() != 0 && book != null) {
            if (book.getBookType() != Book.BookType.ONLINE) return false;
            if (book.getWritestatus() != 101 && book.getWritestatus() != 102) return false;
            String bookId = book.getBookID();

            BookUpdateInfo updateInfo = updateInfoMap.get(bookId);
            if (updateInfo == null) return false;

            String updatetime = book.getLastUpdateTimeForOnLine();
            long update_t = 0;
            try {
                // The baseline is parsed from the online update time in one of several formats; an
                // unmatched format gives 0.
                if (StringUtil.isNotEmpty(updatetime)) {
                    if (updatetime.matches("")) {
                        update_t = Long.parseLong(updatetime);
                    } else if (updatetime.matches("")) {
                        update_t = DateUtil2.getMillonsByDateStr(updatetime, "yyyy-MM-dd HH:mm:ss");
                    } else if (updatetime.matches("")) {
                        update_t = DateUtil2.getMillonsByDateStr(updatetime, "yyyy/MM/dd HH:mm:ss");
                    } else if (updatetime.matches("")) {
                        String datePart = updatetime.substring(0, "2000-02-01".length());
                        update_t = DateUtil2.getMillonsByDateStr(datePart, "yyyy-MM-dd");
                    } else {
                        update_t = 0;
                    }
                } else {
                    update_t = 0;
                }
                AppConfig2 appConfig2 = null;
                // With no parsed time, the baseline is the download time minus the configured
                // cache time; if that is still not positive, the book's last update time minus the
                // cache time is used.
                if (update_t <= 0 && book.getDownloadTime() > 0) {
                    appConfig2 = UserManager.getAppConfig2();
                    update_t = book.getDownloadTime() - appConfig2.getBookCacheTime();
                }
                if (update_t <= 0) {
                    AppConfig2 config = appConfig2 == null ? UserManager.getAppConfig2() : appConfig2;
                    long download_t = book.convertToLongByBookLastUpdateTime();
                    update_t = download_t - config.getBookCacheTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (updateInfo.getChapterUpdateDate() > update_t) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    /**
     * True when the server's last update date is later than the book's own last update time, under
     * the same type and status checks as hasNewChapter.
     */
    public static boolean hasNewVersion(Book book) {
        if (BookShelfFragment.updateInfoMap == null || BookShelfFragment.updateInfoMap.size() == 0) return false;
        if (book.getBookType() != Book.BookType.ONLINE) return false;
        if (book.getWritestatus() != 101 && book.getWritestatus() != 102) return false;
        String bookId = book.getBookID();

        BookUpdateInfo updateInfo = updateInfoMap.get(bookId);
        if (updateInfo == null) return false;

        long download_t = book.convertToLongByBookLastUpdateTime();
        long server_u_t = updateInfo.getLastUpdateDate();

        return server_u_t > download_t;
    }

    /**
     * Returns 0 when the map is empty or has no entry for the book.
     */
    public static long getChapterUpdateDate(String bookId) {
        if (BookShelfFragment.updateInfoMap == null || BookShelfFragment.updateInfoMap.size() == 0) return 0;
        BookUpdateInfo updateInfo = updateInfoMap.get(bookId);
        if (updateInfo == null) return 0;
        return updateInfo.getChapterUpdateDate();
    }

    /**
     * Font files (.ttf, .otf, .ttc, any case) are skipped. Any other non-empty uploaded file is
     * imported. The shelf then refreshes at once, or through the 2-second retry message while a
     * group load runs.
     */
    @Override
    public void onFileUploaded(String fileName, String filePath) {
        Logger.i(tag, "" + fileName + ",path:" + filePath);
        if (fileName.toLowerCase().endsWith(".ttf") || fileName.toLowerCase().endsWith(".otf") || fileName.toLowerCase().endsWith(".ttc")) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("file_name", file.getName());
                StatUtil.onEvent(SupperApplication.getAppContext(), "use_wifi_upload_suc_count", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<File> list = new ArrayList<>();
            list.add(file);
            WifiUploadTask importTask = new WifiUploadTask(getActivity(), list, null) {
                @Override
                protected void onSuccess(Void aVoid) throws Exception {
                    if (isLoadingGroup) {
                        sendEmptyMessageDelayed(msgRetryRefresh, 2000);
                    } else {
                        jumpToBookShelf();
                    }
                }
            };
            importTask.setFromWifi(true);
            importTask.execute();
        }
    }

    /**
     * Returns the Wi-Fi uploaded books as JSON, or null when there are none or the query fails.
     */
    @Override
    public String listFiles() {
        List<Map<String, String>> booksList;
        try {
            booksList = bookDao.getBookListByWifiUpload();
        } catch (Exception e) {
            e.printStackTrace();
            booksList = null;
        }

        if (booksList != null && booksList.size() != 0) {
            return GsonUtil.getGson().toJson(booksList);
        }
        return null;
    }

    /**
     * Font names are skipped, as in onFileUploaded. The book is found by title and deleted alone,
     * without group or inner-book deletion, and then the shelf refreshes.
     */
    @Override
    public void deleteFileByName(final String fileName) {
        if (fileName.toLowerCase().endsWith(".ttf") || fileName.toLowerCase().endsWith(".otf") || fileName.toLowerCase().endsWith(".ttc")) {
            return;
        }
        Book book = null;
        try {
            book = bookDao.getBookByWifiAndTitle(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (book == null)
            return;
        List<String> ids = new ArrayList<>();
        ids.add(book.getBookID());
        new DeleteBooksTask(getActivity(), null, ids, false) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                jumpToBookShelf();
            }
        }.execute();
    }

    /**
     * Prefers the book's final file, then its temporary import file, and otherwise returns null;
     * font names also return null.
     */
    @Override
    public String getFilePath(String fileName) {
        if (fileName.toLowerCase().endsWith(".ttf") || fileName.toLowerCase().endsWith(".otf") || fileName.toLowerCase().endsWith(".ttc")) {
            return null;
        }
        Book book;
        try {
            book = bookDao.getBookByWifiAndTitle(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        }
        if (book == null) return null;
        String filePath = FileUtil.getBookFilePath(book);
        if (FileHelper.fileExist(filePath)) {
            return filePath;
        }
        String tmpPath = book.getTmpImportFilePath();
        if (FileHelper.fileExist(tmpPath)) {
            return tmpPath;
        }
        return null;
    }

    /**
     * 加载根目录数据
     */
    private void reloadRootGroup() {
        loadGroupBooks(rootGroup);
    }

    /**
     * With a default group required, a group named after the app is created, filled with built-in
     * books and then loaded. Otherwise the current group loads with force. The banner loads with
     * action 1 either way.
     */
    private void initShelfGroup() {
        if (StatUtil.needDefaultGroup()) {
            createGroupNamed(getResources().getString(R.string.act_name));
        } else {
            loadGroupBooksAsync(currentGroup, true, true);
        }
        //初始化banner广告位
        loadBannerAd(1);
    }

    private void createGroupNamed(String groupName) {
        BookGroup newGroup = new BookGroup(groupName);
        new SaveBookGroupTask(getActivity(), newGroup, SaveBookGroupTask.MODE_ADD, null) {
            @Override
            protected void onSuccess(BookGroup bookGroup) throws Exception {
                super.onSuccess(bookGroup);
                loadBuiltInBooks(bookGroup.getGroupId());
            }
        }.execute();
    }

    /**
     * The footer height comes from MainActivity's bottom bar, so this needs MainActivity as host.
     */
    private void addFooterSpace() {
        int bottomHeight = ((MainActivity) getActivity()).getBottomBarHeight();
        if (footerView == null) {
            footerView = new View(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
            footerView.setLayoutParams(params);
            footerView.setBackgroundColor(Color.TRANSPARENT);
        }
        this.recyclerView.addFooterView(footerView, false);
    }

    /**
     * 子项点击事件
     */
    @Override
    public void onItemClick(View view, int position) {
        if (isOpeningBook) return;
        if (position < 0 || position >= shelfAdapter.getItemCount()) return;
        lastClickIndex = -1;
        boolean atClick = false;
        //在编辑模式下，切换选中状态
        if (isEditMode) {
            ShelfState shelfState = (ShelfState) shelfAdapter.getListItem(position).getState();
            shelfState.setSelected(!shelfState.isSelected());
            refreshVisibleItems(position, 1, "onItemClick");
            this.updateSelectionCount();
            return;
        }

        Book book;
        if (shelfAdapter.getListItem(position).getData() instanceof Book) {
            book = (Book) shelfAdapter.getListItem(position).getData();
            lastClickedBookId = book.getBookID();
            atClick = true;
        } else {
            if (shelfAdapter.getListItem(position).getData() instanceof BookGroup) {
                BookGroup group = (BookGroup) shelfAdapter.getListItem(position).getData();
                setCurrentGroup(group);
                loadGroupBooks(group);
            } else if (shelfAdapter.getListItem(position).getData() instanceof AdBanner) {
                AdBanner adBanner = (AdBanner) shelfAdapter.getListItem(position).getData();
                try {
                    if (adBanner.getLand() != null) {
                        LandInfo land = adBanner.getLand();
                        land.setTempIntentData(buildAdTrackingParams());
                        LandTypeRouter.dispatchLand(getActivity(), land);
                        MainActivity.reportAdEvent(StatAction.click, "TodayFreeAd", land);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("config", adBanner);
                map.put("source", "");

                // The click is saved toward the ad's show limit; overLimit drops the item through
                // onTodayFreeAdClickSaved.
                ReaderPageForSelf.saveNewAdId(adBanner.getRecommendId(), Adv_Type.self, 2, "", overLimit -> onTodayFreeAdClickSaved(overLimit), ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BOOK_COVER);

                AdStatHelper.addToDB(buildTrackEvent(StatAction.click, map, ""));
            }
            book = null;
        }
        if (atClick) {
            // The DEFAULT book records a click stat only and never opens.
            if ("DEFAULT".equals(book.getBookID())) {
                AdStatHelper.addToDB(buildTrackEvent(StatAction.click, null, ""));
                return;
            }
            lastClickIndex = position;
            openBook(book, view);
        }
    }

    /**
     * Setting refreshPending makes the next rebuild clear the ad item too, so the reload can pick
     * a new one.
     */
    private void onTodayFreeAdClickSaved(boolean overLimit) {
        if (overLimit) {
            //广告点击后，需要重新加载数据
            setAdLoadState(true, "2");
            loadGroupBooks(currentGroup);
        }
    }

    /**
     * Extras passed to landing pages so they can attribute their source: page key, page params,
     * page history and fragment class.
     */
    private Map<String, String> buildAdTrackingParams() {
        Map<String, String> map = new HashMap<>();
        map.put("_s_from_m_address_e_", PageKey.shu_jia.name());
        map.put("KEY_FROM_URL_PARAMS", getPageParamsJson());
        map.put("KEY_FROM_PAGE_HISTORY", SupperActivity.getPageHistory_append_to_str(getActivity().getIntent(), PageKey.shu_jia.name()));
        map.put("_s_fragment_cls_name_", getClass().getName());
        return map;
    }

    /**
     * Fixed cache file name for a temporary cover image.
     */
    public static String getTempCoverPath() {
        return FileUtil.getCacheDir() + "bf_temp.jpg";
    }

    /**
     * Builds the long-press menu. Book menus depend on download state, cartoon format and channel.
     * BookMenuClickListener dispatches on the label text at the tapped index, so these arrays and
     * its comparisons must use the same strings.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        if (isOpeningBook) return false;
        if (shelfAdapter == null || shelfAdapter.getItemCount() <= 0) return false;
        if (position < 0 || position >= shelfAdapter.getItemCount()) return false;
        DialogFactory.Builder builder = DialogFactory.Builder.create(getActivity());
        ListItem listItem = shelfAdapter.getListItem(position);
        if (listItem == null) return false;
        Object obj = listItem.getData();
        if (obj == null) {
            Logger.e(tag, "onItemLongClick(),obj is null");
            return false;
        }
        if (!(obj instanceof AdapterItem)) {
            Logger.e(tag, "onItemLongClick(),obj.clsName=" + obj.getClass().getName());
            return false;
        }
        AdapterItem gridItem = (AdapterItem) obj;
        if (gridItem instanceof Book) {
            Book book = ((Book) gridItem);
            if (book.getBookID().equals("DEFAULT")) {
                // The DEFAULT book consumes the long press without showing a menu.
                return true;
            }
            builder.setTitle(book.getBookTitle());
            String[] listItems;

            if (book.isDownloadBook()) {
                if (book.isCartoonBook())
                    listItems = new String[]{"", "", "", ""};
                else if (StatUtil.isSecondChannel())
                    listItems = new String[]{"", "", "", ""};
                else {
                    listItems = new String[]{"", "", "", "", ""};
                }
            } else {
                //本地导入的书籍
                listItems = new String[]{"", "", ""};
            }

            builder.setItems(listItems, new BookMenuClickListener(book, view, listItems));
        } else {
            if (!(gridItem instanceof BookGroup)) {
                return true;
            }
            BookGroup group = (BookGroup) gridItem;
            builder.setTitle(group.getGroupName());
            builder.setItems(new String[]{"", "", "", ""},
                    new GroupMenuClickListener(group));
        }
        builder.setNegativeButton("", null);
        builder.show();
        return true;
    }

    /**
     * 统计选中的数量并刷新底部按钮
     */
    private void updateSelectionCount() {
        if (!this.isEditMode) return;

        int selectedCount = 0;
        for (ListItem item : shelfAdapter.getListItems()) {
            final ShelfState shelfState = (ShelfState) item.getState();
            if (item.getData() instanceof Book) {
                if ("DEFAULT".equals(((Book) item.getData()).getBookID())) {
                    shelfState.setSelected(false);
                    continue;
                }
                if (item.getState() == null) continue;
                if (shelfState.isSelected()) {
                    selectedCount++;
                }
            } else if (item.getData() instanceof BookGroup) {
                if (item.getState() == null) continue;
                if (shelfState.isSelected()) {
                    selectedCount++;
                }
            } else if (item.getData() instanceof AdBanner) {
                if (item.getState() == null) continue;
                if (shelfState.isSelected()) {
                    selectedCount++;
                }
            }
        }

        if (selectedCount <= 0) {
            deleteText.setTextColor(getResources().getColor(R.color.col_919191));
            moveText.setTextColor(getResources().getColor(R.color.col_919191));
        } else {
            deleteText.setTextColor(Color.parseColor(GlobalConfig.GLOBAL_COLOR_STR));
            moveText.setTextColor(Color.parseColor(GlobalConfig.GLOBAL_COLOR_STR));
        }
        if (selectedCount > 0) {
            deleteText.setText(String.format(Locale.getDefault(), "", selectedCount));
        } else {
            deleteText.setText("");
        }
    }

    /**
     * Reloads with a progress dialog but not forced, so it is skipped while another load runs.
     */
    private void loadGroupBooks(BookGroup group) {
        loadGroupBooksAsync(group, true, false);
    }

    private void loadGroup(BookGroup group, boolean showProgress) {
        loadGroupBooksAsync(group, showProgress, false);
    }

    /**
     * A non-forced call returns while a load runs; a forced call starts anyway. The progress
     * dialog appears only when the shelf tab is current. Sorting in onFinally rebuilds the list
     * and clears isLoadingGroup; when sorting declines, the flag and dialog are cleared here.
     */
    private void loadGroupBooksAsync(BookGroup group, boolean showProgress, boolean force) {
        if (!force && isLoadingGroup) {
            return;
        }
        isLoadingGroup = true;
        new ShelfGroupLoadTask(getActivity(), group, force) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (getActivity() instanceof MainActivity
                        && ((MainActivity) getActivity()).getCurrentTabIndex() == 0 && showProgress) {
                    showProgressDialog("");
                }
            }

            @Override
            protected void onSuccess(List<Book> list) throws Exception {
                super.onSuccess(list);
                // Groups are stored before the destroyed-view check, so they are kept even when
                // the view is gone.
                if (getGroups() != null) {
                    bookGroups = getGroups();
                }
                if (BookShelfFragment.this.viewDestroyed) {
                    return;
                }
                List<Book> books = list == null || list.size() == 0 ? new ArrayList<>() : list;
                // The current group is taken from the task result, so the title matches what was
                // loaded.
                setCurrentGroup(getGroup());
                localBooks = books;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                int sortType = UserManager.getBookSortType();
                if (!sortBooks(sortType, false, force, "loadBookGroupFromLocal()")) {
                    isLoadingGroup = false;
                    closeProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Ignores other tabs. The first visit only loads flags; later returns also reload the top-left
     * entry and both ad configs. A pending main-tab flag of 1 resets and jumps to root.
     */
    @Override
    public void onTabChangedTo(int new_tab_index) {
        if (new_tab_index != getTabIndex()) return;
        if (new_tab_index == 0 && viewReady) {
            loadBookUpdateFlags();
            if (lastTabIndex != -1) {
                //切换回来时，重新加载运营位和广告配置
                loadTopLeftOperateAd();
                reloadBookAdConfig();
                reloadBannerAdConfig();
            }
            if (shelfAdapter != null && MainActivity.getMainTabFlag() == 1) {
                MainActivity.resetMainTabFlag();
                switchToGroupView(true);
            }
            lastTabIndex = new_tab_index;
        }
    }

    @Override
    public int getTabIndex() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getTabIndex(BookShelfFragment.class);
        }
        return 0;
    }

    private void ensureRecyclerReady(boolean reflectApater) {
        if (recyclerView == null) {
        }
    }

    /**
     * Runs when returning while the open animation is still open. It scrolls to the last opened
     * book and gives the animation that cover's window position, minus the status bar, to close
     * onto. It then applies a day or night background and replaces the close listener with a
     * no-op.
     */
    private void playOpenBookAnim() {
        //开书动画
        BookOpenAnimation anim = this.openBookAnim;
        if (anim == null || anim.isNotOpening()) return;
        if (this.contentContainer == null) return;
        this.recyclerView.smoothScrollToPosition(0);
        int last_book_index = findLastBookPosition();
        View lastBookView = this.shelfAdapter.getItemView(last_book_index);
        if (lastBookView != null) {
            ImageView imageView = (ImageView) lastBookView.findViewById(R.id.item_book_shelf_iv);
            if (imageView != null) {
                recyclerView.scrollToPosition(last_book_index);
                int[] xy = new int[2];
                int statusBarHeight = DensityUtil.getStatusBarHeightByContext(getActivity());
                imageView.getLocationInWindow(xy);
                xy[1] -= statusBarHeight;
                if (this.openBookAnim != null) this.openBookAnim.setLocation(xy);
            }
        }
        new LoadOpenBookBgTask(getActivity()) {
            @Override
            protected void onSuccess(Integer integer) throws Exception {
                super.onSuccess(integer);
                ImageView v = openBookAnim.getBackgroundView();
                ImageView loadingView = openBookAnim.getLoadingView();
                TextView textView = openBookAnim.getSloganView();
                boolean isNight = ThemeManager.getInstance().getThemeName().equals("night");
                if (v != null) {
                    if (isNight) {
                        v.setBackgroundColor(getResources().getColor(R.color.col_101418));
                        textView.setTextColor(getResources().getColor(R.color.col_1c232c));
                        loadingView.setImageResource(R.drawable.book_read_loading_night);
                    } else {
                        v.setBackgroundResource(integer);
                        textView.setTextColor(Color.parseColor(""));
                        loadingView.setImageResource(R.drawable.book_read_loading);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                clearOpenBookCallback();
            }
        }.execute();
    }

    /**
     * 最后一次开书的位置，没有记录时取第一本书
     */
    private int findLastBookPosition() {
        int itemCount = shelfAdapter.getItemCount();
        int lastBookPosition = 0;
        for (int i = 0; i < itemCount; i++) {
            Object lItemObj = shelfAdapter.getListItem(i).getData();
            if (lItemObj instanceof Book) {
                if (lastClickedBookId == null) {
                    return i;
                }
                if (lastClickedBookId.equals(((Book) lItemObj).getBookID())) {
                    return i;
                }
            }
        }
        return lastBookPosition;
    }

    private void clearOpenBookCallback() {
        if (openBookAnim == null) return;
        openBookAnim.setCloseListener(new BookOpenAnimation.CloseFinishListener() {
            @Override
            public void onCloseFinished() {
            }
        });
    }

    /**
     * MP3 and PDF books return without action. PDFV2 goes to details when its file is missing and
     * otherwise shows an unsupported-format toast. Unknown types get a toast. EPUB, TXT, ONLINE,
     * EBK2 and UMD open the reader with stat and page extras.
     */
    private void openBookByType(Book book, MainActivity activity, int book_index, String from_source, String str_json_params) {
        if (book == null || activity == null) {
            return;
        }

        if (activity.isSelfDestoryed()) return;

        Book.BookType type = book.getBookType();
        String FROM = BookShelfFragment.class.getSimpleName();

        if (book.isMp3Book()) {
            return;
        }
        if (type == Book.BookType.PDF) {
            return;
        }
        if (type == Book.BookType.PDFV2) {
            try {
                //非导入书籍，文件不存在时跳转到详情页面下载
                if (book.isDownloadBook() && !FileHelper.fileExist(FileUtil.getBookFilePath(book))) {
                    startActivity(BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(),
                            book.getBookTitle(), FROM + ""));
                    return;
                }
                PdfToastHelper.showPdfUnsupported(activity, book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != Book.BookType.EPUB && type != Book.BookType.TXT && type != Book.BookType.ONLINE
                && type != Book.BookType.EBK2 && type != Book.BookType.UMD) {
            ToastUtil.show(activity, type + "");
        } else {
            // A downloaded EPUB with no file is looked up in a fixed folder on external storage by
            // the name in its URL; if that file is missing or empty, the details page opens
            // instead.
            if (book.isDownloadBook() && book.getBookType() == Book.BookType.EPUB && !FileHelper.fileExist(FileUtil.getBookFilePath(book))) {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AIReader/";
                filePath += StringUtil.getFileName(book.getBookURL());
                File localFile = new File(filePath);
                if (!filePath.toLowerCase().endsWith("")) {
                    return;
                }
                if (!localFile.exists() || localFile.length() <= 0) {//epub本地文件不存在
                    Intent detailIntent = BookDetailsActivity.createIntent(SupperApplication.getAppContext(), book.getBookID(),
                            book.getBookTitle(), FROM + "");
                    SupperActivity.putFromAddressAndPageListToIntent(detailIntent, from_source, activity.getIntent());
                    SupperActivity.putPageParamsToIntent(detailIntent, str_json_params);
                    startActivity(detailIntent);
                    return;
                }
            }

            Intent in = BookReadingActivityNew.createIntent(activity, book, "BookShelfFragment.gotoBookReadingActivity()");
            if (book_index >= 0) {
                in.putExtra("book_index", book_index);
            }
            StatEvent statEvent = book.getBookSF();
            if (statEvent != null)
                SupperActivity.putSfToIntent(statEvent, in);
            SupperActivity.putFromAddressAndPageListToIntent(in, from_source, activity.getIntent());
            SupperActivity.putPageParamsToIntent(in, str_json_params);
            startActivity(in);
            // With the A4 switch on, the reader opens with a fade transition.
            if (UserManager.getAppConfig().getA4() == 1) {
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }
    }

    /**
     * Example: if the status bar height is unknown and density is 3, the fallback is 25 dp = 75
     * px.
     */
    private int getStatusBarOffset() {
        if (toolbarHeight == 0) {
            toolbarHeight = DensityUtil.dip2px(getActivity(), 48);
        }
        if (bannerPaddingPx == 0) {
            bannerPaddingPx = DensityUtil.dip2px(getActivity(), 9);
        }
        if (statusBarHeightCache == 0) {
            statusBarHeightCache = DensityUtil.getStatusBarHeight(getActivity());
        }
        if (statusBarHeightCache <= 0) {
            statusBarHeightCache = DensityUtil.dip2px(getActivity(), 25);
        }
        return statusBarHeightCache;
    }

    /**
     * Animators are built once and reused; each rotation takes 200 ms.
     */
    private void startSortIconRotation() {
        if (sortIconShowAnim == null) {
            sortIconShowAnim = ObjectAnimator.ofFloat(sortListImage, "rotation", 0, 90);
            sortIconShowAnim.setDuration(200);
        }
        sortIconShowAnim.start();
    }

    private void startSortIconRotationReverse() {
        if (sortIconHideAnim == null) {
            sortIconHideAnim = ObjectAnimator.ofFloat(sortListImage, "rotation", 90, 0);
            sortIconHideAnim.setDuration(200);
        }
        sortIconHideAnim.start();
    }

    /**
     * 加载banner数据
     *
     * @param action 1:初始化加载 2:切换到该页面时加载
     */
    private void loadBannerAd(final int action) {
        if (!UserManager.isAdvOpen()) {
            removeBannerHeader("1");
            Logger.e("TAG_FILTER_ADV_BANNER", "loadAdBanner(),广告开关~关闭");
            return;
        }
        if (!NetworkUtil.isAvailable(this.getActivity())) {
            Logger.e("TAG_FILTER_ADV_BANNER", "");
            return;
        }

        if (isLoadingBanner) return;
        isLoadingBanner = true;
        BannerAdTask bannerAdTask = new BannerAdTask(getActivity(), action) {

            @Override
            protected void onSuccess(List<HomeItem> bannerItems) throws Exception {
                super.onSuccess(bannerItems);
                if (bannerItems != null && bannerItems.size() > 0 && bannerAdState.get() == 0) {
                    bannerAdState.set(1);
                    new AdvConfTask("BookShelfBannerAd") {
                        @Override
                        protected void onSuccess(AdPositionRequest result) {
                            super.onSuccess(result);
                            if (result != null) {
                                MainActivity.onLandAdEvent(result, getAdvPos(), getLandModel());
                            }
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            bannerAdState.set(2);
                        }
                    }.setLandModel(bannerItems.get(0).getLand()).execute();
                }
                Random random = new Random();

                int bannerItemCount = bannerItems != null ? bannerItems.size() : 0;
                int randomNum = random.nextInt(100);
                Logger.e("TAG_FILTER_ADV_BANNER", "loadAdBanner()->onSuccess(),randomNum=" + randomNum + "" + getTotalWeight() + ",yy.size()=" + bannerItemCount);
                //按权重决定显示SDK广告还是运营配置
                if (randomNum >= getTotalWeight()) {
                    loadBannerAdInternal("书架Banner[运营配置]:随机到了SDK");
                } else if (bannerImage != null) {
                    bannerAdPosition = getCount();
                    HomeItem bannerItem = null;
                    if (bannerAdPosition > 0 && bannerItems != null && bannerItems.size() > 0) {
                        bannerItem = bannerItems.get(0);
                    }
                    if (bannerItem == null) {
                        //服务端没有返回广告数据，移除banner
                        removeBannerHeader("2");
                        return;
                    }
                    // For source 2, an item with the same id as the one shown is kept without
                    // reloading or reporting.
                    if (getSourceId() == 2 && bannerAd != null
                            && bannerAd.buildId().equalsIgnoreCase(bannerItem.buildId())) {
                        return;
                    }
                    bannerAd = bannerItem;
                    bannerImage.setTag(bannerItem);
                    String imageUrlShow = ApiClient.getCdnUrl(bannerItem.getImg());
                    ImageLoaderUtil.displayCoverImage(imageUrlShow, bannerItem, bannerImage);
                    Map<String, Object> map = new HashMap<>();
                    map.put("source", "");
                    map.put("config", bannerItem);
                    AdStatHelper.addToDB(buildTrackEvent(StatAction.view, map, "banner广告_button"));
                    Logger.e("TAG_FILTER_ADV_BANNER", "" + bannerAdPosition + ",url=" + imageUrlShow);
                    StatUtil.onEvent("Shelf_Banner_PV", bannerItem.getTitle());
                    MainActivity.reportAdEvent(StatAction.view, "BookShelfBannerAd", bannerItem.getLand());
                    bannerAdType = Adv_Type.self;
                    // Rotation is first scheduled 15 seconds after the image is shown, on the task
                    // handler.
                    AppHandler.getTaskHandler().postDelayed(() -> scheduleNextBanner(), 15000L);
                }
            }

            private void scheduleNextBanner() {
                changeBannerAd(false, "");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (GlobalConfig.isDebugModel()) {
                    Logger.e("TAG_FILTER_ADV_BANNER", "loadAdBanner()->onException(),msg=" + ExceptionUtil.getStackTrace(e));
                }
                // Only source 1 falls back to the SDK banner when the request fails.
                if (getSourceId() == 1) {
                    loadBannerAdInternal("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // The loading flag is cleared and visible-book reporting enabled whether the
                // request succeeded or failed.
                super.onFinally();
                incrementUpdateCounter();
                isLoadingBanner = false;
                if (shelfAdapter != null) {
                    shelfAdapter.enableReporting();
                    shelfAdapter.reportVisibleBooks(recyclerView);
                }
            }
        };
        bannerAdTask.execute();
    }

    private void incrementUpdateCounter() {
        updateCounter.incrementAndGet();
    }

    /**
     * Every stat record is filed under the shelf page; a non-null object is serialised to JSON as
     * the action params.
     */
    private StatRecord buildTrackEvent(StatAction action, Object object, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.shu_jia.name());
        statRecord.setParentPage(null);
        statRecord.addParamForPage(getPageParams());
        statRecord.setAction(action.name());
        if (object != null)
            statRecord.setActionParams(GsonUtil.getGson().toJson(object));
        statRecord.setTarget(target);
        return statRecord;
    }

    /**
     * Inflates the banner header once, keeps its image and container, and registers it for theme
     * changes.
     */
    private void addBannerHeader() {
        if (recyclerView.getHeaderViewCount() > 0) return;
        View shelfAdvBanner = LayoutInflater.from(getActivity()).inflate(R.layout.layout_book_shelf_advert_banner,
                recyclerView, false);
        bannerImage = (ImageView) shelfAdvBanner.findViewById(R.id.layout_shelf_ad_banner_placeholder);
        bannerContainer = (ViewGroup) shelfAdvBanner.findViewById(R.id.layout_shelf_ad_banner_container);
        bannerImage.setOnClickListener(this);
        ThemeManager.getInstance().register(headerViewTag, shelfAdvBanner);
        recyclerView.addHeaderView(shelfAdvBanner, false);
        bannerHeaderView = shelfAdvBanner;
    }

    /**
     * Removes the kept header; errors from the list are caught and logged.
     */
    private void removeBannerHeader(String from) {
        if (bannerHeaderView != null) {
            try {
                Logger.e("TAG_FILTER_ADV_BANNER", "removeHeaderView(),from=" + from);
                recyclerView.removeHeaderView(bannerHeaderView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears bannerAd first, so changeBannerAd's operational branch will not reuse the old item.
     * It then checks the ad switch and the banner config before building the SDK banner.
     */
    private void loadBannerAdInternal(String from) {
        bannerAd = null;
        Logger.e("TAG_FILTER_ADV_BANNER", "loadAd(),from=" + from);
        if (!UserManager.isAdvOpen()) {
            Logger.e("TAG_FILTER_ADV_BANNER", "loadAd(),adv close.");
            return;
        }
        AdConfig adConfig_config = UserManager.getAdConfig();
        if (adConfig_config == null) {
            Logger.e("TAG_FILTER_ADV_BANNER", "loadAd(),AdvPosResult is null");
            return;
        }
        if (adConfig_config.getBookShelfBanner() == null) {
            Logger.e("TAG_FILTER_ADV_BANNER", "loadAd(),getBookShelfBanner is null");
            return;
        }
        addBannerAd();
    }

    /**
     * When the cover proxy exists, the ad is only re-inserted, and only when not paused; otherwise
     * the proxy is created and loaded.
     */
    private void loadBookAd(String from) {
        if (!UserManager.isAdvOpen()) {
            Logger.e("TAG_FILTER_ADV_BOOK", "loadBookAd(),adv close.");
            return;
        }
        if (bookCoverAd != null) {
            if (!paused) {
                Logger.e("TAG_FILTER_ADV_BOOK", "loadBookAd(),adv reset,resultCode=" + insertBookAdToShelf());
            }
            return;
        }
        addBookAd();
    }

    /**
     * Puts the SDK cover ad at position 0. Returns -1 without an adapter, -2 without a proxy, -3
     * without an ad view, and 1 on success. An existing ad item at 0 is reused and refreshed
     * alone; a new item gets a full refresh.
     */
    private int insertBookAdToShelf() {
        if (shelfAdapter == null) {
            Logger.e("TAG_FILTER_ADV_BOOK", "insertBookAdToShelf(),mRecyclerAdapter is null");
            return -1;
        }
        if (bookCoverAd == null) {
            Logger.e("TAG_FILTER_ADV_BOOK", "insertBookAdToShelf(),bookAdManager is null");
            return -2;
        }

        int insertPosition = 0;
        AdvItem bookAd = null;
        //首项已是广告项时复用
        if (shelfAdapter.getItemCount() > 0) {
            Object obj = shelfAdapter.getListItem(0).getData();
            if (obj instanceof AdvItem) {
                bookAd = (AdvItem) obj;
            }
        }

        boolean notify = false;
        if (bookAd == null) {
            notify = true;
            bookAd = new AdvItem();
        }
        NativeAdResponse data = bookCoverAd.getAdvertEntity(tag + "_insertBookAdToShelf()", null);
        if (data != null) {
            bookAd.setDavTitle(data.getTitle());
        }
        View adView = bookCoverAd.getAdvertEntityView(bannerContainer, data);
        if (adView != null) {
            bookAd.setAdvView(adView);
            bookAd.setType(bookAdType.name());
            if (notify) {
                shelfAdapter.insertItem(insertPosition, bookAd, new ShelfState(isEditMode, false));
                notifyShelfChanged("insertBookAdToShelf(),SDK广告");
            } else {
                refreshVisibleItems(insertPosition, 1, "insertBookAdToShelf(),SDK广告");
            }
            bookCoverAd.show(adView, data);
            Logger.e("TAG_FILTER_ADV_BOOK", "insertBookAdToShelf(),bookAdManager.show");
            trackAdExposure(true);

            return 1;
        }
        Logger.e("TAG_FILTER_ADV_BOOK", "insertBookAdToShelf(),adView is null");
        return -3;
    }

    private Adv_Type getBookAdType() {
        if (bookCoverAd != null) {
            return bookCoverAd.getAdvType();
        }
        return Adv_Type.none;
    }

    /**
     * Creates and loads the cover proxy on first use; later calls only rotate it. onAdPresent
     * consumes pendingBookAdReload, marking a full clear and reloading so the SDK item replaces
     * the operational one.
     */
    private void addBookAd() {
        Logger.e("TAG_FILTER_ADV_BOOK", "addBookAd()");

        if (bookCoverAd == null) {
            bookCoverAd = new AdvProxyByBookShelfCover(getActivity(), "", PageKey.shu_jia);
            bookCoverAd.initAd(tag);

            bookCoverAd.setCallback(new ADCallback() {
                @Override
                public void onAdPresent(PresentModel model) {
                    coverPresentModel = model;
                    bookAdType = bookCoverAd.getAdvType();
                    Logger.e("TAG_FILTER_ADV_BOOK", "onAdPresent(" + getBookAdType().name() + ")");
                    changeBookAd("书架书封[SDK]:onAdPresent()");
                    if (pendingBookAdReload.get()) {
                        setAdLoadState(true, "1");
                        pendingBookAdReload.set(false);
                        loadGroupBooks(currentGroup);
                    }
                }

                @Override
                public void onAdFailed(FailModel model) {
                    Logger.e("TAG_FILTER_ADV_BOOK", "onAdFailed(" + getBookAdType().name() + "),msg=" + model.toFullMsg());
                    resetBookAdCallback();
                    changeBookAd("书架书封[SDK]:onAdFailed()");
                }

                @Override
                public void onAdClick(ClickModel model) {
                    bookAdType = getBookAdType();
                    Logger.e("TAG_FILTER_ADV_BOOK", "" + bookAdType.name() + ")");
                    String from = GuideActivity.getAdTypeLabel(bookAdType);
                    Map<String, String> map = buildAdParams(from);
                    map.putAll(AdStatHelper.createMap(model.getAdId()));
                    AdStatHelper.addToDB(buildTrackEvent(StatAction.click, map, ""));
                }

                @Override
                public void onAdDismissed(DismissModel model) {
                }
            });

            Logger.e("TAG_FILTER_ADV_BOOK", "addBookAd(),inited=" + bookCoverAd.isInit_ed());

            bookCoverAd.load();
        } else {
            changeBookAd("addBookAd()");
        }
    }

    private Adv_Type getBannerAdType() {
        if (bookBannerAd != null) {
            return bookBannerAd.getAdvType();
        }
        return Adv_Type.none;
    }

    /**
     * Removes the header when no banner config exists or its calculated type is none. Otherwise it
     * creates and loads the SDK proxy once, or rotates the existing one.
     */
    private void addBannerAd() {
        Logger.e("TAG_FILTER_ADV_BANNER", "addBannerAd()");
        AdPositionList bookShelfBanner = UserManager.getAdConfig().getBookShelfBanner();
        if (bookShelfBanner == null || bookShelfBanner.calc().getAdv_type() == Adv_Type.none) {
            removeBannerHeader("3");
            return;
        }
        if (bookBannerAd == null) {
            bookBannerAd = new AdvProxyByBookShelfBanner(getActivity(), "", PageKey.shu_jia);
            bookBannerAd.initAd(CLASS_NAME);
            bookBannerAd.setCallback(new ADCallback() {
                @Override
                public void onAdPresent(PresentModel model) {
                    bannerPresentModel = model;
                    bannerAdType = model.getAdv_Type();
                    Logger.e("TAG_FILTER_ADV_BANNER", "onAdPresent(" + bannerAdType.name() + ")");
                    changeBannerAd(true, "书架Banner[SDK]:onAdPresent()");
                }

                @Override
                public void onAdFailed(FailModel model) {
                    Logger.e("TAG_FILTER_ADV_BANNER", "onAdFailed(" + getBannerAdType().name() + "),msg=" + model.toFullMsg());
                }

                @Override
                public void onAdClick(ClickModel model) {
                    bannerAdType = model.getAdv_Type();
                    Logger.e("TAG_FILTER_ADV_BANNER", "" + bannerAdType.name() + ")");
                    Map<String, String> map = buildAdParams(GuideActivity.getAdTypeLabel(bannerAdType));
                    map.putAll(AdStatHelper.createMap(model.getAdId()));
                    AdStatHelper.addToDB(buildTrackEvent(StatAction.click, map, ""));
                }

                @Override
                public void onAdDismissed(DismissModel model) {

                }
            });

            Logger.e("TAG_FILTER_ADV_BOOK", "addBannerAd(),inited=" + bookBannerAd.isInit_ed());

            bookBannerAd.load();
        } else {
            Logger.e("TAG_FILTER_ADV_BANNER", "loadAd(), shelfBannerAdManager inited.");
            changeBannerAd(false, "addBannerAd()");
        }
    }

    /**
     * Only the refresh flag is stored; the from label is not used.
     */
    private void setAdLoadState(boolean refresh, String from) {
        refreshPending.set(refresh ? 1 : 0);
    }

    /**
     * Rotates the cover ad at most every 15 seconds while the shelf tab is shown and not paused. A
     * call within 15 seconds is re-posted as message 1005 with delay max(15000 - diff, 2000).
     * Example: diff 14,000 ms gives 2,000; diff 5,000 gives 10,000.
     */
    private void changeBookAd(String from) {
        removeMessage(1005);
        if (paused) {
            Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),is_pause_ed = true,from=" + from);
            return;
        }
        int cur_tab_index = -1;
        try {
            if (getActivity() instanceof MainActivity) {
                cur_tab_index = ((MainActivity) getActivity()).getCurrentTabIndex();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        //不在书架页签时不切换书封广告
        if (cur_tab_index != getTabIndex()) {
            Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),不切换书封广告, reason: cur_tab_index=" + cur_tab_index);
            return;
        }
        long current_time_in_millons = System.currentTimeMillis();
        long diff_mills = current_time_in_millons - lastBookAdChangeTime.get();
        //15秒内不切换
        if (diff_mills < 15000L) {
            long delay = Math.max(15000L - diff_mills, 2000L);
            sendEmptyMessageDelayed(1005, delay);
            Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),diff < TIME_FOR_GDT_RELOAD,from=" + from + "sendEmptyMessageDelayed(" + delay + ")");
            return;
        }
        lastBookAdChangeTime.set(current_time_in_millons);

        // For an operational item at position 0, a true check drops it for an SDK ad. Otherwise
        // one more show is recorded and the next check is 15 seconds away.
        if (getBookAdStatus() == 2) {
            //首项为运营广告位
            Object obj = shelfAdapter.getListItem(0).getData();
            if (obj instanceof AdBanner) {
                AdBanner adBanner = (AdBanner) obj;
                if (ReaderPageForSelf.checkAdvCanShow(adBanner.getRecommendId(), Adv_Type.self, "", ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BOOK_COVER)) {
                    lastBookAdChangeTime.set(0);
                    pendingBookAdReload.set(true);
                    loadBookAd("002");
                } else {
                    ReaderPageForSelf.saveNewAdId(adBanner.getRecommendId(), Adv_Type.self, 1, "", null, ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BOOK_COVER);
                    sendEmptyMessageDelayed(1005, 15000L);
                }
                return;
            }
        }

        if (bookCoverAd == null) {
            Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),bookAdManager is null,from=" + from);
            return;
        }
        Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),advType=" + bookCoverAd.getAdvType().name() + ",from=" + from);
        try {
            // Re-posts message 1005 after every insert attempt, whatever the result code.
            int resultCode = insertBookAdToShelf();
            sendEmptyMessageDelayed(1005, 15000L);
            Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),resultCode=" + resultCode + ",sendEmptyMessageDelayed(15000)");
        } catch (Exception e) {
            Logger.e("TAG_FILTER_ADV_BOOK", "changeBookAd(),errMsg=" + e.getMessage());
        }
    }

    /**
     * @param scheduled 由广告回调触发时为true，此时不检查暂停和页签状态
     * @param from      调用来源
     */
    private void changeBannerAd(boolean scheduled, String from) {
        removeMessage(1006);

        if (bannerAdType == Adv_Type.none) {
            Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd(),mAdBannerType=" + bannerAdType.name() + ",from=" + from);
            return;
        }

        Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd(),mAdBannerType=" + bannerAdType.name() + ",from=" + from);

        if (bannerPresentModel == null) {
            Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd(), pm_for_banner is null");
        }

        if (!scheduled && paused) {
            Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd(),不切换Banner广告, reason: onPause");
            return;
        }
        int cur_tab_index;
        try {
            if (getActivity() instanceof MainActivity) {
                cur_tab_index = ((MainActivity) getActivity()).getCurrentTabIndex();
            } else {
                cur_tab_index = -1;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            cur_tab_index = -1;
        }
        if (!scheduled && cur_tab_index != getTabIndex()) {
            Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd(),不切换Banner广告, reason: cur_tab_index=" + cur_tab_index);
            return;
        }
        long current_time_in_millons = System.currentTimeMillis();
        long diff_mills = current_time_in_millons - lastBannerAdChangeTime.get();
        //15秒内不切换
        if (diff_mills < 15000L) {
            Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd(),diff < TIME_FOR_GDT_RELOAD");
            sendEmptyMessageDelayed(1006, Math.max(15000L - diff_mills, 2000L));
            return;
        }

        lastBannerAdChangeTime.set(current_time_in_millons);

        if (bannerAdType == Adv_Type.self) {
            HomeItem homeItem = this.bannerAd;
            if (homeItem != null) {
                if (ReaderPageForSelf.checkAdvCanShow(homeItem.buildId(), Adv_Type.self, "", ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BANNER)) {
                    lastBannerAdChangeTime.set(0);
                    loadBannerAdInternal("书架Banner[运营配置]：广告展示后->超过最大可展示次数");
                } else {
                    ReaderPageForSelf.saveNewAdId(this.bannerAd.buildId(), Adv_Type.self, 1, "", null, ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BANNER);
                    sendEmptyMessageDelayed(1006, 15000L);
                }
                return;
            }
        }

        try {
            if (bookBannerAd != null) {
                NativeAdResponse data = bookBannerAd.getAdvertEntity(tag + "_changeBannerAd()", null);
                View adView = bookBannerAd.getAdvertEntityView(bannerContainer, data);

                if (adView != null && data != null && !TextUtils.isEmpty(data.getTitle())) {
                    if (bannerContainer.getChildCount() > 0) bannerContainer.removeAllViews();
                    // The SDK banner view is added at full width and 60 dp high, after the old
                    // views are removed.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 60));
                    bannerContainer.addView(adView, params);
                    bookBannerAd.show(adView, data);
                    trackAdExposure(false);
                    if (GlobalConfig.isDebugModel()) {
                        Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd() banner showing,title=" + data.getTitle() + ",hasCode=" + data.hashCode());
                    }
                } else {
                    Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd() adView or data is null");
                }
                // The next rotation is scheduled whether or not a new view was shown.
                sendEmptyMessageDelayed(1006, 15000L);
            } else {
                Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd() shelfBannerAdManager is null");
            }
        } catch (Exception e) {
            Logger.e("TAG_FILTER_ADV_BANNER", "changeBannerAd() : " + e.getMessage());
        }
    }

    /**
     * Reports an exposure for the cover or banner ad, adding the presented ad's id when a present
     * model exists.
     */
    private void trackAdExposure(boolean book_cover) {
        Logger.e("tj_load_status_for_all", "tjExposureAd:isBook=" + book_cover);
        String from = GuideActivity.getAdTypeLabel(book_cover ? bookAdType : bannerAdType);
        Map<String, String> map = buildAdParams(from);
        PresentModel pm = book_cover ? coverPresentModel : bannerPresentModel;
        if (pm != null) {
            map.putAll(AdStatHelper.createMap(pm.getAdId()));
        }
        String pos_ = book_cover ? "" : "";
        map.put("position", pos_);

        AdStatHelper.addToDB(buildTrackEvent(StatAction.view, map, pos_));
    }

    /**
     * An empty source returns an empty mutable map, so callers can still putAll into it.
     */
    private Map<String, String> buildAdParams(String from) {
        if (StringUtil.isEmpty(from)) return new HashMap<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("source", from);
        return map;
    }

    /**
     * 加载左上角运营位
     */
    private void loadTopLeftOperateAd() {
        //广告开关判断
        if (!UserManager.isAdvOpen()) {
            messageCenterImage.setVisibility(View.GONE);
            return;
        }
        List<String> apList = new ArrayList<>();
        apList.add("BookSelfLeftAd");

        new AdvPosLoadTask(getActivity(), apList) {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Log.e("loadTopLeftYYAd", "onException:" + e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                List<OperateAd> bmList = getResultLst();
                OperateAd operateAd = null;
                if (bmList != null && bmList.size() > 0) {
                    operateAd = bmList.get(0);
                }

                if (operateAd == null) {
                    Logger.e(CLASS_NAME, "loadTopLeftYYAd()->onFinally(),operateAd is null");
                    if (StatUtil.isSecondChannel()) {
                        messageCenterImage.setVisibility(View.GONE);
                    } else if (StringUtil.isNotEmpty(UserManager.getGlobalSettings().getRestDialogLink())) {
                        //保底显示福利中心入口
                        messageCenterImage.setImageResource(R.drawable.ic_book_sf_game_enter);
                        operateAdState.set(2);
                        messageCenterImage.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                messageCenterImage.setVisibility(View.VISIBLE);
                messageCenterImage.setTag(operateAd);
                String imgUrl = operateAd.getImg();
                if (StringUtil.isEmpty(imgUrl)) {
                    Logger.e(CLASS_NAME, "loadTopLeftYYAd()->onFinally(),operateAd.imgUrl is null");
                    return;
                }

                boolean code_gif = ".gif".equalsIgnoreCase(FileHelper.getFileSuffix(imgUrl));
                String saveDir = CacheDirectory.getInstance().getImageDir();
                String path = saveDir.endsWith("/") ? saveDir + Md5Util.toMd5(imgUrl) : saveDir + "/" + Md5Util.toMd5(imgUrl);
                new FileDownloadTask(path, imgUrl) {
                    @Override
                    protected void onSuccess(Boolean ok) {
                        super.onSuccess(ok);
                        if (ok != null && ok) {
                            try {
                                if (code_gif) {
                                    GifDrawable gifDrawable = new GifDrawable(path);
                                    messageCenterImage.setImageDrawable(gifDrawable);
                                    Logger.e("loadTopLeftYYAd", "load suc is gif.");
                                } else {
                                    Uri uri = Uri.fromFile(new File(path));
                                    messageCenterImage.setImageURI(uri);
                                    Logger.e("loadTopLeftYYAd", "load suc is static.");
                                }
                                // After download the entry is visible only at root; state 1 and
                                // the view stat are set before the download finishes.
                                if (currentGroup.getGroupId() == getRootGroupForTab().getGroupId()) {
                                    messageCenterImage.setVisibility(View.VISIBLE);
                                } else {
                                    messageCenterImage.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute();
                operateAdState.set(1);
                HashMap<String, Object> map = new HashMap<>();
                map.put("config", operateAd);
                AdStatHelper.addToDB(buildTrackEvent(StatAction.view, map, ""));
            }
        }.execute();
    }

    /**
     * Sets all item animation durations to zero and turns off change animations; a non-simple
     * animator makes the cast fail, and the exception is caught.
     */
    public static void disableItemAnimations(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        try {
            recyclerView.getItemAnimator().setAddDuration(0);
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.getItemAnimator().setMoveDuration(0);
            recyclerView.getItemAnimator().setRemoveDuration(0);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the today-free item at position 0, reports its exposure and schedules a cover-ad
     * rotation 15 seconds later.
     */
    private void insertTodayFreeAd(final AdBanner adBannerCache) {
        if (adBannerCache == null) return;
        shelfAdapter.insertItem(0, adBannerCache, new ShelfState(isEditMode, false));
        HashMap<String, Object> map = new HashMap<>();
        map.put("config", adBannerCache);
        map.put("source", "");
        //上报埋点统计【今日0元广告位曝光】
        AdStatHelper.addToDB(buildTrackEvent(StatAction.view, map, ""));
        MainActivity.reportAdEvent(StatAction.view, "TodayFreeAd", adBannerCache.getLand());
        AppHandler.getTaskHandler().postDelayed(() -> reloadTodayFreeAd(), 15000L);
    }

    private void reloadTodayFreeAd() {
        changeBookAd("");
    }

    /**
     * 首项状态：1 聚合广告，2 运营广告位，0 普通项，负数表示无数据
     */
    private int getBookAdStatus() {
        if (shelfAdapter == null) return -1;
        if (shelfAdapter.getItemCount() <= 0) return -2;
        ListItem bookAdListItem = shelfAdapter.getListItem(0);
        if (bookAdListItem == null) return -3;

        Object obj = bookAdListItem.getData();
        if (obj instanceof AdvItem) return 1;
        if (obj instanceof AdBanner) return 2;
        return 0;
    }

    /**
     * Skips when the list is missing or empty; otherwise re-checks the cover ad config on a
     * background thread.
     */
    private void reloadBookAdConfig() {
        int adSt = getBookAdStatus();
        if (adSt < 0) {
            Logger.e("TAG_FILTER_ADV_BOOK", "reloadBookAdConfig(),st=" + adSt + ", will return");
            return;
        }
        Logger.e("TAG_FILTER_ADV_BOOK", "reloadBookAdConfig(),st=" + adSt);
        SupperApplication.runInBackground(() -> fetchBookAdConfig());
    }

    /**
     * Runs the check synchronously with force. A null banner falls back to rotating the SDK cover
     * ad on the UI thread. Flag 2 with a changed recommend id marks a full clear and reloads the
     * shelf.
     */
    private void fetchBookAdConfig() {
        try {
            new BookAdCheckTask(null).setForce(true).run();
            int fg = BookAdCheckTask.getAdvTypeFlag();
            AdBanner adBannerNew = BookAdCheckTask.getCurrentShelfTag();
            if (adBannerNew == null) {
                Logger.e("TAG_FILTER_ADV_BOOK", "reloadBookAdConfig()->run(),newBsr is null");
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        changeBookAd("reloadBookAdConfig(001)");
                    }
                });
                return;
            }
            //广告改变，才重新加载
            boolean needRefreshAdConf = lastBookAdItem == null || !adBannerNew.getRecommendId().equalsIgnoreCase(lastBookAdItem.getRecommendId());
            Logger.e("TAG_FILTER_ADV_BOOK", "reloadBookAdConfig()->run(),fg=" + fg + ",re_load=" + needRefreshAdConf);
            if (fg == 2 && needRefreshAdConf) {
                setAdLoadState(true, "3");
                loadGroupBooks(currentGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadBannerAdConfig() {
        Logger.e("TAG_FILTER_ADV_BANNER", "reloadBannerAdConfig()");
        loadBannerAd(2);
    }

    /**
     * Returning null makes the popup layouts inflate without a parent.
     */
    private ViewGroup getPopupParent() {
        return null;
    }

    private void resetBookAdCallback() {
    }

    /**
     * Fixed at 3.
     */
    public static int getMaxBannerShows() {
        return 3;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_shelf;
    }

    @Override
    public Map<String, Object> getPageParams() {
        return null;
    }

    /**
     * Holds the parameters set just before the animation starts. When it finishes, the book opens
     * by type and is saved as last read. Under sort type 4 the list scrolls to the last group,
     * counting header views, before isOpeningBook is cleared.
     */
    private class OpenBookCallback implements BookOpenAnimation.OpenFinishListener {
        //动画播放完成后打开书籍所需的参数
        private String openParamsBookId;
        private Book openParamsBook;
        private String openParamsSource;
        private String openParamsTitle;

        public void setOpenParams(String bookId, Book book, String from_source, String page_params) {
            this.openParamsBookId = bookId;
            this.openParamsBook = book;
            this.openParamsSource = from_source;
            this.openParamsTitle = page_params;
        }

        @Override
        public void onOpenFinished() {
            openBookByType(openParamsBook, (MainActivity) getActivity(), -1, openParamsSource, openParamsTitle);
            setLastReadBook(openParamsBookId);
            if (UserManager.getBookSortType() == 4) {
                int scroll = bookGroups != null ? bookGroups.size() : -1;
                if (scroll >= 0 && bookGroups != null && bookGroups.size() > 0) {
                    recyclerView.smoothScrollToPosition(bookGroups.size() - 1 + recyclerView.getHeaderViewCount());
                }
                lastClickIndex = scroll;
            }
            isOpeningBook = false;
        }
    }

    /**
     * On confirm, deletes the listed groups and passes no book ids; the flag decides whether books
     * inside the groups are deleted too.
     */
    private class GroupDeleteCallback implements ChoiceClickListener.ChoiceDialogListener {
        List<Integer> groupIds;
        boolean deleteGroupBooks;

        @Override
        public void onOK(Bundle data) {
            deleteBooksTask(groupIds, null, deleteGroupBooks);
        }

        public GroupDeleteCallback(List<Integer> groupIds, boolean deleteGroupBooks) {
            this.groupIds = groupIds;
            this.deleteGroupBooks = deleteGroupBooks;
        }

        @Override
        public void onCancel(Bundle data) {

        }
    }

    /**
     * On confirm, deletes only the one book.
     */
    private class BookDeleteCallback implements ChoiceClickListener.ChoiceDialogListener {
        private Book deleteBook;

        @Override
        public void onOK(Bundle data) {
            List<String> bookIds = new ArrayList<>();
            bookIds.add(deleteBook.getBookID());
            deleteBooksTask(null, bookIds, false);
        }

        public BookDeleteCallback(Book deleteBook) {
            this.deleteBook = deleteBook;
        }

        @Override
        public void onCancel(Bundle data) {
        }
    }

    /**
     * The dialog index maps straight into the option list built by showMoveDialog; id -1 opens the
     * new-group dialog.
     */
    private class GroupPickClickListener implements DialogInterface.OnClickListener {
        private List<BookGroup> pickedGroupIds = null;
        private List<String> pickBookIds;

        public GroupPickClickListener(List<String> bookIds, List<BookGroup> pickedGroupIds) {
            this.pickBookIds = bookIds;
            this.pickedGroupIds = pickedGroupIds;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            BookGroup pickedGroup = pickedGroupIds.get(which);
            if (pickedGroup.getGroupId() == -1) {
                showEditGroupDialog(null, pickBookIds);
            } else {
                moveBooksToGroup(pickBookIds, pickedGroup.getGroupId());
            }
        }
    }

    /**
     * Menu index 0 opens the group, 1 deletes it and keeps its books, 2 deletes it with its books,
     * and 3 renames it.
     */
    private class GroupMenuClickListener implements DialogInterface.OnClickListener {
        List<Integer> menuGroupIds;
        private BookGroup menuGroup;

        public GroupMenuClickListener(BookGroup group) {
            menuGroupIds = new ArrayList<>();
            this.menuGroup = group;
            menuGroupIds.add(group.getGroupId());
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                setCurrentGroup(menuGroup);
                loadGroupBooks(menuGroup);
            } else if (which == 1) {
                showConfirmDialog(getActivity(), "", "" + menuGroup.getGroupName() + "这个分组吗？不包括该分组里面的书籍", new GroupDeleteCallback(menuGroupIds, false));
            } else if (which == 2) {
                showConfirmDialog(getActivity(), "", "" + menuGroup.getGroupName() + "这个分组吗？包括该分组里面的书籍", new GroupDeleteCallback(menuGroupIds, true));
            } else if (which == 3) {
                showGroupDialog(menuGroup);
            }
        }
    }

    /**
     * Dispatches on the label at the tapped index, so it works whatever order onItemLongClick gave
     * the labels.
     */
    private class BookMenuClickListener implements DialogInterface.OnClickListener {
        private Book menuBook;
        View menuView;
        String[] menuITems;

        public BookMenuClickListener(Book book, View view, String[] items) {
            this.menuBook = book;
            this.menuView = view;
            menuITems = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String itemText = menuITems[which];
            if ("".equals(itemText)) {
                openBook(menuBook, menuView);
            } else if ("".equals(itemText)) {
                // The details page opens only for downloaded books; imported books just log their
                // title.
                if (menuBook.isDownloadBook()) {
                    String bookId = menuBook.getBookID();
                    if (StringUtil.isEmpty(bookId)) return;
                    String from = BookShelfFragment.class.getSimpleName() + "" +
                            menuBook.getBookTitle() + "_" + menuBook.getBookType().name() + "_" + menuBook.getBookFrom();
                    startActivity(BookDetailsActivity.createIntent(getActivity(), bookId, menuBook.getBookTitle(), from));
                } else Logger.d(tag, menuBook.getBookTitle() + " is imported book");
            } else if ("".equals(itemText)) {
                showConfirmDialog(getActivity(), "", "" + menuBook.getBookTitle() + "", new BookDeleteCallback(menuBook));
            } else if ("".equals(itemText)) {
                tipsHelper.setShareBook(menuBook);
                tipsHelper.show();
            } else if ("移动至其它分组".equals(itemText)) {
                List<String> bookIds = new ArrayList<>();
                bookIds.add(menuBook.getBookID());
                showMoveDialog(bookIds);
            }
        }
    }
}
