/*
 * Builds a channel page as a pull-to-refresh list: an optional auto-scrolling carousel header,
 * sub-channel icon rows, a buglet row, book-bag, banner and book section cards, native ad cards,
 * and further pages fetched on scroll. loadData resets per-load state and starts two background
 * tasks, one for page data and one for a carousel advert. Each task raises loadingCount, and
 * finishLoadIfDone rebuilds the list only when that count is zero and no third-party ad request is
 * pending. Section headers are stored by adapter position in tempCards, so reportVisibleRange can
 * report each card and book at most once per load, deduplicated through cacheKeys.
 */
package com.pelverix.fragment;

import ad.model.AdConfig;
import ad.model.AdPosition;
import ad.model.AdPositionList;
import analytics.AdStatHelper;
import analytics.StatEvent;
import handler.AppHandler;
import app.device.DeviceInfo;
import dialog.DialogFactory;
import event.EventType;
import dialog.ChoiceClickListener;
import reporting.EventReporter;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.ui.holder.HotItemListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.AdvPager;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.HotAdapter;
import com.pelverix.adapter.JXImageItemAdapter_ADV;
import com.pelverix.ah3.RefreshHeaderLayout;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.BagCard;
import com.pelverix.model.BannerItem2;
import com.pelverix.model.Book;
import com.pelverix.model.BookBag;
import com.pelverix.model.BookBagGroup;
import com.pelverix.model.BookItem;
import com.pelverix.model.BookTag2;
import com.pelverix.model.BookTagPage;
import com.pelverix.model.Buglet;
import com.pelverix.model.BugletList;
import com.pelverix.model.CardSection;
import com.pelverix.model.Category;
import com.pelverix.model.ChannelItem;
import com.pelverix.model.FocusInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.HomeData;
import com.pelverix.model.HomeItem;
import com.pelverix.model.IconItem;
import com.pelverix.model.LandAction;
import com.pelverix.model.LandInfo;
import com.pelverix.model.ListItem;
import com.pelverix.model.OperateAd;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.StatInfo;
import com.pelverix.model.TempCard;
import com.pelverix.model.User;
import com.pelverix.task.BookTagsTask;
import com.pelverix.task.CpsTask;
import com.pelverix.task.LoadAdvertSelfBookCityBannerTask;
import com.pelverix.task.LoadUserNewHobbyTask;
import com.pelverix.task.TagPageTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ColorUtils;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.pelverix.widget.HotListView;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.QuadView;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;

import roboguice.inject.InjectView;

/**
 * 精选fragment
 */
