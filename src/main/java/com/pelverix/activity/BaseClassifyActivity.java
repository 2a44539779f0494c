/*
 * Runs a category book-list screen: a top bar, a collapsing app bar holding rows of filter tags,
 * pull-to-refresh, and a wrapped RecyclerView with a load-more footer. onCreate wires the views,
 * adds a placeholder header for empty and error states, and then starts an optional native feed
 * ad. The first page loads through loadFirstPageOnce as soon as the ad path is settled, whether
 * ads are off, the config is missing, or the ad is presented or fails. Tag rows report taps to
 * MyOnTagListener, which updates the filter fields and labels and calls reloadForTags, while a
 * static counter blocks further taps until releaseClickLock. Scroll listeners report each visible
 * book, feed ad and tag once to AdStatHelper through buildEventParams; loadData, refreshData,
 * onLoadMore and the other hooks are empty here for subclasses to fill.
 */
package com.pelverix.activity;

import ad.model.AdConfig;

import ad.model.AdPositionList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import com.pelverix.core.ThemeManager;

import com.pelverix.R;
import com.pelverix.adapter.BaseClassifyAdapter;
import com.pelverix.adt.AdvProxyByBookLst;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvItem;
import com.pelverix.model.Book;
import com.pelverix.model.ChannelItem3;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.UserManager;
import com.pelverix.widget.PtrRefreshHeader;
import com.yq.adt.ADCallback;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

import type.AudienceType;
import type.BookStatus;
import type.ChargeType;

/**
 * Generic over the adapter type, so createAdapter returns the subclass's own adapter. The activity
 * itself serves as bar click listener, load-more listener, item-click listener and pull-to-refresh
 * handler.
 */
