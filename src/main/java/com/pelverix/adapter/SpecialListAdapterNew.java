/*
 * Adapter that registers both SpecialSeries and SeriesItem with the same special list layout and
 * binds every row with a SpecialNewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.SpecialSeries;

import app.ui.holder.SpecialNewHolder;
import series.SeriesItem;

public class SpecialListAdapterNew extends NewBaseViewAdapter{
	public SpecialListAdapterNew(Context ctx) {
		super(ctx);
	}
	

	@Override
	protected void initViewTypes() {
		registerViewType(SpecialSeries.class, R.layout.item_book_special_list_new);
		registerViewType(SeriesItem.class, R.layout.item_book_special_list_new);
	}

	@Override
	protected void onDestroyAdapter() {

	}

	@Override
	protected BaseItemHolder createItemHolder(View view, Context ctx,int vt, Object obj) {
		// The view type and item are ignored, so both registered item classes get the same holder.
		return new SpecialNewHolder(view, ctx);
	}
}
