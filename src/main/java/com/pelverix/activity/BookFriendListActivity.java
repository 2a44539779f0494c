/*
 * Hosts a BookFriendsHasFragment for choosing a friend, passing it a type argument of 101. The
 * Book to share is stored in the intent by createIntent and read back in onCreate. It stays
 * available through getFriendData.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookFriendsHasFragment;

import kit.DensityUtil;

/**
 *
 * 书友列表页
 *
 */
public class BookFriendListActivity extends SupperActivity  {

	/**
	 * The Book passed in through the intent, read in onCreate.
	 */
	private Book friendData;
	
	/**
	 * 
	 * @Description:获取intent
	 * @param context
	 * @param data
	 * @return
	 */
	public static Intent createIntent(Context context,Book data){
		Intent intent = new Intent(context, BookFriendListActivity.class);
		// Stored with setSerializableData so that getSerializableData in onCreate reads it back.
		SupperActivity.setSerializableData(intent, data);
		return intent;
	}
	
	@Override
	protected ActionBarConfig onActionBarCreate() {
		return new ActionBarConfig("选择好友");
	}
	

	@Override
	protected int getContentView() {
		return R.layout.act_book_friend_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.friendData=(Book) getSerializableData();

		// The menu icon is swapped for a close drawable only when both the menu and its icon view
		// exist.
		if(null!=getActionBarMenu()){
			ImageView mv=getActionBarMenu().getIconView();
			if(null!=mv){
				// Ten dip is converted to pixels for the current screen density and used as left
				// and right padding.
				int padding=DensityUtil.dip2px(this, 10.0F);
				mv.setImageResource(R.drawable.icon_close_web);
				mv.setPadding(padding, 0, padding, 0);
			}
		}

		Fragment fragment = new BookFriendsHasFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 101);
		fragment.setArguments(bundle);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, so adding it again would create a duplicate.
		if(null==savedInstanceState) getSupportFragmentManager().beginTransaction().add(R.id.act_book_friend_list_tag,fragment).commit();
	}

	public Book getFriendData() {
		return friendData;
	}



}
