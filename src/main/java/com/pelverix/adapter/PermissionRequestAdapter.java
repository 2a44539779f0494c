/*
 * Lists permission requests: each row holds a CommentHeader, is inflated from the
 * permission-request item layout, and is bound by PermissionRequestHolder, and the adapter has no
 * other row types.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.CommentHeader;

import app.ui.holder.PermissionRequestHolder;

/**
 * 申请权限适配器
 */
public class PermissionRequestAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {
    public PermissionRequestAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(CommentHeader.class, R.layout.item_permission_request_layout);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View view, Context context, int viewType) {
        return new PermissionRequestHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
