/*
 * Notes detail list in which each PagePositionRecord picks one of two layouts by isCanScroll,
 * while every row, whatever its layout, is bound by a UserNotesDetailViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.PagePositionRecord;

import java.util.Set;

import app.ui.holder.UserNotesDetailViewHolder;

public class UserNotesDetailAdapter extends NewBaseViewAdapter {
	public UserNotesDetailAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void initViewTypes() {
		registerViewType(PagePositionRecord.class, R.layout.item_user_notes_detail_list);
		registerViewType(PagePositionRecord.class, R.layout.item_user_notes_detail_list_b);
	}

	@Override
	protected void onDestroyAdapter() {
		
	}

	@Override
	protected int getItemLayout(Object object, Set<Integer> vts) {
		if(object instanceof PagePositionRecord){
			// Example: a record with isCanScroll true gets the first detail layout, and false gets
			// the _b layout; objects of other classes get the first layout by default.
			return ((PagePositionRecord)object).isCanScroll()?R.layout.item_user_notes_detail_list:R.layout.item_user_notes_detail_list_b;
		}
		return R.layout.item_user_notes_detail_list;
	}

	@Override
	protected BaseItemHolder createItemHolder(View view, Context ctx,int viewType, Object data) {
		return new UserNotesDetailViewHolder(view,ctx);
	}

}
