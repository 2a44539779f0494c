/*
 * Builds a two-pane book library screen: a left menu list of channels and a right vertical pager
 * with one two-column recycler per channel. loadChannels fetches the categories in a background
 * task. On success, reorderChannels moves preferred channels to the front and then calls
 * buildChannelViews, which rebuilds both panes and queues view records per channel index.
 * Left-menu clicks and pager swipes keep the menu selection, currentPosition and the queued
 * records in step. The shared state is channels, currentPosition and the pending maps and list,
 * all keyed by the channel index as a string.
 */
package com.pelverix.fragment;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import analytics.AdStatHelper;
import app.device.DeviceInfo;
import app.ui.holder.BatchBuyData;
import holder.ItemStyle;
import com.pelverix.core.ThemeManager;
import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.GsonUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.BigClassifyAdapter;
import com.pelverix.adapter.BookLibCategoryRecyclerAdapterNew;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.BookStackCategory;
import com.pelverix.model.ChannelItem2;
import com.pelverix.model.ChannelItem3;
import com.pelverix.task.BookLibraryCategoryNewTask;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.stickyVerticalViewPager.StickyRecyclerView;
import com.pelverix.widget.stickyVerticalViewPager.StickyVerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Registers itself as a MainActivity tab listener in onViewCreated and unregisters in
 * onDestroyView.
 */
public class BookLibraryFragment extends SuperFragment implements MainActivity.TabChangeListener {

    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView rightIcon;

    @InjectView(R.id.fg_book_library_bar_line)
    View barLine;


    @InjectView(R.id.fg_book_library_err_layout)
    ViewGroup errLayout;

    /**
     * Each item of this adapter carries a BatchBuyData state, and the click and swipe handlers
     * toggle its selected flag.
     */
    private BigClassifyAdapter leftMenuAdapter;

    /**
     * Holds channels in display order, so an index here matches both the left menu row and the
     * pager page; it is null until the first successful load.
     */
    private List<BookStackCategory> channels;

    @InjectView(R.id.fg_book_library_leftmenu_list)
    ListView leftMenuList;

    @InjectView(R.id.fg_book_library_rightcontent_view)
    StickyVerticalViewPager rightContentView;

    @InjectView(R.id.main_tab_bar_rlayout)
    View tabBarLayout;

    //用户设置的频道偏好
    private int currentTab = 2;

    /**
     * banner条目流水事件
     */
    private Map<String, List<StatRecord>> bannerItemsByPosition = new HashMap<String, List<StatRecord>>();

    /**
     * category条目流水事件
     */
    private Map<String, List<StatRecord>> categoryItemsByPosition = new HashMap<String, List<StatRecord>>();

    /**
     * 储存 待上报pv的频道位置
     */
    private List<String> pendingPageHints;

