/*
 * Adapter for the second VIP zone card style: every Book row uses the hot style 2 layout and is
 * bound by a VIPZoneCard2ViewHolder, and Void is the row state type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;

import com.pelverix.model.Book;
import app.ui.holder.VIPZoneCard2ViewHolder;
import viewholder.BaseViewHolder;

public class VIPZoneCard2Adapter extends MyBaseAdapter<Book, Void> {
	public VIPZoneCard2Adapter(Context ctx) {
		super(ctx);
	}


	@Override
	protected void onInitViewType() {
		addViewType(Book.class, R.layout.item_book_hot_style_2_layout_2);
	}

	@Override
	protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context ctx) {
		return new VIPZoneCard2ViewHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
