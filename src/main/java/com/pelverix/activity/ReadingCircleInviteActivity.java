/*
 * Shows the friends a circle can invite, lets the user invite them one row at a time, and shares
 * an invite link to WeChat friends or Moments. onCreate reads the circle and the starting member
 * count from the intent, wires the views, then loadMembers fills the adapter in the background. An
 * item click runs inviteUser, whose result updates that row and, on the owner path, raises
 * memberCount and redraws the "joined x/max" text. memberCount and maxMemberCount also give the
 * free places quoted in the share text and link. The invite code is fetched on the first share
 * click and kept in inviteCode for later shares.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.api.AppConfigLoader;
import app.api.CircleApi;
import app.device.DeviceInfo;
import app.response.UrlConfig;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import holder.InviteItemHolder;
import holder.InviteItemState;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.ListItem;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.InviteUserAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.CircleTipDialog;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.Circle;
import com.pelverix.task.ParamQueryTask;
import com.pelverix.util.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 邀请好友
 *
 */
public class ReadingCircleInviteActivity extends SupperActivity implements View.OnClickListener, InviteItemHolder.ItemClickCallback {

    @InjectView(R.id.fl_content)
    FrameLayout contentLayout;

    @InjectView(R.id.rv_content)
    FamiliarRecyclerView recyclerView;

    @InjectView(R.id.tv_added_count)
    TextView addedCountView;

    @InjectView(R.id.tv_pop_tip)
    TextView popTipView;

    @InjectView(R.id.tv_invite_user_welfare)
    TextView inviteWelfareView;

    @InjectView(R.id.ll_share_wx)
    LinearLayout shareWxLayout;

    @InjectView(R.id.ll_share_wx_circle)
    LinearLayout shareWxCircleLayout;

    /**
     * Rows are ListItem<IMUser, InviteItemState>; clicks and result handlers look them up by
     * adapter position.
     */
    InviteUserAdapter adapter;

    Circle circle;

    final String logTag = getClass().getSimpleName() + "__";

    /**
     * Only a starting value: onCreate replaces it with circle.getVolume() whenever a circle is
     * present.
     */
    int maxMemberCount = 30;

    /**
     * Starts from the intent extra and grows by one per owner-path invite; onItemClick compares it
     * with maxMemberCount before sending anything.
     */
    int memberCount = 0;

    /**
     * Empty until the first share click fetches it; onClick refetches while it is still empty.
     */
    String inviteCode;

    /**
     * Set by an owner-path invite result; onDestroy reads it to decide whether to broadcast.
     */
    boolean invited = false;

