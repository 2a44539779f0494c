/*
 * Task center list over AdapterItem rows. IconTextItem, CommentHeader and AppTask are all
 * registered with one layout, and every row is bound by a TaskCenterHolder, which therefore
 * receives all three item classes.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.AppTask;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.IconTextItem;

import app.ui.holder.TaskCenterHolder;
import viewholder.BaseViewHolder;

public class TaskCenterListAdapter extends MyBaseAdapter<AdapterItem, Void> {
	public TaskCenterListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onInitViewType() {
		addViewType(IconTextItem.class, R.layout.item_tc_list_layout);
		addViewType(CommentHeader.class, R.layout.item_tc_list_layout);
		addViewType(AppTask.class, R.layout.item_tc_list_layout);
	}

	@Override
	protected BaseViewHolder<AdapterItem, Void> onCreateViewHolder(View convertView, Context ctx) {
		// One holder class serves all three registered item classes.
		return new TaskCenterHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
