/*
 * Lets the user pick members of an IM circle and remove them. onCreate reads the circle and owner
 * ids from the intent, looks up the group name through the Hyphenate client and loads the members
 * with UserKeyFetchTask. Each tap on a user row flips that row's ToggleState and records the user
 * in selectedUsers, and the complete button shows the selection count. Confirming the dialog runs
 * LoadByIdsTask with the chosen ids. On success it messages each removed user, announces the
 * change to the circle, then reloads the list with shouldFinishActivity set so the page closes
 * once the reload finishes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import app.device.DeviceInfo;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.pelverix.R;
import com.pelverix.adapter.BookCircleDeleteMemberAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.im.domain.IMUser;
import com.pelverix.im.IMHelper;
import com.pelverix.model.ChatUserList;
import com.pelverix.model.DividerItem;
import com.pelverix.model.ResultResponse;
import com.pelverix.task.UserKeyFetchTask;
import com.pelverix.task.LoadByIdsTask;
import com.pelverix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

import app.ui.holder.ToggleState;

/**
 * 删除成员页面
 */
public class BookCircleDeleteMemberActivity extends SupperActivity implements View.OnClickListener, WrapRecyclerView.ItemClickListener {

     /**
      * Holds both user rows and divider rows; each adapter item carries its data plus an optional
      * extra.
      */
     @InjectView(R.id.act_circle_member_list_wrv)
     WrapRecyclerView memberListView;

    @InjectView(R.id.act_circle_delete_member_back_tv)
    TextView backTextView;

    @InjectView(R.id.act_circle_delete_member_complete_tv)
    TextView completeTextView;

    private BookCircleDeleteMemberAdapter adapter;

    /**
     * Read from the "owner" extra in onCreate; this user is left out of the list built by
     * handleUsers.
     */
    private String ownerId = "";

    private String circleId = "";

    /**
     * Taken from the locally cached group; it stays empty when no group is found, and the removal
     * message then uses circleId instead.
     */
    private String circleName = "";

    /**
     * Keyed by adapter position, not user id; because a divider follows every user, users sit at
     * positions 0, 2, 4 and so on.
     */
    private Map<Integer, IMUser> selectedUsers = new HashMap<>();

