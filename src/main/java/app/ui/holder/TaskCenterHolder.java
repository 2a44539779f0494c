/*
 * Binds one row of the task center list, and the row's data decides the layout. An IconTextItem is
 * a task row with a title, a description and either a status label or an arrow; an AppTask is an
 * app download task row; anything else is cast to CommentHeader and shown as a section title. Task
 * status comes from the logged-in user held by UserManager and from the per-user records it keeps.
 * Status backgrounds are rounded drawables built fresh on each bind. A bind runs bindItem and then
 * an empty placeholder step, while a refresh runs bindItem alone.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewholder.BaseViewHolder;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.AppTask;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.IconTextItem;
import com.pelverix.model.IconTextItem.TaskType;
import com.pelverix.model.ShareRecord;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import kit.DensityUtil;

public class TaskCenterHolder extends BaseViewHolder<AdapterItem, Void> {

    TextView title;

    TextView taskTitle;

    ImageView arrow;

    TextView description;

    TextView status;

    LinearLayout taskLayout;

    LinearLayout titleLayout;

    LinearLayout bottomLine;

    private final String TAG = TaskCenterHolder.class.getSimpleName();


    public TaskCenterHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onInitViews(View convertView) {
        title = (TextView) find(R.id.tv_item_tc_list_title);
        taskTitle = (TextView) find(R.id.tv_item_tc_list_task_title);
        arrow = (ImageView) find(R.id.tv_item_tc_list_arrow);
        description = (TextView) find(R.id.tv_item_tc_list_description);
        status = (TextView) find(R.id.tv_item_tc_list_status);
        taskLayout = (LinearLayout) find(R.id.layout_item_tc_list_task);
        titleLayout = (LinearLayout) find(R.id.tv_item_tc_list_title_layout);
        bottomLine = (LinearLayout) find(R.id.layout_bottom_line);
    }

    @Override
    protected void onBindItem() {
        bindItem();
        bindPlaceholder();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    @Override
    protected void onRefreshView() {
        bindItem();
    }

    private void bindItem() {
        // The line is hidden first because rows are recycled; only an IconTextItem that asks for
        // it shows the line again.
        bottomLine.setVisibility(View.GONE);
        if (getItem().getData() instanceof IconTextItem) {
            titleLayout.setVisibility(View.GONE);
            taskLayout.setVisibility(View.VISIBLE);
            // Every task row starts with the not-finished background, and the finished states
            // below replace it.
            status.setBackgroundDrawable(createStatusBackground(false));
            IconTextItem item = (IconTextItem) getItem().getData();
            if (item.isShowBottomLine()) {
                bottomLine.setVisibility(View.VISIBLE);
            }
            taskTitle.setText(item.getItemTitle());
            String descStr = item.getItemDesscription();
            // The span from the first "+" up to the first "代" is highlighted only when that
            // character comes after the "+". For example, "abc+50代x" colours indices 3 to 5, which
            // is "+50". A missing "代" gives index -1, which is never greater, so the plain text is
            // used.
            if (descStr.contains("+") && descStr.indexOf("代") > descStr.indexOf("+")) {
                // Highlight the reward part of the description
                SpannableString string = new SpannableString(descStr);
                string.setSpan(new ForegroundColorSpan(getColor2(R.color.col_529bff)), descStr.indexOf("+"), descStr.indexOf("代"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                description.setText(string);
            } else {
                description.setText(item.getItemDesscription());
            }
            TaskType taskType = item.getItemType();
            // Invitation tasks show the status label whatever the login state, while other types
            // depend on the current user.
            if (taskType == TaskType.invitation) {
                status.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
                status.setText("去邀请");
            } else {
                User currentUser = UserManager.getCurrentUser();
                bindUserStatus(currentUser, taskType);
            }
        } else if (getItem().getData() instanceof AppTask) {
            titleLayout.setVisibility(View.GONE);
            taskLayout.setVisibility(View.VISIBLE);
            AppTask appTask = (AppTask) getItem().getData();
            taskTitle.setText(appTask.getApp_name());
            // The description combines the play text, the integral with a coin suffix and the
            // remaining count in one formatted string.
            description.setText(String.format("%s+%d金币,剩余(%s份)", appTask.getPlay_desc(), appTask.getIntegral(), appTask.getSurplus_number()));
            status.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            status.setBackgroundDrawable(createStatusBackground(false));
            status.setText("下载");
        } else {
            // Data of any type other than the two above must be a CommentHeader, or the cast
            // throws ClassCastException.
            titleLayout.setVisibility(View.VISIBLE);
            taskLayout.setVisibility(View.GONE);
            CommentHeader header = (CommentHeader) getItem().getData();
            title.setText(header.getStr());
        }
    }

    private int getColor2(int colorId) {
        return getMyContext().getResources().getColor(colorId);
    }

    // Status text shown when no user is logged in
    private void bindStatusText(TaskType taskType) {
        // The sign task swaps the status label for the arrow; the bind, share, recharge and follow
        // tasks each get their fixed not-done text.
        if (taskType == TaskType.sign) {
            status.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        } else if (taskType == TaskType.bind) {
            status.setText("未绑定");
        } else if (taskType == TaskType.share) {
            status.setText("未完成");
        } else if (taskType == TaskType.recharge) {
            status.setText("未完成");
        } else if (taskType == TaskType.follow_wexin) {
            status.setText("去关注");
        }
    }

    private void bindUserStatus(User currentUser, TaskType taskType) {
        // The status label is shown and the arrow hidden by default; only the sign task reverses
        // that, in both the logged-out and logged-in branches.
        status.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.GONE);
        if (currentUser == null) {
            bindStatusText(taskType);
        } else {
            if (taskType == TaskType.sign) {
                status.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
            } else if (taskType == TaskType.share) {
                boolean unFinish = true;
                // The share task counts as finished only when a share record exists for the user
                // and reports it finished by task; a missing record means not finished.
                ShareRecord shareRecord = UserManager.getShareRecord(currentUser.getUserID());
                if (shareRecord != null && shareRecord.isFinishedByTask())
                    unFinish = false;
                if (unFinish) {
                    status.setText("未完成");
                } else {
                    status.setText("已完成");
                    status.setBackgroundDrawable(createStatusBackground(true));
                }
            } else if (taskType == TaskType.bind) {
                // An empty phone number means the account is not bound, and this is checked before
                // the claim record. With a number present, the label says whether the bind reward
                // was claimed.
                if (TextUtils.isEmpty(currentUser.getTel())) {
                    status.setText("未绑定");
                } else {
                    if (UserManager.isBindRewardClaimed(currentUser.getUserID())) {
                        status.setText("已领取");
                        status.setBackgroundDrawable(createStatusBackground(true));
                    } else {
                        status.setText("未领取");
                        status.setBackgroundDrawable(createStatusBackground(false));
                    }
                }
            } else if (taskType == TaskType.recharge) {
                // Recharge and follow tasks read per-user flags from UserManager and switch to the
                // finished background only when the flag is set.
                if (UserManager.isRechargeRewardClaimed(currentUser.getUserID())) {
                    status.setText("已领取");
                    status.setBackgroundDrawable(createStatusBackground(true));
                } else {
                    status.setText("去领取");
                }
            } else if (taskType == TaskType.follow_wexin) {
                if (UserManager.isWeixinFollowed(currentUser.getUserID())) {
                    status.setText("已完成");
                    status.setBackgroundDrawable(createStatusBackground(true));
                } else {
                    status.setText("去关注");
                }
            }
        }
    }

    private Drawable createStatusBackground(boolean isFinish) {
        // Each call builds a new rounded drawable with a 10 dp corner radius. The finished state
        // uses a fixed light colour, and the other state uses the col_529bff colour resource.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(DensityUtil.dip2px(getMyContext(), 10));
        int color = 0;
        if (isFinish) {
            color = Color.parseColor("#cbe1ff");
        } else {
            color = getMyContext().getResources().getColor(R.color.col_529bff);
        }
        bgDrawable.setColor(color);
        return bgDrawable;
    }

    private void bindPlaceholder() {

    }

}
