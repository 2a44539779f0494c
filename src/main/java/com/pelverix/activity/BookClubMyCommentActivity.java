/*
 * Shows the user's own comments in two tabs, published and replied, reusing the book-club area
 * layout and its indicator and pager. onCreate binds FragmentBookClubMyCommentAdapter to the pager
 * and links the indicator to it with the first tab selected. Page visibility is reported to
 * BookStats on resume and pause.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubMyCommentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.BookStats;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 一个和圈子专区基本相同的页面
 *
 */
public class BookClubMyCommentActivity extends SupperActivity {
	public static Intent createIntent(Context context) {
		return new Intent(context, BookClubMyCommentActivity.class);
	}

	@InjectView(R.id.act_act_book_club_special_indicator)
	ViewPagerIndicator tabIndicator;

	@InjectView(R.id.act_book_club_special_viewPager)
	ViewPager viewPager;

	@Override
	protected com.core.sdk.core.ActionBarConfig onActionBarCreate() {
		return new com.core.sdk.core.ActionBarConfig("我的书评");
	}

	@Override
	protected int getContentView() {
		return R.layout.act_book_club_special;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPagePause below so that BookStats can measure how long the page is
		// visible.
		BookStats.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BookStats.onPagePause(this);
	}

	private void initTabs(){
		// Tab titles in display order: published comments first, replied comments second.
		List<String> list= Arrays.asList("发布的书评","回复的书评");
		viewPager.setAdapter(new FragmentBookClubMyCommentAdapter(getSupportFragmentManager()));
		tabIndicator.setTabTitles(list);
		// The adapter is set before the indicator is linked, so the indicator binds to a filled
		// pager; index 0 opens the first tab.
		tabIndicator.setViewPager(viewPager,0);
	}
}
