/*
 * Shows one user's private book library as a paged list with pull-to-refresh, plus a keyword
 * search that takes over the list for a while. For another user's library it also shows a
 * friend-status button. onActionBarCreate reads the intent extras into userId, friendStatusType
 * and isSelf, which every later step reads. Browsing and searching each keep their own page
 * counter, end flag and in-flight flag, and searchState decides which set refresh and load-more
 * use. Entering a search saves the browse rows in cachedItems, and exitSearch puts them back.
 * Scroll and click handlers log StatRecord entries through createLogEvent.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.PrivateLibraryAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.BookListPage;
import com.pelverix.model.FriendStatus;
import com.pelverix.model.User;
import com.pelverix.task.AccountLevelTask;
import com.pelverix.task.CheckLoginHighTask;
import com.pelverix.task.ChapterByIndexTask;
import com.pelverix.task.PageFetchTask2;
import com.pelverix.task.UserInfoFetchTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.NetworkChecker;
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

import roboguice.inject.InjectView;

import analytics.AdStatHelper;
import app.device.DeviceInfo;
import app.stat.PageKey;
import app.stat.StatAction;

/**
 * The activity is itself the click, editor-action, item-click, load-more and pull-to-refresh
 * callback. onClick therefore tells its sources apart by comparing the clicked view with the
 * injected fields.
 */
public class PrivateLibraryActivity extends SupperActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, WrapRecyclerView.OnItemClickListener, WrapRecyclerView.OnLoadMoreListener, PtrHandler {

    @InjectView(R.id.act_private_library_friend_status_tv)
    TextView friendStatusTv;
    @InjectView(R.id.act_private_library_search_iv)
    ImageView searchIv;
    @InjectView(R.id.act_private_library_search_edi)
    EditText searchEdit;
    @InjectView(R.id.act_private_library_frame_layout)
    PtrFrameLayout frameLayout;
    @InjectView(R.id.act_private_library_delete_search_iv)
    ImageView deleteSearchIv;
    /**
     * Not injected: onCreate takes it from frameLayout's content view, so it is null until then.
     */
    private WrapRecyclerView recyclerView;
    private PrivateLibraryAdapter adapter;
    private String userId;
    /**
     * Starts as the "friendSerStatus" extra, or -1 when the extra is absent. Later contactListener
     * or AccountLevelTask may overwrite it. The number is only passed to PersonHomePageActivityNew
     * helpers or compared with literals.
     */
    private int friendStatusType;
    /**
     * True only when the logged-in user's id equals userId. It selects the title, the adapter
     * mode, the search endpoint and whether rows get itemActionListener.
     */
    private boolean isSelf;

