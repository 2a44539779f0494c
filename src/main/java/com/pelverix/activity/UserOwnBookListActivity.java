/*
 * Pairs two tab labels with a ViewPager whose FragmentSpecialBookListAdapter holds the collected
 * and created pages. A tab click moves the pager, and each page change marks the matching tab
 * selected, so tabs and pages stay in step in both directions.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.FragmentSpecialBookListAdapter;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * The signed-in user's book lists: the collected ones and the created ones, one page each.
 */
public class UserOwnBookListActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_user_own_book_list_tab_collect)
    TextView collectTab;
    @InjectView(R.id.act_user_own_book_list_tab_create)
    TextView createTab;
    @InjectView(R.id.act_user_own_book_list_pager)
    ViewPager pager;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserOwnBookListActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的书单");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_own_book_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager.setAdapter(new FragmentSpecialBookListAdapter(getSupportFragmentManager()));
        collectTab.setOnClickListener(this);
        createTab.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager does not report the page it starts on through onPageSelected, so the first tab
        // is marked here.
        selectTab(0);
    }

    private void selectTab(int position) {
        // Positions 0 and 1 each select exactly one tab.
        collectTab.setSelected(position == 0);
        createTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener, so anything other than collectTab means the created
        // page, index 1.
        pager.setCurrentItem(v == collectTab ? 0 : 1);
    }
}
