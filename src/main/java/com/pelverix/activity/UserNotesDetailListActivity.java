/*
 * Shows the notes of one book passed in through the intent, with a book header, a swipe-to-delete
 * list, email export of all notes and per-note sharing. onActionBarCreate reads the book from the
 * extras into the book field, which loading, the header, export and sharing all read later.
 * Loading runs PageInfoPositionTask and refills the adapter. Deleting asks for confirmation, runs
 * BookDeleteTask, sends NOTES_CHANGED to the list screen, then reloads or finishes. Export hands
 * the adapter's holders to NotesExportTask and mails the resulting file through a chooser.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.ChoiceDialog.ChoiceDialogListener;
import event.EventTypes;
import app.download2.ShareCallback;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.ActionBarConfig.ActionBarItem;
import com.core.sdk.core.Event;
import com.pelverix.R;
import com.pelverix.adapter.UserNotesDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.task.BookDeleteTask;
import com.pelverix.task.NotesExportTask;
import com.pelverix.task.PageInfoPositionTask;
import com.pelverix.task.StringResolveTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;
import com.pelverix.util.FileUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 用户笔记详情界面
 * 
 */
public class UserNotesDetailListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * The "tempBook" key must match the one onActionBarCreate reads back.
	 */
	public static Intent createIntent(Context context, BookSummary bs) {
		Intent intent = new Intent(context, UserNotesDetailListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tempBook", bs);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Set only in onActionBarCreate. It is null when the extras held no summary, and in that case
	 * loadNotes and onClick return early.
	 */
	private BookSummary book;

	@InjectView(R.id.act_user_notes_detail_list)
	SwipeMenuListView notesList;

	@InjectView(R.id.layout_reader_share_ban_shi_book_cover)
	ImageView bookCover;

	@InjectView(R.id.layout_reader_share_ban_shi_book_title_chapter)
	TextView bookTitleChapter;

	@InjectView(R.id.layout_reader_share_ban_shi_book_chapter)
	TextView bookChapter;

	@InjectView(R.id.layout_reader_share_ban_shi_book_qr_code)
	ImageView qrCode;

	@Override
	protected ActionBarConfig onActionBarCreate()
	{
		String title = "笔记详情";
		// getExtras() returns null for an intent with no extras, so this screen expects to be
		// started through createIntent.
		BookSummary bs = (BookSummary) this.getIntent().getExtras().getSerializable("tempBook");
		book = bs;
		if (!(bs == null))
		{
			title = bs.getBookTitle();
		}
		ActionBarConfig abc = new ActionBarConfig(title);
		List<ActionBarItem> ls = new ArrayList<ActionBarConfig.ActionBarItem>();
		// Kept in a field so onCreate can pad it and updateEmptyView can hide it. Its click
		// arrives in onActionBarClick.
		emailButton = getTopImageView(this, R.drawable.icon_user_note_send_email);
		ActionBarItem emailItem = new ActionBarItem(emailButton);
		emailItem.setClickable(true);
		ls.add(emailItem);

		abc.setItems(ls);
		return abc;
	}

	private ImageView emailButton;

	ShareHelper shareHelper = null;

	/**
	 * The bar is built with only the email item, so any click here starts an export.
	 */
	@Override
	public void onActionBarClick(View v)
	{
		super.onActionBarClick(v);
		StatUtil.recordEvent("My_Note_Click", "导出笔记");// 事件：导出笔记
		exportNotes();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// emailButton is only assigned once onActionBarCreate has run, hence the null check.
		if (emailButton != null)
		{
			// Example: if dip2px(10) gives 30px, padding is left 15, top 30, right 45, bottom 30.
			int p = DensityUtil.dip2px(this, 10);
			emailButton.setPadding(p / 2, p, p + p / 2, p);
		}
		shareHelper = new ShareHelper(this);
		shareHelper.setListener(shareListener);
		adapter = new UserNotesDetailAdapter(this);
		notesList.setAdapter(adapter);
		notesList.setMenuCreator(swipeMenuCreator);
		notesList.setOnMenuItemClickListener(menuItemClickListener);
		notesList.setOnItemClickListener(this);
		// Loads with a progress dialog and refresh set to true. The header is filled while the
		// records load in the background.
		loadNotes(true, true);
		bindBookInfo();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adapter != null)
			adapter.destroy();
		qrCode.setImageDrawable(null);
		if (coverBitmap != null)
		{
			if (!coverBitmap.isRecycled())
			{
				coverBitmap.recycle();
			}
		}
		recycleBitmap(cachedBitmap);
		recycleBitmap(coverBitmap);
		shareHelper.release2();
	}

	private void onShareClick(final PagePositionRecord gp, final View view)
	{
		shareNote(gp);

	}

	Bitmap coverBitmap = null;

	private Bitmap cachedBitmap = null;

	@Override
	public void onClick(View view)
	{
		if (book == null)
			return;
	}

	private UserNotesDetailAdapter adapter;

	/**
	 * showProgress decides whether a loading dialog is shown. refresh is passed to the task and
	 * also read in onFinally. Each load clears the adapter before adding rows.
	 */
	private void loadNotes(final boolean showProgress, final boolean refresh)
	{
		if (book == null)
		{
			return;
		}
		new PageInfoPositionTask(this, book, refresh) {

			@Override
			protected void onSuccess(List<PagePositionRecord> t) throws Exception
			{
				onRecordsLoaded(t);
			}

			@Override
			protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				if (showProgress)
					showProgressDialog("正在加载...");
			}

			protected void onRecordsLoaded(List<PagePositionRecord> records) throws Exception
			{
				super.onSuccess(records);
				adapter.clearItems();
				// A null or empty result leaves the adapter cleared. The work in onFinally still
				// hides the email button for this case.
				if (records == null || records.size() == 0)
				{
					return;
				}
				// Each record yields two rows: the record itself with canScroll true, then a copy
				// built from the same fields with false in the fifth argument. Example: 3 records
				// give 6 adapter rows.
				for (PagePositionRecord last : records)
				{
					last.setCanScroll(true);
					adapter.addItem(last, null, itemShareListener);

					PagePositionRecord bb = new PagePositionRecord(last.getRid(), last.getBookId(), last.getBookTitle(), last.getBookAuthor(), false, last.getRemarksText(), last.getOriginalText(),
							last.getActionType(), last.getCreateTime(), last.getBookFrom());
					adapter.addItem(bb, null, itemShareListener);
				}

			}

			// Refreshing here rather than in onRecordsLoaded means the early return for empty
			// results does not skip notifyDataSetChanged or the email button update.
			@Override
			protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				adapter.notifyDataSetChanged();
				updateEmptyView();
				if (showProgress)
				{
					closeProgressDialog();
				}

				if (!refresh)
				{

				}
			}
		}.execute();
	}

	/**
	 * The email button is shown only while the adapter has at least one row. exportNotes still
	 * checks the count itself.
	 */
	private void updateEmptyView()
	{
		if (adapter.getCount() < 1)
		{
			emailButton.setVisibility(View.GONE);
		} else
		{
			emailButton.setVisibility(View.VISIBLE);
		}
	}

	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu)
		{
			// Only rows of view type 0 get the 75dp delete item. Other view types get no menu
			// items.
			switch (menu.getViewType())
			{
			case 0:
				SwipeMenuItem deleteItem = new SwipeMenuItem(UserNotesDetailListActivity.this);
				deleteItem.setWidth(DensityUtil.dip2px(UserNotesDetailListActivity.this, 75));
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.col_ff6565)));
				// The newline stacks the two title characters vertically.
				deleteItem.setTitle("删\n除");
				deleteItem.setTitleColor(Color.rgb(255, 255, 255));
				deleteItem.setTitleSize(17);
				menu.addMenuItem(deleteItem);
				break;
			}
		}
	};

	private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
		{
			if (adapter == null)
				return false;

			// position is used directly as the adapter index. The record's rid is what gets passed
			// on as the id to delete.
			ItemHolder itemHolder = adapter.getItemHolder(position);
			PagePositionRecord gp = (PagePositionRecord) itemHolder.getData();
			confirmDeleteNote(gp.getRid(), false, gp.getBookFrom());
			StatUtil.recordEvent("My_Note_Click", "删除");// 事件：删除
			return true;
		}
	};

	/**
	 * The bookID parameter receives a note's rid from the swipe menu. full and from are handed
	 * unchanged to BookDeleteTask.
	 */
	private void confirmDeleteNote(final String bookID, final boolean full, final String from)
	{
		SupperActivity.showChoiceDialog(this, "清除提示", "是否清除当前笔记?", null, new ChoiceDialogListener() {

			@Override
			public void onOK(Bundle data)
			{
				deleteNote(bookID, full, from);
			}

			@Override
			public void onCancel(Bundle data)
			{
			}
		});
	}

	/**
	 * If the task reports isByBook, onDeleted closes the dialog itself and finishes this screen on
	 * success. Otherwise onFinally closes the dialog and reloads the list quietly.
	 */
	private void deleteNote(String bookID, boolean full, String from)
	{
		new BookDeleteTask(this, bookID, full, from) {

			@Override
			protected void onSuccess(Object t) throws Exception
			{
				onDeleted((Boolean) t);
			}

			@Override
			protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				showProgressDialog("正在删除...");
			}

			protected void onDeleted(Boolean ret) throws Exception
			{
				super.onSuccess(ret);
				// The change event is sent before the result is checked, so the list screen
				// resyncs after a failed delete too.
				sendNotesChangedEvent();
				if (this.isByBook())
				{
					closeProgressDialog();
					if (ret)
					{
						ToastUtil.show(this.getContext(), "删除成功");
						finish();
					} else
					{
						ToastUtil.show(this.getContext(), "删除失败");
					}
					return;
				}
				if (ret)
				{
					ToastUtil.show(this.getContext(), "删除成功");

				} else
				{
					ToastUtil.show(this.getContext(), "删除失败");
				}

				return;
			};

			@Override
			protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				// By-book deletes already closed the dialog in onDeleted.
				if (!isByBook())
				{
					closeProgressDialog();
				}
				if (adapter == null)
					return;
				// Reloads with no dialog and refresh false, so the deleted row disappears without
				// a second spinner.
				loadNotes(false, false);
			}
		}.execute();
	}

	private void sendNotesChangedEvent()
	{
		// Addressed to UserNotesListActivity. Its executeEvent reruns syncNotes when it sees
		// NOTES_CHANGED.
		Event event = new Event(this.getLocation(), findLocation(UserNotesListActivity.class));
		event.setWhat(EventTypes.NOTES_CHANGED);
		sendEvent(event);
	}

	/**
	 * Export runs only when the adapter has rows. onExported checks that the task's notes path is
	 * non-empty and that the file exists. It then sends the file as an ACTION_SEND attachment
	 * through a chooser.
	 */
	private void exportNotes()
	{
		if (adapter != null && adapter.getCount() > 0)
		{
			List<ItemHolder> notes = adapter.getAllItems();
			new NotesExportTask(this, notes) {

				@Override
				protected void onSuccess(Object t) throws Exception
				{
					onExported((String) t);
				}

				@Override
				protected void onPreExecute() throws Exception
				{
					super.onPreExecute();
					showProgressDialog("正在处理笔记...");
				}

				protected void onExported(String file) throws Exception
				{
					super.onSuccess(file);

					if (StringUtil.isEmpty(this.getNotesFilePath()))
					{
						ToastUtil.show(this.getContext(), "文件内容为空!");
						return;
					}

					if (!FileUtil.fileExist(file))
					{
						ToastUtil.show(this.getContext(), "附件不存在!");
						return;
					}

					Intent in = new Intent(Intent.ACTION_SEND);
					File afile = new File(file);

					in.setType("application/octet-stream");
					// Example: title "A" and author "B" give the subject "<<A>>的笔记(B)".
					in.putExtra(Intent.EXTRA_SUBJECT, "<<" + book.getBookTitle() + ">>的笔记(" + book.getBookAuthor() + ")");
					in.putExtra(Intent.EXTRA_TEXT, "笔记导出，请查收附件!");
					in.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(afile));

					// When no activity matches, a toast is shown if isSelfDestoryed() is true, and
					// a confirm dialog otherwise.
					if (!canHandleIntent(UserNotesDetailListActivity.this, in))
					{
						if (isSelfDestoryed())
						{
							ToastUtil.show(UserNotesDetailListActivity.this, "没有应用可执行此操作!");
						} else
						{
							SupperActivity.showConfirmDialog(UserNotesDetailListActivity.this, "", "没有应用可执行此操作!", "OK", null, null);
						}
						return;
					}
					startActivity(Intent.createChooser(in, "请选择邮件发送软件"));
				}

				@Override
				protected void onFinally() throws RuntimeException
				{
					super.onFinally();
					closeProgressDialog();
				}
			}.execute();
		} else
		{
			ToastUtil.show(UserNotesDetailListActivity.this, "暂无可导出笔记！");
		}

	}

	public boolean canHandleIntent(Context context, Intent intent)
	{

		try
		{
			// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the set that
			// startActivity can resolve.
			List<ResolveInfo> rList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (rList == null)
				return false;
			return rList.size() > 0;
		} catch (Exception e)
		{
		}
		// a failed query is treated as "handler available"
		return true;
	}

	/**
	 * Null and already recycled bitmaps are skipped, so a second call on the same bitmap does
	 * nothing.
	 */
	private void recycleBitmap(Bitmap map)
	{
		if (map == null)
			return;
		if (map.isRecycled())
			return;
		map.recycle();
	}

	private void bindBookInfo()
	{
		ImageLoaderUtil.displayBookIdImage(book.getGenericBookCoverURL(), book, bookCover);
		bookTitleChapter.setText(book.getBookTitle());
		bookChapter.setText(book.getBookAuthor());
	}

	/**
	 * For book source "0", the app share URL is used at once. Otherwise a per-book detail address
	 * is fetched, and its text replaces shareUrl only when non-empty. onShareUrlResolved is called
	 * from onFinally, so an empty fetch still proceeds with the previous shareUrl.
	 */
	private void shareNote(PagePositionRecord gp)
	{
		if ("0".equals(book.getBookFrom()))
		{
			String appUrl = ShareHelper.getAppShareUrl();
			shareUrl = appUrl;
			onShareUrlResolved(gp, shareUrl);
		} else
		{
			String apiURL = "http://m.reader.example/main-android/detail/" + book.getBookId();
			new StringResolveTask(this, apiURL) {

				@Override
				protected void onSuccess(Object t) throws Exception
				{
					onTextFetched((String) t);
				}

				@Override
				protected void onPreExecute() throws Exception
				{
					super.onPreExecute();
					showProgressDialog("");
				}

				protected void onTextFetched(String text) throws Exception
				{
					super.onSuccess(text);
					if (StringUtil.isNotEmpty(text))
					{
						shareUrl = text;
					}
				}

				@Override
				protected void onFinally() throws RuntimeException
				{
					super.onFinally();
					closeProgressDialog();
					onShareUrlResolved(gp, shareUrl);
				}
			}.execute();
		}
	}

	/**
	 * Last resolved share URL. It persists across shares and starts as null.
	 */
	private String shareUrl = null;

	private void onShareUrlResolved(PagePositionRecord gp, String url)
	{
	}

	private ShareCallback shareListener = new ShareCallback() {

		@Override
		public void onSuccess(SHARE_MEDIA media, ShareHelper helper)
		{
			// The platform's enum name is recorded as the event label.
			StatUtil.recordEvent("My_Note_Share", media.name());
		}

		@Override
		public void onFailed(ShareHelper helper)
		{

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so it can complete its share callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getContentView()
	{
		return R.layout.act_user_notes_detail;
	}

	/**
	 * One instance is shared by every row added in loadNotes. Only records with click type 1,
	 * while a book is loaded, start a share.
	 */
	private final ItemActionListener itemShareListener = new ItemActionListener() {
		@Override
		public void onItemAction(ItemHolder item, View convertView, int... what)
		{
			if (adapter == null || adapter.getCount() <= 0)
				return;
			PagePositionRecord gp = (PagePositionRecord) item.getData();
			if (gp.getClickType() == 1 && book != null)
			{
				onShareClick(gp, convertView);
				StatUtil.recordEvent("My_Note_Click", "分享");// 事件：分享
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
}