    /**
     * Registered in onCreate and removed in onDestroy. onSuccess ignores the list it receives and
     * rereads the status for userId from IMHelper. Both steps are posted to the UI thread because
     * they touch views.
     */
    ConversationListener<List<IMUser>> contactListener = new ConversationListener<List<IMUser>>() {
        @Override
        public void onSuccess(List<IMUser> userList) {
            // Contact updates are ignored while friendStatusType is 0, so the button keeps
            // whatever it shows.
            if (friendStatusType == 0) {
                return;
            }
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    friendStatusType = IMHelper.getInstance().getContactStatus(userId);
                    refreshFriendStatus();
                }
            });
        }

        // Errors are dropped, so the button keeps its current status.
        @Override
        public void onError(Exception e) {

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = searchEdit.getText().toString();
            deleteSearchIv.setVisibility(StringUtil.isNotEmpty(text) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Browse-mode paging state. isEnd comes from the last non-empty page.
     */
    private boolean isEnd;
    /**
     * Last browse page that loaded with books; load-more asks for pageIndex + 1. After pages 1 and
     * 2 it is 2, so the next request is page 3.
     */
    private int pageIndex = 1;
    /**
     * Set before a ChapterByIndexTask starts and cleared in its onFinally. At most one browse
     * request is in flight.
     */
    private boolean isLoading;
    /**
     * Attached to rows only in the user's own library. It acts only on Book rows. It checks the
     * network first and then runs CheckLoginHighTask, and only that task's success opens
     * BookFriendListActivity for the row's book.
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onItemAction(final ItemHolder itemHolder, View view, int... position) {
            if (itemHolder.getData() instanceof Book) {
                if (NetworkChecker.warnIfOffline(PrivateLibraryActivity.this)) {
                    return;
                }
                new CheckLoginHighTask(PrivateLibraryActivity.this) {
                    @Override
                    protected void onSuccess(Void aVoid) throws Exception {
                        super.onSuccess(aVoid);
                        Book book = (Book) itemHolder.getData();
                        startActivity(BookFriendListActivity.createIntent(PrivateLibraryActivity.this, book));
                    }
                }.execute();
            }
        }
    };

    /**
     * Last submitted search text. Refresh and load-more reuse it, so typing in the box without
     * searching does not change which results get paged.
     */
    private String keyword;

    private boolean isSearchEnd;
    private boolean isSearching;
    private int searchPageIndex = 1;
    /**
     * Switched to SEARCH by performSearch and back to NONE by exitSearch. Refresh, load-more, the
     * back key and late browse results all branch on it.
     */
    private SearchState searchState = SearchState.NONE;
    /**
     * Browse rows saved when a search first replaces the list; exitSearch re-adds them and then
     * empties this list.
     */
    private ArrayList<ItemHolder> cachedItems = new ArrayList<>();

    /**
     * Highest last-visible position already scanned for view logging. It is reset to -1 wherever
     * the list is cleared, so the new rows are scanned again from the top.
     */
    private int lastReportedPosition = -1;
    /**
     * Used as a set of book ids (the values are ignored) and never cleared. Each book is logged as
     * viewed at most once per activity, even across refreshes and searches.
     */
    private Map<String, Object> reportedBooks = new HashMap<>();

    /**
     * Logs a view event for books as they scroll into sight, skipping positions and ids already
     * handled.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            if (adapter == null || adapter.getItemCount() < 1) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // One less than the recycler's header view count. It serves both as the minimum
            // first-visible position to scan and as the offset subtracted to get adapter indexes.
            int headerCount = recyclerView.getHeaderViewCount() - 1;
            if (firstVisiblePosition < headerCount) {
                return;
            }

            // Nothing new has come into view below the previous scan, so there is nothing to log.
            if (lastVisiblePosition <= lastReportedPosition) {
                return;
            }
            firstVisiblePosition = firstVisiblePosition - headerCount;

            try {
                // The upper bound is exclusive. With headerCount 0, first 0 and last 5, indexes 0
                // to 4 are scanned and lastReportedPosition becomes 5. A later scroll reaching 8
                // scans from the new first position up to 7.
                for (int i = firstVisiblePosition; i < lastVisiblePosition; i++) {
                    Object o = adapter.getItem(i).getData();
                    if (o instanceof Book) {
                        Book book = (Book) o;
                        if (!reportedBooks.containsKey(book.getId())) {
                            AdStatHelper.addToDB(createLogEvent(StatAction.view, "书籍_item", book.buildParamsMap()));
                            reportedBooks.put(book.getId(), "");
                        }
                    }
                }
                lastReportedPosition = lastVisiblePosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The extra keys here must match the ones onActionBarCreate reads back.
     */
    public static Intent createIntent(Context context, String userID, int friendStatus) {
        Intent intent = new Intent(context, PrivateLibraryActivity.class);
        intent.putExtra("userId", userID);
        intent.putExtra("friendSerStatus", friendStatus);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        friendStatusType = getIntent().getIntExtra("friendSerStatus", -1);
        userId = getIntent().getStringExtra("userId");
        User u = UserManager.getLoginUser();
        String myId = u == null ? "" : u.getUserID();
        isSelf = myId.equals(userId);
        String text = isSelf ? "我的私人书库" : "TA的私人书库";
        ActionBarConfig customActionBarBuilder = new ActionBarConfig(text);
        ActionBarConfig.ActionBarItem statementItem = new ActionBarConfig.ActionBarItem(getTopTextView("声明", 16));
        statementItem.setClickable(true);
        List<ActionBarConfig.ActionBarItem> list = new ArrayList<ActionBarConfig.ActionBarItem>();
        list.add(statementItem);
        customActionBarBuilder.setItems(list);
        return customActionBarBuilder;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        BookFriendRecommendListActivity.showStatementPopup(this);
        AdStatHelper.addToDB(createLogEvent(StatAction.click,"声明_button",null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshFriendStatus();
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(this);
        friendStatusTv.setOnClickListener(this);
        deleteSearchIv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        adapter = new PrivateLibraryAdapter(this, isSelf);

        adapter.setHasStableIds(true);
        recyclerView = (WrapRecyclerView) frameLayout.getContentView();
        recyclerView.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        initLoadMoreFooter();
        PtrRefreshHeader refreshHeader = (PtrRefreshHeader) frameLayout.getHeaderView();
        frameLayout.addPtrUIHandler(refreshHeader);
        frameLayout.setPtrHandler(this);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnItemClickListener(this);
        loadBookList(true, pageIndex);
        IMHelper.getInstance().addContactListener(contactListener);
        // Posted to the root view so it runs after onCreate returns. The statement popup appears
        // on its own only while UserManager.hasShown reports this class as not yet shown.
        mGlobalView.post(new Runnable() {
            @Override
            public void run() {
                if (!UserManager.hasShown(PrivateLibraryActivity.class.getName())) {
                    BookFriendRecommendListActivity.showStatementPopup(PrivateLibraryActivity.this);
                }
            }
        });
        AdStatHelper.addToDB(createLogEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistoryMap()));
    }

    /**
     * Loads one browse page for userId. The isLoading guard drops calls made while a page is
     * already loading. onFinally runs after success or failure, clearing the flag, the dialog and
     * both the refresh and load-more indicators.
     */
    private void loadBookList(final boolean showProgress, int pageIndex) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        new ChapterByIndexTask(this, this.userId, pageIndex) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("请稍后...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                isLoading = false;
                if (showProgress) {
                    closeProgressDialog();
                }
                if (frameLayout.isRefreshing()) {
                    frameLayout.refreshComplete();
                }

                recyclerView.refreshLoadMoreComplete();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                BookListPage bookListPage = (BookListPage) result;
                super.onSuccess(bookListPage);
                // If a search started while this page was loading, the result is dropped so browse
                // rows never mix into search results.
                if (bookListPage == null || searchState == SearchState.SEARCH) {
                    return;
                }
                List<Book> books = bookListPage.getBooks();
                // An empty page leaves the list, isEnd and pageIndex untouched.
                if (books == null || books.size() == 0) {
                    return;
                }
                // Page 1 replaces the list, restarts view-logging, and puts the total book count
                // into the search hint.
                if (getChapterIndex() == 1) {
                    // 清空
                    adapter.clear();
                    lastReportedPosition = -1;
                    adapter.notifyDataSetChanged();
                    searchEdit.setHint(String.format(Locale.getDefault(), "搜索（共%d本）", bookListPage.getBookCount()));
                }
                // Row count is taken before the additions so later pages can notify just the
                // inserted range. With 20 rows and 20 new books this calls
                // notifyItemRangeInserted(20, 20).
                int itemCount = adapter.getItemCount();
                for (Book b : books) {
                    adapter.addItem(b, null, isSelf ? itemActionListener : null);
                }
                if (getChapterIndex() == 1) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(itemCount, books.size());
                }
                isEnd = bookListPage.isEnd();
                // Records the page just loaded. A refresh therefore resets paging to 1.
                PrivateLibraryActivity.this.pageIndex = getChapterIndex();
            }
        }.execute();
    }

    /**
     * 列表未滚动时才允许下拉刷新.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh reloads page 1 of whichever mode is active, without a dialog. In search mode
        // isSelf chooses the endpoint, as in performSearch.
        if (searchState == SearchState.SEARCH) {
            if (isSelf) {
                searchBooks(keyword, 1, false);
            } else {
                searchFriendBooks(keyword, 1, false);
            }
        } else {
            loadBookList(false, 1);
        }
    }

    /**
     * 上啦加载
     */
    @Override
    public boolean onLoadMore() {
        // Returns false when a request is already running or the active mode has reached its end,
        // and true otherwise. In search mode with searchPageIndex 2, page 3 is requested.
        if (searchState == SearchState.NONE) {
            if (isLoading || isEnd) {
                return false;
            }
            loadBookList(false, pageIndex + 1);
        } else {
            if (isSearching || isSearchEnd) {
                return false;
            }
            if (isSelf) {
                searchBooks(keyword, searchPageIndex + 1, false);
            } else {
                searchFriendBooks(keyword, searchPageIndex + 1, false);
            }
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard search key goes through searchIv's click, so it follows the same path as
        // tapping the icon. Every action is reported as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchIv.performClick();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == friendStatusTv) {
            onFriendStatusClick();
        } else if (v == deleteSearchIv) {
            exitSearch();
        } else if (v == searchIv) {
            performSearch();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        ItemHolder itemHolder = adapter.getItem(position);
        Object item = itemHolder.getData();
        if (!(item instanceof Book)) {
            return;
        }
        Book book = (Book) item;
        // The click is logged before the permission check, so clicks that are refused are logged
        // too.
        AdStatHelper.addToDB(createLogEvent(StatAction.click,"书籍_item",book.buildParamsMap()));
        //未添加时，点击查看书籍信息需要提示
        if (!isSelf && friendStatusType != 2) {
            ToastUtil.show(this, "需添加好友以获得用户授权！");
            return;
        }
        startActivity(BookDetailsActivity.buildBookIntent(this, book.getId(), book.getTitle(),getClass().getSimpleName()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While searching, the first back press leaves the search instead of closing the activity.
        // The repeat-count check keeps a held key from firing again.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0 &&
                searchState == SearchState.SEARCH) {
            exitSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the search paging and clears the box, which also hides the delete icon through
     * textWatcher. Browse paging (pageIndex, isEnd) is left as it was.
     */
    private void exitSearch() {
        searchState = SearchState.NONE;
        isSearchEnd = false;
        searchPageIndex = 1;
        searchEdit.setText("");
        // Saved rows are re-added from their data, with the item listener chosen again from
        // isSelf.
        if (cachedItems != null && cachedItems.size() > 0) {
            adapter.clear();
            lastReportedPosition = -1;
            for (ItemHolder itemHolder : cachedItems) {
                adapter.addItem(itemHolder.getData(), null, isSelf ? itemActionListener : null);
            }
            adapter.notifyDataSetChanged();
            cachedItems.clear();
        }
    }

    private void performSearch() {
        // An empty keyword only shows a toast and changes no state.
        keyword = searchEdit.getText().toString();
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.show(this, "请输入搜索关键字!");
            return;
        }
        KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEdit);
        // The browse rows are saved only when leaving browse mode. A new search made while already
        // searching keeps the original cache instead of saving search results over it.
        if (searchState == SearchState.NONE && searchPageIndex == 1) {
            if (adapter.getItemCount() > 0) {
                cachedItems.clear();
                cachedItems.addAll(adapter.getItems());
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        }
        // State is switched before the request goes out, so a browse page still loading is dropped
        // when it returns.
        searchState = SearchState.SEARCH;
        searchPageIndex = 1;
        if (isSelf) {
            searchBooks(keyword, 1, true);
        } else {
            searchFriendBooks(keyword, 1, true);
        }
    }

    /**
     * Searches the user's own library through UserInfoFetchTask, guarded by isSearching the same
     * way loadBookList is guarded by isLoading. getCount() is treated as the page number: it is
     * compared with 1 for the first page and stored as searchPageIndex.
     */
    private void searchBooks(String keyword, int pageIndex, final boolean isShowProgressDialog) {
        if (isSearching) {
            return;
        }
        isSearching = true;
        new UserInfoFetchTask(this, keyword, pageIndex) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isShowProgressDialog) {
                    showProgressDialog("正在搜索...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (isShowProgressDialog) {
                    closeProgressDialog();
                }
                isSearching = false;
                recyclerView.refreshLoadMoreComplete();
                if (frameLayout.isRefreshing()) {
                    frameLayout.refreshComplete();
                }
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                BookListPage bookListPage = (BookListPage) result;
                super.onSuccess(bookListPage);
                if (bookListPage == null || adapter == null) {
                    return;
                }
                List<Book> teamBook = bookListPage.getBooks();
                boolean isEmpty = teamBook == null || teamBook.size() == 0;
                // An empty first page shows a "no matching books" toast and keeps the current
                // rows. An empty later page returns without a toast, and in both cases isSearchEnd
                // is left unchanged.
                if (isEmpty) {
                    if (getCount() == 1) {
                        ToastUtil.show(PrivateLibraryActivity.this, "没有符合条件的书籍");
                    }
                    return;
                }
                // The first page replaces the rows. Later pages append, and each page triggers a
                // full notifyDataSetChanged.
                if (getCount() == 1) {
                    adapter.clear();
                    lastReportedPosition = -1;
                }
                for (Book book : teamBook) {
                    adapter.addItem(book, null, isSelf ? itemActionListener : null);
                }

                adapter.notifyDataSetChanged();
                isSearchEnd = bookListPage.isEnd();
                searchPageIndex = getCount();
            }
        }.execute();
    }

    /**
     * Searches another user's library through PageFetchTask2, with userId and keyword as filters.
     * The flow matches searchBooks, with getPageIndex() as the page number.
     */
    private void searchFriendBooks(final String keyword, int pageIndex, final boolean isShowProgressDialog) {
        if (isSearching) {
            return;
        }
        isSearching = true;
        new PageFetchTask2(this, pageIndex, keyword, userId) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isShowProgressDialog) {
                    showProgressDialog("请稍后...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (isShowProgressDialog) {
                    closeProgressDialog();
                }
                isSearching = false;
                if (frameLayout.isRefreshing()) {
                    frameLayout.refreshComplete();
                }

                recyclerView.refreshLoadMoreComplete();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                BookListPage bookListPage = (BookListPage) result;
                super.onSuccess(bookListPage);
                if (bookListPage == null) {
                    return;
                }
                List<Book> books = bookListPage.getBooks();
                if (books == null || books.size() == 0) {
                    if (getPageIndex() == 1) {
                        ToastUtil.show(PrivateLibraryActivity.this, "没有符合条件的书籍");
                    }
                    return;
                }
                // isSearchEnd is updated only for non-empty pages, before the rows are replaced or
                // appended.
                isSearchEnd = bookListPage.isEnd();
                if (getPageIndex() == 1) {
                    //清空历史数据
                    adapter.clear();
                    lastReportedPosition = -1;
                }
                for (Book b : books) {
                    adapter.addItem(b, null, isSelf ? itemActionListener : null);
                }
                adapter.notifyDataSetChanged();
                searchPageIndex = getPageIndex();
            }
        }.execute();
    }

    /**
     * With no login or a temporary user, AccountLevelTask fetches a status for userId. A non-null
     * result updates the button and sends EVENT_FRIEND_STATE_CHANGED, carrying the new value, to
     * the PersonHomePageActivityNew location. Otherwise a friend request is attempted.
     */
    private void onFriendStatusClick() {
        User u = UserManager.getLoginUser();
        if (u == null || u.isTempUser()) {
            new AccountLevelTask(this, userId) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    Integer integer = (Integer) result;
                    super.onSuccess(integer);
                    if (integer == null) {
                        return;
                    }
                    friendStatusType = integer;
                    refreshFriendStatus();
                    Event event = new Event(BaseActivity.findLocation(PersonHomePageActivityNew.class), DeviceInfo.EVENT_FRIEND_STATE_CHANGED);
                    event.setData(friendStatusType);
                    sendEvent(event);
                }
            }.execute();
        } else {
            sendFriendRequest();
        }
    }

    /**
     * Acts only on the WAIT and ADD states; any other state does nothing. The IM callbacks are
     * posted to the UI thread because they show toasts and update the button.
     */
    private void sendFriendRequest() {
        FriendStatus friendStatus = PersonHomePageActivityNew.getFriendState(friendStatusType, userId);
        if (friendStatus == FriendStatus.WAIT) {
            ToastUtil.show(this, "等待好友审核中！");
        } else if (friendStatus == FriendStatus.ADD) {
            AdStatHelper.addToDB(createLogEvent(StatAction.click,"加好友_button",null));
            IMHelper.getInstance().addContact2(userId, "", new ConversationCategory() {
                @Override
                public void onSuccess() {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            ToastUtil.show(PrivateLibraryActivity.this, "请在【消息中心】查看好友申请结果");
                            // refreshFriendStatus recomputes the button from friendStatusType and
                            // userId. Nothing here changes friendStatusType; contactListener may
                            // update it later.
                            refreshFriendStatus();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            ToastUtil.show(PrivateLibraryActivity.this, "添加好友失败，请稍后再试！");
                        }
                    });
                }
            });
        }
    }

    /**
     * NONE is browsing the library, and SEARCH means the list shows results for keyword.
     */
    enum SearchState {
        NONE,
        SEARCH
    }

    private void initLoadMoreFooter() {
        loadInflater();
        // Inflated with recyclerView as the parent but not attached, so the root's layout params
        // are built for that parent. The footer is handed to the recycler as its load-more view.
        View v = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int height = DensityUtil.dip2px(this, 45.0F);
        if (lp == null) {
            // The footer spans the width and is 45dp tall either way.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            v.setLayoutParams(lp);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = DensityUtil.dip2px(this, 45.0F);
        }
        recyclerView.setOnLoadMoreView(new SignDetailActivity.LoadMoreFooter(v));
    }

    /**
     * The button is hidden in the user's own library and for the NONE and DELETE states. Otherwise
     * its text, color and background all come from the PersonHomePageActivityNew helpers for the
     * current state.
     */
    private void refreshFriendStatus() {
        if (isSelf) {
            friendStatusTv.setVisibility(View.GONE);
        } else {
            FriendStatus friendStatus = PersonHomePageActivityNew.getFriendState(friendStatusType, userId);
            if (friendStatus == FriendStatus.NONE || friendStatus == FriendStatus.DELETE) {
                friendStatusTv.setVisibility(View.GONE);
            } else {
                friendStatusTv.setVisibility(View.VISIBLE);
                final String text = PersonHomePageActivityNew.getFriendStatusText(friendStatus);
                friendStatusTv.setText(text);
                friendStatusTv.setTextColor(PersonHomePageActivityNew.getFriendStatusColor(friendStatus));
                Drawable drawable = PersonHomePageActivityNew.createAddButtonBackground(friendStatus, PrivateLibraryActivity.this);
                friendStatusTv.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        IMHelper.getInstance().removeContactListener(contactListener);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_private_library_layout;
    }

    /**
     * Fills in the action, target, page and parent page. params is serialized to JSON with Gson
     * only when it is non-null. Every record also carries userID and a type label that tells the
     * user's own library apart from someone else's.
     */
    private StatRecord createLogEvent(StatAction action, String target, Object params) {
        StatRecord record = StatRecord.getNewInstance();
        record.setAction(action.name());
        record.setTarget(target);
        record.setParentPage(getParentPage());
        record.setPage(PageKey.si_ren_shu_ku.name());
        if(params != null){
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        record.addParamForPage("userID",userId);
        record.addParamForPage("type",isSelf?"我的私人书库":"TA的私人书库");
        return record;
    }
}
