/*
 * Shows a paged list of book-and-user hits for one title and lets the user add those users as
 * friends, open their profiles or open a book. FriendListTask fetches each page using the title
 * from the intent. Pull-to-refresh reloads page 1 and load-more asks for page + 1. The loading
 * flag allows only one request at a time, and each success rewrites the adapter rows and the page
 * counter. Taps are routed by an action code to friend requests or profile pages, and IM contact
 * callbacks rebind the rows. A statement popup must be agreed to, or the activity finishes. Views,
 * clicks and rows revealed by scrolling are recorded as stat events.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import analytics.AdStatHelper;

import app.api.AppConfigLoader;
import app.download2.JsBridge;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import com.core.sdk.core.ActionBarConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.BookFriendRecommendListAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.BookHitItem;
import com.pelverix.model.DataEndItem;
import com.pelverix.model.DividerItem;
import com.pelverix.model.FriendStatus;
import com.pelverix.model.User;
import com.pelverix.model.UserListPage;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.FriendListTask;
import com.pelverix.util.UserManager;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import webclient.JsBridgeChromeClient;

import roboguice.inject.InjectView;

/**
 * The activity is its own row-click, load-more and pull-to-refresh handler, so the list and the
 * PtrFrameLayout call straight back into the methods below.
 */
public class BookFriendRecommendListActivity extends SupperActivity implements WrapRecyclerView.OnItemClickListener, WrapRecyclerView.OnLoadMoreListener, PtrHandler {

    /**
     * The "title" extra is read back in onActionBarCreate. It becomes the action bar text, the
     * keyword sent to FriendListTask and the "keyword" page param on every stat record.
     */
    public static Intent createIntent(Context context, String bookTitle) {
        Intent intent = new Intent(context, BookFriendRecommendListActivity.class);
        intent.putExtra("title", bookTitle);
        return intent;
    }

    /**
     * onCreate takes both the refresh header and the list from this frame and casts them to
     * PtrRefreshHeader and WrapRecyclerView, so the layout must supply those types.
     */
    @InjectView(R.id.act_book_friend_list_ptr)
    PtrFrameLayout ptrFrame;
    private WrapRecyclerView recyclerView;
    private BookFriendRecommendListAdapter adapter;
    private String title;
    /**
     * Copied from isEnd() on every non-null success, including empty pages; while true, onLoadMore
     * refuses to start a request.
     */
    private boolean endReached;
    /**
     * Set in loadData and cleared only in onFinally; refresh, load-more and loadData itself all
     * return early while it is true.
     */
    private boolean loading;
    private TextView countView;

