/*
 * Notes list adapter with one row per BookSummary from the page position record DAO: each row uses
 * the notes list layout and is bound by a UserNotesListViewHolder, with no per-row state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;

import app.ui.holder.UserNotesListViewHolder;
import viewholder.BaseViewHolder;

public class UserNotesListAdapter extends MyBaseAdapter<BookSummary, Void> {
	public UserNotesListAdapter(Context ctx) {
		super(ctx);
	}


	@Override
	protected void onInitViewType() {
		addViewType(BookSummary.class, R.layout.item_user_notes_list);
	}

	@Override
	protected BaseViewHolder<BookSummary, Void> onCreateViewHolder(View convertView, Context ctx) {
		return new UserNotesListViewHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