    /**
     * 创建一个启动[删除成员]页面的Intent
     *
     * @param context 上下文
     * @param circleId 圈子ID
     * @param ownerId 圈主/管理员ID
     * @return 启动[删除成员]页面的Intent
     */
    public static Intent createIntent(Context context,String circleId,String ownerId){
        // These extra keys must match the ones onCreate reads back.
        Intent intent=new Intent(context,BookCircleDeleteMemberActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("owner", ownerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //圈主/管理员ID
        ownerId=getIntent().getStringExtra("owner");

        //查询IM圈子信息，获取圈子名称
        circleId = getIntent().getStringExtra("circleId");
        // The group lookup only runs for a non-empty id; an empty id finishes the page just below.
        if (CollectionUtils.isNotEmpty(circleId)) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(circleId);
            if (emGroup != null) {
                circleName = emGroup.getGroupName();
            }
        }

        if (StringUtil.isEmpty(circleId)) {
            ToastUtil.show(this, "the circleId is null");
            finish();
            return;
        }

        adapter = new BookCircleDeleteMemberAdapter(this);

        memberListView.setAdapter(adapter);
        // Row clicks go to onItemClick; the next line turns off change animations so each
        // notifyItemChanged after a toggle redraws the row without a cross-fade.
        memberListView.setOnItemClickListener(this);
        ((SimpleItemAnimator) memberListView.getItemAnimator()).setSupportsChangeAnimations(false);

        backTextView.setOnClickListener(this);
        completeTextView.setOnClickListener(this);

        //加载成员
        loadMembers(false);

    }

    /**
     * item点击事件，点击联系人之后切换选中状态
     */
    @Override
    public void onItemClick(View view, int position) {

        if(adapter==null||adapter.getItemCount()==0){
            return;
        }

        // Divider rows hold a DividerItem and a null extra, so they must return here before the
        // ToggleState cast.
        Object obj = adapter.getItem(position).getData();
        if (obj instanceof DividerItem) {
            return;
        }

        if (obj instanceof IMUser) {
            IMUser user=(IMUser) obj;
            // This is the same ToggleState object the adapter holds for the row, so flipping it
            // changes that row's state once notifyItemChanged redraws it.
            ToggleState toggleState = (ToggleState) adapter.getItem(position).getExtra();

            //状态取反
            toggleState.setToggled(!toggleState.isToggled());
            adapter.notifyItemChanged(position);

            // The map follows the toggle: selecting adds the position and deselecting removes it,
            // so its size always equals the number of checked rows.
            if (toggleState.isToggled()) {
                selectedUsers.put(position, user);
            } else if (!toggleState.isToggled() && selectedUsers.containsKey(position)) {
                selectedUsers.remove(position);
            }
            updateCompleteButton();
        }
    }

    /**
     * 刷新完成按钮上的文字
     */
    private void updateCompleteButton(){

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (selectedUsers.size() == 0) {
            completeTextView.setVisibility(View.INVISIBLE);
            return;
        }

        completeTextView.setVisibility(View.VISIBLE);
        // For example, two checked rows give "完成(2)".
        completeTextView.setText(String.format(Locale.getDefault(), "完成(%d)", selectedUsers.size()));
    }

    @Override
    public void onClick(View v) {
        if (v == backTextView) {
            finish();
        }else if(v==completeTextView){
            showConfirmDialog2();
        }
    }

    /**
     * 显示确认删除的弹窗
     */
    private void showConfirmDialog2() {

        if (selectedUsers.size() == 0) {
            return;
        }

        //删除的人的ID列表
        final List<String> userIds = new ArrayList<>();

        //删除的人的昵称列表
        final List<String> nicknames = new ArrayList<>();

        //拼接弹窗里显示的文字
        StringBuilder builder = new StringBuilder();
        // HashMap order is unspecified, so names in the prompt may not follow list order.
        for (Integer position : selectedUsers.keySet()) {
            IMUser imUser = selectedUsers.get(position);
            if (imUser == null) {
                continue;
            }
            String nickname = imUser.getNickname();
            // Names longer than five characters are cut to four plus "...", so "abcdefg" becomes
            // "abcd..." and a five-character name stays whole; the nicknames list keeps the full
            // name.
            if (nickname.length() > 5) {
                nickname = nickname.substring(0, 4) + "...";
            }
            // The separator goes before every name except the first one added.
            if (userIds.size() > 0) {
                builder.append("、");
            }
            builder.append("\"" + nickname + "\"");
            userIds.add(imUser.getId());
            nicknames.add(imUser.getNickname());
        }

        if (userIds.size() == 0) {
            return;
        }

        //弹窗上显示的文字
        String msg = "";
        // With three users selected, the prompt lists all three quoted names and the count 3.
        if (selectedUsers.size() == 1) {
            msg = String.format(Locale.getDefault(), "确定要将%s移除圈子吗？", builder.toString());
        } else {
            msg = String.format(Locale.getDefault(), "确定要将%s等%d位好友移除圈子吗？", builder.toString(), selectedUsers.size());
        }

        CirclePublicChoiceDialog choiceDialog = CirclePublicChoiceDialog.newInstance(this.getSupportFragmentManager());
        // Only the confirm result does anything; the fragment is passed on so deleteMembers can
        // dismiss it after a successful removal.
        choiceDialog.setOkText("确定").setTopTitle("提示").setTitle(msg).showDialog(new DialogResultCallback() {
            @Override
            public void onDialogResult(DialogFragment fragment, Object data) {
                deleteMembers(fragment, userIds, nicknames);
            }

            @Override
            public void onDialogShow(DialogFragment fragment) {

            }
        });
    }

    /**
     * 删除群成员
     *
     * @param dialog  选择群成员弹窗
     * @param userIds 要删除的用户ID列表
     * @param nicknames 要删除的用户昵称
     */
    private void deleteMembers(DialogFragment dialog, List<String> userIds,List<String> nicknames) {

        // Sends the circle id and the selected ids; the success payload is cast to ResultResponse
        // in handleResult.
        new LoadByIdsTask(this, circleId, userIds) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((ResultResponse) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("删除中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handleResult(ResultResponse result) throws Exception {
                // Runs the base success handling first, then branches on the server's result flag.
                super.onSuccess(result);
                if (result != null && result.isResult()) {
                    //删除成员后，将选中的状态都取消掉，刷新列表，然后关闭弹窗和当前页面

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Old positions become meaningless once the list is rebuilt, so the selection
                    // is cleared before reloading.
                    selectedUsers.clear();
                    updateCompleteButton();

                    //拼接并给被删除的用户发送消息做通知
                    if (!CollectionUtils.isNotEmpty(circleName)) {
                        // Uses the id when no group name was found, so the message never shows an
                        // empty circle name.
                        circleName = circleId;
                    }
                    for (String userId : userIds) {
                        String msg = String.format("你已被管理员移出圈子“%s \u201D", circleName);
                        // One system message goes to each removed user id.
                        IMHelper.getInstance().getDataStore().sendSystemMessage(userId, msg);
                    }

                    //给当前圈子里所有的用户推送成员被删除消息
                    notifyMembersRemoved(nicknames);

                    //已删除成员后，重新获取成员列表
                    loadMembers(true);

                } else {
                    // On failure the dialog and selection are kept, so the user can confirm again.
                    ToastUtil.show(BookCircleDeleteMemberActivity.this, "移除失败，请稍后再试！");
                }
            }
        }.execute();
    }

    /**
     * 向当前圈子里的所有人发消息，通知某些人被删掉了。
     *
     * @param members 被删除成员的昵称列表
     */
    private void notifyMembersRemoved(List<String> members) {
        //刷新列表
        Event event = new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_MEMBERS_CHANGED);
        // Sent to any target with the members-changed code, so other screens can refresh their
        // member lists.
        sendEvent(event);
        //发消息
        IMHelper helper = IMHelper.getInstance();
        // Sends one member-exit message for the circle, carrying the removed nicknames.
        helper.sendMemberExit(circleId, members, null);
    }

