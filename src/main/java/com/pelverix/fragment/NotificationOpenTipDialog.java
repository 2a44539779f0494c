/*
 * Centered, dimmed dialog asking the user to turn on notifications. The close icon just dismisses
 * it; the open button, while attached to an activity, opens the system notification settings,
 * records a click stat and then dismisses. A view stat is recorded when the dialog's view is
 * created. Each stat record uses the notification popup page key and, when the host is the main or
 * recommendation activity, adds a source param naming where it was shown.
 */
package com.pelverix.fragment;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import analytics.AdStatHelper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;

import com.pelverix.R;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.NotificationSettings;
import com.pelverix.widget.BaseDialog;

import kit.StringUtil;

/**
 * 通知打开提示
 */
public class NotificationOpenTipDialog extends BaseDialog implements View.OnClickListener {

    private AppCompatImageView closeButton;
    private AppCompatTextView openButton;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notification_open_layout;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean isDimEnabled() {
        return true;
    }

    @Override
    public void initView(View view) {
        // Both buttons share this dialog as click listener; onClick tells them apart by identity.
        closeButton = (AppCompatImageView) view.findViewById(R.id.dialog_notification_open_close_iv);
        closeButton.setOnClickListener(this);
        openButton = (AppCompatTextView) view.findViewById(R.id.dialog_notification_open_notify_tv);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdStatHelper.addToDB(createStatEvent(StatAction.view, PageKey.page_self.name()));
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            this.dismiss();
        } else if (view == openButton) {
            // Without an activity there is no context to open settings from, so the click is
            // ignored and the dialog stays open.
            if (getActivity() == null) {
                return;
            }
            NotificationSettings.openNotificationSettings(getActivity());
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "点击_button"));
            this.dismiss();
        }
    }

    /**
     * Returns null when detached; otherwise reads the parent page from the host activity's intent.
     */
    public String getParentPage() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return SupperActivity.getParentPage(activity.getIntent());
    }

    private StatRecord createStatEvent(StatAction action, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.tong_zhi_tan_chuang.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setAction(action.name());
        statRecord.setTarget(target);
        // Source stays empty for any other host, and then no source param is added.
        String source = "";
        if (getActivity() instanceof MainActivity) {
            source = "书架";
        } else if (getActivity() instanceof BookReCommendationActivity) {
            source = "书籍末尾";
        }
        if (StringUtil.isNotEmpty(source)) {
            statRecord.addParamForPage("source", source);
        }
        return statRecord;
    }
}