    @InjectView(R.id.fg_book_library_container)
    ViewGroup container;

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // A null event is ignored once the superclass has handled it.
        if (event == null) {
            return;
        }
        if (event.getWhat() == DeviceInfo.EVENT_THEME_SWITCHED_TO_DAY) {
            // Event EVENT_THEME_SWITCHED_TO_DAY recolors the tab bar with the theme color, posted
            // to the UI thread.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    tabBarLayout.setBackgroundColor(ThemeUtil.getThemeColor());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved tab of zero or less, or of 3, falls back to 2; for example, a saved 3 gives
        // currentTab 2.
        currentTab = UserManager.getSavedTab();
        if (currentTab <= 0||currentTab==3) {
            currentTab = 2;
        }
        //初始化
        pendingPageHints=new ArrayList<>();
        // Seeds the indices "0" through "9", so each of the first ten channels reports its page
        // view once; channels at index 10 or later never appear in this list.
        for(int i=0;i<10;i++){
            pendingPageHints.add(i+"");
        }
        ensureInflater();
        this.initLeftMenu();
        //加载数据以及初始化
        this.loadChannels(true);
        tabBarLayout.setBackgroundColor(ThemeUtil.getThemeColor());
        int textColor = ThemeUtil.getTextColor();
        this.titleView.setTextColor(textColor);
        this.rightIcon.setColorFilter(textColor);
        this.titleView.setText("书库");
        this.rightIcon.setOnClickListener(v -> onSearchClick(v));
        MainActivity.registerTabListener(this.getActivity(), this);
        updateBarLineVisibility();
        int statusHeight = 0;
        // Pads the container by the status bar height; if the lookup throws, the padding is simply
        // not applied.
        try {
            statusHeight = MainActivity.getStatusBarHeight(this.getActivity());
            container.setPadding(0, statusHeight, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索按钮点击事件
     */
    private void onSearchClick(View v) {
        // Opens search tagged with this page's title, then tracks a Search_PV event whose value is
        // Library.
        Intent intent = BookSearchActivity.createIntent(this.getActivity(), "书库");
        startActivity(intent);
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("Search_PV","Library");
        StatUtil.trackEvent(getActivity(),"Search_PV",hashMap);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_library;
    }

    @Override
    protected void onRetry() {
        // Hides the error layout before reloading, because the task shows it again on an empty
        // result or a failure.
        errLayout.setVisibility(View.GONE);
        this.loadChannels(true);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved tab on every resume, so a preference changed on another screen
        // reorders the channels here.
        this.syncTabWithSettings();
        updateBarLineVisibility();
    }

    private void updateBarLineVisibility() {
        String ts = ThemeManager.getInstance().getCurrentTheme();
        // The divider line is shown only when the current theme id is "wb".
        if ("wb".equals(ts)) {
            barLine.setVisibility(View.VISIBLE);
        } else {
            barLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK only resyncs the tab and is not passed to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            this.syncTabWithSettings();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 同步用户设置
     */
    private void syncTabWithSettings() {
        int tab = UserManager.getSavedTab();
        // Unlike onViewCreated, only negative values are replaced here; 0 or 3 is kept as
        // currentTab and reorderChannels uses its default order for them.
        if (tab < 0) {
            tab = 2;
        }
        // Only an actual change reorders and rebuilds the panes, and it sends
        // EVENT_LIBRARY_SAVED_TAB_CHANGED with the new tab to BookCityFragmentNew.
        if (this.currentTab != tab) {
            this.reorderChannels(tab);
            this.currentTab = tab;
            EventTarget target = new EventTarget(BookCityFragmentNew.class.getName());
            Event event = new Event(target, DeviceInfo.EVENT_LIBRARY_SAVED_TAB_CHANGED);
            event.setData(this.currentTab);
            sendEvent(event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.unregisterTabListener(this.getActivity(), this);
    }

    private void initLeftMenu() {
        this.leftMenuAdapter = new BigClassifyAdapter(this.getActivity());
        this.leftMenuList.setAdapter(leftMenuAdapter);
        leftMenuList.setOnItemClickListener((parent, v, position, id) -> onLeftMenuItemClick(parent, v, position, id));
        rightContentView.setOnPageChangeListener(i -> onChannelPageSelected(i));
    }

    /**
     * 当前选中的列表位置
     */
    private int selectedPosition = 0;

    /**
     * 当前频道位置
     */
    private int currentPosition = 0;

    /**
     * Marks only the clicked row as selected, flushes that channel's queued records, and then
     * moves the pager. This path does not call reportChannelPv itself.
     */
    private void onLeftMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < this.leftMenuAdapter.getItems().size(); i++) {
            BatchBuyData bbd = this.leftMenuAdapter.getItem(i).getState();
            bbd.setSelected(i == position);
        }
        currentPosition = position;
        flushPendingItems(position);

        // The bounds check keeps the tracking call from reading outside channels.
        if(position<channels.size()&&position>=0){
            StatUtil.trackEvent("Category_Menu_Click",channels.get(position).getName());
        }
        rightContentView.setCurrentPosition(position);
        this.leftMenuAdapter.notifyDataSetChanged();

    }

    /**
     * 右轴 频道滑动事件回调
     *
     * @param position 频道对应索引
     */
    private void onChannelPageSelected(int position) {
        // Handles a pager swipe the same way as a menu click, and also reports the channel page
        // view the first time the index is seen.
        int size = this.leftMenuAdapter.getItems().size();
        for (int j = 0; j < size; j++) {
            BatchBuyData bbd = this.leftMenuAdapter.getItem(j).getState();
            bbd.setSelected(j == position);
        }

        if(position<channels.size()&&position>=0) {
            StatUtil.trackEvent("Category_Channel_Slip", channels.get(position).getName());
        }


        currentPosition = position;
        reportChannelPv(position);
        flushPendingItems(position);
        this.leftMenuAdapter.notifyDataSetChanged();
    }


    private void loadChannels(final boolean closeWhenFinish) {
        if (closeWhenFinish) {
            this.showProgressDialog("");
        }
        // The anonymous task runs asynchronously; onSuccess, onException and onFinally are the
        // callbacks that touch this fragment's views.
        new BookLibraryCategoryNewTask(this.getActivity()) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                List<BookStackCategory> list = (List<BookStackCategory>) t;
                onCategoriesLoaded(list);
            }

            protected void onCategoriesLoaded(List<BookStackCategory> categories) throws Exception {
                // Passes the list to the base task's onSuccess before the error view is removed
                // and the list is used here.
                super.onSuccess(categories);
                removeErrorView();
                // A null or empty result shows the empty view and leaves the existing channels and
                // panes unchanged.
                if (categories == null || categories.size() == 0) {
                    errLayout.setVisibility(View.VISIBLE);
                    showEmptyView(errLayout);
                    return;
                }
                // The tab used for ordering comes from the task's getCategoryMode, not from the
                // saved preference; reorderChannels then builds the views.
                currentTab = this.getCategoryMode();
                channels = categories;
                reorderChannels(currentTab);

                // One page view record is stored after the build; currentPosition is 0 by then, so
                // its channel parameter names the first channel.
                AdStatHelper.addToDB(buildAnalyticsEvent(StatAction.view, null,
                        PageKey.page_self.name()).addPageHistoryMap(BookLibraryFragment.this.getPageHistory()));

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

                // On failure the error layout shows the exception, and onRetry hides it and loads
                // again.
                errLayout.setVisibility(View.VISIBLE);
                showErrorIn(errLayout, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the progress dialog after success and after failure alike.
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 根据渠道信息绑定视图
     */
    private void buildChannelViews(List<BookStackCategory> items) {
        // Clears the previous pages and menu rows so a rebuild does not add duplicates. The record
        // maps are not cleared; their keys are overwritten instead.
        rightContentView.clear();
        this.leftMenuAdapter.clearItems();
        if(items.size()>0){
            StatUtil.trackEvent("Category_Default_Channel", items.get(0).getName());
        }
        //父容器的高度
        int footerHeight = rightContentView.getParentHeight();
        List<String> pageHints = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Setting currentPosition to i makes getPageParams, and so every record built in this
            // pass, name channel i.
            currentPosition = i;
            BookStackCategory bsc = items.get(i);
            StickyRecyclerView rv = new StickyRecyclerView(this.getContext());
            GridLayoutManager manager = new GridLayoutManager(this.getContext(), 2);
            rv.setLayoutManager(manager);

            rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            BookLibCategoryRecyclerAdapterNew adapter = new BookLibCategoryRecyclerAdapterNew(this.getContext());
            // getPageParams reads currentPosition here, so the adapter receives a JSON map naming
            // channel i.
            if (this.getPageParams() != null) {
                adapter.setCategoryId(GsonUtil.getGson().toJson(this.getPageParams()));
            }
            //内容区域的高度
            int adBannerHeight = 0;
            //没有可用的头部banner时 前两个分类增加顶部间距
            boolean addTopSpace = true;
            String bannerKey = null;
            bannerKey = i + "";
            //绑定头部Banner项
            if (bsc.getBanner() != null && bsc.getBanner().getItems() != null) {
                List<StatRecord> bannerItems = new ArrayList<>();
                // One banner adds (screenWidth - 110dp) / 2 + 39dp; for example, a 1080px screen
                // at density 3 gives (1080 - 330) / 2 + 117 = 492px.
                if (bsc.getBanner().getItems().size() == 1) {
                    //头部只有一个banner项
                    adBannerHeight += (SupperApplication.getScreenWidth() - DensityUtil.dip2px(this.getActivity(), 110.0f)) / 2 + 0;
                    adBannerHeight += DensityUtil.dip2px(this.getContext(), 39.0f);
                    for (ChannelItem2 bi : bsc.getBanner().getItems()) {
                        bi.setSinglePic(true);
                        bi.setChannelName(bsc.getName());
                        adapter.bindItem(bi, new ItemStyle(false, false));

                        bannerItems.add(buildAnalyticsEvent(StatAction.view, bi, "顶部banner_item"));
                    }
                    addTopSpace = false;

                } else if (bsc.getBanner().getItems().size() == 4) {
                    //头部有4个项
                    adBannerHeight += (SupperApplication.getScreenWidth() - DensityUtil.dip2px(this.getContext(), 118)) / 2 + 0;

                    adBannerHeight += DensityUtil.dip2px(this.getContext(), 48);
                    for (int j = 0; j < bsc.getBanner().getItems().size(); j++) {
                        ChannelItem2 bi = bsc.getBanner().getItems().get(j);
                        bi.setChannelName(bsc.getName());
                        bi.setSinglePic(false);
                        // Items 0 and 1 get the first ItemStyle flag and items 2 and 3 get the
                        // second, matching their top and bottom rows in the grid.
                        adapter.bindItem(bi, new ItemStyle(j == 0 || j == 1, j == 2 || j == 3));

                        bannerItems.add(buildAnalyticsEvent(StatAction.view, bi, "顶部banner_item"));

                    }
                    addTopSpace = false;
                } else {
                    //其他样式
                    adBannerHeight += 0;
                }
                // Only non-empty lists are queued, so the flush methods find a key only when
                // records exist.
                if (bannerItems.size() > 0) {
                    bannerItemsByPosition.put(bannerKey, bannerItems);
                }
            }

            String categoryKey = "" + i;
            //绑定每个频道下的分类
            if (bsc.getCats() != null) {
                List<StatRecord> categoryItems = new ArrayList<>();
                for (int j = 0; j < bsc.getCats().size(); j++) {
                    ChannelItem3 ci = bsc.getCats().get(j);
                    ci.setChannelName(bsc.getName());
                    // The grid has two columns, so each even index starts a new 80dp row; for
                    // example, five categories add 3 × 80dp = 240dp.
                    if (j % 2 == 0) {
                        adBannerHeight += DensityUtil.dip2px(this.getContext(), 80.0f);
                    }
                    // Without a bound banner, the first two categories get the spaced style, and
                    // 7dp is added for each of them, so 14dp in total.
                    if (addTopSpace && (j == 0 || j == 1)) {
                        adBannerHeight += DensityUtil.dip2px(this.getContext(), 7.0f);
                        adapter.bindItem(ci, new ItemStyle(true, false));

                    } else {
                        adapter.bindItem(ci, new ItemStyle(false, false));
                    }
                    categoryItems.add(buildAnalyticsEvent(StatAction.view, ci, "分类_item"));

                }
                if (categoryItems.size() > 0) {
                    categoryItemsByPosition.put(categoryKey, categoryItems);
                }
            }

            rv.setAdapter(adapter);

            // The footer height is the parent height minus the estimated content height;
            // createFooterView raises it to at least the tab widget height.
            TextView footerView = this.createFooterView(footerHeight - adBannerHeight);
            rv.addFooterView(footerView);
            rightContentView.addView(rv);
            rightContentView.addFootView(footerView);
            // A text hint is added between adjacent pages only, so n pages get n - 1 hints.
            if (i < items.size() - 1) {
                rightContentView.addTextHint();
            }

            pageHints.add(bsc.getName());
            leftMenuAdapter.addItem(items.get(i), new BatchBuyData(i == 0));
        }
        rightContentView.setPageTextHint(pageHints);
        // Re-applies the menu selection from selectedPosition after addItem marked index 0.
        for (int i = 0; i < leftMenuAdapter.getItems().size(); i++) {
            BatchBuyData bbd = leftMenuAdapter.getItem(i).getState();
            bbd.setSelected(i == selectedPosition);
        }
        leftMenuAdapter.notifyDataSetChanged();
        // Page 0 is shown first, so its page view is reported and its records are flushed;
        // currentPosition, which the loop left at the last index, is reset to 0.
        reportChannelPv(0);
        flushPendingItems(0);
        currentPosition = 0;
    }


    /**
     * 上报频道pv埋点
     */
    private void reportChannelPv(int position) {
        // Is null only before onViewCreated creates the list.
        if (pendingPageHints == null) {
            return;
        }
        // Removing the index after reporting limits each index to one report per view creation,
        // even across rebuilds.
        if (pendingPageHints.contains(position + "")) {
            StatUtil.trackEvent("Category_Channel_PV", channels.get(position).getName());
            BookStackCategory.Banner2 banner = channels.get(position).getBanner();
            //顶部banner作为pv上报
            if (banner != null && banner.getItems() != null) {
                for (ChannelItem2 item2 : banner.getItems()) {
                    // Each banner item is reported as "channelName-title".
                    StatUtil.trackEvent("Category_Image_PV", item2.getChannelName() + "-" + item2.getTitle());
                }
            }
            pendingPageHints.remove(position + "");
        }
    }

    /**
     * Writes the queued banner and category records for this index to the database and removes
     * them, so they are written again only after a rebuild queues them anew.
     */
    private void flushPendingItems(int position) {
        String key = "" + position;
        flushBannerItems(key);
        flushCategoryItems(key);

    }


    private void flushCategoryItems(String key) {
        if (categoryItemsByPosition.size() == 0 || !categoryItemsByPosition.containsKey(key)) {
            return;
        }

        List<StatRecord> items = categoryItemsByPosition.get(key);
        if (items == null || items.size() == 0) {
            return;
        }
        for (StatRecord r : items) {
            AdStatHelper.addToDB(r);
        }
        categoryItemsByPosition.remove(key);

    }

    private void flushBannerItems(String key) {
        if (bannerItemsByPosition.size() == 0 || !bannerItemsByPosition.containsKey(key)) {
            return;
        }

        List<StatRecord> items = bannerItemsByPosition.get(key);
        if (items == null || items.size() == 0) {
            return;
        }
        for (StatRecord r : items) {
            AdStatHelper.addToDB(r);
        }
        bannerItemsByPosition.remove(key);

    }

    /**
     * Example, with a tab widget height of 150px: a requested 100 is raised to 150 with 14dp top
     * padding; a requested 400 keeps 400 with 250px + 14dp padding, which puts the text near the
     * bottom.
     */
    private TextView createFooterView(int footerHeight) {
        TextView tv = new TextView(this.getContext());

        tv.setTextColor(0xff929292);
        if (footerHeight <= MainActivity.getTabWidgetHeight()) {
            footerHeight = MainActivity.getTabWidgetHeight();
            tv.setPadding(0, DensityUtil.dip2px(this.getContext(), 14), 0, 0);
        } else {
            tv.setPadding(0, footerHeight - MainActivity.getTabWidgetHeight() + DensityUtil.dip2px(this.getContext(), 14), 0, 0);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        return tv;
    }

    /**
     * 根据修改的条件，重新调整指定频道的顺序
     *
     * @param tab 用户设置的TAB页
     */
    private void reorderChannels(int tab) {
        // Does nothing until channels exist. Channels tagged 1, 2, 22 and 66 are found; if a tag
        // repeats, the last one wins and the earlier ones stay where they are.
        if (this.channels == null || this.channels.isEmpty()) {
            return;
        }
        BookStackCategory tjChannel = null;
        BookStackCategory bChannel = null;
        BookStackCategory gChannel = null;
        BookStackCategory otherChannel = null;
        for (BookStackCategory ci : this.channels) {


            int tag = ci.getHobbyIdByTypename();

            if (tag == 1) {
                bChannel = ci;
            }
            if (tag == 2) {
                gChannel = ci;
            }
            if (tag == 22) {
                tjChannel = ci;
            }
            if (tag == 66) {
                otherChannel = ci;
            }
        }
        // The found channels are taken out first and then inserted at the front in the order
        // chosen by tab.
        removeChannel(tjChannel);
        removeChannel(bChannel);
        removeChannel(gChannel);
        removeChannel(otherChannel);


        // Missing channels are skipped without closing the gap. Example: [x, g, tj] with tab 1
        // becomes [x], then g is inserted at 1 and tj at 2, giving [x, g, tj].
        switch (tab) {
            case 1:
                this.insertChannel(0, bChannel);
                this.insertChannel(1, gChannel);
                this.insertChannel(2, tjChannel);
                this.insertChannel(3, otherChannel);
                break;
            case 2:
                this.insertChannel(0, gChannel);
                this.insertChannel(1, bChannel);
                this.insertChannel(2, tjChannel);
                this.insertChannel(3, otherChannel);
                break;
            case 22:
                this.insertChannel(0, tjChannel);
                this.insertChannel(1, gChannel);
                this.insertChannel(2, bChannel);
                this.insertChannel(3, otherChannel);
                break;
            case 66:
                this.insertChannel(0, otherChannel);
                this.insertChannel(1, gChannel);
                this.insertChannel(2, bChannel);
                this.insertChannel(3, tjChannel);
                break;
            // Any other tab value uses the same order as tab 2.
            default:
                this.insertChannel(0, gChannel);
                this.insertChannel(1, bChannel);
                this.insertChannel(2, tjChannel);
                this.insertChannel(3, otherChannel);
                break;
        }
        this.buildChannelViews(this.channels);

    }

    /**
     * 插入元素
     */
    private void insertChannel(int index, BookStackCategory item) {
        if (item == null) {
            return;
        }
        // An index past the end is clamped to the size, so the insert appends instead of throwing.
        int size = this.channels.size();
        if (index > size) {
            index = size;
        }
        this.channels.add(index, item);
    }

    /**
     * 移除元素
     */
    private void removeChannel(BookStackCategory item) {
        if (item == null) {
            return;
        }
        this.channels.remove(item);
    }


    @Override
    public void onTabChangedTo(int tabIndex) {
        if (tabIndex == getTabIndex2()) {

        } else {

        }
    }

    @Override
    public int getTabIndex2() {

        if (this.getActivity() instanceof MainActivity) {

            // Asks MainActivity where this fragment class sits; outside MainActivity the index is
            // 3.
            return ((MainActivity) this.getActivity()).getTabIndexOf(BookLibraryFragment.class);
        }
        return 3;
    }

    @Override
    public Map<String, Object> getPageParams() {
        // Returns null when there are no channels; otherwise the map holds the name of the channel
        // at currentPosition under "channel".
        if (this.channels == null||this.channels.size()==0) {
            return null;
        }
        Map<String, Object> maps = new HashMap<String, Object>();
        try {
            maps.put("channel", this.channels.get(currentPosition).getName());
        } catch (Exception e) {
            e.printStackTrace();
            SupperActivity.showConfirmDialog(getActivity(), "title", ExceptionUtil.getStackTrace(e), "ok", null, null);
        }

        if (maps.size() == 0) {
            return null;
        }
        return maps;
    }

    /**
     * Builds a record for page shu_ku with the page params of the moment, the action name, params
     * serialized to JSON when present, and the target label.
     */
    private StatRecord buildAnalyticsEvent(StatAction action, Object params, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.shu_ku.name());
        record.addParamForPage(this.getPageParams());
        record.setAction(action.name());
        if (params != null) {
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        record.setTarget(target);
        return record;
    }
}
