/*
 * Message center with a notice tab and, when AdvSwitch.im_is_opened() is true, a private-letter
 * tab, driven by a ViewPager tied to a SlidingTabLayout. Tab taps and page swipes both show or
 * hide the clear button from the per-tab flags in tabVisibility. The clear button sends a
 * clear-all event to the fragment of the current tab. The unread private-letter badge on tab 1 is
 * redrawn on resume and whenever a letters-deleted event arrives.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.DeviceInfo;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.MessageCenterAdapter_VP;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.NoticeFragment;
import com.pelverix.fragment.PrivateLetterFragment;
import com.pelverix.im.IMHelper;
import com.pelverix.model.AdvSwitch;
import com.pelverix.widget.tl.OnTabSelectListener;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Des:消息中心
 */
public class MessageCenterActivity extends SupperActivity implements View.OnClickListener  {

    @InjectView(R.id.act_msg_center_back_iv)
    ImageView backView;

    @InjectView(R.id.act_msg_center_clear_tv)
    TextView clearView;

    @InjectView(R.id.act_msg_center_viewPager)
    ViewPager viewPager;

    @InjectView(R.id.act_msg_center_tab_layout)
    SlidingTabLayout tabLayout;

    private MessageCenterAdapter_VP pagerAdapter;

    /**当前tab是否可清空*/
    private OnTabSelectListener tabListener=new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // SparseBooleanArray.get returns false for a missing key, so a tab without an entry
            // hides the clear button.
            boolean isShow=tabVisibility.get(position);
            clearView.setVisibility(isShow?View.VISIBLE:View.GONE);
        }

        @Override
        public void onScroll(SlidingTabLayout tabLayout, int startPosition, int endPosition,
                             int moveScale, int initPosition) {

        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    private ViewPager.OnPageChangeListener pageListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Repeats the tab-select rule so that swiping pages updates the clear button too, not
            // only tapping tabs.
            boolean isShow=tabVisibility.get(position);
            clearView.setVisibility(isShow?View.VISIBLE:View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initListeners();
        initPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMsgBadge();
    }

    private void initListeners() {
        // Both positions are marked clearable up front. Position 1 is set even when only the
        // notice tab exists.
        tabVisibility.put(0,true);
        tabVisibility.put(1,true);
        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        tabLayout.setOnTabSelectListener(tabListener);
    }

    private void initPager() {
        List<String> titles;
        if (AdvSwitch.im_is_opened()){
            // The page count follows the IM switch: two titles with IM on, one without.
            titles= Arrays.asList("通知","私信");
        }else{
            titles= Arrays.asList("通知");
        }
        pagerAdapter=new MessageCenterAdapter_VP(getSupportFragmentManager(),titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        // Bound after the adapter is set so the tab layout can read the pager's pages.
        tabLayout.setViewPager(viewPager);
    }

    private void refreshMsgBadge() {
        // Without IM there is no tab 1, so the badge is never touched.
        if (!AdvSwitch.im_is_opened())return;
        int count=IMHelper.getInstance().getUnreadMessageCount2();
        if (count!=0){
            // The badge count is shown on tab 1 only, the private-letter position.
            tabLayout.showMsg(1,count);
            tabLayout.setMsgMargin(1,0f,10f);
            tabLayout.getMsgView(1).setStrokeWidth(0);
            tabLayout.getMsgView(1).setBackgroundColor(-1084075);
        }else{
            tabLayout.hideMsg(1);
        }
    }

    @Override
    public void executeEvent(Event evt) {
        super.executeEvent(evt);
        if (evt.getWhat()== DeviceInfo.EVENT_PRIVATE_LETTERS_DELETED){
            // The badge update touches views, so it is posted to the UI thread rather than run in
            // executeEvent directly.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshMsgBadge();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v==backView){
            finish();
        }else if (v==clearView){
            openCurrentTab();
        }
    }

    /**
     * 向当前tab对应的fragment发送清空事件
     */
    private void openCurrentTab(){
        // Defaults to the notice fragment. With IM on, current tab 0 targets notices and any other
        // tab targets private letters.
        Class targetCls=NoticeFragment.class;

        if (AdvSwitch.im_is_opened()){
            targetCls=tabLayout.getCurrentTab()==0
                    ?NoticeFragment.class
                    :PrivateLetterFragment.class;
        }
        // The event is addressed to the location findLocation gives for the chosen fragment class.
        sendEvent(new Event(findLocation(targetCls), DeviceInfo.EVENT_CLEAR_ALL_MESSAGES_ASKED));
    }

    @Override
    protected int getContentView() {
        return R.layout.act_msg_center;
    }

    public TextView getClearView() {
        return clearView;
    }

    public SparseBooleanArray getTabVisibility() {
        return tabVisibility;
    }

    /**各tab是否显示清空按钮*/
    private SparseBooleanArray tabVisibility=new SparseBooleanArray();

    public SlidingTabLayout getTabLayout() {
        return tabLayout;
    }
}
