package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.UserFollow;

import app.ui.holder.UserFollowHolder;
import viewholder.BaseViewHolder;

/**
 * Friend list. Every UserFollow row uses the friend list layout and is bound by a
 * UserFollowHolder.
 */
public class UserFriendListAdapter extends MyBaseAdapter<UserFollow, Void> {
	public UserFriendListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onInitViewType() {
		addViewType(UserFollow.class, R.layout.item_user_friend_list_layout);
	}

	@Override
	protected BaseViewHolder<UserFollow, Void> onCreateViewHolder(View convertView, Context ctx) {
		return new UserFollowHolder(convertView, ctx);
	}

	@Override
	protected void onDestory() {

	}
}
