/*
 * Shows the book-friends screen: a ViewPager of fragments from BookFriendsFragmentAdapter bound to
 * a SlidingTabLayout, plus back and add buttons. Page statistics are reported per tab name.
 * currentPageName follows the selected tab, and each switch reports a pause for the page left and
 * a resume for the new one. Leaving the activity reports the current tab. Tapping add opens
 * AddBookFriendActivity and stores a click record through AdStatHelper.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.PageStat;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelverix.R;
import com.pelverix.adapter.BookFriendsFragmentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.widget.tl.MsgView;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

import kit.GsonUtil;

import roboguice.inject.InjectView;

public class MyBookFriendsActivity extends SupperActivity implements View.OnClickListener{

    @InjectView(R.id.act_my_friends_bar_back)
    View backView;

    @InjectView(R.id.act_my_friends_bar_mid)
    SlidingTabLayout tabLayout;

    @InjectView(R.id.act_my_friends_bar_add)
    View addView;

    @InjectView(R.id.act_my_friends_pager)
    ViewPager pager;

    private final String[] pageNames = BookFriendsFragmentAdapter.tabTitles;

    /**
     * Starts at the first title because the pager opens on page 0.
     */
    private String currentPageName = pageNames[0];

    public static Intent newIntent(Context context){
        return new Intent(context,MyBookFriendsActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_book_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backView.setOnClickListener(this);
        addView.setOnClickListener(this);
        pager.setAdapter(new BookFriendsFragmentAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(pager);
        // The tab at index 1 gets a custom badge background; the null check skips this when that
        // tab has no badge view.
        MsgView msgView = tabLayout.getMsgView(1);
        if(msgView!=null){
            msgView.setUseDefaultBgStyle(false);
            msgView.setBackgroundResource(R.drawable.sh_my_book_friend_apply_flag);
        }
        this.currentPageName = pageNames[0];
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Failures from PageStat.onResume are printed and swallowed, so they cannot break resuming
        // the screen.
        try {
            PageStat.onResume(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the tab showing when the activity is left, taken from currentPageName.
        PageStat.onPause(this, PageStat.get_act_sr(null,this.getCurPageParams()));
    }

    /**
     * currentPageName is updated first, so getOtherPageParams can report the page being left. For
     * titles A and B, moving to position 1 sets B, and A is reported as paused.
     */
    private void switchPage(int position) {
        this.currentPageName = pageNames[position];
        PageStat.onPause(this, PageStat.get_act_sr(null,this.getOtherPageParams()));
        PageStat.onResume(this);
    }

    @Override
    public void onClick(View v) {
        if(v==backView){
            finish();
        }else if(v==addView){
            startActivity(AddBookFriendActivity.newIntent(this));
            AdStatHelper.addToDB(createTrackEvent(StatAction.click,null,"加好友_button"));
        }
    }

    @Override
    protected boolean needTj() {
        return false;
    }

    /**
     * Builds a record for the page "我的好友" with the parent page and current-tab params. The value
     * is serialized to JSON with Gson only when it is non-null; the add click passes null, so it
     * sends no action params.
     */
    protected StatRecord createTrackEvent(StatAction action, Object value, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage("我的好友");
        statRecord.setParentPage(this.getParentPage());
        statRecord.addParamForPage(this.getCurPageParams());
        statRecord.setAction(action.name());
        if(value!=null){
            statRecord.setActionParams(GsonUtil.getGson().toJson(value));
        }
        statRecord.setTarget(target);
        return statRecord;
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        // A fresh map is built on each call, so it always carries the tab current at that moment.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("pageName",currentPageName);
        return result;
    }

    private Map<String, Object> getOtherPageParams(){
        Map<String, Object> result = new HashMap<String, Object>();
        String otherPage = null;
        // Keeps the last title that differs from the current one; with two titles that is exactly
        // the other tab.
        for (String pageName:this.pageNames){
            if(!pageName.equals(this.currentPageName)){
                otherPage = pageName;
            }
        }
        result.put("pageName",otherPage);
        return result;
    }

}
