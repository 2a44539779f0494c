/*
 * Category list for the cloud bookshelf: every BookCategoryItem row uses the category list layout
 * and is bound by a CategoryHolder, and rows carry no extra state because the state type is Void.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BookCategoryItem;

import app.ui.holder.CategoryHolder;
import viewholder.BaseViewHolder;

public class UserCloudBookShelfCategoryAdapter extends MyBaseAdapter<BookCategoryItem, Void> {
	public UserCloudBookShelfCategoryAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onInitViewType() {
		addViewType(BookCategoryItem.class, R.layout.item_user_cloud_bf_category_list);
	}

	@Override
	protected BaseViewHolder<BookCategoryItem, Void> onCreateViewHolder(View convertView, Context ctx) {
		return new CategoryHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
