/*
 * Adapter for the task center share panel: each ShareTarget row uses the task center share layout
 * and is bound by a ShareItemHolder, and rows carry no extra state because the state type is Void.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.ShareTarget;

import app.ui.holder.ShareItemHolder;
import viewholder.BaseViewHolder;

public class TaskCenterShareAdapter extends MyBaseAdapter<ShareTarget, Void> {
	public TaskCenterShareAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onInitViewType() {
		addViewType(ShareTarget.class, R.layout.item_tc_share_panel);
	}

	@Override
	protected BaseViewHolder<ShareTarget, Void> onCreateViewHolder(View convertView, Context ctx) {
		return new ShareItemHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
