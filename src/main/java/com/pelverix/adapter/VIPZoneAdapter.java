/*
 * VIP zone adapter for ShelfSection cards under one layout. createItemHolder delegates to
 * createViewHolder, which ignores the view type and returns a VipZoneCardHolder for every row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.ShelfSection;

import app.ui.holder.VipZoneCardHolder;

public class VIPZoneAdapter extends NewRecyclerViewAdapter {
	public VIPZoneAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void initViewTypes() {
		registerViewType(ShelfSection.class, R.layout.item_vip_zone_card1);
	}

	@Override
	protected void onDestroyAdapter() {

	}

	@Override
	protected BaseItemHolder2 createItemHolder(View view, Context ctx,int viewType) {
		return createViewHolder(view,ctx,viewType);
	}

	/**
	 * Protected, with the concrete holder class as its return type.
	 */
	protected VipZoneCardHolder createViewHolder(View view, Context ctx,int dt) {
		return new VipZoneCardHolder(view,ctx);
	}

}
