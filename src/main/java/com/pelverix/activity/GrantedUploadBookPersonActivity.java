/*
 * A book's reward leaderboard screen that pages through reward records into a pull-to-refresh
 * list, shows the reward totals in a footer, and lets the user send a reward from a balance field.
 * loadRewards feeds the list and footer. The busy flag, end flag and currentPage it keeps decide
 * whether a bottom pull fetches the next page. Sending validates the typed amount in onClick, then
 * reward runs CheckAccountTask. On success it lowers the shown balance, broadcasts an event and
 * reloads page 1.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.device.DeviceInfo;
import tasks.BookDetailTask;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.SpecialBookGrantedAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.GrantedBookItem;
import com.pelverix.model.RewardPage;
import com.pelverix.model.User;
import com.pelverix.task.CheckAccountTask;
import com.pelverix.task.UserInfoSyncTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

public class GrantedUploadBookPersonActivity extends SupperActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {

	@InjectView(R.id.layout_special_for_dialog_balance_layout)
	View balanceLayout;

	@InjectView(R.id.layout_special_for_dialog_balance)
	TextView balanceText;

	@InjectView(R.id.layout_special_for_dialog_editNum)
	EditText numberEdit;

	@InjectView(R.id.layout_special_for_dialog_dice)
	View diceView;

	@InjectView(R.id.layout_special_for_dialog_cancel)
	TextView cancelView;

	@InjectView(R.id.act_special_bla_listView)
	PullToRefreshListView listView;

	private TextView totalPersonText;
	private TextView totalGoldText;

	private SpecialBookGrantedAdapter rewardAdapter;
	private Book book;

	private int goldBalance;
	private int rewardGold;

	private int personCount;

	/**
	 * Guards against overlapping page loads; set in onPreExecute and cleared in onFinally whether
	 * the load succeeds or fails.
	 */
	private boolean loadingRewards = false;
	private boolean loadingUser = false;
	/**
	 * Copied from each loaded page's isEnd(); once true, onBottomRefresh stops requesting further
	 * pages.
	 */
	private boolean rewardsEnd = false;

	/**
	 * Updated only when a load returns items, so an empty page never advances it.
	 */
	private int currentPage = 1;

	@Override
	protected ActionBarConfig onActionBarCreate() {
		// onCreate returns right after super.onCreate when this is still null, so with no book no
		// listener, adapter or load is ever set up.
		book = (Book) getSerializableData();
		return new ActionBarConfig("打赏榜");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (book == null)
			return;
		loadInflater();
		initFooter();
		rewardAdapter = new SpecialBookGrantedAdapter(this);
		listView.setAdapter(rewardAdapter);
		listView.setOnRefreshListener(this);
		cancelView.setOnClickListener(this);
		diceView.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);

		loadRewards(1, true);

		User user = UserManager.getLoginUser();
		if (user != null) {
			// With no logged-in user goldBalance stays 0, so any typed amount later fails the
			// balance check in onClick and opens the recharge dialog.
			goldBalance = (int) user.getAndroidGoldNum();
			if (goldBalance > 0) {
				String text = goldBalance + " 金币";
				balanceText.setText(text);
			} else {
				balanceText.setText("无可用金币，请充值");
			}
		} else {
			balanceText.setText("");
		}

		numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only "done", just hides the keyboard; returning true
				// consumes it.
				KeyBoardManager.getInstance(GrantedUploadBookPersonActivity.this).hideSoftInputFromView(numberEdit);
				return true;
			}
		});

		// Taps on the rest of the screen land in the final else of onClick, which hides the
		// keyboard.
		getGlobalView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == diceView) {
			// nextInt(191) yields 0..190, so the suggested amount is 10..200.
			int randomNum = new Random().nextInt(191) + 10;
			String randomStr = String.valueOf(randomNum);
			numberEdit.setText(randomStr);
			reportClick("书籍-随机金额");
		} else if (v == cancelView) {
			// The cancel view acts as the send button. Checks run in order: empty text, unparsable
			// text (letters or a number beyond int range), zero or negative, then more than
			// goldBalance. For example, a balance of 50 and input 80 opens the recharge dialog
			// instead of sending.
			String numStr = numberEdit.getText().toString().trim();
			if (StringUtil.isEmpty(numStr)) {
				ToastUtil.show(this, "请输入打赏金额");
				return;
			}
			int num = 0;
			try {
				num = Integer.parseInt(numStr);
			} catch (Exception e) {
				ToastUtil.show(this, "输入不合法");
				return;
			}
			if (num <= 0) {
				ToastUtil.show(this, "打赏金币数必须>0");
				return;
			}
			if (num > goldBalance) {
				showRechargeDialog();
				return;
			}
			reward(num);
			// Logged as soon as the request starts, before its outcome is known.
			Map<String, String> params = new HashMap<String, String>();
			params.put("Reward_Done", "书籍-打赏金额 = " + num);
			StatUtil.onEvent(this, "Reward_Done", params);
			KeyBoardManager.getInstance(this).hideSoftInputFromView(numberEdit);
		} else if (v == balanceLayout) {
			reportClick("书籍-充值");
			// The click is reported even when shouldIntercept then blocks the navigation.
			if (StatUtil.shouldIntercept(this))
				return;
			startActivity(R1Activity.createIntent(this, "打赏"));
		} else {
			KeyBoardManager.getInstance(this).hideSoftInputFromView(numberEdit);
		}
	}

	private void reportClick(String let) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Reward_Click", let);
		StatUtil.onEvent(this, "Reward_Click", map);
	}

	private void initFooter() {
		View footerView = inflater.inflate(R.layout.layout_granted_footer, null);
		totalPersonText = (TextView) footerView.findViewById(R.id.layout_granted_footer_total_pnumber);
		totalGoldText = (TextView) footerView.findViewById(R.id.layout_granted_footer_total_gnumber);
		listView.addFooterView(footerView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rewardAdapter != null)
			rewardAdapter.destroy();
	}

	/**
	 * showProgress is true for page-1 loads and false for bottom paging, which relies on the
	 * list's own indicator.
	 */
	private void loadRewards(int page, boolean showProgress) {
		if (loadingRewards)
			return;
		if (showProgress) {
			showProgressDialog("加载中...");
		}
		new BookDetailTask(this, book.getBookID(), page) {
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				loadingRewards = true;
			}

			@Override
			protected void onSuccess(Object result) throws Exception {
			    RewardPage rewardPage = (RewardPage) result;
				super.onSuccess(rewardPage);
				if (rewardPage == null)
					return;
				rewardsEnd = rewardPage.isEnd();
				// Footer texts are rewritten only when the count or gold total differs from the
				// last values seen.
				if (rewardPage.getCount() != personCount || rewardPage.getNum() != rewardGold) {
					personCount = rewardPage.getCount();
					rewardGold = rewardPage.getNum();
					String personStr = "共" + personCount + "人打赏";
					String goldStr = "获得 " + rewardGold + "金币";
					totalPersonText.setText(personStr);
					totalGoldText.setText(goldStr);
				}

				List<GrantedBookItem> grantedBookItems = rewardPage.getRewards();
				// An empty page returns before clearing, so the current items and currentPage stay
				// as they were.
				if (grantedBookItems == null || grantedBookItems.size() == 0)
					return;
				// A getType() of 1 replaces the list instead of appending. The same value becomes
				// currentPage for the next bottom pull.
				if (getType() == 1) {
					rewardAdapter.clearItems();
				}
				currentPage = getType();
				for (GrantedBookItem item : grantedBookItems) {
					rewardAdapter.addItem(item, null);
				}
			};

			@Override
			protected void onFinally() throws RuntimeException {
				// Always ends both refresh indicators and redraws the adapter, so a failed load
				// still releases the pull gesture.
				super.onFinally();
				closeProgressDialog();
				loadingRewards = false;
				listView.setTopRefreshComplete();
				listView.setBottomRefreshComplete();
				rewardAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Re-checks against the freshly read user's balance rather than goldBalance. With no user the
	 * check is skipped and a null user id is sent.
	 */
	private void reward(final int num) {
		// 没有登录用户也能打赏
		User u = UserManager.getLoginUser();
		if (u != null && u.getAndroidGoldNum() < num) {
			showRechargeDialog();
			return;
		}
		// Disabled for the duration of the request to block a double send; onFinally re-enables
		// it.
		cancelView.setEnabled(false);
		CheckAccountTask task = new CheckAccountTask(this, book.getBookID(), u == null ? null : u.getUserID(), num) {
			protected void handleBuyResult(Boolean aBoolean) throws Exception {
				super.onSuccess(aBoolean);

				ToastUtil.show(SupperApplication.getInstance(), "打赏成功");

				numberEdit.setText("");
				// Lowers the shown balance locally, for example 120 minus a 30 reward shows "90
				// 金币", before the user reload.
				goldBalance = goldBalance - num;
				String text = goldBalance + " 金币";
				balanceText.setText(text);

				Event evt = new Event(EventTarget.any, DeviceInfo.EVENT_BOOK_REWARD_SENT);
				sendEvent(evt);
				// Reloads page 1 with a progress dialog so the new reward and totals appear.
				refresh();

				User u = UserManager.getLoginUser();
				if (u != null) {
					loadUser(u.getUserID());
				}
			};

			@Override
			protected void onSuccess(Object o) throws Exception {
				handleBuyResult((Boolean) o);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				cancelView.setEnabled(true);
			}
		};
		task.execute();
	}

	private void refresh() {
		loadRewards(1, true);
	}

	private void loadUser(String userId) {
		// Skips the call when a sync is already running; the flag is cleared in onFinally.
		if (loadingUser)
			return;
		loadingUser = true;
		new UserInfoSyncTask(this, userId) {

			@Override
			protected void onSuccess(Object result) throws Exception {
			    User user = (User) result;
				handleUser(user);
			}

			@Override
			protected void onException(Exception ex) throws RuntimeException {
				super.onException(ex);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				loadingUser = false;
			}

			protected void handleUser(User user) throws Exception {

			};

		}.execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.act_special_book_granted;
	}

	@Override
	public void onTopRefresh() {
		refresh();
	}

	@Override
	public boolean onBottomRefresh() {
		// Returns false when the last page was reached or a load is running. Otherwise it requests
		// currentPage + 1 without a dialog, so after page 2 it asks for page 3.
		if (rewardsEnd || loadingRewards)
			return false;
		loadRewards(currentPage + 1, false);
		return true;
	}

}
