/*
 * Hosts the reading-circle tab, which shows one of four states: a network error view, a login
 * prompt, a one-time statement page in a WebView, or a two-tab pager of messages and friends.
 * refreshViewState chooses the state and reruns on retry, after the statement is accepted, and
 * when a user-info-changed event arrives. Toolbar, login and "more" popup clicks all go through
 * one onClick, and most of them log a StatRecord. These records come from buildStatEvent, always
 * tagged with the shu_you_quan page, and are written through AdStatHelper. Tab changes reported by
 * MainActivity ask the messages child to reload.
 */
package com.pelverix.fragment;

import app.device.DeviceInfo;
import app.download2.JsBridge;
import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.api.AppConfigLoader;

import analytics.AdStatHelper;

import android.accounts.NetworkErrorException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.AddBookFriendActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ReadingCircleJoinActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.BookCircleFragmentAdapter_VP;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.util.CustomClickableSpan;
import com.pelverix.util.UserManager;
import com.pelverix.widget.tl.OnTabSelectListener;
import com.pelverix.widget.tl.SegmentTabLayout;
import com.pelverix.widget.tl.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;

import webclient.JsBridgeChromeClient;

import roboguice.inject.InjectView;

public class BookCircleFragment extends SuperFragment implements View.OnClickListener, MainActivity.TabChangeListener {
	
	@InjectView(R.id.layout_book_circle_tb_no_login_tv)
	View layoutNoLoginTip;
	
	@InjectView(R.id.fg_book_circle_login_layout)
	LinearLayout layoutLogin;
	
	@InjectView(R.id.layout_book_circle_tb_login_layout)
	ViewGroup layoutLoggedIn;
	
	@InjectView(R.id.layout_book_circle_tb_back_iv)
	ImageView backIv;
	
	@InjectView(R.id.layout_book_circle_tb_add_iv)
	ImageView addIv;
	
	@InjectView(R.id.layout_book_circle_tb_stl_view)
	SegmentTabLayout segmentTabLayout;
	
	@InjectView(R.id.fg_book_circle_vp)
	ViewPager viewPager;
	
	@InjectView(R.id.fg_book_circle_wx_login_btn)
	TextView wxLoginBtn;
	
	@InjectView(R.id.fg_book_circle_else_login_tv)
	TextView elseLoginTv;
	
	@InjectView(R.id.fg_book_circle_statement_layout)
	LinearLayout layoutStatement;
	
	@InjectView(R.id.fg_book_circle_statement_wv)
	WebView statementWebView;
	
	@InjectView(R.id.fg_book_circle_statement_pro)
	ProgressBar statementProgress;
	
	@InjectView(R.id.fg_book_circle_statement_read)
	TextView statementReadBtn;

	@InjectView(R.id.error_layout)
	RelativeLayout errorLayout;
	
	
	private BookCircleFragmentAdapter_VP pagerAdapter;
	
	/**
	 * Shared by the pager adapter and the segment tab layout; the tab listener assumes position 0
	 * is the message list and position 1 the friends list.
	 */
	String[] tabTitles = new String[]{"消息列表", "我的好友"};

	/**
	 * Stays true for the first second after the view is created. During that time onTabChangedTo
	 * returns early, so tab-change callbacks fired during startup do not trigger a reload.
	 */
	private boolean autoPopupAllowed = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		User u = UserManager.getCurrentUser();
		Map<String,String> params=new HashMap<>();
		// Temporary users are logged as "临时用户" just like a missing user, and only other users are
		// logged as "正式用户".
		params.put("status",u==null||u.isTempUser()?"临时用户":"正式用户");
		AdStatHelper.addToDB(buildStatEvent(StatAction.view, PageKey.page_self.name(),params).addPageHistoryMap(getPageHistory()));