    /**
     * Registered in onCreate and removed in onDestroy. On success it rebinds every row with the
     * class-name payload, so friend-state views refresh after contact changes. Errors are ignored.
     */
    ConversationListener<List<IMUser>> imListener = new ConversationListener<List<IMUser>>() {
        @Override
        public void onSuccess(List<IMUser> localUsers) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), BookFriendRecommendListActivity.class.getName());
                }
            });
        }

        @Override
        public void onError(Exception e) {

        }
    };

    @Override
    protected ActionBarConfig onActionBarCreate() {
        title = getIntent().getStringExtra("title");
        ActionBarConfig actionBarConfig = new ActionBarConfig(title);
        // The only action bar item is a clickable "声明" label; its clicks reach onActionBarClick,
        // which logs a stat and reopens the statement popup.
        ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(getTopTextView("声明", 16));
        item.setClickable(true);
        List<ActionBarConfig.ActionBarItem> items = new ArrayList<>();
        items.add(item);
        actionBarConfig.setItems(items);
        return actionBarConfig;
    }


    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        //统计
        AdStatHelper.addToDB(buildEvent(StatAction.click, "声明_button", null));
        showStatementPopup(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_friend_list_layout;
    }

    /**
     * The last page that actually added rows, starting at 1. It is reset to 1 on any page-1
     * success, even an empty one.
     */
    private int page = 1;

    /**
     * Row actions pass position[0] as the adapter position and position[1] as an action code. Code
     * 1 sends a friend request and code 2 opens the user's profile; other codes, non-hit rows and
     * hits without a user are ignored.
     */
    private ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder itemHolder, View view, int... position) {
            Object item = itemHolder.getData();
            if (!(item instanceof BookHitItem)) {
                return;
            }
            final BookHitItem hitItem = (BookHitItem) item;
            if (hitItem.getUser() == null) {
                return;
            }
            int code = position[1];
            if (code == 1) {
                //统计
                AdStatHelper.addToDB(buildEvent(StatAction.click, "加好友_button"
                        , hitItem.createUploadParams()));
                checkAddFriend(hitItem.getUser().getId(), position[0]);
            } else if (code == 2) {
                //统计
                AdStatHelper.addToDB(buildEvent(StatAction.click, "用户昵称_button"
                        , hitItem.createUploadParams()));
                startActivity(PersonHomePageActivityNew.getStartIntent(BookFriendRecommendListActivity.this, hitItem.getUser().getId()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统计
        AdStatHelper.addToDB(buildEvent(StatAction.view, PageKey.page_self.name(), null)
                .addPageHistoryMap(getPageHistoryMap()));
        ptrFrame.setPtrHandler(this);
        // The header is also registered as a UI handler so it can follow the pull and refresh
        // states of the frame.
        PtrRefreshHeader ptrHeaderView = (PtrRefreshHeader) ptrFrame.getHeaderView();
        ptrFrame.addPtrUIHandler(ptrHeaderView);
        recyclerView = (WrapRecyclerView) ptrFrame.getContentView();
        adapter = new BookFriendRecommendListAdapter(this);
        // Stable ids let the partial notifyItemRangeChanged and notifyItemChanged calls rebind
        // rows in place instead of treating them as new.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        initHeaderView();
        initFooterView();
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // The first load uses page 1 and shows the progress dialog; later loads from refresh or
        // load-more do not.
        loadData(true, page);
        IMHelper.getInstance().addContactListener(imListener);
        // View.post runs the check after the view is attached, so the popup's showAtLocation has a
        // decor window to anchor to.
        mGlobalView.post(new Runnable() {
            @Override
            public void run() {
                if (!UserManager.isStatementAgreed(BookFriendRecommendListActivity.class.getName())) {
                    showStatementPopup(BookFriendRecommendListActivity.this);
                }
            }
        });
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // A refresh that starts during another load is dropped, but the running load's onFinally
        // still calls refreshComplete, so the pull indicator does not stay open.
        if (loading) {
            return;
        }
        loadData(false, 1);
    }

    @Override
    public boolean onLoadMore() {
        if (loading) {
            return false;
        }
        if (endReached) {
            return false;
        }
        // Asks for the next page, but page itself changes only after a non-empty success or a
        // first-page reload, so a failed or empty response leaves it as is and the next attempt
        // asks for the same number.
        loadData(false, page + 1);
        return true;
    }

    @Override
    public void onItemClick(View parent, int pos) {
        // Row clicks log a "书籍_item" stat before any permission checks, so rejected clicks are
        // recorded too.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        final Object obj = adapter.getItem(pos).getData();
        if (!(obj instanceof BookHitItem)) {
            return;
        }

        //统计
        AdStatHelper.addToDB(buildEvent(StatAction.click, "书籍_item"
                , ((BookHitItem) obj).createUploadParams()));

        if (((BookHitItem) obj).getUser() == null || StringUtil.isEmpty(((BookHitItem) obj).getUser().getId())) {
            return;
        }

        // Book details open only when the friend state is DELETE or OWN; any other state shows a
        // toast asking the user to add the friend first.
        FriendStatus friendStatus = PersonHomePageActivityNew.getFriendState(1, ((BookHitItem) obj).getUser().getId());
        if (friendStatus != FriendStatus.DELETE && friendStatus != FriendStatus.OWN) {
            ToastUtil.show(this, "需添加好友以获得用户授权");
            return;
        }
        Book book = ((BookHitItem) obj).getBook();
        if (book == null) {
            return;
        }

        startActivity(BookDetailsActivity.buildBookIntent(
                this, book.getId(), book.getTitle(), BookFriendRecommendListActivity.class.getSimpleName()));
    }

    /**
     * Runs one FriendListTask at a time. Example: with page = 2, load-more requests 3. A success
     * with 5 items and isEnd true sets page to 3 and appends 10 rows: each hit followed by a
     * DividerItem, except the last, which is followed by a DataEndItem.
     */
    private void loadData(final boolean showProgress, final int requestPage) {
        if (loading) {
            return;
        }
        loading = true;
        new FriendListTask(this, requestPage, this.title) {

            @Override
            protected void onSuccess(UserListPage t) throws Exception {
                super.onSuccess(t);
                // A null page returns before endReached or the list is touched, but onFinally
                // still resets the loading flags.
                if (t == null) {
                    return;
                }
                endReached = t.isEnd();
                // getPage() is the page this task requested. Only page 1 clears the adapter,
                // resets page and shows the total from getUserCount in the header.
                if (getPage() == 1) {
                    adapter.clearItems();
                    page = 1;
                    countView.setText(String.format(Locale.getDefault(), "共%d本", t.getUserCount()));
                }
                List<BookHitItem> items = t.getItems();
                // An empty page leaves page unchanged. After a page-1 request the list is now
                // empty; otherwise existing rows stay.
                if (items == null || items.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    page = getPage();
                    for (int i = 0; i < items.size(); i++) {
                        BookHitItem item = items.get(i);
                        adapter.addItem(item, null, itemClickListener);
                        if (endReached && i == items.size() - 1) {
                            adapter.addItem(new DataEndItem(), null);
                        } else {
                            adapter.addItem(new DividerItem(), null);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("正在加载...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Clearing loading here rather than in onSuccess lets the next refresh or
                // load-more proceed after a null result as well.
                loading = false;
                if (showProgress) {
                    closeProgressDialog();
                }
                // Closes the pull indicator whichever path started the request, including a
                // refresh that was dropped while this request ran.
                if (ptrFrame.isRefreshing()) {
                    ptrFrame.refreshComplete();
                }
                // The load-more footer is reset after every request, so a failed or empty load can
                // be retried by scrolling again.
                recyclerView.refreshLoadMoreComplete();
            }
        }.execute();
    }

    /**
     * The highest last-visible position already scanned for view stats; scrolls that reveal
     * nothing past it are skipped.
     */
    private int lastReportedPosition = -1;
    /**
     * Used as a set of "key_<userId>" strings, so each user's view stat is logged at most once per
     * activity; the stored values are unused.
     */
    private Map<String, Object> reportedKeys = new HashMap<>();
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (adapter == null || adapter.getItemCount() < 1) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) BookFriendRecommendListActivity.this.recyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // With only countView as a header, the header count is 1 and headOffset is 0. Example:
            // first visible 0 and last visible 5 scan adapter items 0 to 4, then
            // lastReportedPosition becomes 5.
            int headOffset = BookFriendRecommendListActivity.this.recyclerView.getHeaderViewCount() - 1;
            if (firstVisibleItemPosition < headOffset) {
                return;
            }
            if (lastVisibleItemPosition <= lastReportedPosition) {
                return;
            }
            int startPositon = firstVisibleItemPosition - headOffset;
            int endPositon = lastVisibleItemPosition;
            // Any exception, such as a hit without a user, ends the scan before
            // lastReportedPosition is updated, so the same range is scanned again on the next
            // scroll.
            try {
                for (int i = startPositon; i < endPositon; i++) {
                    ItemHolder itemHolder = adapter.getItem(i);
                    Object object = itemHolder.getData();
                    if (object instanceof BookHitItem) {
                        String uniqKey = "key_" + (((BookHitItem) object).getUser().getId());
                        if (!reportedKeys.containsKey(uniqKey)) {
                            //统计
                            AdStatHelper.addToDB(buildEvent(StatAction.view, "书籍_item"
                                    , ((BookHitItem) object).createUploadParams()));
                            reportedKeys.put(uniqKey, "");
                        }
                    }
                }
                lastReportedPosition = endPositon;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing without a current user. A temporary user is sent through CheckLoginHighTask,
     * and all rows are then rebound. Otherwise the friend state decides: NONE and DELETE return
     * silently, WAIT shows a pending toast, and any other state sends a contact request.
     */
    private void checkAddFriend(String toUserID, final int position) {
        User currentUser = UserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        if (currentUser.isTempUser()) {
            new CheckLoginHighTask(BookFriendRecommendListActivity.this) {
                @Override
                protected void onSuccess(Void t) throws Exception {
                    super.onSuccess(t);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), BookFriendRecommendListActivity.class.getName());
                }
            }.execute();
            return;
        }
        FriendStatus friendStatus = PersonHomePageActivityNew.getFriendState(1, toUserID);
        if (friendStatus == FriendStatus.NONE || friendStatus == FriendStatus.DELETE) {
            return;
        } else if (friendStatus == FriendStatus.WAIT) {
            ToastUtil.show(this, "等待审核!");
            return;
        }
        // The request is sent with an empty message. Both callbacks post back through postRunOnUi,
        // and success rebinds only the tapped row with the class-name payload.
        IMHelper.getInstance().addContact2(toUserID, "",new ConversationCategory(){
            @Override
            public void onSuccess() {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position, BookFriendRecommendListActivity.class.getName());
                        ToastUtil.show(BookFriendRecommendListActivity.this, "请在【消息中心】查看好友申请结果!");
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        ToastUtil.show(BookFriendRecommendListActivity.this, "添加好友失败，请稍后再试!");
                    }
                });
            }
        });
    }

    private void initHeaderView() {
        loadInflater();
        // This header row is built in code and stays empty until a page-1 success writes the
        // "共%d本" total into it.
        countView = new TextView(this);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countView.setTextColor(0xff9a9a9a);
        countView.setGravity(Gravity.BOTTOM);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 30));
        layoutParams.leftMargin = DensityUtil.dip2px(this, 15);
        layoutParams.rightMargin = DensityUtil.dip2px(this, 15);
        countView.setLayoutParams(layoutParams);
        recyclerView.addHeaderView(countView);
    }

    private void initFooterView() {
        loadInflater();
        // Inflating with the list as parent but not attached gives the footer layout params from
        // that parent. When params exist they are changed in place; otherwise new 45dp ones are
        // set.
        View loadmoreFooter = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams params = loadmoreFooter.getLayoutParams();
        int height = DensityUtil.dip2px(this, 45);
        if (params == null) {
            loadmoreFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DensityUtil.dip2px(this, 45);

        }
        // The inflated view is wrapped in SignDetailActivity.LoadMoreFooter and becomes the footer
        // that refreshLoadMoreComplete resets after each load.
        recyclerView.setOnLoadMoreView(new SignDetailActivity.LoadMoreFooter(loadmoreFooter));
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull-to-refresh is allowed only when the list cannot scroll further up, which is when it
        // sits at its top.
        return !this.recyclerView.canScrollVertically(-1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the IM listener matters because IMHelper is a singleton and would otherwise
        // keep calling into this destroyed activity and its adapter.
        if (adapter != null) {
            adapter.destroy();
        }
        IMHelper.getInstance().removeContactListener(imListener);
    }

    /**
     * 显示声明弹窗，未同意时关闭当前页面
     */
    public static void showStatementPopup(final Activity activity) {
        // Agreement is stored under the calling activity's class name, so any activity can reuse
        // this popup with its own flag. The button stays disabled until the page finishes loading,
        // and reads "关闭" once the user has agreed.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_statement_layout, null);
        int statementHeight = SupperApplication.getScreenHeight();
        final TextView statementRead = (TextView) contentView.findViewById(R.id.popup_statement_read);
        statementRead.setEnabled(false);
        statementRead.setText(UserManager.isStatementAgreed(activity.getClass().getName()) ? "关闭" : "阅读并同意");
        final ProgressBar statementPro = (ProgressBar) contentView.findViewById(R.id.popup_statement_pro);
        statementPro.setVisibility(View.VISIBLE);
        WebView statementWv = (WebView) contentView.findViewById(R.id.popup_statement_wv);
        statementWv.getSettings().setCacheMode(WebViewActivity.getCacheMode());
        statementWv.getSettings().setJavaScriptEnabled(true);
        statementWv.getSettings().setDefaultTextEncodingName("UTF-8");
        statementWv.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)//不需要用户操作即播放视频
            statementWv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statementWv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        statementWv.getSettings().setAppCachePath(SupperApplication.getInstance().getCacheDir().getAbsolutePath());
        statementWv.getSettings().setAllowFileAccess(true);
        statementWv.getSettings().setAppCacheEnabled(true);
        statementWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                statementRead.setEnabled(true);
                statementPro.setVisibility(View.GONE);
            }
        });
        statementWv.setWebChromeClient(new JsBridgeChromeClient("android_hostsdk", JsBridge.class));
        // If the app config has no URL info, the statement is loaded from a fixed address instead.
        statementWv.loadUrl(AppConfigLoader.getUrlInfo() != null ? AppConfigLoader.getUrlInfo().getStatementUrl() : "https://activity.reader.example/statement");
        // The popup is focusable and as tall as the screen, so it covers the activity and takes
        // key input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, statementHeight, true);
        // The empty listener makes the popup's content consume taps on its blank areas.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SupperActivity.clearOnDismissListener(popupWindow);
                // Runs on every dismissal, so closing the popup any way other than the button
                // finishes an activity whose statement was never agreed to.
                if (!UserManager.isStatementAgreed(activity.getClass().getName())) {
                    activity.finish();
                }
            }
        });
        statementRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before dismiss, so the dismiss listener sees it and keeps the
                // activity open.
                UserManager.setStatementAgreed(activity.getClass().getName(), true);
                popupWindow.dismiss();
            }
        });
        // An empty BitmapDrawable gives the popup a non-null background, which lets a PopupWindow
        // handle the back key on older platform versions and then run the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setClippingEnabled(false);
        // Outside taps do not dismiss it, so leaving the popup without agreeing means pressing
        // back or finishing the activity.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Every record uses the same page key and this activity's parent page. A non-null obj is
     * serialized with Gson into the action params, and the current title is always added as the
     * "keyword" page param.
     */
    private StatRecord buildEvent(StatAction action, String target, Object obj) {
        StatRecord record = StatRecord.getNewInstance();
        record.setAction(action.name());
        record.setTarget(target);
        record.setParentPage(getParentPage());
        record.setPage(PageKey.sou_suo_pi_pei_shang_chuan_shu_lie_biao.name());

        if (obj != null) {
            record.setActionParams(GsonUtil.getGson().toJson(obj));
        }
        record.addParamForPage("keyword", title);
        return record;
    }

}
