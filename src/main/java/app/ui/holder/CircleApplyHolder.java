/*
 * Shows one circle join application or invitation with an avatar, an HTML title and accept/reject
 * buttons, and runs the audit flow when a button is pressed. bindData picks the avatar and builds
 * the title and buttons, while refreshData redraws only the buttons after the item's status
 * changes. Accepting a member-audit item first checks through UserIsJoinedTask whether the user
 * already belongs to a circle and confirms in a dialog, possibly running FlaggedRecordTask on that
 * circle. Only then does submitAudit send the decision through ApplyRequestTask. The click and
 * task code casts the holder's context to ApplyOperateActivity, so that activity must host these
 * rows.
 */
package app.ui.holder;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.ui.imageview.CircleImageView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.ApplyOperateActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.im.IMHelper;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.CircleJoinApply;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.ResultResponse;
import com.pelverix.task.FlaggedRecordTask;
import com.pelverix.task.UserIsJoinedTask;
import com.pelverix.util.ImageLoaderUtil;

import app.api.CircleApi;
import app.device.DeviceInfo;
import app.response.CircleJoinState;
import kit.StringUtil;
import kit.ToastUtil;
import exception.ApplyException;

public class CircleApplyHolder extends BaseItemHolder2 implements View.OnClickListener {

    private CircleImageView avatarView;
    private AppCompatTextView titleView;
    private AppCompatTextView acceptButton;
    private AppCompatTextView rejectButton;
    private RelativeLayout contentLayout;
    /**
     * Fixed per holder: mode 1 shows both buttons from the start, and any other value hides them.
     * bindButtons then sets visibility from the item's state, which overrides this in most
     * branches.
     */
    private final int mode;

    public CircleApplyHolder(View itemView, Context myContext, int mode) {
        super(itemView, myContext);
        this.mode =mode;
    }

    @Override
    protected void initViews(View view) {
        avatarView= (CircleImageView) find(R.id.item_my_friends_recycler_icon);
        titleView= (AppCompatTextView) find(R.id.item_my_friends_recycler_text);
        acceptButton= (AppCompatTextView) find(R.id.item_my_friends_recycler_right_btn);
        rejectButton= (AppCompatTextView) find(R.id.item_my_friends_recycler_right_btn2);

        contentLayout= (RelativeLayout) find(R.id.item_rl_content);

        // 模式1时显示操作按钮
        if(mode== 1){
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        }else{
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        }

        // Listeners are attached regardless of mode; hidden buttons receive no taps, and onClick
        // tells the three views apart by identity.
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        Object data=getItem().getData();
        if(data instanceof CircleJoinApply){
            CircleJoinApply circle=(CircleJoinApply)data;
            if(circle==null){
                return;
            }
            String avatarImageUrl=null;

            // When getIsLord is true, and for invitations (non-empty inviter name), the avatar is
            // the circle icon; for a plain application it is the applicant's avatar. A null URL or
            // a loader exception shows the default avatar, while an empty string still goes to the
            // loader.
            if(circle.getIsLord()){
                avatarImageUrl=circle.getIconUrl();
            }else{
                if(!StringUtil.isEmpty(circle.getInviteUserName())){
                    /**
                     * 好友邀请
                     */
                    avatarImageUrl=circle.getIconUrl();
                }else {
                    /**
                     * 申请
                     */
                    avatarImageUrl = circle.getAvatar();
                }
            }
            if(avatarImageUrl==null){
                avatarView.setImageResource(R.drawable.icon_circle_default_avator);
            }else{
                try {
                    ImageLoaderUtil.displayImage2(avatarImageUrl, avatarView);
                }catch (Exception e){
                    avatarView.setImageResource(R.drawable.icon_circle_default_avator);
                }
            }

            bindTitle(circle);
            bindButtons(circle);
        }
    }

    @Override
    protected void onRecycle() {

    }

