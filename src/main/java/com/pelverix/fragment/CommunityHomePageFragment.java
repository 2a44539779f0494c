/*
 * Builds the two tabs in onViewCreated by wiring the pager adapter, the tab strip and this
 * fragment as the pull handler. During a pull, checkCanDoRefresh and onRefreshBegin look up the
 * page at the pager's current position. A pull may start only on the all-posts page with its list
 * at the top. The reload is then sent as an event to that page's location, and the finishing event
 * coming back through executeEvent closes the pull on the UI thread.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.device.DeviceInfo;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.CommunityHomePageAdapter_VP;
import com.pelverix.base.SuperFragment;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.util.Arrays;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import roboguice.inject.InjectView;

/**
 * The community square: the essence and all-posts tabs in a pager. Pulling down reloads the current
 * tab's first page (EVENT_COMMUNITY_PULL_REFRESH to that tab); the tab answers
 * EVENT_COMMUNITY_POSTS_LOAD_FINISHED when its load ends, which ends the pull.
 */
public class CommunityHomePageFragment extends SuperFragment implements PtrHandler {

    @InjectView(R.id.fg_community_home_page_ptr)
    PtrFrameLayout ptrLayout;

    @InjectView(R.id.fg_community_home_page_tab_layout)
    SlidingTabLayout tabLayout;

    @InjectView(R.id.fg_community_home_page_view_pager)
    ViewPager viewPager;

    /**
     * Null until onViewCreated runs; currentPage checks it, so pull callbacks before then find no
     * page.
     */
    private CommunityHomePageAdapter_VP pagerAdapter;

    @Override
    protected int getContentView() {
        return R.layout.fg_community_home_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager adapter puts the all-posts page at position 1.
        pagerAdapter = new CommunityHomePageAdapter_VP(getChildFragmentManager(), Arrays.asList("精华", "全部"));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        ptrLayout.setPtrHandler(this);
    }

    /**
     * Asks the adapter for the page at the pager's current position; null when there is no adapter
     * yet or it has no pages.
     */
    private Fragment currentPage() {
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return null;
        }
        return (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        Fragment page = currentPage();
        // Only the all-posts page allows a pull; any other page, or none, refuses it.
        if (!(page instanceof CommunityHomePageFragmentAll)) {
            return false;
        }
        View list = ((CommunityHomePageFragmentAll) page).recyclerView;
        // canScrollVertically(-1) is false when the list is already at its top, so the pull starts
        // only there; a list not built yet counts as at the top.
        return list == null || !list.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Fragment page = currentPage();
        // With no page to reload, the pull is ended at once instead of waiting for an answer that
        // will never come.
        if (page == null) {
            frame.refreshComplete();
            return;
        }
        // The event is addressed to the current page's class, so only that tab reloads its first
        // page.
        sendEvent(new Event(findLocation(page.getClass()), DeviceInfo.EVENT_COMMUNITY_PULL_REFRESH));
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event != null && event.getWhat() == DeviceInfo.EVENT_COMMUNITY_POSTS_LOAD_FINISHED) {
            // refreshComplete changes views, so it is posted to the UI thread.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // The view may already be gone when the answer arrives.
                    if (ptrLayout != null) {
                        ptrLayout.refreshComplete();
                    }
                }
            });
        }
    }
}