    /**
     * shouldFinishActivity is false for the first load and true after a removal, so the page
     * closes only after the list has reloaded.
     */
    private void loadMembers(final boolean shouldFinishActivity) {
        new UserKeyFetchTask(this, circleId) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleUsers((ChatUserList) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载成员列表...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handleUsers(ChatUserList users) throws Exception {
                super.onSuccess(users);
                // A null response or a null user list leaves the current rows untouched.
                if (adapter == null || users == null || users.getUsers() == null) {
                    return;
                }
                // The adapter is cleared before the rows are rebuilt, so repeated loads never
                // duplicate entries.
                adapter.clearItems();
                List<IMUser> realUsers = users.getUsers();
                if (realUsers != null && realUsers.size() > 0) {
                    for (int i = 0; i < realUsers.size(); i++) {
                        IMUser user = realUsers.get(i);
                        // The owner is skipped; every other user adds two rows, the user with an
                        // unchecked ToggleState and then a divider with no extra.
                        if (!ownerId.equalsIgnoreCase(user.getId())) {//排除圈主
                            adapter.addItem(user, new ToggleState(false));
                            adapter.addItem(new DividerItem(), null);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Finishing comes after notifyDataSetChanged, so the rebuilt list is applied
                // before the page closes.
                if(shouldFinishActivity){//已经移除了成员，关闭当前页面
                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected int getContentView() {
        // The member list layout provides the list and both buttons that the InjectView fields
        // bind to.
        return R.layout.act_circle_member_list_layout;
    }
}
