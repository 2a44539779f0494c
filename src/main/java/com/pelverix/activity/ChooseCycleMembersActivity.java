/*
 * Lets the user pick friends to invite when creating a reading circle, up to a limit taken from
 * the CircleLimits extra. Friends are fetched in a background task through an injected CircleApi
 * and shown with a selection state per row. Each tap toggles one state, and the confirm button and
 * count text are then refreshed from a fresh scan of the adapter. Confirm passes the selected IDs
 * and nicknames to the circle name page and registers this activity in
 * ReadingCircleCreateActivity's shared list.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.ActionBarConfig.ActionBarItem;
import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.ListItem;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.UserFriendListAdapter2;
import com.pelverix.selection.SelectionState;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CircleTipDialog;
import com.pelverix.im.domain.IMUser;

import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;

import roboguice.inject.InjectView;

import app.api.CircleApi;
import app.response.CircleLimits;

/**
 * 选择圈子成员
 */
public class ChooseCycleMembersActivity extends SupperActivity implements FamiliarRecyclerView.OnItemClickListener {

    public static Intent createIntent(Context context, CircleLimits limits){
        Intent intent = new Intent(context,ChooseCycleMembersActivity.class);
        intent.putExtra("rules",limits);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_cycle_members;
    }

    ActionBarItem confirmItem;
    @InjectView(R.id.rv_content)
    FamiliarRecyclerView recyclerView;
    @InjectView(R.id.tv_added_count)
    TextView addedCountView;
    @InjectView(R.id.tv_pop_tip)
    TextView tipView;
    UserFriendListAdapter2 adapter;
    /**
     * Used only as the tag for debug logs of the adapter items.
     */
    final String cacheKey = this.getClass().getSimpleName()+"__";
    int maxInvitation = 29;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CircleLimits circleLimits = (CircleLimits) getIntent().getSerializableExtra("rules");
        // A missing extra keeps the default of 29.
        if(circleLimits!=null)maxInvitation=circleLimits.getMaxInvitation();
        adapter = new UserFriendListAdapter2(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleTipDialog.newInstance(getSupportFragmentManager()).setText2("1个人只能加入1个圈子，若好友已经有圈子，那么不会出现在你的可邀请列表中").showDialog();
            }
        });
        loadFriends();
        // This runs before the load finishes, so the text first shows one over the limit plus one,
        // which is 1/30 by default.
        updateCountText();
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        ActionBarConfig mar = new ActionBarConfig("选择圈子成员");
        TextView textView = getTopTextView("确定", 14);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,48), DensityUtil.dip2px(this,22));
        layoutParams.setMargins(0,0,DensityUtil.dip2px(this,15),0);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.sl_cycle_member_comform_bg);
        textView.setTextColor(this.getResources().getColorStateList(R.color.skin_item_tab_img_sel_col));
        textView.setTag("");
        textView.setAlpha(0.8f);
        confirmItem = new ActionBarItem(textView);
        confirmItem.setClickable(true);
        List<ActionBarItem> items = new ArrayList<>();
        // The confirm button starts disabled and dimmed to 0.8 alpha; onItemClick enables it once
        // anything is selected.
        confirmItem.getView().setEnabled(false);
        items.add(confirmItem);
        mar.setItems(items);
        return mar;
    }

    @Override
    protected boolean needTj() {
        return false;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        if(view==confirmItem.getView()){
            if(selectedCount()>0){
                startActivity(ReadingCircleNameSetting.newIntent(this,selectedIds(),selectedNicknames()));
                // The contains check keeps repeated confirms from adding this activity to the
                // shared list more than once.
                if(!ReadingCircleCreateActivity.activities.contains(this)){
                    ReadingCircleCreateActivity.activities.add(this);
                }
            }
        }
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        if(position<0)return;
        ListItem<IMUser, SelectionState> listItem = adapter.getItem(position);
        if(listItem==null||listItem.getState()==null||listItem.getData()==null){return;}
        // New selections are refused once the count reaches maxInvitation, while deselecting
        // always proceeds. With the default 29, the 30th pick shows the toast and returns.
        if(selectedCount()>maxInvitation-1&&(!listItem.getState().isSelected())){
            Toast.makeText(this,"当前最多只能邀请"+(maxInvitation)+"个好友",Toast.LENGTH_SHORT).show();
            return;
        }
        listItem.getState().toggle();
        // Only the tapped row is redrawn. The confirm button's state below is recomputed from the
        // full selection count.
        adapter.notifyItemChanged(position);
        if(selectedCount()>0){
            confirmItem.getView().setAlpha(1.0f);
            confirmItem.getView().setEnabled(true);
        }else{
            confirmItem.getView().setAlpha(0.8f);
            confirmItem.getView().setEnabled(false);
        }
        updateCountText();
        Logger.d(cacheKey,new Gson().toJson(adapter.getItems()));
    }


    void loadFriends() {
        showProgressDialog("");
        new BaseRoboAsyncTask<List<IMUser>>(this.getApplicationContext()){

            @Inject
            CircleApi friendService;

            @Override
            protected List<IMUser> run() throws Exception {
                return fetchFriends();
            }

            protected List<IMUser> fetchFriends() throws Exception {
                // The cast gives null a String static type for overload resolution.
                return friendService.getInviteMembers((String) null);
            }

            @Override
            protected void onSuccess(List<IMUser> t) throws Exception {
                showFriends(t);
            }

            protected void showFriends(List<IMUser> t) throws Exception{
                // The base onSuccess runs before the result is handled.
                super.onSuccess(t);
                // Only a null result shows the empty view. An empty list is passed to the adapter
                // as is and adds no rows.
                if(t==null){
                    setEmptyViewParam(0,"当前没有可邀请的好友，","至少选择1位好友才能创建圈子",false);
                    addDefaultEmptyView();
                    return;
                }
                adapter.addUsers(t,true,false);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened at the start of loadFriends, then logs the items.
                closeProgressDialog();
                Logger.d(cacheKey,new Gson().toJson(adapter.getItems()));
            }
        }.execute();
    }

    void updateCountText(){
        // Both numbers are one higher than the selection count and the limit: 3 selected with the
        // default limit shows 4/30.
        String sourceCountText = "<font color='#353C46'>已加入</font><font color=red> "+(selectedCount()+1)+"/"+(maxInvitation+1)+" </font><font color='#353C46'>人</font>";
        addedCountView.setText(Html.fromHtml(sourceCountText));
    }

    int selectedCount(){
        // Counts by rebuilding the selected ID list, which scans the whole adapter on every call.
        return selectedIds().size();
    }

    private List<String>selectedIds(){
     List<String>ids = new ArrayList<>();
     List<ListItem<IMUser, SelectionState>> listItems = adapter.getItems();
        // Walks the items in adapter order, as selectedNicknames does, so the ID and nickname
        // lists line up by index.
        for (ListItem<IMUser, SelectionState> t : listItems){
            if(t.getState().isSelected()){
                ids.add(t.getData().getId());
            }
        }
        return ids;
    }

    private List<String>selectedNicknames(){
        List<String>nickNames = new ArrayList<>();
        List<ListItem<IMUser, SelectionState>> listItems = adapter.getItems();
        for (ListItem<IMUser, SelectionState> t : listItems){
            if(t.getState().isSelected()){
                nickNames.add(t.getData().getNickname());
            }
        }
        return nickNames;
    }

}