		// Registering with MainActivity is what routes tab switches to onTabChangedTo.
		MainActivity.registerTabListener(getActivity(), this);
		this.refreshViewState();
		this.bindClicks();
		// After 1000 ms the flag drops to false, and later tab changes can then reload messages.
		segmentTabLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoPopupAllowed = false;
			}
		}, 1000);
	}

	private void bindClicks() {
		this.addIv.setOnClickListener(this);
		this.wxLoginBtn.setOnClickListener(this);
		this.backIv.setOnClickListener(this);
		this.elseLoginTv.setOnClickListener(this);
		this.statementReadBtn.setOnClickListener(this);
		setupPager();
	}
	
	private void setupPager() {
		// Uses the child fragment manager, so the pages are nested fragments that belong to this
		// fragment.
		this.pagerAdapter = new BookCircleFragmentAdapter_VP(getChildFragmentManager(), tabTitles);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.segmentTabLayout.setTabData(tabTitles);
		this.segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// Tab selection drives the pager, and onPageSelected below drives the tab back,
				// which keeps swipes and taps in sync.
				viewPager.setCurrentItem(position);
				String target = position == 0 ? "消息列表" : "我的好友";
				AdStatHelper.addToDB(buildPageInfo(StatAction.click, target));
			}

			@Override
			public void onTabScroll(SlidingTabLayout layout, int scrollX, int tabLeft, int tabWidth, int oldScrollX) {

			}

			@Override
			public void onTabReselect(int position) {

			}
		});
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				segmentTabLayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	private void loadStatementPage() {
		// The progress bar stays visible until onPageFinished hides it, and that callback is also
		// where the read button gets enabled.
		this.statementProgress.setVisibility(View.VISIBLE);
		this.statementWebView.getSettings().setCacheMode(WebViewActivity.getCacheMode());
		this.statementWebView.getSettings().setJavaScriptEnabled(true);
		this.statementWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		this.statementWebView.getSettings().setDomStorageEnabled(true);
		// setMediaPlaybackRequiresUserGesture is called only at API 17 and up, and the
		// mixed-content mode only at API 21 and up.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			this.statementWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			this.statementWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		this.statementWebView.getSettings().setAppCachePath(SupperApplication.getAppContext().getCacheDir().getAbsolutePath());
		this.statementWebView.getSettings().setAllowFileAccess(true);
		this.statementWebView.getSettings().setAppCacheEnabled(true);
		this.statementWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				statementReadBtn.setEnabled(true);
				statementProgress.setVisibility(View.GONE);
			}
		});
		String url;
		// The URL comes from the loaded remote config when present, otherwise from the built-in
		// default. A non-empty suffix resource is then appended.
		if(AppConfigLoader.getUrlInfo()!=null){
			url=AppConfigLoader.getUrlInfo().getCircleStatementUrl();
		} else {
			url ="https://activity.bookapp.example/free-read/circle-statement.html";
		}
		String depositHtmlSuffix= getResources().getString(R.string.about_h5_suffix);
		if(StringUtil.isNotEmpty(depositHtmlSuffix)) {
			url = CustomClickableSpan.appendUrlSuffix(url, depositHtmlSuffix);
		}
		this.statementWebView.loadUrl(url);
		this.statementWebView.setWebChromeClient(new JsBridgeChromeClient("android_hostsdk", JsBridge.class));
	}
	
	
	private void refreshViewState() {
		// Without a network, only the error view is shown and the method returns, leaving the
		// other layouts as they were.
		if (!NetworkUtil.isAvailable(getActivity())) {
			errorLayout.setVisibility(View.VISIBLE);
			showErrorIn(errorLayout, new NetworkErrorException());
			return;
		}
		removeErrorView();
		User u = UserManager.getCurrentUser();
		// A temporary user counts as not logged in and gets the login prompt.
		boolean loggedIn = u != null && !u.isTempUser();
		if (loggedIn) {
			boolean hasShowStatement = UserManager.isCircleStatementRead();
			// Until the statement is accepted, the statement page replaces the toolbar and pager,
			// and the no-login tip stays visible.
			if (!hasShowStatement) {
				AdStatHelper.addToDB2(buildPageInfo(StatAction.view, "声明"));
				this.layoutStatement.setVisibility(View.VISIBLE);
				this.layoutLoggedIn.setVisibility(View.GONE);
				this.viewPager.setVisibility(View.GONE);
				this.layoutNoLoginTip.setVisibility(View.VISIBLE);
				this.layoutLogin.setVisibility(View.GONE);
				loadStatementPage();
				return;
			} else {
				// The message-list view event is logged only when the logged-in layout was not
				// already visible, so repeated refreshes do not log it again.
				if (this.layoutLoggedIn.getVisibility() != View.VISIBLE) {
					AdStatHelper.addToDB(buildPageInfo(StatAction.view, "消息列表"));
				}
			}
			this.layoutLoggedIn.setVisibility(View.VISIBLE);
			this.viewPager.setVisibility(View.VISIBLE);
			this.layoutNoLoginTip.setVisibility(View.GONE);
			this.layoutLogin.setVisibility(View.GONE);
			this.layoutStatement.setVisibility(View.GONE);
		} else {
			// 未登录
			this.layoutNoLoginTip.setVisibility(View.VISIBLE);
			this.layoutLogin.setVisibility(View.VISIBLE);
			this.layoutStatement.setVisibility(View.GONE);
			this.layoutLoggedIn.setVisibility(View.GONE);
			this.viewPager.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fg_book_circle_layout;
	}
	
	@Override
	protected void onRetry() {
		// Hides the error view, recomputes the state, and tells the messages child to reload its
		// list.
		this.errorLayout.setVisibility(View.GONE);
		this.refreshViewState();
		sendEvent(new Event(findLocation(BookCircleFragment_Message.class), DeviceInfo.EVENT_CIRCLE_MESSAGES_RELOAD));
	}
	
	@Override
	public void onClick(View v) {
		// Toolbar and login views are matched by reference, and popup items by id, because the
		// popup layout is inflated again each time it opens.
		if (v==wxLoginBtn) {
			AdStatHelper.addToDB2(buildPageInfo(StatAction.click, "微信登录_button"));
			startActivity(LoginActivityNew.createPlatformLoginIntent(getActivity(), "weixin"));
		} else if (v == this.elseLoginTv) {
			AdStatHelper.addToDB2(buildPageInfo(StatAction.click, "其他登录_button"));
			startActivity(LoginActivityNew.createDefaultIntent(getActivity()));
		} else if (v == this.addIv) {
			AdStatHelper.addToDB(buildPageInfo(StatAction.click, "更多_button"));
			this.showMorePopup();
		} else if (v == this.backIv) {
			if(getActivity()!=null){
				getActivity().finish();
			}
		} else if (v == this.statementReadBtn) {
			AdStatHelper.addToDB(buildPageInfo(StatAction.click, "声明"));
			// Persisting the read flag makes the following refreshViewState, and every later one,
			// skip the statement page.
			UserManager.setCircleStatementRead(true);
			refreshViewState();
		}else if(v.getId()==R.id.popup_book_circle_add_friend_layout){
			AdStatHelper.addToDB(buildPageInfo(StatAction.click, "添加好友_button"));
			dismissPopup();
			startActivity(AddBookFriendActivity.newIntent(getActivity()));
		}else if(v.getId()==R.id.popup_book_circle_add_circle_layout){
			AdStatHelper.addToDB(buildPageInfo(StatAction.click, "加入圈子_button"));
			dismissPopup();
			startActivity(ReadingCircleJoinActivity.createIntent(getActivity()));
		}else if(v.getId()==R.id.popup_book_circle_question_layout){
			AdStatHelper.addToDB(buildPageInfo(StatAction.click, "常见问题"));
			dismissPopup();
			openFaq();
		}
	}

	private void showMorePopup() {
		if(getActivity()==null) return ;
		this.ensureInflater();
		View mMoreView = this.inflater.inflate(R.layout.popup_book_circle_add, null);
		// The top padding is 50dp plus the status bar height, so the menu starts below the
		// toolbar; at density 3 that is 150 px plus the status bar.
		mMoreView.setPadding(0,DensityUtil.dip2px(getActivity(),50f)+ MainActivity.getStatusBarHeight(getActivity()),0,0);
		final int height = SupperApplication.getScreenHeight();
		mMoreView.findViewById(R.id.popup_book_circle_add_friend_layout).setOnClickListener(this);
		mMoreView.findViewById(R.id.popup_book_circle_add_circle_layout).setOnClickListener(this);
		mMoreView.findViewById(R.id.popup_book_circle_question_layout).setOnClickListener(this);
		// Any popup still open is dismissed first, so at most one exists at a time.
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		// A focusable popup spanning full width and screen height acts as a backdrop, and the root
		// click listener dismisses it when the user taps outside the items.
		this.popupWindow = new PopupWindow(mMoreView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		mMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SupperActivity.clearOnDismissListener(popupWindow);
			}
		});
		// With clipping disabled and showAtLocation at 0,0, the popup can cover the status bar
		// area.
		this.popupWindow.setClippingEnabled(false);
		this.popupWindow.showAtLocation(mGlobalView, Gravity.NO_GRAVITY, 0, 0);
	}

	private void openFaq() {
		String url;
		// Resolves the FAQ URL the same way as the statement page: remote config first, then the
		// default, then the optional suffix.
		if(AppConfigLoader.getUrlInfo()!=null){
			url=AppConfigLoader.getUrlInfo().getCircleFAQ();
		} else {
			url ="https://activity.bookapp.example/free-read/circle-ask.html?hostsdk=fullscreen";
		}
		String depositHtmlSuffix= getResources().getString(R.string.about_h5_suffix);
		if(StringUtil.isNotEmpty(depositHtmlSuffix)) {
			url = CustomClickableSpan.appendUrlSuffix(url, depositHtmlSuffix);
		}
		startActivity(WebViewActivity.createIntent(getActivity(),"常见问题",url, false));
	}

	@Override
	public void onTabChangedTo(int targetBageCount) {
		try {
			if (this.autoPopupAllowed) {
				return;
			}
			// Only a value of 2 triggers the messages reload; any exception here is printed and
			// swallowed.
			if (targetBageCount == 2) {
				sendEvent(new Event(findLocation(BookCircleFragment_Message.class), DeviceInfo.EVENT_CIRCLE_MESSAGES_RELOAD));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getTabIndex2() {
		// Asks MainActivity for this fragment's tab position and falls back to 2 when hosted
		// elsewhere.
		if(getActivity() instanceof MainActivity) {
			return ((MainActivity) getActivity()).getTabPosition(BookCircleFragment.class);
		}
		return 2;
	}

	@Override
	public void onResume() {
		super.onResume();
		PageStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// On pause, the page stat is closed with a record built from this class name and the page
		// parameters.
		PageStat.onPause(this,PageStat.get_act_sr(getClass().getName(), getPageParams()));
	}

	@Override
	public void executeEvent(Event event) {
		super.executeEvent(event);
		if(event==null) return ;
		// EVENT_USER_INFO_CHANGED triggers a view-state refresh, posted to the UI thread.
		if(event.getWhat()== DeviceInfo.EVENT_USER_INFO_CHANGED){
			postRunOnUi(new UITask() {
				@Override
				public void run() {
					refreshViewState();
				}
			});
		}
	}

	/**
	 * 构造stat事件
	 *
	 * @param action 事件名
	 * @param target 目标
	 */
	public static StatRecord buildPageInfo(StatAction action, String target) {
		// Same as buildStatEvent with no parameters, so actionParams is left unset.
		return buildStatEvent(action,target,null);
	}

	/**
	 * 构造stat事件
	 *
	 * @param action 事件名
	 * @param target 目标
	 * @param params 动作参数(数组或对象)
	 */
	public static StatRecord buildStatEvent(StatAction action, String target,Object params) {
		// params are serialized to JSON with Gson. If serialization fails, the record is still
		// returned without actionParams.
		StatRecord sr = StatRecord.getNewInstance();
		sr.setAction(action.name());
		sr.setTarget(target);
		sr.setPage(PageKey.shu_you_quan.name());
		if(params!=null) {
			try {
				sr.setActionParams(GsonUtil.getGson().toJson(params));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sr;
	}

}
