/*
 * Shows a circle's notice and lets the owner edit it. A CircleInvitation passed as serialized
 * intent data supplies the circle's name, avatar, notice date and text. Owners get an action bar
 * button that switches between viewing the notice and an input field capped at 200 characters.
 * Finishing the edit publishes the text, or clears the notice when the field is empty, through a
 * background task. A successful publish broadcasts a notice-updated event carrying the text behind
 * a mention-all prefix, then closes the screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.model.Circle;
import com.pelverix.model.CircleInvitation;
import com.pelverix.model.ResultResponse;
import com.pelverix.task.UserNameLookupTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.NameInputFilter;
import com.pelverix.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import app.device.DeviceInfo;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

public class BookCircleNoticeActivity extends SupperActivity {

    @InjectView(R.id.act_circle_notice_user_icon_iv)
    CircleImageView avatarView;

    @InjectView(R.id.act_circle_notice_user_name_tv)
    TextView nameView;

    @InjectView(R.id.act_circle_notice_user_time_tv)
    TextView timeView;

    @InjectView(R.id.act_circle_notice_desc_tv)
    TextView descView;

    @InjectView(R.id.act_circle_notice_desc_edi)
    EditText editView;

    /**
     * Prefix put before the published notice text in the sent event.
     */
    public static String mentionAllPrefix = "@所有人 ";

    public static String mentionMeText = "[有人@我]";

    /**
     * Assigned in onActionBarCreate from the serialized intent data; bindCircle closes the screen
     * if it is null.
     */
    CircleInvitation circle;

    /**
     * Created only when the current user owns the circle.
     */
    private TextView actionTextView;

    /**
     * Starts in normal mode, switches to edit on the first action bar click and back to normal
     * after a successful publish.
     */
    private NoticeMode mode = NoticeMode.normal;

    private String circleId;

    /**
     * The notice text as last loaded or published, or "" when there is none; showNotice and the
     * cursor placement both read it.
     */
    private String currentNotice;

    public static Intent newIntent(Context context, CircleInvitation data) {
        Intent intent = new Intent(context, BookCircleNoticeActivity.class);
        setSerializableData(intent, data);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        // The circle field is set here, and bindCircle reads it later.
        this.circle = (CircleInvitation) getSerializableData();
        ActionBarConfig actionBarConfig = new ActionBarConfig("圈子公告");
        if (this.circle.getCircle() != null && this.circle.getCircle().isCurrentOwner()) {
            actionTextView = getTopTextView("编辑", 16);
            actionTextView.setTextColor(ThemeUtil.getThemeColor());
            ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(actionTextView);
            item.setClickable(true);
            List<ActionBarConfig.ActionBarItem> actionBarItemList = new ArrayList<>();
            actionBarItemList.add(item);
            actionBarConfig.setItems(actionBarItemList);
        }
        return actionBarConfig;
    }

    @Override
    public void onActionBarClick(View trigView) {
        super.onActionBarClick(trigView);
        // In normal mode the click opens the input field; in edit mode it starts publishing.
        if (mode == NoticeMode.normal) {
            actionTextView.setText("完成");
            mode = NoticeMode.edit;
            descView.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
            editView.requestFocus();
            editView.setFocusableInTouchMode(true);
            if (StringUtil.isNotEmpty(currentNotice)) {
                // The length filter set in onCreate caps the field at 200 characters, so the
                // cursor index is clamped the same way; a 250-character notice puts the cursor at
                // 200.
                int postion = currentNotice.length();
                postion = Math.min(200, postion);
                editView.setSelection(postion);// 设置光标在最后最多200字
            }
            showKeyboard(editView);
        } else {
            confirmPublish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_circle_notice_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NameInputFilter runs first, then the 200-character cap that onActionBarClick's cursor
        // clamp matches.
        editView.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(200)});
        bindCircle();
    }

    private void bindCircle() {
        if (this.circle == null) {
            finish();
            return;
        }
        Circle circle = this.circle.getCircle();
        if (circle != null) {
            this.circleId = circle.getId();
            nameView.setText(circle.getName());
            ImageLoaderUtil.displayUserImage(circle.getAvatar(), avatarView);
        }
        if (this.circle.getNotice() != null) {
            timeView.setText(this.circle.getNotice().getDate());
        }
        // A missing notice becomes "" so showNotice shows its placeholder instead of null.
        currentNotice = this.circle.getNotice() == null ? "" : this.circle.getNotice().getContent();
        showNotice();
    }

    /**
     * An empty notice shows a placeholder and a hint asking for input; otherwise the field is
     * prefilled and its hint says finishing with it empty clears the notice.
     */
    private void showNotice() {
        String text = StringUtil.isEmpty(currentNotice) ? "无" : currentNotice;
        descView.setText(text);
        if (StringUtil.isEmpty(currentNotice)) {
            editView.setHint("请输入公告内容");
        } else {
            editView.setText(currentNotice);
            editView.setHint("点击完成，清空公告");
        }
    }

    private void confirmPublish() {
        final String content = editView.getText().toString();
        // Empty content skips the confirmation and clears the notice at once with no dialog to
        // dismiss.
        if (StringUtil.isEmpty(content)) {
            publishNotice(content,null);
            return;
        }
        CirclePublicChoiceDialog.newInstance(getSupportFragmentManager())
                .setTitle("该公告会通知全部圈子成员，是否发布？")
                .setOkText("发布")
                .showDialog(new DialogResultCallback() {
                    @Override
                    public void onDialogShow(DialogFragment dialog) {

                    }

                    @Override
                    public void onDialogResult(DialogFragment dialog, Object result) {
                        publishNotice(content,dialog);
                    }
                });
    }

    /**
     * dialog is null on the clearing path and is dismissed only when present.
     */
    public void publishNotice(String content,DialogFragment dialog) {
        new UserNameLookupTask(this, circleId, content) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                ResultResponse t = (ResultResponse) result;
                handlePublishResult(t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handlePublishResult(ResultResponse t) throws Exception {
                super.onSuccess(t);
                if (t != null && t.isResult()) {
                    if (dialog != null)
                        dialog.dismiss();
                    // The value from getPhone() is the event content and decides between the
                    // cleared and published toast wording.
                    sendNoticeEvent(getPhone());
                    String text = StringUtil.isEmpty(getPhone()) ? "清空成功！" : "发布成功！";
                    ToastUtil.show(BookCircleNoticeActivity.this, text);
                    // sendNoticeEvent has already called finish, and the remaining lines still
                    // reset the button, mode and views and hide the keyboard.
                    actionTextView.setText("编辑");
                    mode = NoticeMode.normal;
                    currentNotice = getPhone();
                    descView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.GONE);
                    showNotice();
                    hideKeyboard(editView);
                } else {
                    String text = StringUtil.isEmpty(getPhone()) ? "清空失败！" : "发布失败！";
                    ToastUtil.show(BookCircleNoticeActivity.this, text);
                }
            }
        }.execute();
    }

    private void sendNoticeEvent(String content) {
        // Content "Meet at 8" becomes the mention-all prefix followed by "Meet at 8"; the screen
        // closes right after the event is sent.
        content = mentionAllPrefix + content;
        Event event = new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_NOTICE_UPDATED);
        event.setData(content);
        sendEvent(event);
        finish();
    }

    private void showKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusView, 0);
    }

    private void hideKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * normal shows the notice as text; edit shows the input field.
     */
    enum NoticeMode {
        normal, edit
    }
}
