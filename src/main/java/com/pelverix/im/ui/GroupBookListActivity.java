/*
 * Shows the books shared in one chat group as a paged list with pull-to-refresh, load-more,
 * per-row downloads and usage logging. onCreate wires the views and requests page 1 through
 * loadBooks; onLoadMore asks for later pages, and each result is appended to the adapter and to
 * the static sharedBooks list. Tapping a row's action picks an add-to-cart, ownership-check or
 * plain download path. The download callbacks look the Book up in downloadingBooks by task id and
 * flag matching rows through markBookExists. The loading, lastPage and pageIndex fields keep
 * requests from overlapping and track paging.
 */
package com.pelverix.im.ui;

import analytics.AdStatHelper;
import analytics.StatEvent;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.GroupBookListAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.recycler.FooterViewHolder;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.im.domain.GroupShareBookHistory;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.task.AddToCartTask;
import com.pelverix.task.BookDownloadTask;
import com.pelverix.task.LoadGroupShareBooksTask;
import com.pelverix.task.UpdateBookTask;
import com.pelverix.util.CollectionUtils;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.PtrProgressRefreshHeader;

import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;
import download.ThreadPoolConfig;

import dialog.DialogFactory;

import app.device.DeviceInfo;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.SdCardUtil;
import kit.ToastUtil;

/**
 * Acts as its own load-more, row-click, download-watcher and pull-to-refresh handler, so each of
 * those callbacks lands in the methods below.
 */
public class GroupBookListActivity extends SupperActivity implements WrapRecyclerView.OnLoadMoreListener, WrapRecyclerView.ItemClickListener, DownloadListener2, PtrHandler {

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Stores the circle id under the "groupId" key, which onCreate reads back into groupId.
     */
    public static Intent newIntent(Context context, String circleId) {
        Intent intent = new Intent(context, GroupBookListActivity.class);
        intent.putExtra("groupId", circleId);
        return intent;
    }

    WrapRecyclerView recyclerView;

    GroupBookListAdapter adapter;

    PtrFrameLayout refreshLayout;

    TextView searchView;

    LinearLayout container;

    /**
     * Set once in onCreate and used for every page request, every stat record and the chat group
     * lookup in onItemClick.
     */
    String groupId;

    /**
     * Cached JSON of the page parameters, built on first use by buildPageParams.
     */
    private String pageParamsJson;



