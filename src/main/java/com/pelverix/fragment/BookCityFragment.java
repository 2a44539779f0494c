/*
 * Hosts the book-city screen, a row of channel tabs over a ViewPager whose pages are built from a
 * channel list fetched by PrimaryTitleTask for the user's default big-tag type. Once the list
 * arrives, handleChannels installs the adapter, selects the channel matching that type and wires
 * tab callbacks. The fields channels, currentChannel and previousChannel carry state that the
 * page, tab and lifecycle callbacks share to report PageStat pause/resume pairs. Tab clicks, and
 * tabs that scroll into view, are written through AdStatHelper. tabLayoutWidth and reportedTabs
 * ensure each channel name is logged as viewed at most once per fragment instance.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import analytics.AdStatHelper;

import app.device.DeviceInfo;
import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.StatAction;
import app.stat.StatRecord;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.NewBaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BigTag;
import com.pelverix.model.Channel;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.task.PrimaryTitleTask;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.tl.OnTabSelectListener;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kit.GsonUtil;
import kit.StringUtil;

import roboguice.inject.InjectView;

/**
 * Also listens for MainActivity's bottom-tab switches, so page statistics run only while this
 * fragment's bottom tab is the current one.
 */
public class BookCityFragment extends SuperFragment implements View.OnClickListener, MainActivity.TabChangeListener, OnTabSelectListener {

    @InjectView(R.id.fg_book_city_tab_layout)
    SlidingTabLayout tabLayout;

    @InjectView(R.id.fg_book_city_view_pager)
    ViewPager viewPager;

    @InjectView(R.id.fg_book_city_err_layout)
    ViewGroup errLayout;

    @InjectView(R.id.fg_book_city_search_iv)
    ImageView searchView;

    /**
     * Rebuilt on every successful load; the tab-exposure code maps tab-strip children to channels
     * through its list by index.
     */
    ViewPagerAdapter pagerAdapter;
    /**
     * Stays null until a load succeeds; every statistics callback checks it for null or empty
     * before doing anything.
     */
    List<Channel> channels = null;
    Channel currentChannel = null;
    /**
     * Holds the channel being left, so the pause record in trackChannelChange is attributed to the
     * old channel, not the new one.
     */
    Channel previousChannel = null;

    // 缓存当前选中的 tab 索引
    private static final AtomicInteger selectedTab = new AtomicInteger();

    // 缓存 tabLayout 宽度
    private int tabLayoutWidth = -1;

    // 已上报划过的 tab
    private Map<String, String> reportedTabs = new HashMap<String, String>();

    /**
     * Layout inflated by SuperFragment; it must contain the four views injected above.
     */
    @Override
    protected int getContentView() {
        return R.layout.fg_book_city;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores a fresh timestamp for the jin_xuan page key, the same key buildEventParams uses
        // for every record this fragment writes.
        TimeStampRegistry.getInstance().put(PageKey.jin_xuan, TimeStamp.getNewInstance());
        MainActivity activity = ((MainActivity) getActivity());
        if (activity != null) {
            activity.applyTabStyle(getTabIndex2());
        }

        searchView.setOnClickListener(this);

        // The first load uses the tag derived from the user's gender code; onRetry repeats the
        // same call after a failure.
        loadChannels(getDefaultBigTag());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires when the pager moves to a different page, whether by swipe or tab tap, so
                // each real channel switch records one pause/resume pair.
                trackChannelChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (searchView == v) {
            // Opens search labelled with this screen's name, then logs a search page view with
            // source "Feature".
            startActivity(BookSearchActivity.createIntent(getActivity(), "精选"));
            // 页面点击统计
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("Search_PV", "Feature");
            StatUtil.trackPageView(getActivity(), "Search_PV", hashMap);
        }
    }

