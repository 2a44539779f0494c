/*
 * RecyclerView adapter for BookRecommend items with one registered layout. The base class's
 * createItemHolder hook is routed through createViewHolder, which returns a TodayReadHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.ah3.RecyclerViewAdapter;
import com.pelverix.model.BookRecommend;

import app.ui.holder.TodayReadHolder;

public class TodayReadingAdapter extends RecyclerViewAdapter{


	public TodayReadingAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void initViewTypes() {
		registerViewType(BookRecommend.class, R.layout.item_today_read_layout);
	}

	@Override
	protected void onDestroyAdapter() {

	}

	@Override
	protected BaseListHolder createItemHolder(View view, Context ctx,int vt) {
		return createViewHolder(view, ctx,vt);
	}

	/**
	 * Declared protected with the concrete TodayReadHolder return type; the view type argument is
	 * not used.
	 */
	protected TodayReadHolder createViewHolder(View view, Context ctx,int dt) {
		return new TodayReadHolder(view, ctx);
	}

}