    @Override
    protected void refreshData() {
        Object data=getItem().getData();
        if(data instanceof CircleJoinApply) {
            bindButtons((CircleJoinApply) data);
        }
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onClick(View v) {
        if(v==acceptButton||v==rejectButton){
            Object data=getItem().getData();
            if(data instanceof CircleJoinApply) {
                CircleJoinApply circle=(CircleJoinApply)data;
                int status = (v == acceptButton ? CircleJoinApply.State_Approve : CircleJoinApply.State_Reject);
                // Only accepting a member-audit item goes through the join check and confirmation
                // dialog; rejections and owner audits go straight to submitAudit.
                if(circle.isMemberAudit()&&v == acceptButton) {
                    showJoinConfirm(circle, status);
                }else{
                    submitAudit(circle, status);
                }
            }
        }

        // Tapping the row opens a profile: the applicant's, or the inviter's when there is no
        // applicant id. This happens only for items awaiting member or owner audit with a
        // non-empty id, and it assumes the context is an ApplyOperateActivity.
        if(v==contentLayout){
            if(getItem().getData() instanceof CircleJoinApply) {
                CircleJoinApply circleJoinApply = (CircleJoinApply) getItem().getData();
                String userId = "";
                if (TextUtils.isEmpty(circleJoinApply.getApplyUserId())) {
                    userId = circleJoinApply.getInviteUserId();
                } else {
                    userId = circleJoinApply.getApplyUserId();
                }
                if ((circleJoinApply.isMemberAudit()||circleJoinApply.isOwnerAudit()) && !TextUtils.isEmpty(userId)) {
                    ApplyOperateActivity activity = (ApplyOperateActivity) getMyContext();
                    activity.startActivity(PersonHomePageActivityNew.getStartIntent(activity, userId));
                }
            }
        }
    }

    private void showJoinConfirm(final CircleJoinApply apply, final int status){
        final ApplyOperateActivity operateActivity = (ApplyOperateActivity) getMyContext();
        // onSuccess passes the result to handleJoinInfo, which first runs the base onSuccess with
        // it and then builds the confirmation dialog.
        new UserIsJoinedTask(operateActivity){
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleJoinInfo((CircleJoinState) t);
            }

            protected void handleJoinInfo(final CircleJoinState isJoinedState) throws Exception{
                super.onSuccess(isJoinedState);
                // The default text says only one circle can be applied to at a time. A user
                // already in a circle is instead warned that joining a new one leaves the current
                // circle and clears its contributions.
                String title="1次只能申请加入1个圈子，可在【消息列表】中查看申请状态";
                if(isJoinedState.isJoined()){
                    title="你已在一个圈子中，加入新的圈子后，你将从当前圈子退出，并清零当前圈子所有贡献。";
                }
                CirclePublicChoiceDialog.newInstance(operateActivity.getSupportFragmentManager()).setTitle(title).setOkText("确定").showDialog(new DialogResultCallback() {
                    @Override
                    public void onDialogResult(DialogFragment dialog, Object result) {
                        // Once the dialog reports a result, a user already in a known circle first
                        // goes through joinCircle with that circle's id. Everyone else, including
                        // a joined user whose circle is null, is submitted directly. The result
                        // value itself is not read.
                        if(isJoinedState.isJoined()&&isJoinedState.getCircle() != null){
                            joinCircle(isJoinedState.getCircle().getId(),apply,status);
                        }else{
                            submitAudit(apply, status);
                        }
                    }

                    @Override
                    public void onDialogShow(DialogFragment dialogFragment) {

                    }
                });
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }


    private void joinCircle(String circleId, final CircleJoinApply apply, final int status){

        final ApplyOperateActivity operateActivity = (ApplyOperateActivity) getMyContext();
        // Runs FlaggedRecordTask for the current circle id with false. The audit is submitted only
        // when the response is non-null and reports true; otherwise a failure toast is shown and
        // nothing is sent.
        new FlaggedRecordTask(operateActivity,circleId,false){
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleJoinResult((ResultResponse) t);
            }

            protected void handleJoinResult(final ResultResponse circleResultResponse) throws Exception {
                super.onSuccess(circleResultResponse);
                if(circleResultResponse != null && circleResultResponse.isResult()){
                    submitAudit(apply, status);
                }else{
                    ToastUtil.show(operateActivity,"操作失败，请稍后再试！");
                }
            }
        }.execute();
    }


    private void submitAudit(final CircleJoinApply circle,final int status){
        // Without an ApplyOperateActivity context the audit is silently skipped, since the
        // progress dialog and the event broadcast need that activity.
        if(!(getMyContext() instanceof ApplyOperateActivity)){
            return;
        }
        final ApplyOperateActivity activity=(ApplyOperateActivity)getMyContext();
        new ApplyRequestTask(getMyContext(),circle,status){
            @Override
            protected void onSuccess(ApiResponse t) throws Exception {
                handleApplyResult(t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The progress dialog opens before the request and closes in onFinally, so it is
                // dismissed after success and after failure alike.
                activity.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                activity.closeProgressDialog();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // An ApplyException whose message says the user already joined another circle is
                // handled here: the item is marked State_Invalid and its buttons are redrawn
                // through refreshData, bypassing the base error handling. Every other exception,
                // or a null circle, falls through to super.onException.
                if(e instanceof ApplyException){
                    if("该用户已加入其它圈子".equalsIgnoreCase(e.getMessage())){
                        if(circle!=null){
                            circle.setStatus(CircleJoinApply.State_Invalid);
                            refreshData();
                            return;
                        }
                    }
                }
                super.onException(e);;
            }

            // Updates the audited item when the request finishes. An owner who approves also
            // calls kickMember with the circle id and applicant name. After that the new status is
            // stored, the buttons are redrawn if the holder still shows that item, and an
            // EVENT_CIRCLE_APPLY_AUDITED event is broadcast.
            protected void handleApplyResult(final ApiResponse t) throws Exception {
                super.onSuccess(t);
                CircleJoinApply circle1=circle;
                if(circle1!=null){
                    if(circle1.getIsLord()&&status==CircleJoinApply.State_Approve){
                        IMHelper.getInstance().kickMember(circle1.getCircleId(),circle1.getApplyUserName(),null);
                    }
                    circle1.setStatus(status);
                    if(getItem().getData()==circle1){
                        bindButtons(circle1);
                    }
                    activity.sendEvent(new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_APPLY_AUDITED));
                }
            }
        }.execute();
    }


    /**
     * Builds the title as HTML with names highlighted in orange. getIsLord items show the
     * applicant's name. Otherwise, invitations show the inviter and circle, and the user's own
     * applications show a text for State_Apply, State_Approve, State_Reject or State_Invalid. Any
     * other status leaves the title empty.
     */
    private void bindTitle(CircleJoinApply circle){
        String circleName=circle.getCircleName();
        String userName=circle.getApplyUserName();
        String inviteUserName=circle.getInviteUserName();
        String html="";
        if(!circle.getIsLord()) {
            if(!TextUtils.isEmpty(inviteUserName)){
                html="<font color='#FF991B'>@"
                        +inviteUserName
                        +"</font><font>邀请你加入</font>"
                        +"<font color='#FF991B'>\""+circleName+"\"</font>";
            }else{
                if(CircleJoinApply.State_Apply==circle.getStatus()){
                    html="<font>你申请加入圈子</font>"
                            +"<font color='#FF991B'>\""+circleName+"\"</font>";
                }
                else if(CircleJoinApply.State_Approve==circle.getStatus()){
                    html="<font>管理员同意你加入圈子</font>"
                            +"<font color='#FF991B'>\""+circleName+"\"</font>";
                }else if(CircleJoinApply.State_Reject==circle.getStatus()){
                    html="<font>管理员拒绝你加入圈子</font>"
                            +"<font color='#FF991B'>\""+circleName+"\"</font>";
                }else if(CircleJoinApply.State_Invalid==circle.getStatus()){
                    // State_Invalid uses the same text as a rejection.
                    html="<font>管理员拒绝你加入圈子</font>"
                            +"<font color='#FF991B'>\""+circleName+"\"</font>";
                }
            }
        }else{
            html="<font color='#FF991B'>@"
                    +userName
                    +"</font><font>申请加入你的圈子</font>";
        }

        titleView.setText(Html.fromHtml(html));
    }

    /**
     * The checks run in order. Owner audit and member audit both get active accept and reject
     * buttons, tagged 1 and 2 respectively. A pending member application gets a grey,
     * non-clickable 申请中 label. Final statuses get a grey, non-clickable result label with the
     * reject button hidden.
     */
    private void bindButtons(CircleJoinApply circle){
        if(circle.isOwnerAudit()){
            acceptButton.setTextColor(GlobalConfig.GLOBAL_COLOR);
            acceptButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg);
            rejectButton.setTextColor(0xfff59739);
            rejectButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg2);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
            acceptButton.setText("同意");
            rejectButton.setText("拒绝");
            acceptButton.setTag(1);
            rejectButton.setTag(1);
            acceptButton.setClickable(true);
            rejectButton.setClickable(true);
        }else if(circle.isMemberAudit()){
            acceptButton.setTextColor(GlobalConfig.GLOBAL_COLOR);
            acceptButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg);
            rejectButton.setTextColor(0xfff59739);
            rejectButton.setBackgroundResource(R.drawable.sh_book_friends_btn_bg2);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
            acceptButton.setText("同意");
            rejectButton.setText("拒绝");
            acceptButton.setTag(2);
            rejectButton.setTag(2);
            acceptButton.setClickable(true);
            rejectButton.setClickable(true);
        }else if(circle.isMemberApplying()){
            acceptButton.setText("申请中");
            acceptButton.setTextColor(0xff9d9d9d);
            acceptButton.setBackgroundDrawable(null);
            acceptButton.setClickable(false);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.GONE);
        }else if(CircleJoinApply.State_Approve == circle.getStatus()){
            acceptButton.setText("已同意");
            acceptButton.setTextColor(0xff9d9d9d);
            acceptButton.setBackgroundDrawable(null);
            acceptButton.setClickable(false);
            rejectButton.setVisibility(View.GONE);
            // For approved or rejected items the result label is hidden when the apply source is
            // Role_Member, and shown otherwise.
            if(CircleJoinApply.Role_Member == circle.getApplySource()){
                acceptButton.setVisibility(View.GONE);
            }else{
                acceptButton.setVisibility(View.VISIBLE);
            }
        }else if(CircleJoinApply.State_Reject == circle.getStatus()){
            acceptButton.setText("已拒绝");
            acceptButton.setTextColor(0xff9d9d9d);
            acceptButton.setBackgroundDrawable(null);
            acceptButton.setClickable(false);
            rejectButton.setVisibility(View.GONE);
            if(CircleJoinApply.Role_Member == circle.getApplySource()){
                acceptButton.setVisibility(View.GONE);
            }else{
                acceptButton.setVisibility(View.VISIBLE);
            }
        }else if(CircleJoinApply.State_Invalid == circle.getStatus()){
            // Role_Auditor sees 已失效 and Role_Member's label is hidden; for any other source the
            // accept button keeps its previous text and visibility and is only restyled.
            if(CircleJoinApply.Role_Auditor == circle.getApplySource()){
                acceptButton.setText("已失效");
                acceptButton.setVisibility(View.VISIBLE);
            }else if(CircleJoinApply.Role_Member == circle.getApplySource()){
                acceptButton.setText("已拒绝");
                acceptButton.setVisibility(View.GONE);
            }
            acceptButton.setTextColor(0xff9d9d9d);
            acceptButton.setBackgroundDrawable(null);
            acceptButton.setClickable(false);
            rejectButton.setVisibility(View.GONE);
        }
        else{
            // Items matching none of the states above hide both buttons.
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one audit decision: run delegates to request, which calls auditApply with the apply id
     * and the chosen status and returns its ApiResponse as the task result.
     */
    class ApplyRequestTask extends BaseRoboAsyncTask<ApiResponse> {

        /**
         * Filled by injection, not by the constructor.
         */
        @Inject CircleApi circleService;
        private CircleJoinApply circle;
        private final int status;
        public ApplyRequestTask(Context context,CircleJoinApply circle,final int status) {
            super(context);
            this.circle=circle;
            this.status=status;
        }

        @Override
        protected ApiResponse run() throws Exception {
            return request();
        }


        /**
         * circle must be non-null here, since its id is read directly.
         */
        protected ApiResponse request() throws Exception{
            return circleService.auditApply(circle.getId(),status);
        }
    }
}
