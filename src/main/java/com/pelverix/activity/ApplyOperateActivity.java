/*
 * Title-bar activity that shows the fragments from ApplyOperateFragmentAdapter in a ViewPager,
 * with a SegmentTabLayout as the tab strip. Tabs and pages stay in sync both ways: selecting a tab
 * moves the pager, and a page change updates the tab. The start tab comes from the "index" extra.
 * currentPageName follows the selected page's title and is reported through getCurPageParams. The
 * back view finishes the activity.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelverix.R;
import com.pelverix.adapter.ApplyOperateFragmentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.widget.tl.MsgView;
import com.pelverix.widget.tl.OnTabSelectListener;
import com.pelverix.widget.tl.SegmentTabLayout;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * ApplyOperateActivity
 * 申请/操作
 */
public class ApplyOperateActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_apply_operate_pager)
    ViewPager pager;
    @InjectView(R.id.act_title_bar_back)
    View backButton;
    @InjectView(R.id.act_title_bar_mid)
    SegmentTabLayout tabLayout;

    /**
     * Shares the adapter's array, so a page index is also an index into these titles.
     */
    private final String[] tabTitles = ApplyOperateFragmentAdapter.tabTitles;

    private String currentPageName = tabTitles[0];

    /**
     * tabIndex is used as an index into tabTitles and as the first page, so it should be within
     * the tab count.
     */
    public static Intent newIntent(Context context, int tabIndex) {
        Intent intent = new Intent(context, ApplyOperateActivity.class);
        intent.putExtra("index", tabIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        pager.setAdapter(new ApplyOperateFragmentAdapter(getSupportFragmentManager()));
        // Defaults to the first tab when the extra is absent.
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        tabLayout.setTabData(ApplyOperateFragmentAdapter.tabTitles);
        tabLayout.setCurrentTab(index);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only the tab-to-pager direction is handled here; onPageSelected covers pager to
                // tab.
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabLayoutChange(SlidingTabLayout tabLayout, int position, int tabWidth, int onScrolledOffset, int prevOffset) {

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The badge on tab 1 gets a custom background in place of its default style; the null
        // check skips this when the tab has no badge view.
        MsgView msgView = tabLayout.getMsgView(1);
        if (msgView != null) {
            msgView.setUseDefaultBgStyle(false);
            msgView.setBackgroundResource(R.drawable.sh_my_book_friend_apply_flag);
        }
        // Reads the pager's actual current item rather than the raw extra, so the title matches
        // the page that is shown.
        currentPageName = tabTitles[pager.getCurrentItem()];
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                // Kept current so getCurPageParams reports the visible tab's title.
                currentPageName = tabTitles[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public AlertDialog showProgressDialog(String message) {
        return super.showProgressDialog(message);
    }

    @Override
    public void closeProgressDialog() {
        super.closeProgressDialog();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_apply_operate;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected boolean needTj() {
        return false;
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        // A fresh map is built each call, holding only the current tab's title under "pageName".
        Map<String, Object> map = new HashMap<>();
        map.put("pageName", currentPageName);
        return map;
    }
}