public class BookCityFragmentNew extends SuperFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MainActivity.TabChangeListener,
        ListItem.ItemCallback, HotItemListener {

    /**
     * Argument key for the channel type string. getTypeCode maps its trimmed, case-insensitive
     * value to a numeric code.
     */
    public static String ARG_BIG_TAG_TYPE = "big_tag_type";

    public static String ARG_CHANNEL_NAME = "channel_name";

    /** The names BookCityActivity passes the type and title under. */
    public static String ARG_TYPE = ARG_BIG_TAG_TYPE;

    /**
     * Holds the same string as ARG_CHANNEL_NAME, so a value put under either key is the one
     * readChannelName reads back.
     */
    public static String ARG_TITLE = ARG_CHANNEL_NAME;

    public static String ARG_EXTRA = "extra";

    private static final String TAG = BookCityFragmentNew.class.getSimpleName();

    /**
     * Its background color is recomputed in onScroll, so it fades in as the carousel header
     * scrolls away.
     */
    @InjectView(R.id.fg_book_city_top_search_layout) LinearLayout topSearchLayout;

    @InjectView(R.id.fg_book_city_search_back) ImageView searchBackView;

    /**
     * applyTheme makes this visible and sets it to the status bar height when immersive mode is
     * on.
     */
    @InjectView(R.id.fg_book_city_top_search_status_tv) View statusView;

    @InjectView(R.id.fg_book_city_search) TextView searchView;
    /**
     * setCarousel collapses this to height 0 when carousels exist. Otherwise it gets the search
     * bar's measured height.
     */
    @InjectView(R.id.fg_book_hot_frame_top_layout) View topFrameView;

    /**
     * Its content view is the HotListView. A completed pull runs loadData through the PtrHandler
     * set in onViewCreated.
     */
    @InjectView(R.id.fg_book_hot_frame_layout) PtrFrameLayout refreshLayout;

    /**
     * showErrorIn fills this when a load ends without tags. resetState and onRetry hide it again.
     */
    @InjectView(R.id.fg_book_hot_child_err_layout) ViewGroup errorLayout;

    /**
     * Floating recommend-banner image. showRecommendBanner shows it, and HideBannerTask hides it
     * about six seconds later.
     */
    @InjectView(R.id.fg_book_hot_child_adv_iv) ImageView bannerAdView;

    /**
     * Taken from refreshLayout in onViewCreated. The carousel header, when present, sits before
     * the adapter rows, so adapter indexes are list positions minus getHeaderViewsCount.
     */
    HotListView hotListView;

    HotAdapter hotAdapter;

    AdvPager adPager;

    /**
     * Recreated by initHeaderView on each load that has carousels. finishLoadIfDone removes the
     * previous one and sets this to null first.
     */
    View headerView;

    LinearLayout dotsLayout;

    @InjectView(R.id.fg_book_hot_frame_qv) QuadView quadView;

    /**
     * Last search-bar color computed in onScroll. Its alpha follows how far the header has
     * scrolled.
     */
    int headerColor;

    /**
     * Adapter behind adPager. Its item count decides whether autoScrollNext keeps cycling and how
     * many dots initDots draws.
     */
    JXImageItemAdapter_ADV carouselAdapter = null;

    /**
     * Maps the adapter index of each section header to its TempCard. putSection fills it,
     * reportVisibleRange reads it, and resetState clears it.
     */
    final SparseArray<TempCard> tempCards = new SparseArray<TempCard>();

    private String bigTagType = "";

    public static String ARG_CHANNEL_ID = "channelId";

    private String channelName = "";

    private String channelId = "";

    /**
     * Returns the channel type. When the fragment has arguments, every call overwrites the field
     * with the ARG_BIG_TAG_TYPE value, which is null if absent. A value given to setBigTagType is
     * therefore returned only while there are no arguments.
     */
    private String readBigTagType() {
        if (getArguments() != null) {
            bigTagType = getArguments().getString(ARG_BIG_TAG_TYPE);
        }

        return bigTagType;
    }

    /**
     * handleHome calls this with the selected title's type. See readBigTagType for when the stored
     * value is actually returned.
     */
    public void setBigTagType(String bigTagType) {
        this.bigTagType = bigTagType;
    }

    /**
     * Same override rule as readBigTagType, applied to ARG_CHANNEL_NAME. Page params, stat params
     * and page extras all use this value.
     */
    private String readChannelName() {
        if (getArguments() != null) {
            channelName = getArguments().getString(ARG_CHANNEL_NAME);
        }

        return channelName;
    }

    public void setChannelName(String bigTagType) {
        this.channelName = bigTagType;
    }

    /**
     * Same override rule as readBigTagType, applied to ARG_CHANNEL_ID. loadHomeData passes the
     * result to BookTagsTask.
     */
    private String readChannelId(){
        if (getArguments() != null) {
            channelId = getArguments().getString(ARG_CHANNEL_ID);
        }
        return channelId;
    }

    public void setChannelId(String channelId){
        this.channelId = channelId;
    }

    /**
     * Set to true as the last step of onViewCreated. isReadyToShow combines it with the
     * user-visible hint.
     */
    private volatile boolean viewReady = false;

    /**
     * 获取大分类类型
     */
    private int getTypeCode() {
        // Maps the trimmed type case-insensitively: Man gives 1, Woman 2, Publish 22, Free 3 and
        // Featured 100; anything else or null gives -1. The code selects card colors and stat
        // keys, and decides whether loadMoreBooks pages at all. Example: " woman " trims to
        // "woman" and yields 2.
        String tagType = readBigTagType();
        if (tagType == null) {
            return -1;
        }

         tagType = tagType.trim();

        if (tagType.equalsIgnoreCase("Man")) {
            return 1;
        }

        if (tagType.equalsIgnoreCase("Woman")) {
            return 2;
        }

        if (tagType.equalsIgnoreCase("Publish")) {
            return 22;
        }

        if (tagType.equalsIgnoreCase("Free")) {
            return 3;
        }

        if (tagType.equalsIgnoreCase("Featured")) {
            return 100;
        }

        return -1;
    }

    /**
     * Rebuilt on every attach from buildCategoryMap. Its keys are the same codes that getTypeCode
     * returns.
     */
    private volatile SparseArray<Category> channelMap = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        channelMap = buildCategoryMap();
    }

    /**
     * Builds a new SparseArray of four categories keyed by their IDs 1, 2, 3 and 22, which match
     * getTypeCode's codes.
     */
    public static SparseArray<Category> buildCategoryMap() {
        Category woman = new Category(2, "女频");
        Category man = new Category(1, "男频");
        Category pub = new Category(22, "出版");
        Category free = new Category(3, "免费");
        SparseArray<Category> map = new SparseArray<Category>();
        map.put(woman.getID(), woman);
        map.put(man.getID(), man);
        map.put(pub.getID(), pub);
        map.put(free.getID(), free);

        return map;
    }

    /**
     * Wires views, refresh behaviour and listeners, then starts the first load unless loadingCount
     * shows one is already running.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Setup order matters here. The footer is added before setupListView calls setAdapter,
        // because ListView before API 19 rejects addFooterView once an adapter is set. viewReady
        // is set last, so isReadyToShow stays false during setup.
        super.onViewCreated(view, savedInstanceState);

        applyTheme();

        searchBackView.setOnClickListener(this);
        searchView.setOnClickListener(this);


        // Registers this fragment for tab changes. onDestroyView unregisters it with the activity
        // current at that time.
        MainActivity.registerTabListener(getActivity(), this);

        this.hotListView = (HotListView) refreshLayout.getContentView();

        // Starting both ends at -1 makes the first reportVisibleRange call treat every position as
        // newly visible.
        visibleFrom = -1;
        visibleTo = -1;

        setupFooter();
        this.hotAdapter = new HotAdapter(getActivity());

        // The channel code is handed to the adapter only here. A type adopted later in handleHome
        // does not reach this adapter.
        hotAdapter.setTypeCode(getTypeCode());

        setupList();

        hotListView.setOnItemClickListener(this);

        // With resistance 1.7 and ratio 1.0, the header must be dragged its full height before a
        // release counts. The close animations take 200 ms for the content and 1000 ms for the
        // header.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);

        refreshLayout.setPullToRefresh(false);
        // setPullToRefresh(false) starts the refresh on release rather than when the threshold is
        // reached. Horizontal drags, such as swiping the carousel, never start a pull. The header
        // stays open while the load runs, and touches are intercepted meanwhile.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setInterceptEventWhileWorking(true);

        RefreshHeaderLayout refreshHeaderLayout = new RefreshHeaderLayout(getActivity());
        refreshLayout.setHeaderView(refreshHeaderLayout);
        refreshLayout.addPtrUIHandler(refreshHeaderLayout);
        // and finally，set a listener to do something when you want to update the content
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is at its top and cannot scroll up any
                // further.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads the whole page. finishLoadIfDone later calls refreshComplete to close
                // the header.
                loadData("onRefreshBegin()");
            }
        });

        // viewReady is set before this check. If loadingCount is above zero, a load is already in
        // flight, so neither the page-view stat nor a second load is started.
        viewReady = true;
        if (getLoadingCount() > 0) {
            return;
        }

        sendStat(buildReportEvent(StatAction.view, null, PageKey.page_self.name()).addPageHistoryMap(getPageHistory()));
        loadData("loadData()");
    }

    /**
     * True only after onViewCreated has finished and while the fragment is marked visible to the
     * user.
     */
    private boolean isReadyToShow() {
        return viewReady && getUserVisibleHint();
    }

    /**
     * Stat keys already sent during the current load; only the keys are ever read. loadData clears
     * it, so a refresh reports every view again.
     */
    private volatile Map<String, String> cacheKeys = new HashMap<String, String>();

    private void markCached(String key) {
        cacheKeys.put(key, "-");
    }

    private void clearCached() {
        cacheKeys.clear();
    }

    private boolean isCached(String key) {
        return cacheKeys.containsKey(key);
    }

    /**
     * The final fields typeMan and typeWoman get their only values here. resumeState starts in the
     * resumed state.
     */
    public BookCityFragmentNew() {
        typeMan = 1;
        typeWoman = 2;
        resumeState = 1;

    }

    private final int typeMan;

    private final int typeWoman;

    // 1 resume，2 pause
    private int resumeState = 1;

    /**
     * Carousel header height, measured after layout by measureHeaderHeight. onScroll skips the
     * search-bar fade while this is 0.
     */
    int headerHeight = 0;

    View spareView = null;

    /**
     * Restarts carousel scrolling only when returning from a pause (resumeState 2), so the very
     * first resume does not call autoScrollNext. It then brings the type 17 row at index 0 in line
     * with the user's state.
     */
    @Override
    public void onResume() {
        super.onResume();

        int old = resumeState;

        resumeState = 1;

        try {

            if (old != 1) {
                autoScrollNext();
            }

            refreshFreeHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the type 17 row at adapter index 0 in step with User.hasGlobalFree(): it removes the
     * row when the flag is off and inserts a new one when the flag is on and the row is missing.
     * It does nothing when the adapter is empty or no user is logged in. The new row's data is the
     * current time in milliseconds as a string.
     */
    private void refreshFreeHeader() {
        if (hotAdapter == null) {
            return;
        }

        if (hotAdapter.getCount() < 1) {
            return;
        }

        if (AppPreferences.getLoginUser() == null) {
            return;
        }

        ListItem header = hotAdapter.itemAt(0);

        if (header.getItemViewType() == 17) {
            if (!User.hasGlobalFree()) {
                hotAdapter.removeItem(0);
                hotAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (User.hasGlobalFree()) {
            header = new ListItem(17);
            header.setData(System.currentTimeMillis() + "");
            hotAdapter.insertItem(0, header);
            hotAdapter.notifyDataSetChanged();
        }
    }


    /**
     * True between onStop and onStart. While it is set, autoScrollNext returns without queueing
     * its next run.
     */
    private volatile boolean stopped = false;

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Marks the fragment paused and removes every pending callback on the carousel handler,
     * including the auto-scroll task. onResume later restarts scrolling through autoScrollNext.
     */
    @Override
    public void onPause() {
        super.onPause();

        resumeState = 2;

        if (handler != null) {
            if (autoScrollTask != null) {
                handler.removeCallbacks(autoScrollTask);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases adapter holders, stops auto-scroll, unregisters the tab listener and empties the
     * carousel. It then nulls handler and autoScrollTask, which setCarousel recreates on the next
     * load that has carousels.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (hotAdapter != null) {
            hotAdapter.releaseHolders();
        }

        if (autoScrollTask != null && handler != null) {
            handler.removeCallbacks(autoScrollTask);
            handler.removeCallbacksAndMessages(null);
        }

        MainActivity.unregisterTabListener(getActivity(), this);

        if (carouselAdapter != null) {
            try {
                // Clears the carousel items and notifies the adapter, so the pager drops its pages
                // when the view goes away.
                carouselAdapter.clear();
                carouselAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.handler = null;
        this.autoScrollTask = null;
    }


    /**
     * Inflates a new carousel header, wires its page-change and click listeners, sizes the pager
     * and adds the header to the list. Any previous header is removed first, so repeated loads do
     * not stack headers.
     */
    private void initHeaderView() {

        if (hotListView != null) {
            if (hotListView.getHeaderViewsCount() > 0) {

                if (headerView != null) {
                    hotListView.removeHeaderView(headerView);
                }
            }
        }

        headerView = LayoutInflater.from(SupperApplication.getInstance()).inflate(R.layout.layout_hot_header,
                null);

        dotsLayout = (LinearLayout) headerView.findViewById(R.id.layout_hot_header_dots_layout);
        adPager = (AdvPager) headerView.findViewById(R.id.layout_hot_header_view_pager);

        adPager.setDuration(500);

        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (adPager != null) {
                    // While the pager scrolls, its tag holds the current pixel offset of the
                    // leftmost page.
                    adPager.setTag(positionOffsetPixels);
                }

                // Runs on every scroll frame with the leftmost visible page. setIndicatorSelected
                // wraps any position beyond the dot count.
                setIndicatorSelected(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Reports one view per distinct carousel item per load. The cache key hashes the
                // image URL, except for gdt items: the ones built in fallbackToNativeAd have no
                // image, so their key uses adv_, the channel type and the title. Exceptions, for
                // example from a missing adapter, are swallowed.
                try {
                    HomeItem model = carouselAdapter.getAdvList().get(position);
                    String imgOrTitle = null;
                    if (model.getAdvType() == Adv_Type.gdt) {
                        imgOrTitle = "adv_" + readBigTagType() + model.getTitle();
                    } else {
                        imgOrTitle = model.getImg();
                    }

                    String cacheKey = StatAction.view + "_" + Md5Util.toMd5(imgOrTitle);
                    if (!isCached(cacheKey)) {
                        // Only self-type adverts get the whole item serialized into the params,
                        // because buildAdParams adds the config entry only when its detail flag is
                        // true.
                        sendStat(buildReportEvent(StatAction.view, buildAdParams(model, model.getAdvType() == Adv_Type.self), "轮播图_item"));
                        markCached(cacheKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Remembered so autoScrollNext leaves the page alone while the user is dragging.
                pageScrollState = state;
            }
        });

        adPager.setOnItemClickListener(new AdvPager.OnItemClickListener() {
            // Ignores clicks when there is no adapter, no items, or a position outside the list.
            // Items of type none are content: they dispatch their land with a StatEvent and page
            // extras, then report a click. Self adverts dispatch the OperateAd's land and report
            // with full params. gdt clicks are reported by the NativeExpressAD listener instead.
            @Override
            public void onItemClick(int position) {
                if (carouselAdapter == null || carouselAdapter.getCount() == 0) {
                    return;
                }

                List<HomeItem> models = carouselAdapter.getAdvList();

                if (models == null || models.size() == 0) {
                    return;
                }
                if (position < 0 || position >= models.size()) {
                    return;
                }

                HomeItem model = models.get(position);

                if (model.getAdvType() == Adv_Type.none) {
                    HashMap<String, String> params = new HashMap<String, String>();

                    String config_str = "";

                    String title = model.getTitle();

                    StatEvent sf = StatEvent.create("091", buildStatParams(title));

                    LandInfo land = model.getLand();

                    if (land != null) {
                        land.setSf(sf);

                        land.setTempIntentData(buildPageExtras());

                        LandTypeRouter.dispatchLand(getActivity(), land);
                    }

                    if (StringUtil.isNotEmpty(config_str) && StringUtil.isNotEmpty(title)) {
                        params.put(config_str, title);
                        StatUtil.onEvent(getActivity(), config_str, params);
                    }

                    try {
                        HomeItem homeItem = carouselAdapter.getAdvList().get(position);
                        String T = "轮播图_item";

                        StatRecord stat = buildReportEvent(StatAction.click, homeItem, T);

                        sendStat(stat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    /** 上报点击事件 */
                    if (model.getAdvType() == Adv_Type.self && model.getOperateAd() != null) {
                        OperateAd operateAd = model.getOperateAd();

                        if (operateAd.getLand() != null) {
                            LandTypeRouter.dispatchLand(getActivity(), operateAd.getLand());
                        }

                        StatRecord stat = buildReportEvent(StatAction.click, buildAdParams(model, model.getAdvType() == Adv_Type.self), "轮播图_item");

                        sendStat(stat);
                    }
                }
            }
        });

        // The pager keeps a 328:132 width-to-height ratio. Example: a 1080 px screen gives
        // round(1080 × 132 / 328) = round(434.6) = 435 px of height.
        int w = SupperApplication.getScreenWidth();
        int h = Math.round(w * 132 * 1.0f / 328);

        int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
        int topTitleHeight = DensityUtil.dip2px(getActivity(), 50);
        int bannerBottomHeight = DensityUtil.dip2px(getActivity(), 3);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }
        // The top margin leaves room for the status bar plus a 50 dp title area, and the bottom
        // margin is 3 dp. Example: at density 3, a 72 px status bar plus 150 px gives a 222 px top
        // margin.
        layoutParams.setMargins(layoutParams.leftMargin,statusBarHeight+topTitleHeight,layoutParams.rightMargin,bannerBottomHeight);
        adPager.setLayoutParams(layoutParams);

        // The height is read in a posted task because getHeight returns 0 until the header has
        // been laid out.
        headerView.post(this::measureHeaderHeight);

        this.hotListView.addHeaderView(headerView);
    }

    private void measureHeaderHeight() {
        headerHeight = headerView.getHeight();
    }

    /**
     * Hides a visible floating banner after 6000 ms and records it as shown in AppPreferences, so
     * showRecommendBanner skips it on later loads. It needs a ready, visible view and loaded data.
     * Both showRecommendBanner and setUserVisibleHint call it, and each call made while the banner
     * is visible posts another hide task.
     */
    private void scheduleBannerHide() {
        if (!isReadyToShow()) {
            return;
        }
        if (homeData == null) {
            return;
        }
        if (bannerAdView.getVisibility() == View.VISIBLE) {
            bannerAdView.postDelayed(new HideBannerTask(this), 5000 + 1000);
            AppPreferences.setBannerShown(homeData.getRecomendBanner());
        }

    }

    /**
     * Once a carousel with more than one item exists, this queues auto-scroll 5 s after the
     * fragment becomes visible and removes it when hidden. It uses handler and autoScrollTask,
     * which setCarousel creates before it assigns carouselAdapter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (carouselAdapter != null) {
            if (carouselAdapter.getCount() > 1) {
                if (isVisibleToUser) {
                    handler.postDelayed(autoScrollTask, 5000);
                } else {
                    handler.removeCallbacks(autoScrollTask);
                }
            }
        }
        scheduleBannerHide();
    }


    /**
     * Result of the last page-data load. It is null between resetState and handleHome, and each
     * builder method checks for that.
     */
    private volatile HomeData homeData = null;

    /**
     * Returns every per-load field to its start value: counters, indexes, the section and banner
     * maps, ad counts and the error view. It zeroes loadingCount and pendingAdLoads, so it must
     * run before the two load tasks increment them, as loadData arranges. endReached, bagOffset
     * and hasAdCard are not touched.
     */
    private void resetState() {
        homeData = null;
        this.iconGroups = null;
        this.carouselItem = null;
        reportedSectionMap.clear();
        tempCards.clear();
        this.pageNumber = 0;
        this.flowStartIndex = 0;
        this.secondSectionIndex = -1;
        bannerItemMap.clear();
        this.visibleFrom = -1;
        this.visibleTo = -1;
        this.firstVisibleIndex = -1;
        this.lastVisibleEnd = -1;
        this.pageCounter.set(0);
        this.loadingCount.set(0);
        this.loadDone = false;
        if (errorLayout.getVisibility() != View.GONE) {
            errorLayout.setVisibility(View.GONE);
        }
        this.cardCount = 0;
        this.adSlotCount = 0;
        adNumberMap.clear();
        this.carouselAd = null;
        this.waitCount = 0;
        this.pendingAdLoads.set(0);
    }

    /**
     * Full reload used by first display, pull-to-refresh and retry. It destroys MainActivity's
     * exit-ad runnable, clears the reported keys, resets state, shows the progress dialog and
     * starts both loads; whichever finishes last builds the list. The parameter only labels log
     * output.
     */
    private void loadData(String from) {
        try {
            ADRunnable adRunnable = MainActivity.getExitAd();

            if (adRunnable != null) {
                adRunnable.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearCached();
        resetState();
        showLoadingDialog();
        loadHomeData(from);
        loadBannerAd();

    }

    /**
     * The dialog cannot be dismissed by touching outside it. Within this class, only
     * finishLoadIfDone closes it, through closeProgressDialog.
     */
    private void showLoadingDialog() {
        /** 显示loading */

        AlertDialog dialog = showProgressDialog("");

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

    }

    private List<ChannelItem> iconItems;

    /**
     * Number of load tasks started and not yet finished. Each task increments it before execute
     * and decrements it on its finally path.
     */
    private final AtomicInteger loadingCount = new AtomicInteger(0);

    private int getLoadingCount() {
        return loadingCount.get();
    }

    /**
     * Ensures finishLoadIfDone builds the list at most once per load. resetState clears it.
     */
    private boolean loadDone = false;

    /**
     * Called whenever a load task or ad request ends; only the last caller gets through. It
     * proceeds when loadingCount is 0, pendingAdLoads is 0 or -1, and this load has not finished
     * yet. Example: the page data finishes first and leaves a count of 1, so it returns; the
     * banner task's finally then drops the count to 0, and that call builds the list.
     */
    private void finishLoadIfDone(String from) {

        int count = getLoadingCount();
        int adLoad = this.pendingAdLoads.get();

        if (loadDone) {
            return;
        }

        if (count != 0) {
            return;
        }

        // A gdt request raises pendingAdLoads inside the banner task before that task's finally
        // block runs, so the list waits for finishGdtLoad or the AdWaitTask timeout. The timeout
        // sets -1, which passes this check.
        if (adLoad > 0) {
            return;
        }

        loadDone = true;

        Logger.e(TAG, hashCode() + ",channelName=" + readChannelName() + ",from=" + from);

        closeProgressDialog();

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }

        // With no tags the error layout is shown and the method returns before the adapter is
        // cleared, so rows from an earlier load remain.
        if (homeData == null || homeData.getBookTags() == null
                || homeData.getBookTags().size() == 0) {

            Logger.e(TAG, hashCode() + ",addRetryView(),channelName=" + readChannelName() + ",from=" + from);

            showErrorIn(errorLayout, new Exception("jxModel is null"));

            return;
        }

        if (homeData.getBookTags() != null && homeData.getBookTags().size() > 0) {
            removeErrorView();
        }

        // The header and all rows from the previous load are dropped here. setupListView inflates a
        // fresh header when there are carousels.
        try {
            if (headerView != null) {
                hotListView.removeHeaderView(headerView);
                headerView = null;
            }
            hotAdapter.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        showRecommendBanner();

        if (homeData != null) {
            // Icon rows are built only inside MainActivity and only from at least five icons. The
            // icon whose title matches the current channel name is left out, so five icons can
            // yield a row of four.
            if (getActivity() instanceof MainActivity) {
                List<IconItem> homeIcons = homeData.getIcons();
                if (homeIcons != null && homeIcons.size() >= 5) {

                    iconItems = new ArrayList<ChannelItem>();

                    String current_channel = readChannelName();

                    for (IconItem iconItem : homeIcons) {
                        ChannelItem channelItem = iconItem.toHotModelByTag();

                        if (current_channel != null) {
                            if (current_channel.equals(channelItem.getTitle())) {
                                continue;
                            }
                        }

                        iconItems.add(channelItem);
                    }

                    buildIconGroups();

                    // Makes this fragment the adapter's HotItemListener, which receives
                    // onChannelItemClick.
                    hotAdapter.setListener(this);
                }
            }
        }

        if (homeData != null) {
            // The advert from loadBannerAd joins the carousel list, at the front when the list is
            // empty and second otherwise. Example: carousels [A, B] become [A, ad, B].
            if (carouselAd != null) {
                List<HomeItem> carousels = homeData.getCarousels();

                if (carousels == null) {
                    carousels = new ArrayList<HomeItem>();
                    homeData.setCarousels(carousels);
                }

                carousels.add(carousels.size() == 0 ? 0 : 1, carouselAd);
            }
        }

        setupListView();

        addSubChannels();

        addBuglets();

        // Rows are appended in a fixed order: carousel header, icon rows, buglets, then sections.
        // addFreeHeader needs at least one row to exist, so when there are no icons and no buglets
        // it adds nothing on this pass.
        addFreeHeader(false);

        // Cleared before buildSections refills it. onItemClick later looks section headers up here
        // by card id.
        cardTypeMap.clear();

        buildSections(this.homeData);

        // Guarantees one ad card, placed after all sections, when the sections never reached the
        // second-card threshold or that insert found no ad.
        if (adSlotCount == 0) {
            insertAdCard();
        }

        // A type 23 row closes the list when the first page was already the last one.
        if (endReached) {
            hotAdapter.addItem(new ListItem(23));
        }

        hotAdapter.notifyDataSetChanged();

        try {
            // Reports whatever is visible right away, since onScroll may not fire until the user
            // moves the list.
            reportVisibleRange(hotListView.getFirstVisiblePosition(), hotListView.getLastVisiblePosition());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the recommend banner unless there is none or AppPreferences says it was already shown.
     * On showing, it stores two view records under different target names, loads the image and
     * schedules the hide. Exceptions are caught and leave the view as it was.
     */
    private void showRecommendBanner() {

        try {
            HomeItem banner = this.homeData.getRecomendBanner();

            if (banner == null || AppPreferences.isBannerShown(banner)) {
                bannerAdView.setVisibility(View.GONE);
                return;
            }

            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView.setOnClickListener(this);

            AdStatHelper.addToDB(buildReportEvent(StatAction.view, banner, "底部悬浮banner"));
            sendStat(buildReportEvent(StatAction.view, banner, "精选底部非常驻广告_item"));

            ImageLoaderUtil.displayImage(banner.getImg(), bannerAdView);

            scheduleBannerHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advert chosen for the current load by loadBannerAd or the gdt listener. finishLoadIfDone
     * inserts it into the carousels, and resetState clears it.
     */
    private HomeItem carouselAd;

    /**
     * Builds the carousel header, sets the adapter and installs a scroll listener. setCarousel
     * adds the header before setAdapter, the order older ListView versions require for header
     * views. Each load installs a new listener in place of the old one.
     */
    private void setupListView() {
        if (this.homeData == null) {
            return;
        }
        setCarousel(homeData.getCarousels());
        hotListView.setAdapter(hotAdapter);
        AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                FragmentActivity pActivity = getActivity();
                if (pActivity instanceof MainActivity) {
                    ((MainActivity) pActivity).setBottomBarVisible(scrollState != SCROLL_STATE_IDLE);
                }

                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }

                // On idle, lastVisibleEnd is one past the last visible list position, and
                // subtracting the header count moves it toward adapter indexes. Example: with one
                // header and 40 rows the threshold is 40 − 1 − 4 = 35, so the next page is
                // requested once lastVisibleEnd is 36 or more.
                int currentFirst = hotListView.getHeaderViewsCount();
                if (lastVisibleEnd - currentFirst >= hotAdapter.getCount() - 1 - 4 && !endReached) {
                    loadMoreBooks(pageNumber + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fades the search bar in as the header leaves: alpha = |top of first child| /
                // headerHeight × 255, and fully opaque once the first visible position is past 0.
                // Example: a 600 px header scrolled up 150 px gives 0.25 × 255 = 63.
                if (headerHeight != 0) {
                    if (hotListView.getFirstVisiblePosition() > 0) {
                        headerColor = Color.argb(255, themeRed, themeGreen, themeBlue);
                        topSearchLayout.setBackgroundColor(headerColor);
                    } else {
                        View firstChild = hotListView.getChildAt(0);

                        if (firstChild != null) {
                            int index = Math.abs(firstChild.getTop());

                            int alpha = (int) ((index / (1.0f * headerHeight)) * 255);

                            headerColor = Color.argb(alpha, themeRed, themeGreen, themeBlue);

                            topSearchLayout.setBackgroundColor(headerColor);
                        }
                    }
                }

                // lastVisibleEnd is exclusive, which is why the report below passes lastVisibleEnd
                // − 1.
                firstVisibleIndex = firstVisibleItem;
                lastVisibleEnd = firstVisibleItem + visibleItemCount;

                reportVisibleRange(firstVisibleItem, lastVisibleEnd - 1);
            }
        };
        hotListView.setOnScrollListener(scrollEvent);

    }

    /**
     * Splits iconItems into rows of five, each a type 10 ListItem, with a shorter last row for any
     * remainder. Example: 12 icons give rows of 5, 5 and 2. Null or empty input returns before
     * iconGroups is cleared, so the previous rows stay.
     */
    private void buildIconGroups() {
        if (iconItems == null) {
            return;
        }
        if (iconItems.size() == 0) {
            return;
        }

        if (iconGroups == null) {
            iconGroups = new ArrayList<ListItem<List<ChannelItem>>>();
        } else {
            iconGroups.clear();
        }

        List<ChannelItem> group = null;

        for (ChannelItem channelItem : iconItems) {
            if (group == null) {
                group = new ArrayList<ChannelItem>();
            }

            group.add(channelItem);

            if (group.size() == 5) {
                ListItem<List<ChannelItem>> item = new ListItem<List<ChannelItem>>(10);
                item.setData(group);
                iconGroups.add(item);
                group = null;
            }
        }

        if (group == null || group.size() <= 0) {
            return;
        }

        ListItem<List<ChannelItem>> item = new ListItem<List<ChannelItem>>(10);

        item.setData(group);
        iconGroups.add(item);

    }

    /**
     * Stores the loaded data. When secondary titles exist, it replaces the icons with those titles
     * converted by toIcon; otherwise the response's own icons stay.
     */
    private void setHomeData(HomeData homeData) {
        if (homeData == null) {
            return;
        }

        this.homeData = homeData;
        List<SecondaryTitle> secondaryTitles = homeData.getSecondaryTitles();
        List<IconItem> icons = new ArrayList<>();
        if (secondaryTitles != null && secondaryTitles.size() > 0) {
            for (SecondaryTitle item : secondaryTitles) {
                icons.add(item.toIcon());
            }
        }

        if (icons.size() > 0) {
            this.homeData.setIcons(icons);
        }


    }

    /**
     * Fetches page data on a BookTagsTask. onFinally decrements loadingCount and calls
     * finishLoadIfDone whether the task succeeded or failed.
     */
    private void loadHomeData(String from) {
        loadingCount.incrementAndGet();
        new BookTagsTask(getActivity(), readBigTagType(), readChannelId()) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleHome((HomeData) o);
            }

            @Override
            protected Object run() throws Exception {
                return loadBookTags();
            }

            // Takes paging state from the tags result (endReached, and page 1 as the current
            // page). When the response names a selected title, it adopts that title's type, name
            // and id before storing the data.
            protected void handleHome(HomeData homeData) throws Exception {
                super.onSuccess(homeData);

                if (homeData == null) {
                    return;
                }

                if (getTagsResult() != null) {
                    endReached = getTagsResult().isEnd();
                    pageNumber = 1;
                }

                if (getSelectedTitle() != null) {
                    setBigTagType(getSelectedTitle().getEventData().getBigTagType());
                    setChannelName(getSelectedTitle().getName());
                    setChannelId(getSelectedTitle().getId());
                }

                setHomeData(homeData);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingCount.decrementAndGet();
                finishLoadIfDone("onFinally(" + from + ")");
            }

            @Override
            protected HomeData loadBookTags() throws Exception {
                // Without a network the task waits one second before attempting the request.
                if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                    SystemClock.sleep(1000 * 1);
                }
                return super.loadBookTags();
            }
        }.execute();
    }

    /**
     * Direction of carousel travel in autoScrollNext. It flips at either end, so the pages bounce
     * back and forth instead of wrapping.
     */
    enum ScrollDirection {
        TO_UP, TO_DOWN
    }

    /**
     * Second-level carousel row. buildSections inserts it at the focus position when it is
     * non-null, and reportVisibleRange recognises it by identity.
     */
    private volatile ListItem<List<HomeItem>> carouselItem = null;

    List<ListItem<List<ChannelItem>>> iconGroups = null;

    /**
     * The book-bag row whose data nextBookBagPage replaces when the change header is clicked.
     */
    ListItem<List<BagCard>> bagItem = null;

    /**
     * Index of the next bag to show. −1 means the first page, bags 0 to 2, is on screen, so the
     * next page starts at 3.
     */
    private AtomicInteger bagOffset = new AtomicInteger(-1);

    /**
     * Returns the next three bags as cards, wrapping to the start of the list as needed, and moves
     * bagOffset past the last bag taken. With three bags or fewer it returns null, since the first
     * page already shows them all. Example with 7 bags: successive pages are 3,4,5, then 6,0,1,
     * then 2,3,4.
     */
    private List<BagCard> nextBookBagPage() {
        if (this.homeData == null) {
            return null;
        }
        if (this.homeData.getBags() == null) {
            return null;
        }

        BookBagGroup bg = this.homeData.getBags();

        if (bg.getBookBags() == null || bg.getBookBags().size() == 0) {
            return null;
        }

        List<BookBag> items = bg.getBookBags();

        int max = items.size();
        int pageSize = 3;

        if (max <= pageSize) {
            return null;
        }

        if (this.bagOffset.get() == -1) {
            this.bagOffset.set(pageSize);
        }

        if (this.bagOffset.get() >= max) {
            this.bagOffset.set(0);
        }

        List<BagCard> cards = null;

        for (int i = this.bagOffset.get(); i < max; i++) {
            BookBag item = items.get(i);

            if (cards == null) {
                cards = new ArrayList<BagCard>();
            }

            cards.add(item.toHotModelByBag());

            if (cards.size() >= 3) {
                this.bagOffset.set(i + 1);
                break;
            }

            // wrap around to the start until a full page is collected
            if (i == max - 1) {
                if (cards != null) {
                    if (cards.size() < 3) {
                        // Setting i to −1 lets the loop's i++ continue at index 0.
                        i = -1;
                    }
                }
            }
        }

        return cards;
    }

    /**
     * Appends a type 5 spacer, a type 3 header and a type 12 row holding the first three bags. The
     * header carries the marker 12_change_book_bag, which onItemClick recognises to page bags. It
     * gets right text only when more than three bags exist. An exception leaves in place any rows
     * already added.
     */
    private void addBookBagCard() {

        try {
            if (this.homeData == null) {
                return;
            }

            if (this.homeData.getBags() == null) {
                return;
            }

            if (this.homeData.getBags().getBookBags() == null) {
                return;
            }

            if (this.homeData.getBags().getBookBags().size() == 0) {
                return;
            }

            List<BookBag> items = this.homeData.getBags().getBookBags();

            List<BagCard> cards = new ArrayList<BagCard>();

            for (BookBag item : items) {
                cards.add(item.toHotModelByBag());

                if (cards.size() >= 3) {
                    break;
                }
            }

            bagItem = new ListItem<List<BagCard>>(12);
            bagItem.setData(cards);

            if (bagItem == null) {
                return;
            }

            hotAdapter.addItem(new ListItem(5));

            CardSection cs = new CardSection<BookBagGroup>(this.homeData.getBags().getName(), "", getCardColor(), items.size() > 3);

            cs.setCard(this.homeData.getBags());
            cs.setData("12_change_book_bag");


            if (items.size() > 3) {
                cs.setRightText("换一换");
            } else {
                cs.setRightText("");
            }

            cs.setTitle(this.homeData.getBags().getName());

            ListItem _card3_head = new ListItem<CardSection<BookBagGroup>>(3);
            _card3_head.setData(cs);

            hotAdapter.addItem(_card3_head);

            hotAdapter.addItem(bagItem);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Section header color per channel code. Man and unknown codes both use
     * GlobalConfig.GLOBAL_COLOR.
     */
    private int getCardColor() {
        int code = getTypeCode();
        if (code == 1) {
            return GlobalConfig.GLOBAL_COLOR;
        }

        if (code == 2) {
            return -30790;
        }

        if (code == 3) {
            return -10567175;
        }

        if (code == 22) {
            return -8595090;
        }

        return GlobalConfig.GLOBAL_COLOR;
    }

    /**
     * Registers a TempCard at the index the first icon row is about to take, then appends each
     * icon row. It sends one view record per icon, keyed on the MD5 of the icon URL, so repeated
     * icons within a load are reported once.
     */
    private void addSubChannels() {
        if (iconGroups == null) {
            return;
        }
        if (iconGroups.size() <= 0) {
            return;
        }

        putSection(this.hotAdapter.getCount(), TempCard.getInstance("子频道", 1, null));

        for (ListItem<List<ChannelItem>> item : iconGroups) {
            hotAdapter.addItem(item);

            if (item == null) {
                continue;
            }

            for (ChannelItem sub : item.getData()) {
                try {
                    String cacheKey = StatAction.view + "_" + Md5Util.toMd5(sub.getIconUrl());

                    if (isCached(cacheKey)) {
                        continue;
                    }

                    sendStat(buildReportEvent(StatAction.view, sub, "子频道_item"));
                    markCached(cacheKey);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a StatRecord for this page. The parent page is null inside MainActivity and comes
     * from getParentPage elsewhere. A non-null target is serialized with Gson as the action
     * params, and sourceName becomes the record's target.
     */
    private StatRecord buildReportEvent(StatAction statAction, Object target, String sourceName) {
        StatRecord stat = StatRecord.getNewInstance();
        stat.setPage(PageKey.jin_xuan.name());

        if (getActivity() instanceof MainActivity) {
            stat.setParentPage(null);
        } else {
            stat.setParentPage(getParentPage());
        }

        stat.addParamForPage(getPageParams());
        stat.setAction(statAction.name());

        if (target != null) {
            stat.setActionParams(GsonUtil.getGson().toJson(target));
        }

        stat.setTarget(sourceName);
        return stat;
    }

    /**
     * Appends a type 7 separator when icon rows exist, then one type 11 row holding every buglet.
     * The block is reported once per load, and each buglet once per load by its id.
     */
    private void addBuglets() {

        if (this.homeData == null || this.homeData.getBuglets() == null
                || this.homeData.getBuglets().size() <= 0) {
            return;
        }

        if (iconGroups != null) {
            if (iconGroups.size() > 0) {
                hotAdapter.addItem(new ListItem(7));
            }
        }

        ListItem pItem = new ListItem<BugletList>(11);

        BugletList pList = new BugletList();
        pList.setLst(this.homeData.getBuglets());

        pItem.setData(pList);

        hotAdapter.addItem(pItem);

        List<Buglet> buglets = pList.getLst();

        if (buglets != null) {
            if (buglets.size() <= 0) {
                return;
            }

            String xiao_key = StatAction.view + "_小喇叭_card";

            if (!isCached(xiao_key)) {
                sendStat(buildReportEvent(StatAction.view, null, "小喇叭_card"));
                markCached(xiao_key);
            }

            for (Buglet buglet : buglets) {
                try {
                    String itemCacheKey = StatAction.view + "_xiao_la_ba_" + buglet.getId();

                    if (!isCached(itemCacheKey)) {
                        sendStat(buildReportEvent(StatAction.view, buglet, "小喇叭_item"));
                        markCached(itemCacheKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts a type 17 row at index 0 when the global-free flag is set and the adapter is
     * non-empty and does not already start with one. The parameter decides whether to notify at
     * once; finishLoadIfDone passes false and notifies once at the end.
     */
    private void addFreeHeader(boolean notifyAfterOpt) {
        if (!User.hasGlobalFree()) {
            return;
        }

        if (hotAdapter == null || hotAdapter.getCount() <= 0) {
            return;
        }

        if (hotAdapter.itemAt(0).getItemViewType() == 17) {
            return;
        }

        ListItem header = new ListItem<String>(17);
        header.setData(System.currentTimeMillis() + "");

        hotAdapter.insertItem(0, header);

        if (notifyAfterOpt) {
            hotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Book sections added so far in this load, counted across the first page and later pages. It
     * drives where ad cards go.
     */
    int cardCount = 0;

    /**
     * Ad cards inserted so far. It is also the 1-based slot number stored in adNumberMap for each
     * ad.
     */
    int adSlotCount = 0;

    boolean hasAdCard = false;

    /**
     * Maps an ad response's hashCode to its slot number, which becomes the number param in
     * buildNativeAdParams.
     */
    private SparseIntArray adNumberMap = new SparseIntArray();

    /**
     * Turns each tag into a section. Before each tag it may insert the focus carousel, the
     * book-bag card and a mid banner whose position equals the tag index; tags skipped for their
     * book count still receive these inserts. Each kept section is a spacer, then a header
     * registered with putSection, then rows shaped by the tag's layout.
     */
    private void buildSections(HomeData hotModel) {

        if (hotModel == null) {
            return;
        }

        List<BookTag2> bookTags = hotModel.getBookTags();

        // finishLoadIfDone calls this only with a non-empty tag list, so max is at least 1 and
        // nextInt(max) is valid.
        int max = bookTags.size();

        BookBagGroup bookBags = hotModel.getBags();
        int bagIndex = -1;

        if (bookBags != null) {
            bagIndex = hotModel.getBags().getPosition();
            // A position past the last tag moves to a random tag. Example: position 9 with 6 tags
            // becomes nextInt(6), which is 0 to 5.
            if (bagIndex >= max) {
                bagIndex = new Random().nextInt(max);
            }
        }

        FocusInfo focusInfo = hotModel.getExtraInfo();

        int focusTagIndex = -1;

        if (focusInfo != null) {
            focusTagIndex = focusInfo.getFocusPosition();
            if (focusTagIndex >= max) {
                focusTagIndex = new Random().nextInt(max);
            }
        }

        List<BannerItem2> banners = hotModel.getBanners();

        Map<String, BannerItem2> map = null;

        // Banners are keyed by their tag index as a string. Negative positions are dropped, and
        // when two banners land on the same index only the later one is kept.
        if (banners != null && banners.size() > 0) {
            map = new LinkedHashMap<>();
            for (BannerItem2 banner : banners) {
                int index = banner.getPosition();
                if (index < 0) {
                    continue;
                }
                if (index >= max) {
                    index = new Random().nextInt(max);
                }

                map.put("" + index, banner);
            }
        }

        for (int i = 0; i < bookTags.size(); i++) {

            BookTag2 tag = bookTags.get(i);

            String tagID = "" + tag.getId();

            String tagName = tag.getName();

            // Stored for every tag, including ones skipped below, so onItemClick can find a
            // header's TempCard by id.
            cardTypeMap.put(tagID, tag.getTempCard());

            StatInfo statInfo = new StatInfo();

            statInfo.setFrom(tag.getTagDataSource());
            statInfo.setTagName(tagName);

            statInfo.setTabName(readChannelName());

            // Cap on the number of books in the first row of the default layout.
            int maxBannerShows = BookShelfFragment.getMaxBannerShows();

            int layout = tag.getLayout();

            // The carousel row is registered with putSection at its own index. secondSectionIndex
            // takes the adapter count after the row has been added.
            if (i == focusTagIndex && carouselItem != null) {
                hotAdapter.addItem(new ListItem(5));
                putSection(this.hotAdapter.getCount(), TempCard.getInstance("二级频道", 1, carouselItem.getData()));
                hotAdapter.addItem(carouselItem.setStat(statInfo));
                secondSectionIndex = toAdapterPosition(hotAdapter.getCount());
            }

            if (i == bagIndex) {
                addBookBagCard();
            }

            String indexKey = "" + i;

            // 尝试加入中部banner
            if (map != null && map.containsKey(indexKey)) {
                BannerItem2 banner = map.get(indexKey);

                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem bannerItem = new ListItem<BannerItem2>(15);
                bannerItem.setData(banner);
                bannerItem.setStat(statInfo);
                hotAdapter.addItem(bannerItem);

                // The key is removed after use, so each banner is placed only once.
                map.remove(indexKey);

                // The section registration and the bannerItemMap entry both use the adapter count
                // after the banner row was added.
                int secIndex = toAdapterPosition(this.hotAdapter.getCount());
                bannerItemMap.put("" + secIndex, banner);
                putSection(secIndex, TempCard.getInstance(banner.getTitle(), 1, banner));
            }

            List<BookItem> books = tag.getBooks();

            if (books == null) {
                continue;
            }

            if (books.size() == 0) {
                continue;
            }

            // Sections need 3 to 15 books. Tags outside that range add no rows and do not count
            // toward cardCount.
            if (books.size() < 3) {
                continue;
            }

            if (books.size() > 15) {
                continue;
            }

            // Each book remembers its section name and a clone of its tag. Click and view records
            // later build their target names from that section name.
            for (BookItem book : books) {
                book.setTempCardName(tagName);
                book.setTempCard(tag.getSimpleClone());
            }

            boolean hideMore = tag.getHideMore() == 0;

            cardCount++;

            // Layouts 1 and 12 to 17 produce one type 4 row per book, with type 7 separators
            // between rows and none after the last. Example: 4 books give 4 rows and 3 separators.
            if (layout == 1 || (layout >= 12 && layout <= 17)) {

                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                if (books.size() > 0) {
                    for (int j = 0; j < books.size(); j++) {
                        Book b = books.get(j).toBook();
                        ListItem<Book> bookItem = new ListItem<Book>(4);
                        bookItem.setCcb(this);
                        bookItem.setStat(statInfo);
                        bookItem.setData(b);

                        hotAdapter.addItem(bookItem);

                        if (j != books.size() - 1) {
                            hotAdapter.addItem(new ListItem(7));
                        }
                    }
                }

            } else if (layout == 2) {

                // Layout 2 puts the first book in a type 4 row with the item callback and the rest
                // in type 8 rows without it, separated by type 7 rows.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                if (books.size() > 0) {

                    Book firstBook = books.get(0).toBook();

                    ListItem<Book> topBook = new ListItem<Book>(4);
                    topBook.setCcb(this);
                    topBook.setStat(statInfo);

                    topBook.setData(firstBook);

                    hotAdapter.addItem(topBook);

                    for (int j = 1; j < books.size(); j++) {
                        Book b = books.get(j).toBook();
                        ListItem<Book> smallBook = new ListItem<Book>(8);
                        smallBook.setStat(statInfo);
                        smallBook.setData(b);

                        hotAdapter.addItem(smallBook);

                        if (j != books.size() - 1) {
                            hotAdapter.addItem(new ListItem(7));
                        }
                    }

                }

            } else if (layout == 3) {

                // Layout 3 puts the first book in a type 6 row and all the others together in one
                // type 0 row. Only the grouped row gets the item callback.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                if (books.size() > 0) {

                    Book firstBook = books.get(0).toBook();

                    ListItem<Book> topBook = new ListItem<Book>(6);
                    topBook.setStat(statInfo);
                    topBook.setData(firstBook);

                    hotAdapter.addItem(topBook);

                    List<Book> others = new ArrayList<Book>();

                    for (int j = 1; j < books.size(); j++) {
                        others.add(books.get(j).toBook());
                    }

                    ListItem<List<Book>> smallBooksList = new ListItem<List<Book>>(0);
                    smallBooksList.setCcb(this);
                    smallBooksList.setStat(statInfo);
                    smallBooksList.setData(others);
                    hotAdapter.addItem(smallBooksList);

                }

            } else if (layout == 6 || layout == 7 || layout == 9) {

                // Layouts 6, 7 and 9 group books in threes: the first group becomes a type 0 row
                // and later groups type 14 rows. Only full groups of three are added. Example: 8
                // books give two rows, holding books 0 to 2 and 3 to 5.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                if (books.size() > 0) {

                    List<List<Book>> cardGroup = new ArrayList<List<Book>>();
                    List<Book> group = null;
                    for (int j = 0; j < books.size(); j++) {

                        if (group == null) {
                            group = new ArrayList<Book>();
                        }
                        group.add(books.get(j).toBook());

                        if (group.size() >= 3) {
                            cardGroup.add(group);
                            group = null;
                        }

                    }

                    int index = 0;
                    for (List<Book> cardBooks : cardGroup) {
                        ListItem bookHL = new ListItem<List<Book>>(index == 0 ? 0 : 14);
                        bookHL.setCcb(this);
                        bookHL.setStat(statInfo);
                        bookHL.setData(cardBooks);

                        hotAdapter.addItem(bookHL);

                        index++;
                    }
                }

            } else if (layout == 26) {

                // Layout 26 puts the first book in a type 4 row and the rest in one type 22 row,
                // which is followed by a type 25 row.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                if (books.size() > 0) {
                    Book firstBook = books.get(0).toBook();

                    ListItem<Book> topBook = new ListItem<Book>(4);
                    topBook.setCcb(this);
                    topBook.setStat(statInfo);
                    topBook.setData(firstBook);

                    hotAdapter.addItem(topBook);
                }

                List<Book> others = new ArrayList<Book>();
                for (int j = 1; j < books.size(); j++) {
                    others.add(books.get(j).toBook());
                }

                if (others.size() > 0) {
                    ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                    scrollList.setCcb(this);
                    scrollList.setData(others);
                    scrollList.setStat(statInfo);
                    hotAdapter.addItem(scrollList);
                    hotAdapter.addItem(new ListItem(25));
                }

            } else if (layout == 27) {

                // Layout 27 puts all books in one type 22 row, preceded by a type 24 row and
                // followed by a type 25 row.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                List<Book> all = new ArrayList<Book>();
                for (BookItem book : books) {
                    all.add(book.toBook());
                }

                hotAdapter.addItem(new ListItem(24));

                ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                scrollList.setCcb(this);
                scrollList.setData(all);
                scrollList.setStat(statInfo);
                hotAdapter.addItem(scrollList);

                hotAdapter.addItem(new ListItem(25));

            } else if (layout == 28) {

                // Layout 28 puts books 0 to 3 in one type 22 row and the rest in a second one,
                // each preceded by a type 24 row; a single type 25 row closes the section.
                // Example: 10 books split into 4 and 6.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                List<Book> firstRow = new ArrayList<Book>();
                List<Book> secondRow = new ArrayList<Book>();

                for (int j = 0; j < books.size(); j++) {
                    Book book = books.get(j).toBook();
                    if (j <= 3) {
                        firstRow.add(book);
                    } else {
                        secondRow.add(book);
                    }
                }

                if (firstRow.size() > 0) {
                    hotAdapter.addItem(new ListItem(24));
                    ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                    scrollList.setCcb(this);
                    scrollList.setData(firstRow);
                    scrollList.setStat(statInfo);
                    hotAdapter.addItem(scrollList);
                }

                if (secondRow.size() > 0) {
                    hotAdapter.addItem(new ListItem(24));
                    ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                    scrollList.setCcb(this);
                    scrollList.setData(secondRow);
                    scrollList.setStat(statInfo);
                    hotAdapter.addItem(scrollList);
                }

                hotAdapter.addItem(new ListItem(25));

            } else if (layout == 29) {

                // Layout 29 produces the same rows as layout 1: type 4 books with type 7
                // separators between them.
                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());
                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                for (int j = 0; j < books.size(); j++) {
                    Book b = books.get(j).toBook();
                    ListItem<Book> bookItem = new ListItem<Book>(4);
                    bookItem.setCcb(this);
                    bookItem.setStat(statInfo);
                    bookItem.setData(b);

                    hotAdapter.addItem(bookItem);

                    if (j < books.size() - 1) {
                        hotAdapter.addItem(new ListItem(7));
                    }
                }

            } else {

                // Any other layout: the first maxBannerShows books form a type 0 row, followed by
                // a separator, then the remaining books as type 1 rows with separators between
                // them. Example: 7 books with a cap of 3 give one row of 3 and 4 single rows.
                List<Book> bannerBooks = new ArrayList<>();
                List<Book> otherBooks = new ArrayList<Book>();

                for (BookItem model : books) {
                    if (bannerBooks.size() < maxBannerShows) {
                        bannerBooks.add(model.toBook());
                    } else {
                        otherBooks.add(model.toBook());
                    }
                }

                ListItem pm = new ListItem<String>(5);
                hotAdapter.addItem(pm);

                ListItem header3 = new ListItem<CardSection<BookTag2>>(3);

                CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);

                cs3.setExpire(tag.getResidualTime());
                cs3.setCard(tag.getSimpleClone());

                header3.setData(cs3);

                putSection(this.hotAdapter.getCount(), tag.getTempCard());

                hotAdapter.addItem(header3);

                ListItem<List<Book>> bannerRow = new ListItem<List<Book>>(0);
                bannerRow.setCcb(this);
                bannerRow.setData(bannerBooks);
                bannerRow.setStat(statInfo);

                hotAdapter.addItem(bannerRow);

                hotAdapter.addItem(new ListItem(7));

                for (int k = 0; k < otherBooks.size(); k++) {
                    Book book = otherBooks.get(k);

                    ListItem<Book> bookLv = new ListItem<Book>(1);
                    bookLv.setStat(statInfo);
                    bookLv.setData(book);

                    hotAdapter.addItem(bookLv);

                    if (k != otherBooks.size() - 1) {
                        hotAdapter.addItem(new ListItem(7));
                    }

                }
            }

            // Ad cards follow the second section and then every fourth section after it: 2, 6, 10
            // and so on. If the insert at section 2 found no ad, adSlotCount stays 0, and later
            // sections still follow the every-fourth rule.
            if (adSlotCount == 0 && cardCount == 2) {
                insertAdCard();
            } else {
                if (cardCount > 2) {
                    int adx = (cardCount - 2);
                    if (adx % 4 == 0) {
                        insertAdCard();
                    }
                }
            }
        }

        // After the sections are built, the hobby prompt is checked only while MainActivity's
        // current tab index is 1.
        final Activity activity = getActivity();

        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).getCurrentTabIndex() == 1) {
                showHobbyDialog();
            }
        }


    }

    private volatile int secondSectionIndex = -1;

    /**
     * Maps a section's adapter index, as a string, to its mid banner. reportCardView then reports
     * that position under the banner PV name with the banner's title.
     */
    private volatile Map<String, BannerItem2> bannerItemMap = new HashMap<>();

    /**
     * Takes a native ad from MainActivity's exit-ad runnable and appends a spacer plus a type 21
     * row for it. Without a runnable or an ad, nothing is added and adSlotCount is unchanged. Each
     * call replaces the runnable's callback with one that records the click model and stores a
     * click record carrying the ad's slot number.
     */
    private void insertAdCard() {
        final ADRunnable adRunnable = MainActivity.getExitAd();

        if (adRunnable == null) {
            return;
        }

        final NativeAdResponse model = adRunnable.getAdvertEntity(TAG + "_handAdvForCard()", null);

        if (model == null) {
            return;
        }

        ListItem emptyHeader = new ListItem<>(5);
        hotAdapter.addItem(emptyHeader);

        ListItem<NativeAdResponse> adItem = new ListItem<NativeAdResponse>(21);
        adItem.setData(model);

        hotAdapter.addItem(adItem);

        hasAdCard = true;
        adSlotCount++;

        adNumberMap.put(model.hashCode(), adSlotCount);


        adRunnable.setCallback(new ADCallback() {
            @Override
            public void onAdDismissed(DismissModel dismissModel) {

            }


            @Override
            public void onAdPresent(PresentModel presentModel) {

            }

            @Override
            public void onAdFailed(FailModel failModel) {

            }

            @Override
            public void onAdClick(ClickModel clickModel) {
                lastClickModel = clickModel;
                Object _click = clickModel.getData();
                if (_click instanceof NativeAdResponse) {
                    NativeAdResponse _response = (NativeAdResponse) _click;
                    AdStatHelper.addToDB(buildReportEvent(StatAction.click, buildNativeAdParams(_response), "卡片广告_item"));
                }
            }
        });
    }

    /**
     * Last ad click seen. buildNativeAdParams adds its ad id to the records it builds afterwards.
     */
    ClickModel lastClickModel = null;

    /**
     * Section titles already reported through StatUtil in this load, each mapped to the stat key
     * used.
     */
    final Map<String, String> reportedSectionMap = new HashMap<>();

    /**
     * Asks the server for a suggested reading preference at most once per process: the flag is
     * static and is set when the first task ends, whether it succeeded or failed. A dialog appears
     * only for a positive id that differs from the stored one. OK calls changeHobby with the id
     * carried in the bundle.
     */
    private void showHobbyDialog() {

        if (hobbyPromptShown.get()) {
            return;
        }

        new LoadUserNewHobbyTask(getActivity()) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                Integer newId = (Integer) o;
                handleHobby(newId);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hobbyPromptShown.set(true);
            }

            protected void handleHobby(final Integer newId) throws Exception {
                int oldHobbyTag = AppPreferences.getHobbyTag();
                if (newId > 0 && newId != oldHobbyTag) {

                    // 弹出框
                    Bundle bundle = new Bundle();
                    bundle.putInt("new_id", newId);
                    StatUtil.onEvent("Pre_Tint_PV");
                    showHobbyChangeDialog(BookCityFragmentNew.this.getActivity(), newId, bundle, new ChoiceClickListener.ChoiceDialogListener() {
                        @Override
                        public void onOK(Bundle data) {
                            StatUtil.onEvent("Pre_Tint_Click", "立即修改");
                            int newId = data.getInt("new_id");
                            changeHobby(newId);
                        }

                        @Override
                        public void onCancel(Bundle data) {
                            StatUtil.onEvent("Pre_Tint_Click", "暂不修改");
                        }
                    });
                }
            }
        }.execute();
    }

    private static final AtomicBoolean hobbyPromptShown = new AtomicBoolean(false);

    /**
     * Shows the preference dialog with an image and tint for codes 1, 2 and 22, and a sentence
     * naming the type twice in bold. Optional varargs override the labels: the first replaces the
     * cancel text, the second the OK text. The listeners go on the buttons of layoutView, the copy
     * placed as window content after show.
     */
    public static void showHobbyChangeDialog(final Activity activity, final int hobbyTag, final Bundle data, final ChoiceClickListener.ChoiceDialogListener choiceDialogListener, String... arg) {
        AlertDialog dialog = DialogFactory.create(activity);
        String btn_text1 = "立即修改";
        String btn_text2 = "暂不修改";
        if (arg != null && arg.length > 0) {
            // 取消按钮文字
            btn_text2 = arg[0];
            if (arg.length >= 2) {
                // 确认按钮文字
                btn_text1 = arg[1];
            }
        }

        View layoutView = LayoutInflater.from(activity).inflate(R.layout.dialog_skin_change_hobby, null);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin_change_hobby, null));
        dialog.show();
        dialog.getWindow().setContentView(layoutView);
        Button ok = (Button) layoutView.findViewById(R.id.dialog_ok);
        Button cancel = (Button) layoutView.findViewById(R.id.dialog_cancel);
        TextView contentView = (TextView) layoutView.findViewById(R.id.dialog_content);
        ImageView ivcOntent = (ImageView) layoutView.findViewById(R.id.dialog_iv);
        View ivBg = layoutView.findViewById(R.id.dialog_iv_bg_view);
        GradientDrawable gradientDrawable = (GradientDrawable) ivBg.getBackground();
        ok.setText(btn_text1);
        cancel.setText(btn_text2);
        // Codes other than 1 and 2 keep this default type text. Only code 22 also changes the
        // image and tint.
        String type = " 出版 ";
        if (hobbyTag == 1) {
            // man
            ivcOntent.setImageResource(R.drawable.hobby_choice_man);
            gradientDrawable.setColor(Color.parseColor("#90C1FE"));
            type = " 男生 ";
        } else if (hobbyTag == 2) {
            // woman
            ivcOntent.setImageResource(R.drawable.hobby_choic_wowan);
            gradientDrawable.setColor(Color.parseColor("#F8A4C6"));
            type = " 女生 ";
        } else if (hobbyTag == 22) {
            ivcOntent.setImageResource(R.drawable.hobby_choice_pub);
            gradientDrawable.setColor(Color.parseColor("#5FE6A1"));
        }
        ivBg.setBackgroundDrawable(gradientDrawable);
        String content = "我们发现您最近偏爱看" + type + "小说，是否将阅读偏好修改为" + type + "，方便您找书？";
        SpannableString contentSpan = new SpannableString(content);
        StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);
        StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);

        // bold both occurrences of the hobby type
        int t0 = "我们发现您最近偏爱看".length();
        int t1 = t0 + type.length();
        int t2 = t1 + "小说，是否将阅读偏好修改为".length();
        int t3 = t2 + type.length();
        // Example: with type " 男生 " (4 chars), the 10-character prefix and the 13-character
        // middle, the bold spans are 10–14 and 27–31, end exclusive.
        contentSpan.setSpan(styleSpan1, t0, t1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSpan.setSpan(styleSpan2, t2, t3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(contentSpan);

        ok.setOnClickListener(new ChoiceClickListener(choiceDialogListener, 1, data, dialog));
        cancel.setOnClickListener(new ChoiceClickListener(choiceDialogListener, 0, data, dialog));
    }

    /**
     * Sends the new preference with a CpsTask and ignores calls while one is still running;
     * onFinally clears the guard. On success it sends EVENT_HOBBY_CHANGED with the new id and, if
     * the fragment is still attached, broadcasts an intent to the app widget.
     */
    private void changeHobby(int newHobbyTag) {

        if (hobbyChanging) {
            return;
        }


        hobbyChanging = true;

        CpsTask task = new CpsTask(getActivity(), newHobbyTag, "修改为服务器的偏好B") {
            @Override
            protected void onSuccess(Object o) throws Exception {
                Boolean result = (Boolean) o;
                handleResult(result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                try {
                    StatUtil.onEvent("Pre_Tint_Done");
                    Event event = new Event(BookCityFragmentNew.this.getLocation(), DeviceInfo.EVENT_HOBBY_CHANGED);
                    event.setData(newHobbyTag);
                    BookCityFragmentNew.this.sendEvent(event);
                    if (BookCityFragmentNew.this.getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED");
                    StatUtil.sendWidgetBroadcast(BookCityFragmentNew.this.getActivity(), intent, MyAppWidgetProviderNew.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hobbyChanging = false;
            }
        };
        task.setShowProgress(false);
        task.execute();


    }

    /**
     * Number of carousel items from the last setCarousel call, or 0 when the page had no carousel.
     */
    volatile int carouselCount = 0;

    /**
     * Holds the fragment weakly, so a queued run does not keep a destroyed fragment alive. If the
     * fragment has been collected, the run does nothing.
     */
    private static class AutoScrollTask implements Runnable {

        WeakReference<BookCityFragmentNew> owner = null;

        public AutoScrollTask(BookCityFragmentNew _owner) {
            owner = new WeakReference<BookCityFragmentNew>(_owner);
        }

        @Override
        public void run() {
            if (owner.get() != null) {
                owner.get().autoScrollNext();
            }
        }
    }

    ScrollDirection scrollDirection = ScrollDirection.TO_UP;

    /**
     * Latest pager scroll state, updated by the page-change listener.
     */
    private volatile int pageScrollState = ViewPager.SCROLL_STATE_SETTLING;

    private Handler handler = null;

    private AutoScrollTask autoScrollTask = null;

    private Map<String, TempCard> cardTypeMap = new HashMap<String, TempCard>();

    /**
     * Advances the carousel one page and queues itself again 5 s later, bouncing between the ends.
     * It stops without requeueing when handler or task is null, when stopped or paused, or when
     * there is at most one page. While the list is scrolled past its first position it only
     * requeues, leaving the page unchanged.
     */
    private void autoScrollNext() {

        if (autoScrollTask == null || handler == null || stopped) {
            return;
        }

        if (resumeState == 2) {
            return;
        }

        if (hotListView.getFirstVisiblePosition() > 0) {
            handler.removeCallbacks(autoScrollTask);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoScrollTask, 5 * 1000);
            return;
        }

        int maxCount = this.carouselAdapter.getCount();
        if (maxCount <= 1) {
            handler.removeCallbacks(autoScrollTask);
            return;
        }

        int currentPosition = adPager.getCurrentItem();

        if (scrollDirection == ScrollDirection.TO_UP) {
            currentPosition++;
        } else {
            currentPosition--;
        }
        // At the end it steps back to maxCount − 2 and reverses. Example with 4 pages moving up
        // from page 3: 4 ≥ 4 becomes 2, and the direction flips to down.
        if (currentPosition >= maxCount) {
            currentPosition = maxCount - 2;
            scrollDirection = ScrollDirection.TO_DOWN;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
            scrollDirection = ScrollDirection.TO_UP;
        }

        // The page change is skipped while the user drags, but the next run is still queued below.
        if (pageScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
            adPager.setCurrentItem(currentPosition);
        }

        handler.removeCallbacks(autoScrollTask);

        if (stopped) {
            return;
        }

        // 5s后，自动滚动到下一个ITEM
        handler.postDelayed(autoScrollTask, 5 * 1000);
    }

    /**
     * Cancels any queued run and queues a new one 5 s out, provided at least one carousel item
     * exists and the fragment is visible. It relies on setCarousel having created handler first.
     */
    private void restartAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        if (carouselAdapter == null) {
            return;
        }

        if (carouselAdapter.getCount() < 1) {
            return;
        }

        if (!getUserVisibleHint()) {
            return;
        }

        // 5s后，自动滚动到下一个ITEM

        handler.postDelayed(autoScrollTask, 5 * 1000);
    }

    /**
     * Holds the fragment weakly and hides the floating banner only if the fragment still exists.
     */
    private static class HideBannerTask implements Runnable {
        private final WeakReference<BookCityFragmentNew> owner;

        public HideBannerTask(BookCityFragmentNew fragment) {
            owner = new WeakReference<BookCityFragmentNew>(fragment);
        }

        @Override
        public void run() {

            BookCityFragmentNew fragment = owner.get();

            if (fragment == null) {
                return;
            }

            fragment.bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_city_new;
    }

    /**
     * Ignored while a load is running. Otherwise it hides the error view, empties the adapter and
     * reloads.
     */
    @Override
    public void onRetry() {
        if (getLoadingCount() > 0) {
            return;
        }
        errorLayout.setVisibility(View.GONE);
        hotAdapter.clear();
        loadData("onRetryButtonClick()");
    }

    /**
     * Turns the list position into an adapter index by subtracting the headers, then acts by row
     * type. Book rows open details, headers either page the bags or open the full list, buglets
     * and mid banners dispatch their land actions. Types 5, 7, 0, 2, 9, 10 and 12 do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - this.hotListView.getHeaderViewsCount();

        if (position < 0) {
            return;
        }

        if (position >= this.hotAdapter.getCount()) {
            return;
        }

        ListItem model = this.hotAdapter.itemAt(position);

        if (model == null) {
            return;
        }

        int viewType = model.getItemViewType();

        if (viewType == 5 || viewType == 7 || viewType == 0 || viewType == 2) {
            return;
        }

        if (viewType == 9) {
            return;
        }

        // Types 1, 4, 6 and 8 each hold a single Book.
        if (viewType == 1 || viewType == 4 || viewType == 6 || viewType == 8) {

            openBookFromTag(position, (Book) model.getData(), model.getStat());

            return;
        }

        if (viewType == 3) {
            CardSection cs = (CardSection) model.getData();

            Object _data = cs.getData();
            // A header whose data is a String stops here whatever the text is. Only
            // 12_change_book_bag pages the bags.
            if (_data != null && _data instanceof String) {

                String pTag = _data.toString();

                if (pTag.equals("12_change_book_bag")) {
                    StatUtil.onEvent("Feature_Bag_Exchange", readBigTagType());
                    List<BagCard> nextPage = nextBookBagPage();
                    // A null page means there are three bags or fewer, so the row stays as it is.
                    if (nextPage != null) {
                        if (nextPage.size() > 0) {
                            bagItem.setData(nextPage);
                            this.hotAdapter.notifyDataSetChanged();
                        }
                    }
                }

                return;
            }

            String cardTypeId = cs.getCardTypeId();

            // Looked up by the header's card type id, which buildSections and loadMoreBooks store
            // for every tag.
            TempCard se = cardTypeMap.get(cardTypeId);
            String tagTitle = se.getTitle();

            // The full list opens only when the header shows its right text. The stat events below
            // are sent in either case.
            if (cs.isShowRightText()) {
                startActivity(BookListActivity.hotTypeIntent(getActivity(),
                        cardTypeId, tagTitle));
            }

            String stat_key = "";

            int code = getTypeCode();

            if (code == 1) {
                stat_key = "Feature_More_Man";
            } else if (code == 2) {
                stat_key = "Feature_More_WoMan";
            } else if (code == 3) {
                stat_key = "Feature_More_Free";
            } else if (code == 22) {
                stat_key = "Feature_More_Publish";
            }

            if (StringUtil.isNotEmpty(stat_key)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(stat_key, se.getSendFromTitle());
                StatUtil.onEvent(getActivity(), stat_key, params);
            }

            try {
                sendStat(buildReportEvent(StatAction.click, cs.getCard(), cs.getTitle() + "_更多_button"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if (viewType == 11) {

            // The buglet selected at click time decides the land action and the stat.
            BugletList bugletList = (BugletList) model.getData();

            Buglet buglet = bugletList.getSelItem();

            HashMap<String, String> params = new HashMap<String, String>();

            StatEvent sf = StatEvent.create("092", buildStatParams(buglet.getTitle()));

            LandAction land = buglet.getLand();

            if (land != null) {
                land.setSf(sf);

                land.setTempIntentData(buildPageExtras());

                LandTypeRouter.dispatchLand(getActivity(), land);
            }


            String config_str = "";

            if (StringUtil.isNotEmpty(config_str)) {
                params.put(config_str, buglet.getTitle());
                StatUtil.onEvent(getActivity(), config_str, params);
            }


            try {
                sendStat(buildReportEvent(StatAction.click, buglet, "小喇叭_item"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if (viewType == 10) {
            return;
        }

        if (viewType == 12) {
            return;
        }

        // Mid banner. The feature event and StatEvent are built only when the row carries
        // StatInfo, which buildSections always sets.
        if (viewType == 15) {
            BannerItem2 banner = (BannerItem2) model.getData();
            StatInfo stat = model.getStat();

            StatEvent sf = null;

            if (stat != null) {
                StatUtil.onEvent(getBannerFeatureName(), stat.getTagName());
                sf = StatEvent.create("095", buildStatParams(stat.getTagName()));
            }

            LandInfo land = banner.getLand();
            if (land != null) {
                land.setSf(sf);
                land.setTempIntentData(buildPageExtras());
                LandTypeRouter.dispatchLand(getActivity(), land);
            }

            sendStat(buildReportEvent(StatAction.click, banner, "中部banner_item"));
        }

    }

    /**
     * Opens book details with a StatEvent coded by where the book sits: 097 at or past
     * flowStartIndex once paging has set it, 093 elsewhere, and 090 for replace type 1 regardless.
     * It also reports a card click, an EventReporter event chosen by isDG, and a click record.
     * With null StatInfo it does nothing and returns null.
     */
    private StatEvent openBookFromTag(int position, Book book, StatInfo stat) {
        StatEvent sf = null;
        if (stat != null) {
            if (flowStartIndex > 0 && position >= flowStartIndex) {
                sf = StatEvent.create("097", buildStatParams(null));
                StatUtil.onEvent(getFlowFeatureName(), stat.getTagName());
            } else {
                sf = StatEvent.create("093", buildStatParams(stat.getTagName()));

                reportCardClick(stat.getSendFromTitle(), book.getBookTitle());
            }

            if (stat.isDG()) {
                EventReporter.report(book.getBookID(), EventType.Rec_click, book.getRequestId());
            } else {
                EventReporter.report(book.getBookID(), EventType.View, book.getRequestId());
            }

            Intent intent = BookDetailsActivity.buildOpenIntent(getActivity(), book, BookCityFragmentNew.class.getSimpleName());
            if (book.getReplaceType() == 1) {
                sf = StatEvent.create("090", buildStatParams(stat.getTagName()));
            }

            if (sf != null) {
                SupperActivity.putSfToIntent(sf, intent);
            }

            startActivity(intent);


            try {
                StatRecord clickStat = buildReportEvent(StatAction.click, null, book.getTempCardName() + "_item");
                clickStat.addParamForAction(book.buildParamsMap());
                sendStat(clickStat);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return sf;
    }

    /**
     * toAdapterPosition returns its argument, so the key is the adapter count that callers take
     * just before adding the header. That count is the header's own index.
     */
    private void putSection(int index, TempCard card) {
        this.tempCards.put(toAdapterPosition(index), card);
    }

    /**
     * Picks a stat key by position: the second-level index, the flow area, a mid-banner index, or
     * otherwise a per-channel key ("default" for codes without one). The title is the banner's
     * title at banner positions and the card's send-from title elsewhere. Each title goes to
     * StatUtil once per load, and a view record is sent once per card title.
     */
    private void reportCardView(TempCard card, int position) {
        if (card == null) {
            return;
        }

        String title = null;
        String statKey;

        if (position == secondSectionIndex) {
            statKey = getSecondPvName();
        } else if (flowStartIndex > 0 && position >= flowStartIndex) {
            statKey = getFlowPvName();
        } else if (bannerItemMap.containsKey("" + position)) {
            statKey = getBannerPvName();
            try {
                title = bannerItemMap.get("" + position).getTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            int code = getTypeCode();
            if (code == 1) {
                statKey = "Feature_CardPV_Man";
            } else if (code == 2) {
                statKey = "Feature_CardPV_WoMan";
            } else if (code == 3) {
                statKey = "Feature_CardPV_Free";
            } else if (code == 22) {
                statKey = "Feature_CardPV_Publish";
            } else {
                statKey = "default";
            }
        }

        if (StringUtil.isEmpty(title)) {
            title = card.getSendFromTitle();
        }

        if (reportedSectionMap.containsKey(title)) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(statKey, title);
        reportedSectionMap.put(title, statKey);
        StatUtil.onEvent(getActivity(), statKey, params);

        try {
            String cacheKey = StatAction.view + "_" + card.getTitle() + "_card";
            if (!isCached(cacheKey)) {
                StatRecord stat = buildReportEvent(StatAction.view, card.getCard(), card.getTitle() + "_card");
                stat.addParamForAction("type", card.getFrom() == 3 ? "大数据" : "运营配置");
                sendStat(stat);
                markCached(cacheKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With carousels, it collapses the top spacer, creates handler and task on first use, and
     * builds a new header, adapter, dots and background colors; it then starts auto-scroll and
     * reports the block once. Without carousels, it paints the search bar fully in the theme color
     * and sizes topFrameView to the search bar's height after layout.
     */
    private void setCarousel(List<HomeItem> carousels) {
        if (carousels != null && carousels.size() != 0) {
            ViewGroup.LayoutParams layoutParams = topFrameView.getLayoutParams();
            layoutParams.height = 0;
            topFrameView.setLayoutParams(layoutParams);

            if (autoScrollTask == null) {
                autoScrollTask = new AutoScrollTask(this);
            }

            if (handler == null) {
                handler = new Handler();
            }

            carouselCount = carousels.size();

            if (carouselAdapter != null) {
                carouselAdapter = null;
            }

            int code = getTypeCode();

            try {
                initHeaderView();
                carouselAdapter = new JXImageItemAdapter_ADV(carousels, getActivity());
                carouselAdapter.setTypeCode(code);
                adPager.setAdapter(carouselAdapter);
                carouselAdapter.notifyDataSetChanged();
                initDots(carouselAdapter.getCount());
                restartAutoScroll();
                quadView.attachViewPager(adPager);

                List<String> colors = new ArrayList<String>();
                // One color per carousel item, in the same order, including any advert inserted in
                // finishLoadIfDone. Empty colors fall back to getDefaultBgColor.
                for (HomeItem item : carousels) {
                    if (StringUtil.isEmpty(item.getBgColor())) {
                        colors.add(getDefaultBgColor());
                        continue;
                    }
                    colors.add(item.getBgColor());
                }
                quadView.setColorList(colors);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String cacheKey = StatAction.view + "_" + code + "_轮播图_card";
            if (!isCached(cacheKey)) {
                sendStat(buildReportEvent(StatAction.view, null, "轮播图_card"));
                markCached(cacheKey);
            }
            return;
        }

        int color = Color.argb(255, themeRed, themeGreen, themeBlue);
        topSearchLayout.setBackgroundColor(color);
        topSearchLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = topSearchLayout.getHeight();
                ViewGroup.LayoutParams layoutParams = topFrameView.getLayoutParams();
                layoutParams.height = height;
                topFrameView.setLayoutParams(layoutParams);
            }
        });
        carouselCount = 0;
    }

    /**
     * Skin type 3 gets one default carousel color, and every other skin gets the other.
     */
    private String getDefaultBgColor() {
        return DeviceInfo.getSkinType() == 3 ? "#43c697" : "#FF991B";
    }

    /**
     * Adapter callback for an icon, which does nothing without a land action. Otherwise it
     * dispatches the land with page extras and StatEvent 101, then logs Feature_Channel and a
     * click record.
     */
    @Override
    public void onChannelItemClick(View view, int position, ChannelItem item) {
        if (item.getLand() == null) {
            return;
        }

        LandInfo land = item.getLand();
        land.setTempIntentData(buildPageExtras());
        land.setSf(StatEvent.create("101", buildStatParams(item.getTitle())));
        LandTypeRouter.dispatchLand(getActivity(), land);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Feature_Channel", item.getTitle());
        StatUtil.onEvent(getActivity(), "Feature_Channel", params);

        try {
            sendStat(buildReportEvent(StatAction.click, item, "子频道_item"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extras attached to each land dispatched from this page: page key, page params as JSON, page
     * history with this page appended, channel name and fragment class. getActivity() must be
     * non-null here.
     */
    private Map<String, String> buildPageExtras() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("_s_from_m_address_e_", PageKey.jin_xuan.name());
        extras.put("KEY_FROM_URL_PARAMS", getPageParamsJson());
        extras.put("KEY_FROM_PAGE_HISTORY",
                SupperActivity.getPageHistory_append_to_str(getActivity().getIntent(), PageKey.jin_xuan.name()));
        extras.put("get_city_by_channel_name", readChannelName());
        extras.put("_s_fragment_cls_name_", getClass().getName());
        return extras;
    }

    /**
     * Rebuilds one dot per carousel page, with 4 dp side margins and the first dot selected. It is
     * skipped when the dots layout is missing or not visible, which leaves any old dots in place.
     */
    protected final void initDots(int count) {
        LinearLayout layout = dotsLayout;
        if (layout == null) {
            return;
        }

        if (layout.getVisibility() != View.VISIBLE) {
            return;
        }

        if (dotsLayout.getChildCount() > 0) {
            dotsLayout.removeAllViews();
        }

        int margin = DensityUtil.dip2px(getActivity(), 4.0f);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dot.setLayoutParams(params);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setDotSelected(dot, i == 0);
            dotsLayout.addView(dot);
        }
    }

    /**
     * Highlights the dot for the given position, wrapping positions beyond the dot count by
     * modulo. Example: with 3 dots, position 4 selects dot 1.
     */
    protected void setIndicatorSelected(int position) {
        LinearLayout layout = dotsLayout;
        if (layout == null) {
            return;
        }

        int childCount = layout.getChildCount();
        if (childCount == 0) {
            return;
        }

        if (position > childCount - 1) {
            position %= childCount;
        }

        for (int i = 0; i < childCount; i++) {
            setDotSelected((ImageView) dotsLayout.getChildAt(i), i == position);
        }
    }

    /**
     * Both states use the same drawable; only the color filter differs.
     */
    private void setDotSelected(ImageView dot, boolean selected) {
        if (selected) {
            dot.setImageResource(R.drawable.point_tab_normal);
            dot.setColorFilter(getResources().getColor(R.color.white));
        } else {
            dot.setImageResource(R.drawable.point_tab_normal);
            dot.setColorFilter(getResources().getColor(R.color.col_gary));
        }
    }

    /**
     * Item callback from rows created with setCcb(this). It opens the book exactly as a list click
     * does.
     */
    @Override
    public void callback(Book book, int position, int operate, StatInfo data) {
        openBookFromTag(position, book, data);
    }

    /**
     * Starts reading directly when the book can be read, and otherwise opens its details with the
     * flag's class name as the source. The StatEvent follows the same rules as openBookFromTag. A
     * null book returns true without doing anything.
     */
    @Override
    public boolean onReadBtnClick(StatInfo stat, Book book, int position, Object flag) {

        if (book == null) {
            return true;
        }

        StatEvent sf = null;

        if (flowStartIndex > 0 && position >= flowStartIndex) {
            sf = StatEvent.create("097", null);
        } else {
            sf = StatEvent.create("093", buildStatParams(stat == null ? null : stat.getTagName()));
        }

        if (book.getReplaceType() == 1) {
            sf = StatEvent.create("090", buildStatParams(stat == null ? null : stat.getTagName()));
        }

        Intent intent = null;
        if (book.canReading()) {
            intent = BookReadingActivityNew.createIntentByBookId2((Context) getActivity(), book.getBookID());
        } else {
            intent = BookDetailsActivity.buildBookIntent(getActivity(), book.getBookID(),
                    book.getBookTitle(), flag.getClass().getName());
        }

        if (sf != null) {
            SupperActivity.putSfToIntent(sf, intent);
        }

        startActivity(intent);

        return true;
    }


    /**
     * Page params attached to each record built by buildReportEvent; only the channel name is
     * included.
     */
    @Override
    public Map<String, Object> getPageParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", readChannelName());

        return params;
    }

    /**
     * Asks MainActivity for this class's tab index. Outside MainActivity the result is 1.
     */
    @Override
    public int getTabIndex2() {

        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getTabIndexFor(BookCityFragmentNew.class);
        }

        return 1;
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Only EVENT_THEME_SWITCHED_TO_DAY events are handled. The theme is reapplied on the UI
        // thread when immersive mode is on and the device runs Lollipop or newer.
        if (event.getWhat() != DeviceInfo.EVENT_THEME_SWITCHED_TO_DAY) {
            return;
        }
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                if (!StatUtil.isImmersiveEnabled()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    applyTheme();
                }
            }
        });
    }

    /**
     * Under immersive mode, shows and sizes the status spacer the first time, while it is not yet
     * visible. It hides the back button inside MainActivity and caches the RGB channels of the
     * theme color, which onScroll and setCarousel use for the search bar.
     */
    private void applyTheme() {

        if (StatUtil.isImmersiveEnabled()) {
            if (statusView.getVisibility() != View.VISIBLE) {
                statusView.setVisibility(View.VISIBLE);
                int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
                setViewHeight(statusView, statusBarHeight);
            }
        }


        if (getActivity() instanceof MainActivity) {
            searchBackView.setVisibility(View.GONE);
        } else {
            searchBackView.setVisibility(View.VISIBLE);
        }

        int factColor = ColorUtils.getThemeColor();
        themeRed = Color.red(factColor);
        themeBlue = Color.blue(factColor);
        themeGreen = Color.green(factColor);

        whiteRed = Color.red(16777215);
        whiteBlue = Color.blue(16777215);
        whiteGreen = Color.green(16777215);

        grayRed = Color.red(9079439);
        grayBlue = Color.blue(9079439);
        grayGreen = Color.green(9079439);
    }

    private int themeRed;
    private int themeGreen;
    private int themeBlue;

    private int whiteRed;
    private int whiteGreen;
    private int whiteBlue;

    private int grayRed;
    private int grayGreen;
    private int grayBlue;

    /**
     * Sets the width to MATCH_PARENT along with the given height, creating layout params when the
     * view has none.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
    }

    private void setupList() {}

    /**
     * A banner click stores two click records and dispatches the banner's land with StatEvent 096.
     * Clicks from the two free-header image ids are ignored; the search field opens search, and
     * the back view finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if (bannerAdView == v && homeData != null) {
            HomeItem banner = homeData.getRecomendBanner();
            if (banner != null) {
                AdStatHelper.addToDB(buildReportEvent(StatAction.click, banner, "底部悬浮banner"));
                sendStat(buildReportEvent(StatAction.click, banner, "精选底部非常驻广告_item"));
                LandInfo land = banner.getLand();
                if (land != null) {
                    land.setTempIntentData(buildPageExtras());
                    land.setSf(StatEvent.create("096", buildStatParams(banner.getTitle())));
                    LandTypeRouter.dispatchLand(getActivity(), land);
                }
            }
        } else if (v.getId() != R.id.hot_frag_free_header_img
                && v.getId() != R.id.hot_frag_free_header_img2) {
            if (v == searchView) {
                AdStatHelper.addToDB(buildReportEvent(StatAction.click, null, "搜索_button"));
                startActivity(BookSearchActivity.createIntentFromClass(getActivity(), BookCityFragmentNew.class, "精选"));
            } else if (v == searchBackView && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private final List<StatRecord> pendingStats = new ArrayList<StatRecord>();

    /**
     * Stores the record through AdStatHelper, then writes any queued records and empties the
     * queue. A null record is ignored.
     */
    private void sendStat(StatRecord stat) {
        if (stat == null) {
            return;
        }

        AdStatHelper.addToDB(stat);

        if (this.pendingStats.size() > 0) {
            for (StatRecord pendingStat : pendingStats) {
                AdStatHelper.addToDB(pendingStat);
            }
            this.pendingStats.clear();
        }
    }

    /**
     * Params for StatEvent.create. The title is added only when non-empty, and the channel always,
     * even when readChannelName returns null.
     */
    private Map<String, String> buildStatParams(String title) {
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtil.isNotEmpty(title)) {
            params.put("title", title);
        }

        params.put("channel", readChannelName());

        return params;
    }


    /**
     * Logs a per-channel card click as catalog《title》, using "default" for codes without a key.
     * Example: catalog A and title B give A《B》.
     */
    public void reportCardClick(String catlog, String title) {

        Map<String, String> params = new HashMap<String, String>();
        int typeCode = getTypeCode();

        String statKey = "default";

        if (typeCode == 1) {
            statKey = "Feature_Card_Man";
        } else if (typeCode == 2) {
            statKey = "Feature_Card_WoMan";
        } else if (typeCode == 22) {
            statKey = "Feature_Card_Publish";
        } else if (typeCode == 3) {
            statKey = "Feature_Card_Free";
        }

        params.put(statKey, catlog + "《" + title + "》");
        StatUtil.onEvent(SupperApplication.getInstance(), statKey, params);
    }

    /**
     * Case-insensitive match on the raw type, without the trim that getTypeCode applies.
     */
    private boolean isFreeTab() {
        return "free".equalsIgnoreCase(readBigTagType());
    }

    /**
     * Second load task, whose work all happens in onFinally, after success or failure alike. A
     * weighted pick among the valid self adverts becomes carouselAd when isUnusable returns false;
     * otherwise fallbackToNativeAd may start a gdt request. The count is decremented only after
     * that, so a started request has already raised pendingAdLoads.
     */
    private void loadBannerAd() {
        loadingCount.incrementAndGet();
        new LoadAdvertSelfBookCityBannerTask(getActivity()) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();

                try {
                    final List<OperateAd> banners = getBanners();

                    if (banners == null || banners.size() <= 0) {
                        fallbackToNativeAd();
                        return;
                    }

                    OperateAd selAdv = BookReadingActivityNew.pickWeightedAdvert(
                            BookReadingActivityNew.filterValidSelfAdverts(banners, "精选:loadAdvertBanner()", 101));

                    if (selAdv != null && !isUnusable(selAdv)) {
                        HomeItem carousel = new HomeItem();
                        carousel.setAdvType(Adv_Type.self);
                        carousel.setTitle(selAdv.getId());
                        carousel.setImg(selAdv.getImg());
                        carousel.setLand(selAdv.getLand());
                        carousel.setOperateAd(selAdv);

                        carouselAd = carousel;
                        return;
                    }

                    fallbackToNativeAd();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingCount.decrementAndGet();
                    finishLoadIfDone("onADBannerLoaded");
                }
            }
        }.execute();
    }

    /**
     * Computes the remaining share as 100 minus getTmpAllTotal, floored at 0, and returns false
     * when it is below randomPercent(100). Example: a total of 30 leaves 70, so the result is
     * false whenever the random value is above 70. A null advert returns true.
     */
    private boolean isUnusable(OperateAd model) {

        if (model == null) {
            return true;
        }

        int total = 100;

        int remaining = Math.max(0, total - model.getTmpAllTotal());

        if (remaining < GuideActivity.randomPercent(100)) {
            return false;
        }

        return true;
    }

    /**
     * Reads the book-city banner placements from AdConfig, and calc picks a position and type.
     * Only gdt leads to a request: it asks for 8 native express ads, counts one pending ad load
     * and polls AdWaitTask every second. A missing activity, config, placement or result, or any
     * other type, adds nothing.
     */
    private void fallbackToNativeAd() {
        if (getActivity() == null) {
            return;
        }

        AdConfig adConfig = AppPreferences.getAdConfig();

        if (adConfig == null) {
            return;
        }

        AdPositionList placements = adConfig.getBookCity_banner();
        if (placements == null) {
            return;
        }

        AdPositionList.CalcResult result = placements.calc();

        if (result == null) {
            return;
        }

        AdPosition advPos = result.getAdvPos();

        if (advPos == null) {
            return;
        }

        Adv_Type adv_types = result.getAdv_type();

        boolean pendingGdt = false;

        if (adv_types != Adv_Type.bai_du && adv_types == Adv_Type.gdt) {
            try {

                String appId = advPos.getAppId();
                String adId = advPos.getAdId();
                MultiProcessFlag.setMultiProcess(true);

                ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
                NativeExpressAD adManager = new NativeExpressAD(getActivity(), adSize, appId,
                        adId, new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {

                        if (list == null) {
                            finishGdtLoad("onADLoaded(1)");
                            return;
                        }

                        if (list.size() == 0) {
                            finishGdtLoad("onADLoaded(1)");
                            return;
                        }

                        // One returned view is picked at random, and its bound title becomes the
                        // item title that the carousel view stat hashes.
                        NativeExpressADView advView = list.get(new Random().nextInt(list.size()));

                        HomeItem carousel = new HomeItem();
                        carousel.setAdvType(Adv_Type.gdt);

                        carousel.setNativeExpressADView(advView);

                        if (advView != null) {
                            carousel.setTitle(advView.getBoundData().getTitle());
                        }

                        carouselAd = carousel;
                        finishGdtLoad("onADLoaded(2)");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {

                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        // gdt carousel clicks are reported here. The params carry only the source,
                        // without the serialized item.
                        sendStat(buildReportEvent(StatAction.click, buildAdParams(carouselAd, false), "轮播图_item"));
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {

                    }

                    @Override
                    public void onNoAD(AdError adError) {

                        Logger.e(TAG, "onNoAD(),code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());

                        finishGdtLoad("onNoAD()");
                    }
                });
                adManager.loadAD(8);

                pendingGdt = true;

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // The first one-second poll is posted only after loadAD returned without throwing.
        if (pendingGdt) {
            // 加入计算
            pendingAdLoads.incrementAndGet();

            AppHandler.getTaskHandler().postDelayed(adWaitTask, 1000);
        }

    }

    /**
     * Number of times AdWaitTask has run in this load. resetState sets it back to 0.
     */
    private int waitCount = 0;

    /**
     * 1 while a gdt request is outstanding, 0 when there is none or it has completed, and −1 after
     * a timeout. −1 makes finishGdtLoad ignore a late result.
     */
    private final AtomicInteger pendingAdLoads = new AtomicInteger(0);

    private final AdWaitTask adWaitTask = new AdWaitTask();

    /**
     * Clears the pending count and tries again to finish the load. After a timeout has set −1, a
     * late callback returns here without doing anything.
     */
    private void finishGdtLoad(String from) {
        if (pendingAdLoads.get() == -1) {
            return;
        }
        pendingAdLoads.set(0);
        this.finishLoadIfDone("handOnComplete(" + from + ")");
    }

    /**
     * Runs once a second on AppHandler's task handler. It finishes the load when the request is
     * done, and on its fifth run marks the request timed out so the list is built without the ad.
     * Example: with no reply, it runs at 1 to 5 s and gives up on the fifth run.
     */
    private class AdWaitTask implements Runnable {
        @Override
        public void run() {

            AppHandler.getTaskHandler().removeCallbacks(this);

            waitCount++;

            if (pendingAdLoads.get() <= 0) {
                finishLoadIfDone("executeMessage(A)");
                return;
            }

            if (waitCount >= 5) {
                pendingAdLoads.set(-1);
                finishLoadIfDone("executeMessage(B)");
                return;
            }

            AppHandler.getTaskHandler().postDelayed(this, 1000);
        }
    }


    /**
     * source is the label for the item's ad type. When detail is true, the whole item is also
     * added as JSON under config.
     */
    private Map<String, Object> buildAdParams(final HomeItem model, final boolean detail) {

        Map<String, Object> params = new HashMap<String, Object>();

        if (detail) {
            params.put("config", GsonUtil.getGson().toJson(model));
        }

        String type = GuideActivity.getAdTypeLabel(model.getAdvType());
        params.put("source", type);

        return params;
    }


    /**
     * Params for a card ad: source from the exit-ad runnable's type, number from adNumberMap (0
     * when unknown, as SparseIntArray returns), and the last clicked ad id if any. It returns null
     * on any failure, such as a missing runnable.
     */
    private Map<String, Object> buildNativeAdParams(NativeAdResponse model) {
        try {
            ADRunnable adRunnable = MainActivity.getExitAd();
            Adv_Type type = adRunnable.getAdvType();
            String typeName = GuideActivity.getAdTypeLabel(type);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("source", typeName);

            try {
                params.put("number", adNumberMap.get(model.hashCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (lastClickModel != null) {
                params.put("adID", lastClickModel.getAdId());
            }


            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onTabChangedTo(int position) {

    }

    /**
     * Identity mapping, so callers pass adapter indexes through unchanged.
     */
    private final int toAdapterPosition(int index) {
        return index;
    }


    /**
     * Inclusive range handled by the previous reportVisibleRange call, −1 before the first call.
     */
    private int visibleFrom = -1;

    private int visibleTo = -1;

    private int firstVisibleIndex = -1;

    /**
     * Exclusive end of the visible range, set in onScroll.
     */
    private int lastVisibleEnd = -1;

    private final String logTag = "AGCSDFCCX_ABCD";


    /**
     * Reports positions that entered the visible range since the last call, skipping those inside
     * the previous range; an unchanged range returns at once. Each new position reports its
     * registered section, then its content: mid banner, second-level carousel, flow-area books,
     * single books, grouped rows and card ads, each once per load. Nothing happens until a section
     * is registered.
     */
    private void reportVisibleRange(int visibleFirst, int visibleEnd) {

        final SparseArray<TempCard> cardNames = this.tempCards;

        if (cardNames == null) {
            return;
        }

        if (cardNames.size() == 0) {
            return;
        }

        if (visibleFrom == visibleFirst && visibleTo == visibleEnd) {
            return;
        }

        for (int i = visibleFirst; i <= visibleEnd; i++) {

            // only positions that were not visible before
            if (i >= visibleFrom && i <= visibleTo) {
                continue;
            }

            TempCard card = cardNames.get(toAdapterPosition(i));

            if (card != null) {
                Logger.e(logTag, "index=" + toAdapterPosition(i) + ",title=" + card.getTitle());
                reportCardView(card, i);
            }

            // Positions at or past the adapter count, such as the footer, have no row to report.
            if (i >= this.hotAdapter.getCount()) {
                continue;
            }

            ListItem model = this.hotAdapter.itemAt(i);

            Object data = model.getData();

            if (model.getItemViewType() == 15) {
                String bKey = StatAction.view.name() + "_中部banner_item_" + i;
                if (!isCached(bKey)) {
                    sendStat(buildReportEvent(StatAction.view, data, "中部banner_item"));
                    markCached(bKey);
                }
                continue;
            }

            // Matched by identity against the second-level carousel row. All its items are
            // reported together, under one cache key.
            if (model == this.carouselItem) {
                try {
                    StatAction action = StatAction.view;
                    String cKey = action.name() + "_二级频道_item";

                    if (isCached(cKey)) {
                        continue;
                    }

                    if (model.getData() == null) {
                        continue;
                    }

                    List<HomeItem> items = this.carouselItem.getData();

                    if (items == null || items.size() <= 0) {
                        continue;
                    }

                    for (HomeItem pModel : items) {
                        sendStat(buildReportEvent(action, pModel, "二级频道_item"));
                        markCached(cKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                continue;
            }
            // Once the visible range starts past the flow start, the books of every row are
            // reported here, whatever the row type.
            if (flowStartIndex > 0 && visibleFirst > flowStartIndex) {

                try {
                    if (data instanceof Book) {
                        reportBookView((Book) data);
                    } else if (data instanceof List) {
                        List<Book> books = (List<Book>) data;
                        if (books.size() > 0) {
                            for (Book item : books) {
                                reportBookView(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                continue;
            }

            if (data instanceof Book) {
                Book book = (Book) data;

                try {
                    reportBookView(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                continue;
            }

            if (model.getItemViewType() == 0 ||
                    model.getItemViewType() == 14 ||
                    model.getItemViewType() == 22) {
                try {

                    List<Book> books = (List<Book>) data;

                    if (books != null) {
                        if (books.size() > 0) {
                            for (Book item : books) {
                                reportBookView(item);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                continue;
            }

            // Card ads use the response's hashCode as the cache key, and the record goes straight
            // to AdStatHelper.
            if (model.getItemViewType() == 21) {
                try {
                    NativeAdResponse modelEx = (NativeAdResponse) model.getData();
                    String cKey = "" + modelEx.hashCode();
                    if (isCached(cKey)) {
                        continue;
                    }
                    AdStatHelper.addToDB(buildReportEvent(StatAction.view, buildNativeAdParams(modelEx), "卡片广告_item"));
                    markCached(cKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        this.visibleFrom = visibleFirst;
        this.visibleTo = visibleEnd;
    }

    /**
     * Sends a view record named after the book's section, with the book's params, once per book id
     * per load.
     */
    private void reportBookView(Book book) {
        try {
            StatAction action = StatAction.view;
            String itemName = book.getTempCardName() + "_item";
            String itemCacheKey = action.name() + "_" + book.getBookID();

            if (isCached(itemCacheKey)) {
                return;
            }

            StatRecord statRecord = buildReportEvent(action, null, itemName);
            statRecord.addParamForAction(book.buildParamsMap());
            sendStat(statRecord);
            markCached(itemCacheKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last page loaded. handleHome sets it to 1, and the scroll listener requests pageNumber + 1.
     */
    private int pageNumber = 0;

    /**
     * Set from the server's end flag. Once true, a type 23 row is appended and no more pages are
     * requested.
     */
    private boolean endReached = false;

    private final int maxAdSlots = 4;

    /**
     * Prevents overlapping page requests. onFinally clears it.
     */
    private AtomicBoolean pageLoading = new AtomicBoolean(false);

    View footerView = null;

    /**
     * Measured footer height. A negative bottom padding of this size hides the footer.
     */
    int footerHeight = 0;

    boolean hobbyChanging = false;

    /**
     * Adapter index where the page-2 content starts. 0 means no flow area exists yet.
     */
    private volatile int flowStartIndex = 0;

    /**
     * Requests the next page unless the list has ended, the code is 0 or below or 100, the raw
     * type is free, or there is no network; in those cases it just hides the footer. Otherwise it
     * shows the footer and appends sections the way buildSections shapes them, without the bag,
     * banner and carousel inserts.
     */
    private void loadMoreBooks(int nextPage) {

        if (pageLoading.get()) {
            return;
        }

        if (this.endReached) {
            setFooterState(3);
            return;
        }

        int code = getTypeCode();

        if (code <= 0 || code == 100) {
            setFooterState(3);
            return;
        }

        if (isFreeTab()) {
            setFooterState(3);
            return;
        }

        try {
            // If the network check itself throws, the request goes ahead.
            if (!NetworkUtil.isAvailable(getActivity())) {
                setFooterState(3);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.pageLoading.set(true);
        setFooterState(2);

        new TagPageTask(getActivity(), readBigTagType(), nextPage) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                BookTagPage page = (BookTagPage) o;
                handlePage(page);
            }

            @Override
            protected Object run() throws Exception {
                return loadTagPage();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            protected BookTagPage loadTagPage() throws Exception {
                // In debug builds the request waits two seconds before running.
                if (GlobalConfig.isDebugModel()) {
                    SystemClock.sleep(1000 * 2);
                }
                return super.loadTagPage();
            }

            // Ignores empty pages, leaving endReached unchanged. When the page is 2, it reports
            // the flow block once, appends a spacer and sets flowStartIndex to the index right
            // after it, so clicks and views from there on use the flow stat names.
            protected void handlePage(BookTagPage page) throws Exception {
                super.onSuccess(page);

                if (page == null) {
                    return;
                }

                List<BookTag2> bookTags = page.getBookTags();
                if (bookTags == null || bookTags.size() == 0) {
                    return;
                }

                endReached = page.isEnd();
                Logger.e(TAG, "loadMoreBook(),curIsEnd=" + endReached);

                pageNumber = getPage();

                // Resets the page counter when the server reports page 1.
                if (pageNumber == 1) {
                    pageCounter.set(0);
                }

                if (getPage() == 2) {
                    int typeCode = getTypeCode();
                    String fullKey = StatAction.view + "_" + typeCode + "_达观信息流_card";
                    if (!isCached(fullKey)) {
                        sendStat(buildReportEvent(StatAction.view, null, "达观信息流_card"));
                        markCached(fullKey);
                    }
                    ListItem egg = new ListItem<String>(5);
                    hotAdapter.addItem(egg);
                    flowStartIndex = hotAdapter.getCount();
                }

                for (int i = 0; i < bookTags.size(); i++) {

                    BookTag2 tag = bookTags.get(i);

                    String tagID = "" + tag.getId();

                    String tagName = tag.getName();

                    cardTypeMap.put(tagID, tag.getTempCard());

                    StatInfo statInfo = new StatInfo();


                    statInfo.setFrom(tag.getTagDataSource());
                    statInfo.setTagName(tagName);
                    statInfo.setTabName(readChannelName());

                    int maxBannerShows = BookShelfFragment.getMaxBannerShows();

                    int layout = tag.getLayout();

                    List<BookItem> books = tag.getBooks();

                    if (books == null) {
                        continue;
                    }

                    if (books.size() == 0) {
                        continue;
                    }

                    if (books.size() < 3) {
                        continue;
                    }

                    if (books.size() > 15) {
                        continue;
                    }

                    for (BookItem book : books) {
                        book.setTempCardName(tagName);
                        book.setTempCard(tag.getSimpleClone());
                    }

                    boolean hideMore = tag.getHideMore() == 0;

                    cardCount++;

                    if (layout == 1 || (layout >= 12 && layout <= 17)) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        if (books.size() > 0) {
                            for (int j = 0; j < books.size(); j++) {
                                Book b = books.get(j).toBook();
                                ListItem<Book> bookItem = new ListItem<Book>(4);
                                bookItem.setCcb(BookCityFragmentNew.this);
                                bookItem.setStat(statInfo);
                                bookItem.setData(b);

                                hotAdapter.addItem(bookItem);

                                if (j != books.size() - 1) {
                                    hotAdapter.addItem(new ListItem(7));
                                }
                            }
                        }

                    } else if (layout == 2) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        if (books.size() > 0) {

                            Book firstBook = books.get(0).toBook();

                            ListItem<Book> topBook = new ListItem<Book>(4);
                            topBook.setCcb(BookCityFragmentNew.this);
                            topBook.setStat(statInfo);

                            topBook.setData(firstBook);

                            hotAdapter.addItem(topBook);

                            for (int j = 1; j < books.size(); j++) {
                                Book b = books.get(j).toBook();
                                ListItem<Book> smallBook = new ListItem<Book>(8);
                                smallBook.setStat(statInfo);
                                smallBook.setData(b);

                                hotAdapter.addItem(smallBook);

                                if (j != books.size() - 1) {
                                    hotAdapter.addItem(new ListItem(7));
                                }
                            }

                        }

                    } else if (layout == 3) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        if (books.size() > 0) {

                            Book firstBook = books.get(0).toBook();

                            ListItem<Book> topBook = new ListItem<Book>(6);
                            topBook.setStat(statInfo);
                            topBook.setData(firstBook);

                            hotAdapter.addItem(topBook);

                            List<Book> others = new ArrayList<Book>();

                            for (int j = 1; j < books.size(); j++) {
                                others.add(books.get(j).toBook());
                            }

                            ListItem<List<Book>> smallBooksList = new ListItem<List<Book>>(0);
                            smallBooksList.setCcb(BookCityFragmentNew.this);
                            smallBooksList.setStat(statInfo);
                            smallBooksList.setData(others);
                            hotAdapter.addItem(smallBooksList);

                        }

                    } else if (layout == 6 || layout == 7 || layout == 9) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        if (books.size() > 0) {
                            List<List<Book>> cardGroup = new ArrayList<List<Book>>();
                            List<Book> group = null;
                            for (int j = 0; j < books.size(); j++) {
                                if (group == null) {
                                    group = new ArrayList<Book>();
                                }

                                group.add(books.get(j).toBook());

                                if (group.size() >= 3) {
                                    cardGroup.add(group);
                                    group = null;
                                }
                            }

                            int index = 0;
                            for (List<Book> cardBooks : cardGroup) {
                                ListItem bookHL = new ListItem<List<Book>>(index == 0 ? 0 : 14);
                                bookHL.setCcb(BookCityFragmentNew.this);
                                bookHL.setStat(statInfo);
                                bookHL.setData(cardBooks);

                                hotAdapter.addItem(bookHL);

                                index++;
                            }
                        }

                    } else if (layout == 26) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        if (books.size() > 0) {
                            Book firstBook = books.get(0).toBook();

                            ListItem<Book> topBook = new ListItem<Book>(4);
                            topBook.setCcb(BookCityFragmentNew.this);
                            topBook.setStat(statInfo);
                            topBook.setData(firstBook);

                            hotAdapter.addItem(topBook);
                        }

                        List<Book> others = new ArrayList<Book>();
                        for (int j = 1; j < books.size(); j++) {
                            others.add(books.get(j).toBook());
                        }

                        if (others.size() > 0) {
                            ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                            scrollList.setCcb(BookCityFragmentNew.this);
                            scrollList.setData(others);
                            scrollList.setStat(statInfo);
                            hotAdapter.addItem(scrollList);
                            hotAdapter.addItem(new ListItem(25));
                        }

                    } else if (layout == 27) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        List<Book> all = new ArrayList<Book>();
                        for (BookItem book : books) {
                            all.add(book.toBook());
                        }

                        hotAdapter.addItem(new ListItem(24));

                        ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                        scrollList.setCcb(BookCityFragmentNew.this);
                        scrollList.setData(all);
                        scrollList.setStat(statInfo);
                        hotAdapter.addItem(scrollList);

                        hotAdapter.addItem(new ListItem(25));

                    } else if (layout == 28) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        List<Book> firstRow = new ArrayList<Book>();
                        List<Book> secondRow = new ArrayList<Book>();

                        for (int j = 0; j < books.size(); j++) {
                            Book book = books.get(j).toBook();
                            if (j <= 3) {
                                firstRow.add(book);
                            } else {
                                secondRow.add(book);
                            }
                        }

                        if (firstRow.size() > 0) {
                            hotAdapter.addItem(new ListItem(24));
                            ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                            scrollList.setCcb(BookCityFragmentNew.this);
                            scrollList.setData(firstRow);
                            scrollList.setStat(statInfo);
                            hotAdapter.addItem(scrollList);
                        }

                        if (secondRow.size() > 0) {
                            hotAdapter.addItem(new ListItem(24));
                            ListItem<List<Book>> scrollList = new ListItem<List<Book>>(22);
                            scrollList.setCcb(BookCityFragmentNew.this);
                            scrollList.setData(secondRow);
                            scrollList.setStat(statInfo);
                            hotAdapter.addItem(scrollList);
                        }

                        hotAdapter.addItem(new ListItem(25));

                    } else if (layout == 29) {

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);
                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);
                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());
                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        for (int j = 0; j < books.size(); j++) {
                            Book b = books.get(j).toBook();
                            ListItem<Book> bookItem = new ListItem<Book>(4);
                            bookItem.setCcb(BookCityFragmentNew.this);
                            bookItem.setStat(statInfo);
                            bookItem.setData(b);

                            hotAdapter.addItem(bookItem);

                            if (j < books.size() - 1) {
                                hotAdapter.addItem(new ListItem(7));
                            }
                        }

                    } else {

                        List<Book> bannerBooks = new ArrayList<Book>();
                        List<Book> otherBooks = new ArrayList<Book>();

                        for (BookItem model : books) {
                            if (bannerBooks.size() < maxBannerShows) {
                                bannerBooks.add(model.toBook());
                                continue;
                            }

                            otherBooks.add(model.toBook());
                        }

                        ListItem pm = new ListItem<String>(5);
                        hotAdapter.addItem(pm);

                        ListItem header3 = new ListItem<CardSection<BookTag2>>(3);

                        CardSection cs3 = new CardSection<BookTag2>(tagName, tagID, getCardColor(), hideMore);

                        cs3.setExpire(tag.getResidualTime());
                        cs3.setCard(tag.getSimpleClone());

                        header3.setData(cs3);

                        putSection(hotAdapter.getCount(), tag.getTempCard());

                        hotAdapter.addItem(header3);

                        ListItem<List<Book>> bannerRow = new ListItem<List<Book>>(0);
                        bannerRow.setCcb(BookCityFragmentNew.this);
                        bannerRow.setData(bannerBooks);
                        bannerRow.setStat(statInfo);

                        hotAdapter.addItem(bannerRow);

                        hotAdapter.addItem(new ListItem(7));

                        for (int k = 0; k < otherBooks.size(); k++) {
                            Book book = otherBooks.get(k);

                            ListItem<Book> bookLv = new ListItem<Book>(1);
                            bookLv.setStat(statInfo);
                            bookLv.setData(book);

                            hotAdapter.addItem(bookLv);

                            if (k != otherBooks.size() - 1) {
                                hotAdapter.addItem(new ListItem(7));
                            }

                        }
                    }

                    // cardCount continues across pages, so the every-fourth ad spacing carries on
                    // through paging. Example: after 5 sections on the first page, page 2's first
                    // section is number 6 and gets an ad.
                    if (adSlotCount == 0 && cardCount == 2) {
                        insertAdCard();
                    } else if (cardCount > 2) {
                        int adx = (cardCount - 2);
                        if (adx % 4 == 0) {
                            insertAdCard();
                        }
                    }

                }

                // Marks the end of the list after the last page.
                if (endReached) {
                    hotAdapter.addItem(new ListItem(23));
                }

                hotAdapter.notifyDataSetChanged();
            }

            // Always clears pageLoading and hides the footer, whether the request succeeded,
            // failed or returned an empty page.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                pageLoading.set(false);
                setFooterState(3);


            }

        }.execute();

    }

    /**
     * Inflates and measures the loading footer once, hides it with a negative bottom padding equal
     * to its height, and adds it as a non-selectable footer. Example: a 120 px footer gets a
     * bottom padding of −120, so it takes no space.
     */
    private void setupFooter() {
        if (inflater == null) {
            ensureInflater();
        }

        if (footerView == null) {
            footerView = inflater.inflate(R.layout.refresh_footer_2, null);
            measureView(footerView);
        }

        footerHeight = footerView.getMeasuredHeight();

        footerView.setPadding(0, 0, 0, footerHeight * -1);
        footerView.invalidate();

        hotListView.addFooterView(footerView, null, false);


    }

    // 2: footer shown while loading, 3: footer hidden
    private void setFooterState(int state) {
        switch (state) {
            case 2: {

                this.footerView.setPadding(0, 0, 0, 0);

                try {
                    // When the list end is already on screen, it jumps to the last position, the
                    // footer, so the loading row can be seen. Example: 1 header, 50 rows and 1
                    // footer select position 1 + 50 + 1 − 1 = 51.
                    if ((this.hotListView.getLastVisiblePosition() - this.hotListView.getHeaderViewsCount()) >= this.hotAdapter.getCount() - 1) {
                        int selection = hotListView.getHeaderViewsCount() + hotAdapter.getCount() + hotListView.getFooterViewsCount() - 1;
                        hotListView.setSelection(selection);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            case 3: {
                footerView.setPadding(0, 0, 0, footerHeight * -1);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Measures a view that is not attached. The width spec comes from its params against a zero
     * parent spec; the height is exact for a positive params height and unspecified otherwise, so
     * the content decides it.
     */
    private void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        v.measure(childWidthSpec, childHeightSpec);

    }

    /**
     * Each event name is a base string plus the one-letter suffix from appendGenderSuffix.
     * Example: Feature_Banner_M for Man.
     */
    private String getBannerFeatureName() {
        StringBuilder ret = new StringBuilder("Feature_Banner_");
        return appendGenderSuffix(ret);
    }

    private String getBannerPvName() {
        return appendGenderSuffix(new StringBuilder("Feature_BannerPV_"));
    }

    private String getFlowFeatureName() {
        return appendGenderSuffix(new StringBuilder("Feature_Flow_"));
    }

    private String getFlowPvName() {
        return appendGenderSuffix(new StringBuilder("Feature_FlowPV_"));
    }

    private String getSecondPvName() {
        return appendGenderSuffix(new StringBuilder("Feature_SecondPV_"));
    }

    /**
     * Appends M, W, F or P for Man, Woman, Free or Publish, matched case-insensitively on the
     * untrimmed type. Other types, including Featured, get no letter, so the name ends in an
     * underscore. Example: Feature_FlowPV_ with Woman becomes Feature_FlowPV_W.
     */
    private String appendGenderSuffix(StringBuilder sb) {

        String s = readBigTagType();

        if ("Man".equalsIgnoreCase(s)) {
            sb.append("M");
        } else if ("Woman".equalsIgnoreCase(s)) {
            sb.append("W");
        } else if ("Free".equalsIgnoreCase(s)) {
            sb.append("F");
        } else if ("Publish".equalsIgnoreCase(s)) {
            sb.append("P");
        }

        return sb.toString();
    }

    /**
     * Reset to 0 by resetState and whenever page 1 is loaded.
     */
    private AtomicInteger pageCounter = new AtomicInteger(0);
}
