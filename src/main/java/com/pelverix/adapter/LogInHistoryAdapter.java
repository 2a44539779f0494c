/*
 * Shows login-history users: every row holds a User, is inflated from the login-history item
 * layout, and is bound by LoginHistoryHolder, with Void as the holder's extra type, so no per-row
 * extra data is carried.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.User;

import viewholder.BaseViewHolder;
import holder.LoginHistoryHolder;

public class LogInHistoryAdapter extends MyBaseAdapter<User, Void> {
    public LogInHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(User.class, R.layout.item_login_history_list);
    }

    @Override
    protected BaseViewHolder<User, Void> onCreateViewHolder(View view, Context context) {
        return new LoginHistoryHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
