/*
 * Share panel adapter: every ShareTarget row uses the share panel layout and is bound by a
 * ShareHolder, and rows hold no extra state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.ShareTarget;

import app.ui.holder.ShareHolder;
import viewholder.BaseViewHolder;

public class UmengShareAdapter extends MyBaseAdapter<ShareTarget, Void>{
	public UmengShareAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onInitViewType() {
		addViewType(ShareTarget.class, R.layout.item_share_panel);
	}

	@Override
	protected BaseViewHolder<ShareTarget, Void> onCreateViewHolder(View convertView, Context ctx) {
		// This panel binds with ShareHolder, while the task center share panel uses
		// ShareItemHolder.
		return new ShareHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
