/*
 * Book-club area screen with two modes chosen by the intent action: "seek" lists book requests and
 * "comment" lists comments on one book. The mode sets the tab set, the bottom button label and
 * target, and whether a share item appears. bookId, bookTitle and coverUrl are filled only in
 * onActionBarCreate, and the bottom button, the share action and the cover download all read them.
 * A downloaded or fallback cover is kept for sharing and recycled on destroy. Event 101 from the
 * request-publishing screen reloads every comment fragment.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubSpecialAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.model.BookInfo;
import com.pelverix.util.FileUtil;
import com.pelverix.widget.ViewPagerIndicator;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import download.CoverDownloadTask;

import kit.DensityUtil;
import kit.StringUtil;
import kit.UriUtil;

import roboguice.inject.InjectView;

import types.AdBookItem;
import types.EventRecord;

/**
 * 圈子-专区页面
 *
 *
 */
public class BookClubSpecialActivity extends SupperActivity {
	@InjectView(R.id.act_act_book_club_special_indicator)
	ViewPagerIndicator tabIndicator;

	@InjectView(R.id.act_book_club_special_viewPager)
	ViewPager viewPager;

	@InjectView(R.id.act_book_club_special_bottom_layout)
	View bottomLayout;

	@InjectView(R.id.act_book_club_special_llLayout)
	TextView actionLabel;

	/**
	 * Created once in onCreate; the share action in onActionBarClick relies on it being set.
	 */
	private ShareHelper sharePresenter;

	private String bookId, bookTitle, coverUrl;

	/**
	 * Either the compressed downloaded cover or the app icon used as a fallback; it is freed in
	 * onDestroy.
	 */
	private Bitmap coverBitmap;

	/**
	 * Seek mode carries only a title; no book id is passed, so cover download and book-specific
	 * actions are skipped.
	 */
	public static Intent createSeekIntent(Context context, String bookTitle) {
		Intent ret = new Intent(context, BookClubSpecialActivity.class);
		ret.setAction("seek");
		ret.putExtra("title", bookTitle);
		return ret;
	}

	/**
	 * Comment mode passes the whole BookInfo as a serialized "data" extra, plus a flag that hides
	 * sharing for cartoons.
	 */
	public static Intent createCommentIntent(Context context, BookInfo bookInfo, boolean isCartoon) {
		Intent ret = new Intent(context, BookClubSpecialActivity.class);
		ret.setAction("comment");
		Bundle b = new Bundle();
		b.putSerializable("data", bookInfo);
		b.putBoolean("isCartoon", isCartoon);
		ret.putExtras(b);
		return ret;
	}

	public boolean isSeekMode() {
		return "seek".equals(getIntent().getAction());
	}

	/**
	 * Empty ids are turned into null, so callers only need a null check.
	 */
	public String getBookId() {
		if (StringUtil.isEmpty(bookId)) {
			return null;
		}
		return bookId;
	}