public abstract class BaseClassifyActivity<Adapter extends BaseClassifyAdapter> extends SupperActivity implements
        View.OnClickListener, WrapRecyclerView.OnLoadMoreListener, WrapRecyclerView.OnItemClickListener, PtrHandler {

    /**
     * Read once when the class loads; tag highlighting and the selected-pill stroke use this copy,
     * while the material header reads GlobalConfig.GLOBAL_COLOR directly.
     */
    private static final int THEME_COLOR = GlobalConfig.GLOBAL_COLOR;
    /**
     * Static, so every instance shares it. A tag tap that is accepted increments it, and any
     * nonzero value makes later tag taps return early. releaseClickLock decrements it but never
     * below 0, and onCreate and onDestroy reset it to 0, so a new instance also unlocks taps for
     * any other live instance.
     */
    private static AtomicLong pendingClicks = new AtomicLong();

    @InjectView(R.id.act_classify_bar_icon_left)
    protected View barLeftIcon;

    @InjectView(R.id.act_classify_bar_middle)
    protected View barMiddle;

    @InjectView(R.id.act_classify_bar_title)
    protected TextView barTitle;

    @InjectView(R.id.act_classify_bar_hung_flag)
    protected View barHungFlag;

    @InjectView(R.id.act_classify_bar_right)
    protected ImageView barRightIcon;

    @InjectView(R.id.act_classify_refresh_layout)
    protected PtrFrameLayout refreshLayout;

    // refresh header
    protected PtrRefreshHeader refreshHeader;

    @InjectView(R.id.act_classify_app_bar_layout)
    protected AppBarLayout appBarLayout;

    @InjectView(R.id.act_classify_tag_container)
    protected LinearLayout tagContainer;

    @InjectView(R.id.act_classify_recycler_view)
    protected WrapRecyclerView recyclerView;

    @InjectView(R.id.act_classify_mater_layout)
    protected LinearLayout materLayout;

    @InjectView(R.id.act_classify_refresh_mater)
    protected MaterialHeader materHeader;

    @InjectView(R.id.act_classify_bar_line)
    protected View barLine;

    /**
     * Set once in onCreate by createAdapter before any load starts; methods that run earlier must
     * not use it.
     */
    protected Adapter adapter;

    /**
     * Taken from the "category" intent extra and may be null; when it is null the first load goes
     * through refreshData(true) instead of loadData(true), and getSortTags treats the category as
     * not a cartoon.
     */
    protected ChannelItem3 category;

    /**
     * Stays null until a sort tag is tapped, because the initially selected "按热门" tag does not set
     * it.
     */
    protected Order order;

    /**
     * Last offset reported by the AppBarLayout: 0 when the bar is fully expanded and negative as
     * it collapses. checkCanDoRefresh needs it to be 0.
     */
    protected int verticalOffset = 0;

    /**
     * Running sum of every onScrolled dy, and nothing in this class resets it, so 0 means the list
     * is back at its starting position. Example: scrolling down 120 px and then up 120 px returns
     * it to 0.
     */
    protected int scrolledDistance = 0;

    protected int page = 1;

    protected String tagValue = "";

    protected BookStatus bookStatus = BookStatus.Unknown;

    protected AudienceType audienceType = AudienceType.woman;

    protected ChargeType chargeType = ChargeType.Default;

    /**
     * Falls back to "其它" when neither the category nor setCategoryTitle gives a non-empty name;
     * the bar shows it while the app bar is not fully collapsed.
     */
    private String title;

    /**
     * These four labels are joined in this order as the bar title when the app bar is collapsed.
     * Each filter label is empty for "全部" or otherwise ends with "，", and the sort label has no
     * separator, so tag "A", status "全部", charge "全部" and sort "按最新" give "A，按最新".
     */
    protected String tagLabel = "";

    protected String statusLabel = "";

    protected String chargeLabel = "";

    protected String sortLabel = "按热门";

    protected String className = null;

    /**
     * List header that holds either the empty view or the error view. showError stretches it to
     * errorViewHeight, and adjustHeaderHeight(false) returns it to 5 dp.
     */
    private FrameLayout headerPlaceholder;

    private int errorViewHeight;

    private View emptyView;

    private View errorView;

    /**
     * Each of these lists records what has already been reported, so each book id, feed-ad title
     * and tag name sends one view event per list; lookups are linear scans.
     */
    private final ArrayList<String> reportedDavTitles = new ArrayList<>();

    private final ArrayList<String> reportedBookIds = new ArrayList<>();

    private final ArrayList<String> reportedTagNames = new ArrayList<>();

    /**
     * Pixels per dp, computed on first use by adjustHeaderHeight and 0 before that.
     */
    private int unitHeight = 0;

    // 是否正在加载数据
    protected boolean loading = false;

    // 是否已没有更多数据
    protected boolean noMoreData = false;

    // A tag change made while a load runs: true reloads from the start, null when none is kept.
    private Boolean reloadAfterLoad;

    /**
     * Ensures the first page is requested only once, because the ad callbacks and each early
     * return in loadTopLeftYYAd can all reach loadFirstPageOnce.
     */
    private boolean firstLoad = true;

    /**
     * Created only when ads are enabled and the book-list position list is non-empty, so null
     * means no feed ads are inserted.
     */
    private AdvProxyByBookLst bookAdProxy;

    /**
     * Maps an ad image URL to the adapter index the ad took when insertAdToList appended it.
     */
    private HashMap<String, Integer> adPositions = new HashMap<>();

    // 广告类型（默认无）
    Adv_Type advType = Adv_Type.none;

    /**
     * Holds the last model from onAdPresent; its ad id is added to feed-ad view events while it is
     * non-null.
     */
    private PresentModel presentModel = null;

    @Override
    protected void onRetryButtonClick() {
        // Same full reload as the error view's retry button.
        loadData(true);
    }


    /**
     * The divider under the bar is shown only for the theme named "wb" and hidden for every other
     * theme.
     */
    private void updateBarLine() {
        if ("wb".equals(ThemeManager.getInstance().getThemeName())) {
            barLine.setVisibility(View.VISIBLE);
        } else {
            barLine.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the value: the bar picks it up on the next app-bar offset change that leaves the
     * bar expanded. onCreate replaces it with the category name whenever the intent carries a
     * category.
     */
    protected void setCategoryTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        className = getClass().getSimpleName();

        // Runs before the intent's category is read, so a subclass can prepare its state or call
        // setCategoryTitle here.
        initExtras();

        // Clears any tag-tap lock left by another instance of this screen, because the counter is
        // static.
        pendingClicks.set(0L);

        audienceType = AudienceType.fromValue(UserManager.getAudience());

        ChannelItem3 cate = (ChannelItem3) getIntent().getSerializableExtra("category");

        this.category = cate;

        if (cate != null) {
            this.title = cate.getName();
        }

        if (StringUtil.isEmpty(this.title)) {
            this.title = "其它";
        }

        // The refresh layout's header view must be a PtrRefreshHeader; it is also registered below
        // as a UI handler so it follows the pull state.
        this.refreshHeader = (PtrRefreshHeader) refreshLayout.getHeaderView();

        this.barTitle.setText(this.title);
        this.barLeftIcon.setOnClickListener(this);
        this.barRightIcon.setOnClickListener(this);
        this.barMiddle.setOnClickListener(this);

        // Skips child layout while a pull-to-refresh is running and swallows layout exceptions, so
        // an adapter change during a refresh does not relayout or crash the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        return;
                    }
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        // The empty message is read before the adapter exists; setupEmptyView adds the placeholder
        // header to the list before the adapter is attached.
        final String currEmptyMessage = getEmptyMessage();
        setupEmptyView(currEmptyMessage);

        adapter = createAdapter();
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setOnLoadMoreListener(this);
        this.recyclerView.setOnItemClickListener(this);
        this.refreshLayout.setPtrHandler(this);

        this.refreshLayout.addPtrUIHandler(this.refreshHeader);
        this.refreshLayout.disableWhenHorizontalMove(true);

        this.materHeader.setColorSchemeColors(new int[]{GlobalConfig.GLOBAL_COLOR});

        this.recyclerView.setRippleResource(R.drawable.item_ripple_def);

        bindListeners();

        updateBarLine();

        // May call loadFirstPageOnce synchronously through one of its early returns, so the first
        // load can start before the load-more footer below is installed.
        loadTopLeftYYAd();

        initLoadMoreFooter();

    }

    /**
     * Works only when the first child of tagContainer is a TagLayout. The layout listener removes
     * itself, so the tags visible after the first layout pass are reported once, and later reports
     * come from scrolling.
     */
    protected void bindTagScroll() {
        final View child = tagContainer.getChildAt(0);
        if (child instanceof TagLayout) {
            final TagLayout tagLayout = (TagLayout)child;
            tagLayout.setOnTagScrollListener(new OnTagScrollListener() {
                @Override
                public void onTagScroll(View scrollView, int x, int y, int oldx, int oldy) {
                    reportVisibleTags(scrollView);
                }
            });
            tagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tagLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    reportVisibleTags(tagLayout.getContentLayout());
                }
            });
        }
    }

    /**
     * getLocalVisibleRect is true when any part of a tag view is on screen. Each tag name is
     * reported once for the life of the screen, so tags with the same name in different rows share
     * one report.
     */
    private void reportVisibleTags(final View container) {
        if (container instanceof LinearLayout) {
            final LinearLayout mLinearLayout = (LinearLayout)container;
            int count = mLinearLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View tagView = mLinearLayout.getChildAt(i);
                if (tagView.getLocalVisibleRect(new Rect())) {
                    Object tag = tagView.getTag();
                    if (tag instanceof Tag) {
                        Tag currTag = (Tag)tag;
                        String tagName = currTag.getTagName();
                        if (!reportedTagNames.contains(tagName)) {
                            reportedTagNames.add(tagName);
                            AdStatHelper.addToDB(buildEventParams(StatAction.view, getPageName(), "标签_button", getCurPageParams(), currTag.getActionParams()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.barLeftIcon) {
            finish();
            return;
        }
        if (v == this.barRightIcon) {
            onRightIconClick();
            return;
        }
        if (v == this.barMiddle) {
            // Reset at once so that pull-to-refresh is allowed again without waiting for the
            // offset callback; the expand animation then reports the real offset.
            this.verticalOffset = 0;
            this.appBarLayout.setExpanded(true);
            return;
        }
    }

    private void bindListeners() {

        // Treats the bar as collapsed only when the offset reaches minus the full AppBarLayout
        // height. Example: with a height of 300 px, an offset of -300 shows the hung flag and the
        // joined filter title, while -299 keeps the plain title.
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                BaseClassifyActivity.this.verticalOffset = verticalOffset;

                int totalRange = BaseClassifyActivity.this.appBarLayout.getHeight();

                // A height of 0 means the bar has not been laid out yet, so the bar is treated as
                // expanded and the middle tap stays disabled.
                if (totalRange == 0) {
                    barHungFlag.setVisibility(View.GONE);
                    barMiddle.setEnabled(false);
                    return;
                }

                if (verticalOffset <= -totalRange) {

                    if (barHungFlag.getVisibility() != View.VISIBLE) {
                        barHungFlag.setVisibility(View.VISIBLE);
                    }
                    barMiddle.setEnabled(true);
                    barTitle.setText(tagLabel + statusLabel + chargeLabel + sortLabel);
                } else {
                    if (barHungFlag.getVisibility() != View.GONE) {
                        barHungFlag.setVisibility(View.GONE);
                    }
                    barMiddle.setEnabled(false);
                    barTitle.setText(title);
                }
            }
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll callbacks can still arrive after the screen is torn down; they are
                // ignored then.
                if (isSelfDestoryed()) {
                    return;
                }

                scrolledDistance += dy;

                // Expands the app bar only when the list is not being dragged or flung and its net
                // scroll is back at or above the start.
                if (BaseClassifyActivity.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrolledDistance <= 0) {
                        appBarLayout.setExpanded(true);
                    }
                }

                final BaseClassifyAdapter currAdapter = BaseClassifyActivity.this.adapter;

                if (currAdapter != null) {
                    RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
                    if (mgr instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)mgr;
                        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                        // Reports run only for a valid visible range inside the adapter; while
                        // nothing is laid out, findFirstVisibleItemPosition returns -1, and the
                        // check rejects it.
                        if (lastPosition >= firstPosition && firstPosition >= 0 && lastPosition < currAdapter.getItemCount()) {
                            for (int i = firstPosition; i <= lastPosition; i ++) {
                                final Object object = currAdapter.getItem(i).getData();
                                if (object instanceof Book) {
                                    Book book = (Book)object;
                                    String bookId = book.getId();
                                    if (!reportedBookIds.contains(bookId)) {
                                        reportedBookIds.add(bookId);
                                        AdStatHelper.addToDB(buildEventParams(StatAction.view, getPageName(), "书籍_item",
                                                getCurPageParams(), book.buildParamsMap()));
                                    }
                                }
                                else if (object instanceof AdvItem) {
                                    AdvItem adItem = (AdvItem)object;
                                    // Ads are deduplicated by title; ads without a title all share
                                    // the null entry, so only the first of them is reported.
                                    String searchTitle = adItem.getDavTitle();
                                    if (!reportedDavTitles.contains(searchTitle)) {
                                        reportedDavTitles.add(searchTitle);
                                        HashMap<String, Object> extraMap = new HashMap<>();
                                        extraMap.put("source", GuideActivity.getAdTypeLabel(advType));
                                        extraMap.put("number", i);
                                        if (presentModel != null) {
                                            extraMap.put("adID", presentModel.getAdId());
                                        }
                                        AdStatHelper.addToDB(buildEventParams(StatAction.view, getPageName(), "列表信息流（书库）", getCurPageParams(), extraMap));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void setupEmptyView(final String currEmptyMessage) {

        // pd is 5 dp in pixels, used both as the header height and as its top padding.
        int pd = DensityUtil.dip2px(this, 5);

        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pd);

        this.headerPlaceholder = new FrameLayout(this);
        headerPlaceholder.setLayoutParams(layoutParams);
        this.headerPlaceholder.setBackgroundColor(0xFFF6F6F6);

        this.headerPlaceholder.setPadding(0, pd, 0, 0);

        recyclerView.addHeaderView(this.headerPlaceholder);

        this.emptyView = LayoutInflater.from(this).inflate(R.layout.layout_with_out_data, null);

        ((TextView)this.emptyView.findViewById(R.id.tv_without_data_msg)).setText(StringUtil.isEmpty(currEmptyMessage) ? "该标签没有书籍哟，换个试试吧" : currEmptyMessage);

        this.errorView = LayoutInflater.from(this).inflate(R.layout.layout_error_on_retry_view, null);

        this.emptyView.setBackgroundColor(0xFFFFFFFF);

        this.errorView.setBackgroundColor(0xFFFFFFFF);

        // Retry reloads with true, the same call onRetryButtonClick makes.
        this.errorView.findViewById(R.id.layout_error_on_retry_view_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseClassifyActivity.this.loadData(true);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        Display des = DensityUtil.getDisplay(this);
        des.getMetrics(dm);
        // Error height is the screen height minus the header padding, the status bar and a 48 dp
        // bar. Example: at density 3, with a 1920 px screen and a 72 px status bar, this is 1920 -
        // 15 - 72 - 144 = 1689 px.
        int rh = dm.heightPixels - pd - DensityUtil.getStatusBarHeight(this) - DensityUtil.dip2px(this, 48);

        errorViewHeight = rh;

    }

    /**
     * A null exception shows the empty-result view and a non-null one shows the retry view; either
     * way the list items are cleared first so that only the header is visible.
     */
    protected void showError(final Exception ex) {

        clearAdapterData();

        this.headerPlaceholder.setVisibility(View.VISIBLE);

        // The empty and error views are reused between calls, and a view cannot be added while it
        // still has a parent, so the previous child is removed first.
        if (this.headerPlaceholder.getChildCount() > 0) {
            this.headerPlaceholder.removeAllViews();
        }

        adjustHeaderHeight(true);

        if (ex == null) {
            this.headerPlaceholder.addView(emptyView);
        } else {
            // The message depends only on whether the network is available now, not on the
            // exception's type or text.
            String errMsg = NetworkUtil.isAvailable(SupperApplication.getInstance()) ? "加载失败，请稍后再试！" : "网络无法连接";

            TextView errMsgTextView = (TextView) this.errorView.findViewById(R.id.layout_error_on_retry_view_err_msg);
            errMsgTextView.setText(errMsg);
            this.headerPlaceholder.addView(errorView);

        }

    }

    /**
     * isErr picks errorViewHeight; otherwise the height is 5 × unitHeight, for example 10 px at
     * density 2. Layout params are reapplied only when the height actually changes, which avoids a
     * layout request for every call.
     */
    protected void adjustHeaderHeight(boolean isErr) {
        boolean needUpdate = false;
        if (unitHeight == 0) {
            unitHeight = DensityUtil.dip2px(this, 1);
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)this.headerPlaceholder.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isErr) {
            int th = errorViewHeight;
            if (lp.height != th) {
                lp.height = th;
                needUpdate = true;
            }
        } else {
            int th = unitHeight * 5;
            if (lp.height != th) {
                lp.height = th;
                needUpdate = true;
            }
        }
        if (needUpdate) {
            this.headerPlaceholder.setLayoutParams(lp);
        }
    }


    /**
     * A sort option shown as a tag extra; getSortTags uses ids 1, 5, 2 and 3 for the four options.
     */
    static class Order {

        private int orderId;

        private String orderName;

        Order(int orderId, String orderName) {
            this.orderId = orderId;
            this.orderName = orderName;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public String getOrderName() {
            return orderName;
        }

        public void setOrderName(String orderName) {
            this.orderName = orderName;
        }
    }


    /**
     * A tag's extra value is what MyOnTagListener dispatches on: ChargeType, AudienceType,
     * BookStatus, Order, or otherwise a String. The selected flag only decides how drawTagViews
     * first styles the view.
     */
    public static class Tag implements Serializable {

        private static final long serialVersionUID = 1L;

        private String tagName;
        private Object tagExtra;
        private boolean isSelected;

        private Tag(String name, Object extra, boolean selected) {
            this.tagName = name;
            this.tagExtra = extra;
            this.isSelected = selected;
        }

        public String getTagName() {
            return tagName;
        }

        public Object getTagExtra() {
            return tagExtra;
        }

        public static Tag newTag(String name, Object extra, boolean selected) {
            return new Tag(name, extra, selected);
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean b) {
            this.isSelected = b;
        }

        /**
         * Builds the action parameters for stat events. An empty String extra is left out, enum
         * extras become their toString, and any other object is stored as is for Gson to serialize
         * in buildEventParams.
         */
        public Map<String, Object> getActionParams() {
            final Map<String, Object> params = new HashMap<>();
            params.put("tagName", tagName);
            if (null != tagExtra) {
                if (tagExtra instanceof String) {
                    String strExtra = (String)tagExtra;
                    if (StringUtil.isNotEmpty(strExtra)) {
                        params.put("tagExtra", strExtra);
                    }
                } else {
                    // isEnum is false for enum constants that have their own class body, and the
                    // instanceof check still catches those.
                    if (tagExtra.getClass().isEnum() || tagExtra instanceof Enum) {
                        params.put("tagExtra", tagExtra.toString());
                    } else {
                        params.put("tagExtra", tagExtra);
                    }
                }
            }
            return params;
        }
    }

    protected TagLayout createTagLayout(Tag[] dataArr) {
        // Uses 6 dp as the default top and bottom margin around each tag.
        return createTagLayout(dataArr, DensityUtil.dip2px(this, 6));
    }

    /**
     * Tags are 25 dp high with 15 dp of side padding, and taps go to a new MyOnTagListener. A null
     * or empty array returns an empty row that can still be filled later with addTags and
     * drawTagViews.
     */
    protected TagLayout createTagLayout(Tag[] dataArr, int topBottom) {
        final TagLayout tagLayout = new TagLayout(this);

        int lrp = DensityUtil.dip2px(this, 15);

        tagLayout.setTagHeight(DensityUtil.dip2px(this, 25));
        tagLayout.setTagMargin(0, topBottom, 0, topBottom);
        tagLayout.setTagPadding(lrp, 0, lrp, 0);

        tagLayout.setOnTagListener(new MyOnTagListener());

        if (dataArr != null && dataArr.length != 0) {
            tagLayout.addTags(dataArr);
            tagLayout.drawTagViews();
        }

        return tagLayout;
    }

    protected Tag[] getAudienceTags() {
        // The selected tag follows the current audienceType, which onCreate reads from
        // UserManager.
        return new Tag[]{Tag.newTag("女生原创", AudienceType.woman, audienceType == AudienceType.woman),
                Tag.newTag("男生原创", AudienceType.man, audienceType == AudienceType.man),
                Tag.newTag("出版图书", AudienceType.publish, audienceType == AudienceType.publish),};
    }

    protected Tag[] getStatusTags() {
        // "全部" always starts selected, whatever the current bookStatus holds.
        return new Tag[]{Tag.newTag("全部", BookStatus.Unknown, true),
                Tag.newTag("连载", BookStatus.Writing, false), Tag.newTag("完结", BookStatus.Completed, false),};
    }

    /**
     * 获取排序标签项
     */
    protected Tag[] getSortTags() {
        final ChannelItem3 currCate = this.category;
        final boolean isCartoon = currCate != null && currCate.isCartoon();
        // Cartoon categories drop "按收藏", so the array sizes itself accordingly. Others get
        // 按热门/按收藏/按最新/按评分 with ids 1, 5, 2, 3, and cartoons get 按热门/按最新/按评分 with ids 1, 2, 3, as
        // tagIndex shifts the last two entries.
        final Tag[] tags = new Tag[isCartoon ? 3 : 4];
        tags[0] = Tag.newTag("按热门", new Order(1, "按热门"), true);

        int tagIndex = 1;
        if (!isCartoon) {
            tags[tagIndex] = Tag.newTag("按收藏", new Order(5, "按收藏"), false);
            tagIndex += 1;
        }
        tags[tagIndex] = Tag.newTag("按最新", new Order(2, "按最新"), false);
        tags[tagIndex + 1] = Tag.newTag("按评分", new Order(3, "按评分"), false);

        return tags;
    }

    /**
     * Called once from onCreate; the result is attached to the list immediately.
     */
    protected abstract Adapter createAdapter();

    private void clearAdapterData() {
        // Notifies only when items were actually removed, so showing an error on an empty list
        // triggers no redraw.
        if (this.adapter != null && this.adapter.getItemCount() > 0) {
            this.adapter.clearItems();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty here. It is called with true for the first load when there is no category, and with
     * false for an audience-tag reload.
     */
    protected void refreshData(boolean p) {

    }

    /**
     * Empty here. It is called with true from both retry paths and for the first load with a
     * category, and with false from pull-to-refresh and from setLoadingVisible(true).
     */
    protected void loadData(boolean p) {

    }

    /**
     * Null or empty selects the built-in empty-result text in setupEmptyView.
     */
    protected String getEmptyMessage() {
        return null;
    }

    /**
     * Called by canLoadMore only after all of its guards pass; canLoadMore ignores the result and
     * returns true.
     */
    public boolean onLoadMore() {
        return false;
    }

    /**
     * Must be called once for each accepted tag tap before another tap is accepted, because any
     * nonzero count blocks tag taps.
     */
    protected void releaseClickLock() {
        if (pendingClicks.get() > 0) {
            pendingClicks.decrementAndGet();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.destroy();
            // The tag-tap lock is reset only when an adapter exists.
            pendingClicks.set(0);
        }

        if (bookAdProxy != null) {
            // Errors while tearing down the ad proxy are printed and ignored, so the rest of the
            // cleanup still runs.
            try {
                bookAdProxy.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        reportedBookIds.clear();
        reportedTagNames.clear();
    }

    /**
     * Horizontal, scrollable row of tags. HorizontalScrollView accepts one child, so every tag
     * view goes into the inner LinearLayout. mData is filled by addTag, and drawTagViews turns it
     * into views.
     */
    static class TagLayout extends HorizontalScrollView {

        private LinearLayout mLinear;

        private OnTagListener mOnTagListener;

        private OnTagScrollListener mOnTagScrollListener;

        private ArrayList<Tag> mData;

        private int tagWidth = 0;//标签默认宽度
        private int tagHeight = 0;//标签高度

        private int paddingTop = 0;//标签内边距
        private int paddingLeft = 0;
        private int paddingRight = 0;
        private int paddingBottom = 0;

        private int marginTop = 0;//标签间距
        private int marginLeft = 0;
        private int marginRight = 0;
        private int marginBottom = 0;

        /**
         * reportVisibleTags needs this inner row, not the scroll view, because it only walks
         * LinearLayout children.
         */
        public LinearLayout getContentLayout() {
            return this.mLinear;
        }

        public TagLayout(Context context) {
            super(context);
            this.mData = new ArrayList<>();
            init(context);
        }

        public TagLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mData = new ArrayList<>();
            init(context);
        }

        public TagLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.mData = new ArrayList<>();
            init(context);
        }

        private void init(Context context) {
            mLinear = new LinearLayout(context);
            mLinear.setOrientation(LinearLayout.HORIZONTAL);
            mLinear.setHorizontalScrollBarEnabled(false);
            addView(mLinear);
            this.setHorizontalScrollBarEnabled(false);
        }

        public void setOnTagListener(OnTagListener onTagListener) {
            mOnTagListener = onTagListener;
        }

        public void setOnTagScrollListener(OnTagScrollListener scrollListener) {
            this.mOnTagScrollListener = scrollListener;
        }

        /**
         * Builds a new white pill for each call, with a 20 dp corner radius and a 1 dp stroke in
         * the theme color.
         */
        private GradientDrawable getCheckSelectedDrawable() {
            final GradientDrawable mCheckSelectedBackground = new GradientDrawable();
            mCheckSelectedBackground.setColor(0xFFFFFFFF);
            mCheckSelectedBackground.setCornerRadius(DensityUtil.dip2px(getContext(), 20));
            mCheckSelectedBackground
                    .setStroke(DensityUtil.dip2px(getContext(), 1), THEME_COLOR);
            return mCheckSelectedBackground;
        }

        public void setTagHeight(int height) {
            this.tagHeight = height;
        }

        public void setTagWidth(int width) {
            this.tagWidth = width;
        }

        /**
         * Applies the same value to all four sides.
         */
        public void setTagPadding(int padding) {
            this.setTagPadding(padding, padding, padding, padding);
        }

        public void setTagPadding(int left, int top, int right, int bottom) {
            this.paddingTop = top;
            this.paddingLeft = left;
            this.paddingRight = right;
            this.paddingBottom = bottom;
        }

        public void setTagPaddingTop(int top) {
            this.paddingTop = top;
        }

        public void setTagPaddingLeft(int left) {
            this.paddingLeft = left;
        }

        public void setTagPaddingRight(int right) {
            this.paddingRight = right;
        }

        public void setTagPaddingBottom(int bottom) {
            this.paddingBottom = bottom;
        }

        public void setTagMargin(int margin) {
            this.setTagMargin(margin, margin, margin, margin);
        }

        public void setTagMargin(int left, int top, int right, int bottom) {
            this.marginTop = top;
            this.marginLeft = left;
            this.marginRight = right;
            this.marginBottom = bottom;
        }

        public void setTagMarginTop(int top) {
            this.marginTop = top;
        }

        public void setTagMarginLeft(int left) {
            this.marginLeft = left;
        }

        public void setTagMarginRight(int right) {
            this.marginRight = right;
        }

        public void setTagMarginBottom(int bottom) {
            this.marginBottom = bottom;
        }

        /**
         * Null tags are skipped; duplicates are kept.
         */
        public void addTag(Tag tag) {
            checkTagArr();
            if (tag != null) {
                mData.add(tag);
            }
        }

        /**
         * The array itself must not be null.
         */
        public void addTags(Tag[] tags) {
            for (Tag tag : tags) {
                addTag(tag);
            }
        }

        /**
         * Each call appends one view for every stored tag, so a second call repeats the whole row.
         */
        public void drawTagViews() {
            if (mData == null || mData.size() == 0) {
                return;
            }

            for (Tag tag : mData) {
                TextView textView = new TextView(getContext());

                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                // A width or height of 0 keeps the wrap-content size.
                if (tagWidth != 0) {
                    params.width = tagWidth;
                }
                if (tagHeight != 0) {
                    params.height = tagHeight;
                }

                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(params);
                textView.setText(tag.getTagName());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                if (tag.isSelected()) {
                    // 选中的标签
                    textView.setTextColor(THEME_COLOR);
                    textView.setBackgroundDrawable(getCheckSelectedDrawable());
                } else {
                    // 未选中的标签
                    textView.setTextColor(0xFF353C46);
                    textView.setBackgroundColor(0x00000000);
                }
                textView.setTag(tag);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap is ignored while any earlier tap still holds the shared lock.
                        if (pendingClicks.get() != 0) {
                            return;
                        }
                        TextView currTagView = (TextView)v;
                        Tag currTag = currTagView.getTag() == null ? null : (Tag)currTagView.getTag();
                        if (currTag == null) {
                            return;
                        }

                        // Restyles every child by comparing identity with the tapped view; all
                        // children must be TextViews. Only the views change: the Tag objects keep
                        // their drawn selected flags.
                        int childCount = mLinear.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView tv = (TextView)mLinear.getChildAt(i);
                            if (tv == currTagView) {
                                tv.setTextColor(THEME_COLOR);
                                tv.setBackgroundDrawable(getCheckSelectedDrawable());
                            } else {
                                tv.setTextColor(0xFF353C46);
                                tv.setBackgroundColor(0x00000000);
                            }
                        }

                        // The lock is taken before the listener runs, so a releaseClickLock made
                        // during the callback brings the count back to 0.
                        pendingClicks.incrementAndGet();

                        if (mOnTagListener != null) {
                            mOnTagListener.onTagSelected(currTag);
                        }
                    }
                });
                mLinear.addView(textView);
            }
        }

        private void checkTagArr() {
            if (mData == null) {
                mData = new ArrayList<>();
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mOnTagScrollListener != null) {
                // Passes the inner row rather than this scroll view, since reportVisibleTags
                // expects a LinearLayout.
                mOnTagScrollListener.onTagScroll(this.mLinear, l, t, oldl, oldt);
            }
        }
    }

    interface OnTagListener {

        void onTagSelected(Tag tag);
    }

    interface OnTagScrollListener {

        void onTagScroll(View contentView, int l, int t, int oldl, int oldt);
    }

    /**
     * Routes a tapped tag by the type of its extra. Audience changes clear the tag filter and
     * reload from the start; charge, status, sort and free-text tags only update their own field
     * and label. An extra of any other type must be a String or null, or the cast below fails.
     */
    class MyOnTagListener implements OnTagListener {

        @Override
        public void onTagSelected(Tag tag) {
            Object tagExtra = tag.getTagExtra();
            String tagName = tag.getTagName();
            String label;
            if ("全部".equals(tagName)) {
                label = "";
            } else {
                label = tagName + "，";
            }
            String target;
            // 切换用户偏好时从头重新加载
            boolean reloadFromStart;
            // Charge, status and tag labels become empty for "全部" and otherwise end with "，"; the
            // sort label takes the bare name.
            if (tagExtra instanceof ChargeType) {
                chargeLabel = label;
                chargeType = (ChargeType) tagExtra;
                target = "收费类别_button";
                reloadFromStart = false;
            } else if (tagExtra instanceof AudienceType) {
                tagValue = "";
                tagLabel = "";
                audienceType = (AudienceType) tagExtra;
                target = "用户偏好_button";
                reloadFromStart = true;
            } else {
                if (tagExtra instanceof BookStatus) {
                    statusLabel = label;
                    bookStatus = (BookStatus) tagExtra;
                    target = "连载状态_button";
                } else if (tagExtra instanceof Order) {
                    sortLabel = tagName;
                    order = (Order) tagExtra;
                    onOrderChanged();
                    target = "排序_button";
                } else {
                    tagLabel = label;
                    tagValue = (String) tagExtra;
                    // onTagChanged runs after tagLabel and tagValue are set and before the reload
                    // starts.
                    onTagChanged();
                    target = "标签_button";
                }
                reloadFromStart = false;
            }
            // The reload starts before the click is recorded, so the stat event does not delay it.
            reloadForTags(reloadFromStart);
            AdStatHelper.addToDB(buildEventParams(StatAction.click, getPageName(), target, getCurPageParams(), tag.getActionParams()));
        }
    }


    /**
     * An audience change calls refreshData directly. Other changes go through setLoadingVisible,
     * which does nothing while a load or refresh is already running. A change made while a load
     * is running is kept, and setLoadingVisible(false) applies it when that load ends.
     */
    private void reloadForTags(boolean reloadFromStart) {
        if (loading) {
            // A pending start-over reload is never downgraded. Example: an audience tap (true) and
            // then a status tap (false) during one load leave true.
            reloadAfterLoad = reloadFromStart || Boolean.TRUE.equals(reloadAfterLoad);
        } else if (reloadFromStart) {
            materLayout.setVisibility(View.VISIBLE);
            materHeader.onUIRefreshBegin(null);
            refreshData(false);
        } else {
            setLoadingVisible(true);
        }
    }

    /**
     * No action parameters are recorded.
     */
    public StatRecord buildEventParams(StatAction action, String tag, String target, Object pageParams) {
        return buildEventParams(action, tag, target, pageParams, null);
    }

    /**
     * The tag argument becomes the record's page, and the page params are stored as Gson JSON. A
     * non-empty String action param is stored as is, and other objects are serialized;
     * serialization errors are printed, and the record is still returned without action params.
     */
    public StatRecord buildEventParams(StatAction action, String tag, String target, Object pageParams,
                                       Object actionParams) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(tag);
        record.setParentPage(getParentPage());
        if (null != pageParams) {
            record.setPageParams(GsonUtil.getGson().toJson(pageParams));
        }
        if (null != actionParams) {
            try {
                if (actionParams instanceof String) {
                    String strActionParams = (String)actionParams;
                    if (StringUtil.isNotEmpty(strActionParams)) {
                        record.setActionParams(strActionParams);
                    }
                } else {
                    record.setActionParams(GsonUtil.getGson().toJson(actionParams));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        record.setAction(action.name());
        record.setTarget(target);
        return record;
    }

    /**
     * Null here, so the stat records in this class carry a null page unless a subclass returns a
     * name.
     */
    protected String getPageName() {
        return null;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the adapter are ignored, which also covers the -1 that a click on a
        // header can produce.
        if (position < 0 || position >= this.adapter.getItemCount()) {
            return;
        }
        String bookTag = getClass().getSimpleName();
        // The class name is compared without regard to case: "ClassifyDetailsActivity" gives
        // "012", and any other subclass gives "016".
        final String from = ("ClassifyDetailsActivity".equalsIgnoreCase(bookTag) ? "012" : "016");
        Object obj = this.adapter.getItem(position).getData();
        if (obj instanceof Book) {
            Book book = (Book)obj;
            // The "_a" suffix marks the com.pelverix Book type and "_b" the entity.Book type,
            // so the detail screen can tell them apart.
            Intent intent = BookDetailsActivity.buildBookIntent(this, book.getBookID(), book.getBookTitle(), bookTag + "_a");
            // The source map is added only when this screen's own intent carries none, so an
            // inherited source is not replaced.
            if (getSfByIntent() == null) {
                putSfToIntent(StatEvent.createTitleMap(from, this.title), intent);
            }
            this.startActivity(intent);
            AdStatHelper.addToDB(buildEventParams(StatAction.click, getPageName(), "书籍_item", getCurPageParams(), book));
            return;
        }
        if (obj instanceof Book) {
            Book book = (Book)obj;
            Intent intent = BookDetailsActivity.buildBookIntent(this, book.getId(), book.getTitle(), bookTag + "_b");
            if (getSfByIntent() == null) {
                putSfToIntent(StatEvent.createTitleMap(from, this.title), intent);
            }
            this.startActivity(intent);
            AdStatHelper.addToDB(buildEventParams(StatAction.click, getPageName(), "书籍_item", getCurPageParams(), book.buildParamsMap()));
            return;
        }

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is allowed only when the app bar is fully expanded and the list's net
        // scroll is 0.
        return this.verticalOffset == 0 && scrolledDistance == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull that starts during another load or tag reload is ended at once without
        // loading.
        if (loading || materLayout.getVisibility() == View.VISIBLE) {
            this.refreshLayout.refreshComplete();
            return;
        }
        loadData(false);
    }

    @Override
    public boolean canLoadMore() {
        // Refuses while there is no more data, a load is running, a pull-to-refresh is active, or
        // the tag-reload spinner is showing. Each refusal ends the footer's loading state at once,
        // and only the no-more-data case shows a toast.
        if (noMoreData || loading || refreshLayout.isRefreshing() || materLayout.getVisibility() == View.VISIBLE) {
            recyclerView.refreshLoadMoreComplete();
            if (noMoreData) {
                ToastUtil.show(this, "没有更多了～");
            }
            return false;
        }
        this.onLoadMore();
        return true;
    }

    /**
     * Empty hook for the bar's right icon.
     */
    protected void onRightIconClick() {

    }

    /**
     * Hook that runs after a free-text tag changes tagValue and tagLabel, and before the reload.
     */
    protected void onTagChanged() {

    }

    /**
     * Hook that runs after a sort tag sets order and sortLabel, and before the reload.
     */
    protected void onOrderChanged() {

    }

    /**
     * Called first in onCreate, before the intent's category is read.
     */
    protected void initExtras() {

    }

    @Override
    protected int getContentView() {
        return R.layout.act_classify_details;
    }


    /**
     * loading effect
     *
     * @param visiable
     */
    protected void setLoadingVisible(boolean visiable) {
        // Showing the spinner starts loadData(false) unless a load or pull-to-refresh is already
        // running; in that case the call does nothing and the spinner stays hidden.
        if (visiable) {
            if (loading || refreshLayout.isRefreshing()) {
                return;
            }
            materLayout.setVisibility(View.VISIBLE);
            materHeader.onUIRefreshBegin(null);
            loadData(false);
        } else {
            // Hiding the spinner also replays any tag change that was kept while the load ran.
            materLayout.setVisibility(View.GONE);
            materHeader.onUIReset(null);
            if (reloadAfterLoad != null) {
                // The ending load clears loading only after this call, so the reload is posted.
                final boolean fromStart = reloadAfterLoad;
                reloadAfterLoad = null;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadForTags(fromStart);
                    }
                });
            }
        }
    }

    private void initLoadMoreFooter() {
        loadInflater();
        View loadMoreFooterView =
                inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);

        // The footer is forced to full width and 45 dp high, whether or not the inflated view came
        // with layout params.
        ViewGroup.LayoutParams layoutParams = loadMoreFooterView.getLayoutParams();
        int h = DensityUtil.dip2px(this, 45);
        if (null == layoutParams) {
            loadMoreFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dip2px(this, 45);
        }
        recyclerView.setOnLoadMoreView(new SignDetailActivity.LoadMoreFooter(loadMoreFooterView));
    }

    /**
     * Appends one feed ad at the end of the list, and only when the proxy exists and returns a
     * view. The ad entity may be null, in which case the item has no title and no URL is recorded.
     * index is the item count before the add, so it is the position the ad takes.
     */
    protected void insertAdToList() {
        if (bookAdProxy == null) {
            return;
        }
        AdvItem advItem = new AdvItem();
        advItem.setType(advType.name());
        NativeAdResponse adConfig = bookAdProxy.getAdvertEntity(tag + "_addAdToList()", null);
        String url = null;
        if (adConfig != null) {
            url = adConfig.getImageUrl();
            advItem.setDavTitle(adConfig.getTitle());
        }
        View adView = bookAdProxy.getAdvertEntityView(recyclerView, adConfig);
        if (adView != null) {
            int index = adapter.getItemCount();
            advItem.setAdvView(adView);
            adapter.addItem(advItem, null);
            bookAdProxy.show(adView, adConfig);
            if (StringUtil.isNotEmpty(url)) {
                adPositions.put(url, index);
            }
        }
    }

    /**
     * With no category the first page comes from refreshData(true); otherwise it comes from
     * loadData(true). The flag is cleared afterwards, so later callbacks do nothing.
     */
    private void loadFirstPageOnce() {
        if (firstLoad) {
            if (category == null) {
                refreshData(true);
            } else {
                loadData(true);
            }
            firstLoad = false;
        }
    }

    private void loadTopLeftYYAd() {

        // A progress dialog is shown before any path starts the first load; this method does not
        // dismiss it.
        showProgressDialog("");

        // Each missing condition below loads the first page at once without ads; only the full
        // path waits for the ad callbacks.
        if (!UserManager.isAdEnabled()) {
            loadFirstPageOnce();
            Log.e("loadTopLeftYYAd", "ad close");
            return;
        }

        if (bookAdProxy != null) {
            loadFirstPageOnce();
            Log.e("loadTopLeftYYAd", "bookAdManager != null");
            return;
        }

        AdConfig posResult = UserManager.getAdConfig();
        if (posResult == null) {
            loadFirstPageOnce();
            Log.e("loadTopLeftYYAd", "posResult == null");
            return;
        }

        AdPositionList posLst = posResult.getBookListAd();
        if (posLst == null) {
            loadFirstPageOnce();
            Log.e("loadTopLeftYYAd", "AdvPosLst == null");
            return;
        }
        if (posLst.getApLst() == null || posLst.getApLst().size() == 0) {
            loadFirstPageOnce();
            Log.e("loadTopLeftYYAd", "getApLst == null");
            return;
        }
        String bookTag = getClass().getSimpleName();
        PageKey pageKey = PageKey.category_detail;
        // Subclasses named VipClassifyDetailActivity (ignoring case) use the VIP page key; every
        // other subclass uses the category-detail key.
        if (VipClassifyDetailActivity.class.getSimpleName().equalsIgnoreCase(bookTag)) {
            pageKey = PageKey.vip_shu_ku;
        }
        bookAdProxy = new AdvProxyByBookLst(this, "列表信息流（书库）", pageKey);
        bookAdProxy.initAd(tag);
        bookAdProxy.setCallback(new ADCallback() {
            @Override
            public void onAdPresent(PresentModel presentModel) {
                // The ad type and model are stored before the first page loads, so ad items and
                // the view reports made while that page shows carry them.
                advType = bookAdProxy.getAdvType();
                setPresentModel(presentModel);
                loadFirstPageOnce();
                Log.e("loadTopLeftYYAd", "tt suc");
            }

            @Override
            public void onAdFailed(FailModel failModel) {
                // A failed ad still loads the first page, so the list never waits on the ad
                // network.
                loadFirstPageOnce();
                Log.e("loadTopLeftYYAd", "tt failed");
            }

            @Override
            public void onAdClick(ClickModel clickModel) {
                if (clickModel != null) {
                    reportAdClick(clickModel);
                }
            }

            @Override
            public void onAdDismissed(DismissModel dismissModel) {

            }

        });
        // Loading completes through the callback above, which triggers the first page load.
        bookAdProxy.load();
    }

    private void reportAdClick(ClickModel clickModel) {
        // The "number" entry is whatever adPositions holds under this key, and it is null when
        // there is no such entry.
        String key = "" + clickModel.hashCode();
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("source", GuideActivity.getAdTypeLabel(advType));
        extraMap.put("adID", clickModel.getAdId());
        extraMap.put("number", adPositions.get(key));
        AdStatHelper.addToDB(buildEventParams(StatAction.click, getPageName(), "列表信息流（书库）", getCurPageParams(), extraMap));
    }

    /**
     * Read when feed-ad view events are built in the scroll listener.
     */
    private void setPresentModel(PresentModel presentModel) {
        this.presentModel = presentModel;
    }
}
