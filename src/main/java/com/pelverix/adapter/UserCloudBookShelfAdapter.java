/*
 * Cloud bookshelf list adapter: each ReadProgress3 row uses the cloud bookshelf list layout and is
 * bound by a CloudBookHolder, and Void is the per-row state type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.ReadProgress3;

import app.ui.holder.CloudBookHolder;
import viewholder.BaseViewHolder;

public class UserCloudBookShelfAdapter extends MyBaseAdapter<ReadProgress3, Void> {
	public UserCloudBookShelfAdapter(Context ctx) {
		super(ctx);
	}


	@Override
	protected void onInitViewType() {
		addViewType(ReadProgress3.class, R.layout.item_user_cloud_bf_list);
	}

	@Override
	protected BaseViewHolder<ReadProgress3, Void> onCreateViewHolder(View convertView, Context ctx) {
		return new CloudBookHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
