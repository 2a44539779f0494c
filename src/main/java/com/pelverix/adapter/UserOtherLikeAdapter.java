/*
 * RecyclerView adapter for Book items under one layout. The base createItemHolder hook delegates
 * to createViewHolder, which builds a UserOtherLikeViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import com.pelverix.model.Book;
import app.ui.holder.UserOtherLikeViewHolder;

public class UserOtherLikeAdapter extends NewRecyclerViewAdapter {
	public UserOtherLikeAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void initViewTypes() {
		registerViewType(Book.class, R.layout.item_book_everybody_look_list);
	}

	@Override
	protected void onDestroyAdapter() {
		
	}

	@Override
	protected BaseItemHolder2 createItemHolder(View view, Context ctx,int viewType) {
		return createViewHolder(view,ctx,viewType);
	}
	
	/**
	 * Ignores the view type, since only one layout is registered.
	 */
	protected UserOtherLikeViewHolder createViewHolder(View view, Context ctx,int dt) {
		return new UserOtherLikeViewHolder(view,ctx);
	}

}