	public String getBookTitle() {
		if (StringUtil.isEmpty(bookTitle)) {
			return null;
		}
		return bookTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bottomLayout.setVisibility(View.VISIBLE);
		setupViewPager();
		if (isSeekMode()) {
			actionLabel.setText("发布书荒");
		} else {
			actionLabel.setText("发表评论");
		}

		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Temporary users are sent to login first; otherwise seek mode opens the
				// request-publishing screen, and comment mode opens CommentsAddActivity for the
				// current book.
				if (BookClubSpecialActivity.this.isTempUser()) {
					BookClubSpecialActivity.this.startActivity(LoginActivityNew.createDefaultIntent(BookClubSpecialActivity.this));
				} else {
					if (BookClubSpecialActivity.this.isSeekMode()) {
						BookClubSpecialActivity.this.startActivity(BookClubIssuedSeekBookActivity.createIntent(BookClubSpecialActivity.this));
					} else {
						BookClubSpecialActivity.this.startActivity(CommentsAddActivity.createIntent(BookClubSpecialActivity.this, bookId, bookTitle));
					}
				}

			}
		});

		if (sharePresenter == null) {
			sharePresenter = new ShareHelper(this);
		}

		loadCoverImage();
	}

	@Override
	protected int getContentView() {
		return R.layout.act_book_club_special;
	}

	@Override
	protected com.core.sdk.core.ActionBarConfig onActionBarCreate() {
		boolean isComment = "comment".equals(getIntent().getAction());
		boolean isCartoon = false;
		if (isComment) {
			// Comment mode takes the id, title and cover URL from the BookInfo extra; these fields
			// are what loadCoverImage and the share action use later.
			BookInfo bookInfo = (BookInfo) getIntent().getSerializableExtra("data");
			isCartoon = getIntent().getBooleanExtra("isCartoon", false);
			bookId = bookInfo.getBookId();
			bookTitle = bookInfo.getBookTitle();
			coverUrl = bookInfo.getBookCoverURL();
		} else if ("seek".equals(getIntent().getAction())) {
			// Clearing bookId in seek mode makes loadCoverImage skip the download.
			bookId = null;
			bookTitle = getIntent().getStringExtra("title");
		}
		com.core.sdk.core.ActionBarConfig ret = new com.core.sdk.core.ActionBarConfig(bookTitle);
		// The share item appears only in comment mode for a non-cartoon book; for example, a
		// comment intent with isCartoon true gets a title-only bar.
		if (!isSeekMode() && !isCartoon) {
			List<com.core.sdk.core.ActionBarConfig.ActionBarItem> items = new ArrayList<>();
			com.core.sdk.core.ActionBarConfig.ActionBarItem shareItem = new com.core.sdk.core.ActionBarConfig.ActionBarItem(getTopShareView());
			shareItem.setClickable(true);
			items.add(shareItem);
			ret.setItems(items);
		}
		return ret;
	}

	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		// The fallback icon is compressed with the same value as a downloaded cover and kept in
		// coverBitmap, so later shares reuse it.
		if (coverBitmap == null) {
			// 没有封面时使用应用图标
			coverBitmap = UriUtil.compressImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang),32);
		}
		String shareText = sharePresenter.formatShareText(bookTitle);
		String shareUrl = ShareHelper.getBookShareLink(bookId, false);
		sharePresenter.setBitmapShare(shareText, shareUrl, coverBitmap);
		sharePresenter.setBookId(bookId);
		sharePresenter.openSharePanel();
	}

	@Override
	public void executeEvent(Event event) {
		super.executeEvent(event);
		// A null event is ignored after the base class has seen it.
		if(event==null){
			return;
		}
		int what=event.getWhat();
		if(what==101){
			// The refresh is posted to the UI thread; each guard below quietly skips it if the
			// pager, a matching adapter or its fragments are not ready.
			postRunOnUi(new UITask() {
				@Override
				public void run() {
					if (viewPager == null) {
						return;
					}
					PagerAdapter pa = viewPager.getAdapter();
					if (pa == null) {
						return;
					}
					if (pa instanceof FragmentBookClubSpecialAdapterNew == false) {
						return;
					}
					List<BookClubCommentFragment> fs = ((FragmentBookClubSpecialAdapterNew) pa).getFragments();
					if (fs == null || fs.size()<=0) {
						return;
					}
					for (BookClubCommentFragment f : fs) {
						f.onTopRefresh();
					}

				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After recycling, the field is reset to null, so a recycled bitmap is never handed to the
		// share helper.
		recycleCoverBitmap();
	}

	private void recycleCoverBitmap(){
		if(coverBitmap!=null&&!coverBitmap.isRecycled()){
			coverBitmap.recycle();
		}
		coverBitmap=null;
	}

	private void setupViewPager() {
		List<String> tabTitle; // Tab标题
		final int[] fragmentType;
		// The int arrays follow the title order, so tab 0 matches the first type: newest or hot in
		// seek mode, hot or all in comment mode.
		if ("seek".equals(getIntent().getAction())) {
			tabTitle = Arrays.asList("最新", "最热");
			fragmentType = new int[]{AdBookItem.New.getValue(), AdBookItem.Hot.getValue()};
		} else {
			tabTitle = Arrays.asList("热门", "全部");
			fragmentType = new int[]{EventRecord.Hot.getValue(), EventRecord.All.getValue()};
		}
		viewPager.setAdapter(new FragmentBookClubSpecialAdapterNew(getSupportFragmentManager(), fragmentType));
		tabIndicator.setTabTitles(tabTitle);
		tabIndicator.setViewPager(viewPager, 0);
	}

	private void loadCoverImage() {
		// Runs only when both the id and the URL are non-empty, which only comment mode can give;
		// otherwise coverBitmap stays null until a share click sets the fallback.
		if (!StringUtil.isEmpty(bookId) && !StringUtil.isEmpty(coverUrl)) {
			// The requested image width is 120 dp converted to pixels for this screen's density.
			int width = DensityUtil.dip2px(this, 120);
			String coverPath = FileUtil.getCoverPath(bookId);
			CoverDownloadTask CoverDownloadTask = new CoverDownloadTask(this, coverUrl, coverPath) {
				@Override
				protected void onSuccess(Bitmap bitmap) throws Exception{
					// Downloaded covers are compressed with the same value 32 used for the
					// fallback icon.
					coverBitmap = UriUtil.compressImage(bitmap,32);
				}
			};
			CoverDownloadTask.setImageWidth(width);
			CoverDownloadTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed to the share SDK so it can finish share flows that went
		// through other apps.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