    @Override
    protected int getContentView() {
        return R.layout.act_group_book_list;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("圈子文件");
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        refreshLayout = (PtrFrameLayout) find(R.id.ptrLayout);
        searchView = (TextView) find(R.id.searchLayout);
        container = (LinearLayout) find(R.id.container);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdStatHelper.addToDB(buildLogEvent(StatAction.click, "搜索框", null));
                startActivity(GroupBookSearchActivity.createIntent(GroupBookListActivity.this, groupId));
            }
        });
        // The header is registered as a UI handler so it follows the pull progress; this only
        // works while the layout's header view really is a PtrProgressRefreshHeader, or the cast
        // fails.
        PtrProgressRefreshHeader header = (PtrProgressRefreshHeader) refreshLayout.getHeaderView();
        refreshLayout.setPtrHandler(this);
        refreshLayout.addPtrUIHandler(header);
        // The list is the content view of the refresh layout, so the pull gesture and
        // checkCanDoRefresh act on this same view.
        recyclerView = (WrapRecyclerView) refreshLayout.getContentView();
        DividerDecoration decoration = new DividerDecoration(
                ContextCompat.getColor(this, R.color.col_e5e5e5),
                DensityUtil.dip2px(this, 1),
                DensityUtil.dip2px(this, 15),
                DensityUtil.dip2px(this, 15));
        // Dividers are drawn between rows but not after the last one.
        decoration.setDrawLastDivider(false);
        recyclerView.addItemDecoration(decoration);

        // Exposure is logged only once scrolling settles, not on every scroll frame.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackVisibleItems();
                }
            }
        });
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnLoadMoreListener(this);
        adapter = new GroupBookListAdapter(this);
        recyclerView.setAdapter(adapter);
        initLoadMoreView();
        // pageIndex is still 1 here, so the first request is page 1, which shows the progress
        // dialog and replaces any earlier rows.
        loadBooks(groupId, pageIndex);
        // Registers for download callbacks; onDestroy removes the registration again.
        ThreadPoolConfig.addWatcher(this, this);

        AdStatHelper.addToDB(buildLogEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistoryMap()));
        // trackVisibleItems returns at once while the adapter has no items; the page-1 load calls
        // it again once rows have arrived.
        trackVisibleItems();
    }


    @Override
    public Map<String, Object> getCurPageParams() {
        // Gives null rather than an empty map when CollectionUtils.isNotEmpty rejects groupId.
        Map<String,Object> map=null;
        if(CollectionUtils.isNotEmpty(groupId)){
            map=new HashMap<>();
            map.put("circleId",groupId);
        }
        return map;
    }

    /**
     * Positions already logged as seen. Nothing here clears the set, so a position logged before a
     * refresh is not logged again afterwards.
     */
    private HashSet<Integer> exposedPositions = new HashSet<>();

    // Records a view event once for every item position that becomes visible
    private void trackVisibleItems() {
        int itemCount = adapter.getItemCount();
        if (itemCount == 0)
            return;
        int frontItem = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() == -1) {
            frontItem = 0;
        } else {
            frontItem = layoutManager.findFirstVisibleItemPosition();
        }
        // When the layout manager reports no visible rows yet, the window falls back to the first
        // six items. With 4 items and no layout, rearEnd is min(6, 4) - 1 = 3, so positions 0 to 3
        // are logged.
        int rearEnd = 6;
        rearEnd = Math.min(rearEnd, itemCount);

        if (layoutManager.findLastVisibleItemPosition() == -1) {
            rearEnd = rearEnd - 1;
        } else {
            rearEnd = layoutManager.findLastVisibleItemPosition();
        }

        // Skips the loop when the positions are unusable, for example when the last visible index
        // is below the first.
        if (frontItem < 0 || rearEnd < 0 || rearEnd < frontItem) {
            return;
        }

        // The loop is inclusive of rearEnd. With rows 2 to 8 visible and 2 to 4 already logged,
        // four new view events are written, for positions 5 to 8.
        for (int i = frontItem, len = rearEnd + 1; i < len; i++) {
            if (!exposedPositions.contains(i)) {
                exposedPositions.add(i);
                AdStatHelper.addToDB(this.buildLogEvent(StatAction.view, "书籍_item", null));
            }
        }

    }

    /**
     * Each record carries the action name, a target label, the cached circle-id JSON, the parent
     * page and the fixed page key; input is serialized to JSON only when it is not null.
     */
    private StatRecord buildLogEvent(StatAction statAction, String target, Object input) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setAction(statAction.name());
        statRecord.setTarget(target);
        statRecord.setPageParams(buildPageParams());
        statRecord.setParentPage(getParentPage());
        if (input != null) {
            statRecord.setActionParams(GsonUtil.getGson().toJson(input));
        }
        statRecord.setPage(PageKey.quan_zi_wen_jian.name());
        return statRecord;
    }

    private String buildPageParams() {
        // Built once; groupId is only assigned in onCreate, so the cached JSON stays in line with
        // it.
        if (pageParamsJson == null) {
            Map<String, Object> params = new HashMap<>(1);
            params.put("circleId", groupId);
            pageParamsJson = GsonUtil.getGson().toJson(params);
        }
        return pageParamsJson;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadPoolConfig.removeWatcher(this);
        // sharedBooks is static and would otherwise keep the rows alive after this screen is gone.
        sharedBooks = null;
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Reacts only when the event's data is a book id String. markBookExists touches the
        // adapter, so the call is posted to the main thread when the event arrives on another
        // thread.
        if (event.getWhat() == DeviceInfo.EVENT_GROUP_SHARED_BOOK_DOWNLOADED && event.getData() instanceof String) {
            final String bookId = (String) event.getData();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                markBookExists(bookId);
            } else {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        markBookExists(bookId);
                    }
                });
            }
        }
    }

    private void initLoadMoreView() {
        loadInflater();
        // Inflating with the list as parent but without attaching it gives the footer layout
        // params. They are then forced to full width and 45dp whether or not they came back null.
        View loadMoreView = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams layoutParams = loadMoreView.getLayoutParams();
        int height = DensityUtil.dip2px(this, 45);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            loadMoreView.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dip2px(this, 45);
        }
        recyclerView.setOnLoadMoreView(new FooterViewHolder(loadMoreView));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only GroupShareBookHistory rows open the book detail, but the click is logged for every
        // row.
        ItemHolder itemHolder = adapter.getItem(position);
        Object obj = itemHolder.getData();
        if (obj instanceof GroupShareBookHistory) {
            GroupShareBookHistory bookHistory = (GroupShareBookHistory) obj;
            Intent intent = BookDetailsActivity.buildBookIntent(this, bookHistory.getBookId(), bookHistory.getBookTitle(), GroupBookListActivity.class.getSimpleName());
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
            // The group owner is attached as the source only when the chat client already knows
            // this group.
            if(null != emGroup) {
                putSfToIntent(StatEvent.create(StatEvent.SF_BOOK_FRIENDS_CIRCLE(emGroup.getOwner())), intent);
            }
            startActivity(intent);
        }
        AdStatHelper.addToDB(buildLogEvent(StatAction.click, "书籍_item", null));
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is only allowed when the list cannot scroll further up, which is when
        // it sits at its top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // While a load is running no second request starts; that load's onFinally still ends the
        // refresh animation because it checks isRefreshing.
        if (loading) {
            return;
        }
        loadBooks(groupId, 1);
    }

    /**
     * Holds every row loaded so far across pages. It is static, so all instances of this screen
     * share it, and onDestroy sets it back to null.
     */
    static List<GroupShareBookHistory> sharedBooks = null;

    /**
     * Last page number requested. onLoadMore raises it before the request, a failed later page
     * lowers it again, and a page-1 result resets it to 1.
     */
    int pageIndex = 1;

    /**
     * Set in loadBooks and cleared in onFinally, so at most one page request runs at a time.
     */
    boolean loading = false;

    /**
     * Taken from the task's getEnd after each result; while true, onLoadMore asks for nothing
     * more.
     */
    boolean lastPage = false;

    private void loadBooks(String groupId, final int pageNo) {
        if (loading)
            return;
        loading = true;
        new LoadGroupShareBooksTask(this, groupId, pageNo) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Only page 1, the first load or a refresh, shows the blocking progress dialog;
                // later pages rely on the list footer.
                if (pageNo == 1) {
                    showProgressDialog("加载中");
                }
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The result is cast unchecked to a list of GroupShareBookHistory; null is
                // accepted and ignored by showBooks.
                showBooks((List<GroupShareBookHistory>) o);
            }

            // Page 1, from the first load or a refresh, resets pageIndex and clears both the
            // adapter and sharedBooks before the new rows are appended.
            protected void showBooks(List<GroupShareBookHistory> books) throws Exception {
                super.onSuccess(books);
                if (books == null)
                    return;
                lastPage = getEnd();
                if (sharedBooks == null) {
                    sharedBooks = new ArrayList<>();
                }
                if (pageNo == 1) {
                    pageIndex = 1;
                    adapter.clearItems();
                    sharedBooks.clear();
                }
                sharedBooks.addAll(books);
                for (GroupShareBookHistory bh : books) {
                    adapter.addItem(bh, null, itemClickListener);
                }
                adapter.notifyDataSetChanged();
                // Exposure is re-checked only after a page-1 result, when the visible rows have
                // all been replaced.
                if (pageIndex == 1) {
                    trackVisibleItems();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Rolls the page back so the next load-more retries it. If onLoadMore set
                // pageIndex to 3 and page 3 fails, pageIndex becomes 2. The pageIndex == pageNo
                // check leaves pageIndex alone when a refresh has reset it in the meantime.
                if (pageNo > 1 && pageIndex == pageNo) {
                    pageIndex = pageNo - 1;
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure: it frees the loading guard, closes the dialog,
                // ends both the pull refresh and the load-more footer, and shows the empty view
                // when no rows exist.
                loading = false;
                closeProgressDialog();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                recyclerView.refreshLoadMoreComplete();
                if (adapter.getItemCount() == 0) {
                    setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "", "还没有群友上传书籍哦", false);
                    addEmptyView(container);
                }
            }
        }.execute();
    }

    @Override
    public boolean onLoadMore() {
        // Returning false tells the list that no load was started.
        if (loading || lastPage)
            return false;
        int page = ++pageIndex;
        loadBooks(groupId, page);
        return true;
    }

    /**
     * Handles the per-row download action; the click is logged even when nothing is downloaded.
     */
    ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder itemHolder, View view, int... args) {
            Object obj = itemHolder.getData();
            if (obj instanceof GroupShareBookHistory) {
                GroupShareBookHistory gbh = (GroupShareBookHistory) obj;
                // Rows already flagged as present on the device do nothing.
                if (gbh.isAlreadyExit()) {
                    return;
                }
                Book book = gbh.toBook();
                // Online books go through the add-to-cart task with no space check. File books
                // need free space first, and the current user's own uploads are checked through
                // checkBookAccess before downloading.
                if (book.isOnLineBook()) {
                    downloadOnlineBook(book);
                } else if (hasEnoughSpace(gbh.getBookSize())) {
                    User user = UserManager.getUser();
                    if (user != null && TextUtils.equals(gbh.getUserId(), user.getUserID())) {
                        checkBookAccess(book);
                    } else {
                        downloadBook(book);
                    }
                }
            }
            AdStatHelper.addToDB(buildLogEvent(StatAction.click, "下载_button", null));
        }
    };

    /**
     * A true result means the book is already available, so the row is only flagged. False, or any
     * failure, falls back to a normal download.
     */
    private void checkBookAccess(Book book) {
        new UpdateBookTask(this, book) {

            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleResult(o);
            }

            protected void handleResult(Boolean rt) throws Exception {
                super.onSuccess(rt);
                if (rt) {
                    markBookExists(getBookId());
                } else {
                    downloadBook(getBook());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                downloadBook(getBook());
            }
        }.execute();
    }

    private void downloadBook(Book book) {
        startDownload(book);
    }

    private void startDownload(Book book) {
        BookDownloadTask.startDownload(this, this, book);
    }

    /**
     * Every row whose book id matches is flagged and redrawn, so duplicate entries of one book are
     * all updated. Each row's data is cast to GroupShareBookHistory.
     */
    private void markBookExists(String bookId) {
        List<ItemHolder> itemHolders = adapter.getItems();
        int size = itemHolders.size();
        for (int i = 0; i < size; i++) {
            ItemHolder ih = itemHolders.get(i);
            GroupShareBookHistory bh = (GroupShareBookHistory) ih.getData();
            if (TextUtils.equals(bh.getBookId(), bookId)) {
                bh.setAlreadyExit(true);
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void downloadOnlineBook(final Book book) {
        new AddToCartTask(this, book) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在下载连载书籍");
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean) o);
            }

            protected void handleResult(Boolean rt) throws Exception {
                super.onSuccess(rt);
                // Treats a null result like false, so the row stays unflagged and the shelf is not
                // refreshed.
                if (rt != null && rt) {
                    markBookExists(book.getBookID());
                    BookShelfFragment.sendRefreshShelf();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "下载连载书籍失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * A reading of -1 means no storage was found, which shows a toast and refuses. Otherwise the
     * size is integer-divided by 1024 and the free amount must be at least three times that. For
     * 2048000 the quotient is 2000, so sSize must reach 6000. Any size below 1024 rounds to 0 and
     * passes.
     */
    private boolean hasEnoughSpace(int bookSize) {
        float sSize = SdCardUtil.getAvailCountForSDCard(FileUtil.getStoragePath());
        if (sSize == -1) {
            ToastUtil.show(this, "未检测到SD卡");
            return false;
        }
        bookSize = bookSize / 1024;
        if (sSize < bookSize * 3) {
            showAlertDialog("提示", "磁盘空间不足，无法下载");
            return false;
        }
        return true;
    }

    private void showAlertDialog(String title, String message) {
        AlertDialog dialog = DialogFactory.create(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>下载开始>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


    List<String> taskIds = new ArrayList<>();

    /**
     * The result is cast to Book; handleDownloadSuccess then ignores it and uses the Book stored
     * for the task id.
     */
    @Override
    public void onSuccess(String id, Object result) {
        handleDownloadSuccess(id, (Book) result);
    }

    public void handleDownloadSuccess(String id, Book book) {
        Logger.e("downloadTask", "onSuccess-" + id);
        // Only tasks recorded by onCreated with a Book extra lead to a row update and a toast;
        // other task ids are ignored.
        Book b = downloadingBooks.get(id);
        if (null != b) {
            onBookDownloaded(b);
        }
    }


    @Override
    public void onError(String id, Throwable error) {
        Logger.e("downloadTask", "onError-" + error.getMessage());
        // A failure is reported only for tasks this screen recorded as book downloads.
        Book b = downloadingBooks.get(id);
        if (b != null) {
            showToast("《" + b.getBookTitle() + "》下载失败");
        }
    }


    @Override
    public void onProgressUpdate(String id, DownloadTask.ProgressInfo info) {
        Logger.e("downloadTask", "onProgressUpdate-");
    }


    @Override
    public void onCanceled(String id) {
        Logger.e("downloadTask", "onCanceled-" + id);
        final Book book = downloadingBooks.get(id);
        if (book != null) {
            showToast("《" + book.getBookTitle() + "》已取消下载");
        }
    }

    @Override
    public void onCreated(DownloadTask task) {
        // Each created task id is kept for getTaskIdList. The task is tied to a Book only when its
        // extra info is one, which later lets the success, error and cancel callbacks name the
        // title.
        if (task != null) {
            Logger.e("downloadTask", "onCreated-" + task.getId());
            taskIds.add(task.getId());
            Object extraInfo = task.getExtraInfo();
            if (extraInfo != null && extraInfo instanceof Book) {
                Book b = (Book) extraInfo;
                downloadingBooks.put(task.getId(), b);
                showToast("《" + b.getBookTitle() + "》" + "已添加到下载队列");
            }
        } else {
            Logger.e("downloadTask", "onCreated-task == null");
        }
    }

    /**
     * Hashtable synchronizes each call. The callbacks that read and fill it send their UI work
     * through postRunOnUi rather than touching views directly.
     */
    Map<String, Book> downloadingBooks = new Hashtable<>(3);

    @Override
    public void onStatusChanged(String id, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {
        Logger.e("downloadTask", "onStatusChanged-" + task.getId() + newStatus.name());
    }


    /**
     * Posted to the UI thread because markBookExists changes the adapter and the toast needs the
     * UI.
     */
    private void onBookDownloaded(final Book book) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                markBookExists(book.getBookID());
                String errMsg = "《" + book.getBookTitle() + "》下载完成";
                ToastUtil.show(GroupBookListActivity.this, errMsg);
                BookShelfFragment.sendRefreshShelf();
            }
        });
    }

    /**
     * Lets callbacks from any thread show a toast by posting it to the UI thread.
     */
    private void showToast(final String msg) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                ToastUtil.show(GroupBookListActivity.this, msg);
            }
        });
    }

    @Override
    public boolean isDisabled() {
        // Reports this screen as disabled once isSelfDestoryed returns true.
        return this.isSelfDestoryed();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        // Returns the live list that onCreated keeps adding to, not a copy.
        return taskIds;
    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<下载结束<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

}