    /**
     * Runs the fetch asynchronously: onPreExecute shows the progress dialog, onSuccess hands the
     * list to handleChannels, onException shows the error layout, and onFinally always resumes
     * page stats and closes the dialog.
     */
    private void loadChannels(String bigTagType) {
        new PrimaryTitleTask(getActivity(), bigTagType) {
            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object jxModel) throws Exception {
                // The task delivers an untyped result; it is assumed to be a List of Channel, and
                // any other type makes this cast throw.
                handleChannels((List<Channel>) jxModel);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookCityFragment.this.showProgressDialog("");
            }

            protected void handleChannels(List<Channel> channles) throws Exception {
                super.onSuccess(channles);
                // Cleared while the pager is rebuilt, so a page-selected callback fired by
                // setCurrentTab returns early in trackChannelChange rather than pairing stats with
                // the old list.
                channels = null;

                removeErrorView();
                pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getContext(), channles);
                // The adapter must be set before tabLayout.setViewPager, which reads page titles
                // from it.
                viewPager.setAdapter(pagerAdapter);

                // Keeps up to five pages on each side of the current one alive, so switching
                // between nearby channels does not rebuild their fragments.
                viewPager.setOffscreenPageLimit(5);
                int defTabIndex = findDefaultTabIndex(channles);
                tabLayout.setViewPager(viewPager);
                selectedTab.set(defTabIndex);
                tabLayout.setCurrentTab(defTabIndex);
                channels = channles;
                // With an empty list, findDefaultTabIndex returns 0 and get(0) throws
                // IndexOutOfBoundsException.
                currentChannel = channels.get(defTabIndex);
                // Starting previous and current on the same channel means the first switch pauses
                // the default channel.
                previousChannel = currentChannel;
                tabLayout.setOnTabSelectListener(BookCityFragment.this);

                // -------------------tab分析代码(开始)---------------------
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayoutWidth = tabLayout.getWidth();
                        try {
                            // Relies on the tab layout's first child being a LinearLayout whose
                            // children match the adapter's channels by index; any mismatch throws
                            // and is only printed.
                            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                            // 从后往前遍历
                            int len = linearLayout.getChildCount();
                            for (int i = len - 1; i >= 0; i--) {
                                View view = linearLayout.getChildAt(i);
                                int[] location = new int[2];
                                view.getLocationInWindow(location);
                                // A tab counts as shown when its left edge in window coordinates
                                // is no further right than the measured layout width.
                                if (location[0] <= tabLayoutWidth) {
                                    // 记录本次展示的 item
                                    Channel item = pagerAdapter.getChannels().get(i);
                                    // Keyed by name with an "i" prefix, so two channels with the
                                    // same name are reported only once.
                                    String key = "i" + item.getName();
                                    if (!reportedTabs.containsKey(key)) {
                                        AdStatHelper.addToDB(buildEventParams(StatAction.view, item, "顶部频道_item", item.getName()));
                                        reportedTabs.put(key, "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // -------------------tab分析代码(结束)---------------------
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The error view always gets this fixed message instead of the caught exception.
                showErrorIn(errLayout, new Exception("jxModel is null"));
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs on success and failure alike, so a resume record is written even when
                // loading failed.
                PageStat.onResume(BookCityFragment.this, "startLoadData()");
                BookCityFragment.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     *
     * @return 获取默认大标签类型
     */
    private static String getDefaultBigTag() {
        int g= UserManager.getGender();
        if(g == 1){
            return "Man";
        }
        if(g==2){
            return "Woman";
        }
        if(g==22){
            return "Publish";
        }
        if(g==3){
            return "Free";
        }
        return "Woman";
    }


    /**
     * 找出默认tab索引
     */
    private int findDefaultTabIndex(List<Channel> channels) {
        String bigTypeTag = getDefaultBigTag();
        int index = 0;
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            BigTag ext = channel.getEventData();
            if (ext == null || StringUtil.isEmpty(ext.getBigTagType()))
                continue;
            if (bigTypeTag.equalsIgnoreCase(ext.getBigTagType())) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onRetry() {
        errLayout.setVisibility(View.GONE);
        loadChannels(getDefaultBigTag());
    }

    @Override
    public void onTabChangedTo(int tabIndex) {
        if (channels != null && channels.size() != 0) {
            if (tabIndex == getTabIndex2()) {
                PageStat.onResume(this, "onChanged(),tabIndex=" + tabIndex);
            } else {
                PageStat.onPause(this, PageStat.get_act_sr(null, getPageParams()));
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes stats only when channels are loaded and this fragment's bottom tab is the one
        // currently shown; cast or lookup failures are caught and printed.
        super.onResume();
        if (channels != null && channels.size() != 0) {
            try {
                MainActivity activity = ((MainActivity) getActivity());
                if (activity != null && activity.getCurrentTabIndex() == getTabIndex2()) {
                    PageStat.onResume(this, "onResume()");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {
        // Mirrors onResume, so a pause is recorded only when a matching resume could have been.
        super.onPause();
        if (channels != null && channels.size() != 0) {
            MainActivity activity = ((MainActivity) getActivity());
            if (activity != null && activity.getCurrentTabIndex() == getTabIndex2()) {
                PageStat.onPause(this, PageStat.get_act_sr(null, getPageParams()));
            }
        }
    }

    /**
     * Shifts current to previous, then logs a pause for the channel being left and a resume for
     * the new one. Example: moving from "A" at 0 to "C" at 2 sets previous to A and current to C,
     * and the pause record carries channel=A.
     */
    private void trackChannelChange(int selectedIndex) {
        if (channels == null || channels.size() == 0) {
            return;
        }
        previousChannel = currentChannel;
        currentChannel = channels.get(selectedIndex);
        PageStat.onPause(this, PageStat.get_act_sr(null, getPreviousChannelParams()));
        PageStat.onResume(this, "tj_on_tab_changed()");
    }

    @Override
    public int getTabIndex2() {
        if (getActivity() instanceof MainActivity) {
            return (((MainActivity) getActivity()).getTabIndexByClass(BookCityFragment.class));
        }

        return 1;
    }

    @Override
    public Map<String, Object> getPageParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (currentChannel != null) {
            params.put("channel", currentChannel.getName());
        }
        return params;
    }

    private Map<String, Object> getPreviousChannelParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (previousChannel != null) {
            params.put("channel", previousChannel.getName());
        }
        return params;
    }

    /**
     * Records the selected index in the static counter shared by all instances, then logs a click
     * for that channel; the channel switch itself is tracked through onPageSelected.
     */
    @Override
    public void onTabSelected(int position) {
        selectedTab.set(position);
        // 统计点击
        Channel item = pagerAdapter.getChannels().get(position);
        AdStatHelper.addToDB(buildEventParams(StatAction.click, item, "顶部频道_item", item.getName()));
    }

    @Override
    public void onTabReselected(int position) {
        selectedTab.set(position);
        // 统计点击
        Channel item = pagerAdapter.getChannels().get(position);
        AdStatHelper.addToDB(buildEventParams(StatAction.click, item, "顶部频道_item", item.getName()));
        trackChannelChange(position);
    }

    /**
     * 构建事件统计数据
     */
    private StatRecord buildEventParams(StatAction action, Object item, String targetName, String channelName) {
        StatRecord params = StatRecord.getNewInstance();
        params.setPage(PageKey.jin_xuan.name());
        if (getActivity() instanceof MainActivity) {
            params.setParentPage(null);
        } else {
            params.setParentPage(getParentPage());
        }
        params.addParamForPage(buildChannelParams(channelName));

        params.setAction(action.name());

        if (item != null) {
            params.setActionParams(GsonUtil.getGson().toJson(item));
        }
        params.setTarget(targetName);
        return params;
    }

    @Override
    public void executeEvent(final Event event) {
        super.executeEvent(event);
        if (event == null)
            return;

        if (event.getWhat() == DeviceInfo.EVENT_THEME_SWITCHED_TO_DAY) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    tabLayout.setBackgroundColor(ThemeUtil.getPrimaryColor());
                }
            });
        }
    }

    @Override
    public void onTabLayoutChanged(SlidingTabLayout tabLayout, int offset, int currentLeft, int viewWidth, int headerViewWidth) {
        if (tabLayoutWidth == -1) {
            return;
        }
        if (reportedTabs.size() >= tabLayout.getTabCount()) {
            return;
        }
        try {
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            int len = linearLayout.getChildCount();
            for (int i = 0; i < len; i++) {
                View view = linearLayout.getChildAt(i);
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
                if (loc[0] <= tabLayoutWidth) {
                    // 记录本次展示的 item
                    Channel item = pagerAdapter.getChannels().get(i);
                    String key = "i" + item.getName();
                    if (!reportedTabs.containsKey(key)) {
                        AdStatHelper.addToDB(buildEventParams(StatAction.view, item, "顶部频道_item", item.getName()));
                        reportedTabs.put(key, "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns each channel into a page fragment; pages carry no state besides the arguments Bundle.
     */
    public static class ViewPagerAdapter extends NewBaseTabPagerAdapter {

        private WeakReference<Context> contextRef;
        private final List<Channel> channels;

        public ViewPagerAdapter(FragmentManager fm, Context context, List<Channel> channels) {
            super(fm);
            this.contextRef = new WeakReference<Context>(context);
            this.channels = channels;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).getName();
        }

        public List<Channel> getChannels() {
            return channels;
        }

        @Override
        public Fragment getItem(int position) {
            Channel channel = channels.get(position);
            Fragment fragment;
            int eventType = channel.getEventType();
            BigTag bt = channel.getEventData();
            Bundle bundle = new Bundle();
            // 书籍列表
            if (eventType == 0 && bt != null) {
                fragment = new BookCityFragmentChild();
                bundle.putString("_big_tag_type_", bt.getBigTagType());
            }
            // H5 页面
            else if (eventType == 1 && bt != null) {
                fragment = new WebViewFragment();
                bundle.putString("_s_fragment_cls_name_", BookCityFragment.class.getName());
                bundle.putString("_url_", bt.getUrl());
            }
            // 错误信息
            else {
                fragment = new ErrorFragment();
                bundle.putString("_err_msg_", GsonUtil.getGson().toJson(channel));
            }
            bundle.putInt("_pos_", position);
            bundle.putString("_channel_id_", channel.getId());
            bundle.putString("_channel_name_", channel.getName());

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return channels.size();
        }
    }

    /**
     * Builds the one-entry "channel" map attached to event records.
     */
    private Map<String, Object> buildChannelParams(String channelName) {
        Map<String, Object> channel = new HashMap<String, Object>();
        channel.put("channel", channelName);
        return channel;
    }
}
