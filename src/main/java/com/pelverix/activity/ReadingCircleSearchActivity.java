/*
 * Searches reading circles by keyword and shows them in a paged recycler list, from which the user
 * can enter a circle with status 1 or apply to join one. loadCircles fetches the member limit once
 * and then one page of results; page 1 resets the list and owns the progress, empty and retry
 * views, while later pages come from onLoadMore. Joining runs checkJoined, then confirmJoin, then
 * optionally quitAndJoin, then joinCircle, with joinState carrying the user's current circle
 * between those steps. A successful join or quit sets circleChanged, and onDestroy then broadcasts
 * EVENT_JOINED_CIRCLE_CHANGED.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.device.DeviceInfo;
import app.response.CircleJoinState;
import app.response.CircleListPage;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.api.CircleApi;
import app.ui.holder.CycleHolder;
import app.ui.holder.CycleHolderTag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.ui.adapter.ListItem;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.HotCycleAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.im.ChatActivity;
import com.pelverix.model.GroupInfo;
import com.pelverix.model.ResultResponse;
import com.pelverix.task.UserIsJoinedTask;
import com.pelverix.task.TokenCheckTask;
import com.pelverix.task.FlaggedRecordTask;
import com.pelverix.util.KeyBoardManager;

import kit.ToastUtil;

import roboguice.inject.InjectView;

public class ReadingCircleSearchActivity extends RecyclerActivity implements
		TextView.OnEditorActionListener, CycleHolder.CycleJoinCallback {

	HotCycleAdapter adapter;

	String keyword;

	@InjectView(R.id.rl_content)
	RelativeLayout contentLayout;

	@InjectView(R.id.iv_clear)
	ImageView clearButton;

	@InjectView(R.id.et_cycle_search)
	EditText searchEdit;

	/**
	 * A value of 0 means the limit has not been fetched yet. The first loadPage call replaces it
	 * with the server value and passes it to the adapter's setMode, and if the server itself
	 * returns 0, the limit is fetched again on every page.
	 */
	int maxMembers = 0;

	/**
	 * Set by checkJoined before confirmJoin reads it, and cleared after a successful quit.
	 */
	private CircleJoinState joinState = null;

	/**
	 * Read only in onDestroy, to decide whether to broadcast the change.
	 */
	boolean circleChanged = false;

	public static Intent newIntent(Context context, String keyword) {
		Intent intent = new Intent(context, ReadingCircleSearchActivity.class);
		intent.putExtra("keyword", keyword);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_reading_cycle_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getIntent().getStringExtra("keyword");
		searchEdit.setText(keyword);
		searchEdit.setOnEditorActionListener(this);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEdit.setText("");
			}
		});
		// The first load uses the keyword from the intent together with the inherited pageIndex
		// and pageSize.
		loadCircles(keyword, pageIndex, pageSize);
		AdStatHelper.addToDB(buildStatRecord(StatAction.view, PageKey.page_self.name())
				.addPageHistoryMap(getPageHistoryMap()));
	}
	@Override
	protected ActionBarConfig onActionBarCreate() {
		return new ActionBarConfig("搜索结果");
	}

	@Override
	public RecyclerView.Adapter createAdapter() {
		adapter = new HotCycleAdapter(this, this);
		adapter.setHasStableIds(true);
		return adapter;
	}

	@Override
	public void executeEvent(Event event) {
		super.executeEvent(event);
	}

	@Override
	public boolean onLoadMore() {
		super.onLoadMore();
        // While a load is running, or after setLoading(true) marked the last page, no further page
        // is requested. Otherwise the page after pageIndex is fetched, and pageIndex itself
        // advances only in handleResult once that page arrives.
        if (!this.isLoading()) {
			loadCircles(keyword, pageIndex + 1, pageSize);
            return true;
        }
        return false;
	}

	void loadCircles(String name, int page, int size) {
		// Only the first page shows the blocking progress dialog; later pages rely on the list's
		// load-more footer.
		if (page == 1) {
			showProgressDialog("");
		}
		new BaseRoboAsyncTask<CircleListPage>(getBaseContext()) {
			@Inject
			CircleApi api;

			@Override
			protected CircleListPage run() throws Exception {
				return loadPage();
			}

			protected CircleListPage loadPage() throws Exception {
				// The member limit is fetched once and handed to the adapter
				if (maxMembers == 0) {
					maxMembers = api.getCreateCircleLimits().getMaxMembers();
					adapter.setMode(maxMembers);
				}
				return api.searchCycles(name, page, size);
			}

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Removes any previous empty or retry view before every request, including
                // load-more pages.
                removeEmptyView();
                removeRetryView();
            }

			@Override
			protected void onSuccess(CircleListPage t) throws Exception {
				handleResult(t);
			}

			protected void handleResult(CircleListPage t) throws Exception {
				super.onSuccess(t);
				// An empty first page shows the grey no-result view and stops here, while an empty
				// later page falls through and adds nothing.
				if (page == 1 && (t.getCircles() == null || t.getCircles().size() == 0)) {
					int emptyTextColor = Color.parseColor("#9d9d9d");
					setEmptyViewParam(R.drawable.icon_book_circle_temp_user_bg, "无结果，请重新搜索", "", emptyTextColor, 12, false);
					addEmptyView(contentLayout);
					return;
				}
				if (page == 1) {
					adapter.clearItems();
				}
                // Load-more is switched on only by a first page that is not also the last.
                // setLoading(isEnd) then stops onLoadMore from firing once the final page has
                // arrived.
                if (!t.getIsEnd() && page == 1) {
                    enableLoadMore();
                }
                setLoading(t.getIsEnd());
				// Records the page just shown, so that after page 3 succeeds, the next onLoadMore
				// asks for page 4.
				ReadingCircleSearchActivity.this.pageIndex = page;
				adapter.addItems(t.getCircles());
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onException(Exception e)
					throws RuntimeException {
				super.onException(e);
				// Failures on later pages leave the current list in place and show no retry view.
				if (page == 1) {
					addRetryView(contentLayout, e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				if (page == 1) {
					closeProgressDialog();
				}
                // Runs for every page, so the load-more footer is reset after both success and
                // failure.
                getRecyclerView().refreshLoadMoreComplete();
			}
		}.execute();
	}

	@Override
	public int getRecyclerViewId() {
		return R.id.ptr_content;
	}

	@Override
	public void onJoinClick(ListItem<GroupInfo, CycleHolderTag> item,
			int index) {
		// Items without a state are ignored.
		if(item==null||item.getState()==null){
			return;
		}
		GroupInfo info = item.getData();
		// Status 1 opens the group chat directly, statuses 2, 3 and 4 start the join flow, and any
		// other status does nothing.
		if (1 == info.getStatus()) {
			startActivity(ChatActivity.newGroupChatIntent(this, info.getId()));
			AdStatHelper.addToDB(buildStatRecord(StatAction.click, "进入_button"));
		} else if(4==info.getStatus() || 2==info.getStatus() || 3==info.getStatus()){
			checkJoined(info.getId(), info.getName(), index);
			AdStatHelper.addToDB(buildStatRecord(StatAction.click, "申请_button"));
		}
	}

	/**
	 * Fetches the user's current membership into joinState and then hands off to confirmJoin.
	 */
	private void checkJoined(String groupId, String cycleName, int index) {
		new UserIsJoinedTask(this) {
			@Override
			protected void onSuccess(Object result) throws Exception {
			    CircleJoinState t = (CircleJoinState) result;
				handleResult(t);
			}

            protected void handleResult(CircleJoinState t)
                    throws Exception {
				super.onSuccess(t);
				joinState = t;
				confirmJoin(groupId, cycleName, index);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				showProgressDialog("");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
			}

		}.execute();
	}

	private void confirmJoin(final String id, final String name, final int index) {
		// If the user is already in a circle, a confirmation dialog is shown, and confirming quits
		// that circle (joinState.getCircle()) before joining the chosen one. Otherwise the join
		// starts at once.
		if (joinState.isJoined()) {
			CirclePublicChoiceDialog
					.newInstance(getSupportFragmentManager())
					.setTopTitle("")
					.setTitle(
							"你已在一个圈子中，加入新的圈子后，你将从当前圈子退出，并清零当前圈子所有贡献。圈子1天内只能更换1次哟。")
					.setCancelText("取消").setOkText("确定加入")
					.showDialog(new DialogResultCallback() {
						@Override
						public void onDialogResult(DialogFragment df,
								Object result) {
							quitAndJoin(joinState.getCircle().getId(), id, name, index);
						}

						@Override
						public void onDialogShow(DialogFragment df) {
						}
					});
		} else {
			joinCircle(id, name, index);
		}
	}

	private void joinCircle(final String id, final String name,final int index) {

		showProgressDialog("");
		showProgressDialog("");

		// The result is treated as a Boolean: true means the join went through, and false leaves
		// the list untouched.
		new TokenCheckTask(getBaseContext(), id, "", name) {
			@Override
			protected void onSuccess(Object result) throws Exception {
			    Boolean t = (Boolean) result;
				handleResult(t);
			}

			protected void handleResult(Boolean t) throws Exception {
				super.onSuccess(t);
				if (t) {
					circleChanged = true;
					// If containsMember returns true for the loaded items and this id, the whole
					// search is reloaded from page 1. Otherwise only the tapped row's status is
					// set to 0 and that row is redrawn.
					if (ReadingCircleJoinActivity.containsMember(adapter.getItems(),id)) {
						pageIndex = 1;
						loadCircles(keyword, pageIndex , pageSize);
					} else {
						GroupInfo info = adapter.getItem(index).getData();
						info.setStatus(0);
						adapter.notifyItemChanged(index);
					}
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
			}
		}.execute();

	}

	// Leaves the current circle first, then joins the chosen one
	private void quitAndJoin(final String id, final String groupId, final String groupName, final int index) {
		new FlaggedRecordTask(this, id, false) {
			@Override
			protected void onSuccess(Object result) throws Exception {
			    ResultResponse t = (ResultResponse) result;
				handleResult(t);
			}

			protected void handleResult(ResultResponse t)
					throws Exception {
				super.onSuccess(t);
				// A null or false response stops the flow with a toast, and the chosen circle is
				// not joined. On success joinState is cleared, because the old membership is gone,
				// and the join proceeds.
				if (t != null && t.isResult()) {
					joinState = null;
					circleChanged = true;
					joinCircle(groupId, groupName, index);
				}else{
					ToastUtil.show(ReadingCircleSearchActivity.this, "退出失败，请稍后再试！");
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are notified once, when the screen closes, however many joins happened while
		// it was open.
		if (circleChanged) {
			sendEvent(new Event(EventTarget.any, DeviceInfo.EVENT_JOINED_CIRCLE_CHANGED));
		}
	}

	@Override
	protected void onRetryButtonClick() {
		super.onRetryButtonClick();
		// Retry always restarts from page 1, because the retry view is added only when page 1
		// fails.
		pageIndex = 1;
		loadCircles(keyword, pageIndex, pageSize);
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Only the search action triggers a new query, and false is returned even then, so the
		// event is not reported as consumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			KeyBoardManager.getInstance(this).hideSoftInputFromAct(this);
			startSearch();
		}
		return false;
	}

	private void startSearch() {
		// Replaces keyword with the edited text, so later load-more pages and retries use it, and
		// resets the list to page 1.
		keyword = searchEdit.getText().toString();
		pageIndex = 1;
		loadCircles(keyword, pageIndex, pageSize);
	}

	/**
	 * Every record is tagged with the rc_search page key, and callers supply the action and the
	 * target.
	 */
	public StatRecord buildStatRecord(StatAction action, String target) {
		StatRecord record = StatRecord.getNewInstance();
		record.setPage(PageKey.rc_search.name());
		record.setAction(action.name());
		record.setTarget(target);
		return record;
	}
}