    /**
     * Only the size of the list travels in the intent, not the users; a null list counts as 0.
     */
    public static Intent createIntent(Context context, Circle circle, List<IMUser> disabledUsers) {
        Intent intent = new Intent(context, ReadingCircleInviteActivity.class);
        intent.putExtra("circle", circle);
        intent.putExtra("memberCount", disabledUsers == null ? 0 : disabledUsers.size());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circle = (Circle) getIntent().getSerializableExtra("circle");
        // The default 1 applies only when the extra is absent, since createIntent always writes
        // it.
        memberCount = getIntent().getIntExtra("memberCount", 1);
        // With no circle, onCreate stops here, so no listeners, share helper, adapter or load are
        // set up.
        if (circle == null) {
            return;
        }
        // Example: volume 20 with memberCount 5 shows "5/20" and quotes 15 free places in the
        // share text.
        maxMemberCount = circle.getVolume();
        shareWxLayout.setOnClickListener(this);
        shareWxCircleLayout.setOnClickListener(this);
        // Built before any share click can reach shareInvite, and released in onDestroy.
        shareHelper = new ShareHelper(this);
        adapter = new InviteUserAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        inviteWelfareView.setText(UserManager.getAppConfig().getInviteAwardMoney() + "元/人");
        popTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the tip dialog logs a view; its dismiss callback logs a click on the
                // same target.
                AdStatHelper.addToDB(createPageEvent(StatAction.view, "说明弹窗"));
                CircleTipDialog.newInstance(getSupportFragmentManager())
                        .setText2("1个人只能加入1个圈子，若好友已经有圈子，那么不会出现在你的可邀请列表中")
                        .setDismissListener(new DialogInterface() {
                            @Override
                            public void dismiss() {
                                AdStatHelper.addToDB(createPageEvent(StatAction.click, "说明弹窗"));
                            }

                            @Override
                            public void cancel() {

                            }
                        }).showDialog();
            }
        });
        loadMembers();
        // Draws the count at once from the intent value, while loadMembers is still running in the
        // background.
        updateAddedCountText();
        AdStatHelper.addToDB(
                createPageEvent(StatAction.view, PageKey.page_self.name())
                .addPageHistoryMap(getPageHistoryMap())
        );
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_reading_circle_invite;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (invited) {
            // Sent only after at least one successful owner-path invite, so other screens refresh
            // their member lists.
            sendEvent(new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_MEMBERS_CHANGED));
        }
        if (shareHelper != null) {
            shareHelper.release2();
        }
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("邀请好友");
    }

    void loadMembers() {
        // The dialog opened here is closed in onFinally, which runs on both success and failure.
        showProgressDialog("");
        new BaseRoboAsyncTask<List<IMUser>>(this.getApplicationContext()) {

            @Inject
            CircleApi circleApi;

            @Override
            protected List<IMUser> run() throws Exception {
                return fetchMembers();
            }

            protected List<IMUser> fetchMembers() throws Exception {
                return circleApi.getInviteMembers(circle.getId());
            }

            @Override
            protected void onSuccess(List<IMUser> disabledUsers) throws Exception {
                handleMembers(disabledUsers);
            }

            protected void handleMembers(List<IMUser> disabledUsers) throws Exception {
                // The base success handling runs before the rows are touched.
                super.onSuccess(disabledUsers);
                // Only a null list shows the empty view; an empty non-null list goes to the
                // adapter branch.
                if (disabledUsers == null) {
                    int emptyTip = Color.parseColor("#9d9d9d");
                    setEmptyViewParam(R.drawable.icon_book_circle_temp_user_bg, "当前没有符合条件的好友", "", emptyTip, 12, false);
                    addEmptyView(contentLayout);
                } else {
                    adapter.addUsers(disabledUsers, true, false);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failed load replaces the content with a retry view.
                addRetryView(contentLayout, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // The adapter rows are logged as JSON after every load, whether it succeeded or
                // not.
                Logger.d(logTag, new Gson().toJson(adapter.getItems()));
            }
        }.execute();
    }

    void updateAddedCountText() {
        // Example: memberCount 3 and maxMemberCount 30 render "已加入 3/30 人", with the numbers in
        // red.
        String memberCountText = "<font >已加入</font><font color=red> " + memberCount + "/" + maxMemberCount + " </font><font >人</font>";
        addedCountView.setText(Html.fromHtml(memberCountText));
    }

    @Override
    public void onItemClick(int position) {
        // A full circle only shows a toast; no request is sent and nothing is logged.
        if (memberCount >= maxMemberCount) {
            Toast.makeText(this, "当前圈子人数已满", Toast.LENGTH_SHORT).show();
            return;
        }
        ListItem<IMUser, InviteItemState> item = adapter.getItem(position);
        // Whether the current user owns the group becomes the addMember flag, which picks the
        // branch in handleResult.
        boolean isOwner = IMHelper.getInstance().isGroupOwner(circle.getId(), SupperApplication.getCurrentUserId());
        inviteUser(circle.getId(), item.getData(), isOwner, position);
        AdStatHelper.addToDB(createPageEvent(StatAction.click, "邀请_button"));
    }

    void inviteUser(String groupId, IMUser user, boolean addMember, int position) {
        showProgressDialog("");
        new ParamQueryTask(this, groupId, user.getId(), addMember) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                ApiResponse resultResponse = (ApiResponse) result;
                handleResult(resultResponse);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handleResult(ApiResponse resultResponse) throws Exception {
                super.onSuccess(resultResponse);
                // The row is fetched again by the position captured at click time.
                ListItem<IMUser, InviteItemState> item = adapter.getItem(position);
                InviteItemState state = item.getState();
                // Owner path: mark the row invited, count the member, flag the change for
                // onDestroy and redraw the count; otherwise the row goes back to NOT_INVITED.
                if (addMember) {
                    state.setState(InviteItemState.INVITED);
                    memberCount++;
                    invited = true;
                    updateAddedCountText();
                    IMHelper.getInstance().kickMember(groupId, user.getNickname(), null);
                } else {
                    state.setState(InviteItemState.NOT_INVITED);
                }
                // Only the clicked row is redrawn.
                adapter.notifyItemRangeChanged(position, 1);
            }
        }.execute();
    }

    /**
     * The share runs inside the success callback, so it waits for the code; no progress dialog is
     * shown.
     */
    private void loadInviteCodeAndShare(SHARE_MEDIA platform) {
        new BaseRoboAsyncTask<String>(this.getApplicationContext()) {

            @Inject
            CircleApi circleApi;

            @Override
            protected String run() throws Exception {
                return fetchInviteCode();
            }

            protected String fetchInviteCode() throws Exception {
                return circleApi.getInviteCode();
            }

            @Override
            protected void onSuccess(String code) throws Exception {
                handleInviteCode(code);
            }

            protected void handleInviteCode(String code) throws Exception {
                super.onSuccess(code);
                // Caching the code lets later share clicks go straight to shareInvite.
                inviteCode = code;
                shareInvite(platform);
            }
        }.execute();
    }

    private void shareInvite(SHARE_MEDIA platform) {
        // Free places are maxMemberCount minus memberCount, for example 30 - 28 = 2, used in both
        // the text and the link.
        shareHelper.setImageShare("【快来加入我的书友圈】",
                "成为我的好友，进圈就能每天抢红包!名额仅剩" + (maxMemberCount - memberCount) + "个，先到先得，点我立即加入~",
                buildInviteUrl(inviteCode, circle.getId(), maxMemberCount - memberCount),
                (String) null);
        shareHelper.shareWithOptions(platform);
        // Any platform other than WEIXIN is logged as the Moments button.
        String shareTo = SHARE_MEDIA.WEIXIN == platform ? "微信好友_button" : "朋友圈_button";
        AdStatHelper.addToDB(
                createPageEvent(StatAction.click, shareTo)
        );
    }

    /**
     * Appends number, code and circleId with "&", so the base URL already carries a query string.
     */
    private String buildInviteUrl(String inviteCode, String circleId, int count) {
        StringBuilder sb = new StringBuilder();
        UrlConfig urlConfig = AppConfigLoader.getUrlInfo();
        // The built-in landing URL is used when no URL config has been loaded.
        String url = urlConfig == null ? "https://activity.bookapp.example/free-read/land.html?app=bookapp" : urlConfig.getCircleInvitation();
        sb.append(url).
                append("&number=").append(count < 10 ? "0" + count : "" + count).
                append("&code=").append(inviteCode).
                append("&circleId=").append(circleId);
        return sb.toString();
    }

    /**
     * Created in onCreate, used by shareInvite and released in onDestroy; it stays null if
     * onCreate returned early.
     */
    ShareHelper shareHelper = null;

    @Override
    public void onClick(View v) {
        if (shareWxLayout == v || shareWxCircleLayout == v) {
            SHARE_MEDIA platform = shareWxLayout == v ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE;
            // A null or empty code triggers the fetch; otherwise the cached code is shared
            // directly.
            if (TextUtils.isEmpty(inviteCode)) {
                loadInviteCodeAndShare(platform);
            } else {
                shareInvite(platform);
            }
        }
    }

    /**
     * Every record made here is tagged with the rc_invite page.
     */
    public static StatRecord createPageEvent(StatAction action, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.rc_invite.name());
        statRecord.setAction(action.name());
        statRecord.setTarget(target);
        return statRecord;
    }
}
