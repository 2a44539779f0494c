/*
 * Shows the user's reading history as a pull-to-refresh list where each row either opens the
 * reader or puts the book on the shelf. Records come from GetReadingRecordsTask and are appended
 * to ReadingRecordAdapter. Each book id's row index is kept in bookPositions so later async
 * results, an AddToCartTask success or a finished download reported through DownloadListener2, can
 * find and redraw that row. The destroyed flag, set in onDestroy, is checked by those handlers and
 * reported through isDisabled. A row click stores pendingPosition so onResume can recheck that one
 * row after the detail page closes.
 */
package com.pelverix.activity;

import app.detail.BookDetailData;
import analytics.AdStatHelper;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import tasks.BookCategoryCheckTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.ReadingRecordAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.ReadingHistoryItem;
import com.pelverix.task.AddToCartTask;
import com.pelverix.task.BookDownloadTask;
import com.pelverix.task.BookLoadTask2;
import com.pelverix.task.GetReadingRecordsTask;
import com.pelverix.task.ReadRecordDeleteTask;
import com.pelverix.util.CollectionUtils;
import com.pelverix.widget.PtrRefreshHeader;

import download.DownloadListener2;
import download.DownloadTask;
import download.DownloadTask.DownloadStatus;
import download.DownloadTask.ProgressInfo;
import download.TaskType;

import dialog.DialogFactory;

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

public class MyReadingRecordActivity extends SupperActivity implements View.OnClickListener,
        DownloadListener2, PtrHandler {

    @InjectView(R.id.act_reading_record_ptr)
    PtrFrameLayout ptrLayout;

    @InjectView(R.id.act_reading_record_empty_layout)
    LinearLayout emptyLayout;

    @InjectView(R.id.act_reading_record_go_book_city_tv)
    TextView goBookCityTv;

    /**
     * Not injected; onCreate takes it from ptrLayout's content view.
     */
    WrapRecyclerView recordList;
    ReadingRecordAdapter readingRecordAdapter;
    /**
     * True from onPreExecute to onFinally of a GetReadingRecordsTask; loadRecords returns at once
     * while it is set, so only one load runs at a time.
     */
    boolean loading = false;

    /**
     * Adapter index of the row whose detail page was last opened, or -1 when nothing is waiting;
     * onResume consumes it and resets it.
     */
    private int pendingPosition = -1;
    /**
     * Maps a book id to the adapter index it was added at in loadRecords; if the same id appears
     * twice the later index wins. It is cleared together with the adapter rows, on refresh and
     * after deletion, so stale indexes are dropped with their rows.
     */
    private Map<String, Integer> bookPositions = new HashMap<>();

    /**
     * Handles the button inside a row; holders without a ReadingHistoryItem are ignored. When
     * isExitSelf() is true the book opens straight in the reader, otherwise fetchBookThenAct loads
     * it and then downloads or shelves it. Each branch logs a click event that carries the item as
     * JSON.
     */
    private ItemActionListener itemButtonListener = (ItemHolder h, View v, int... args) -> {

        if (h == null || h.getData() == null) {
            return;
        }

        Object data = h.getData();

        if (!(data instanceof ReadingHistoryItem)) {
            return;
        }

        ReadingHistoryItem item = (ReadingHistoryItem) data;

        if (item.isExitSelf()) {
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "阅读_button", item));
            startActivity(BookReadingActivityNew.createIntentByBookId2((Context) this, item.getBookId()));
        } else {
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "加入书架_button", item));
            fetchBookThenAct(item.getBookId());
        }
    };

    /**
     * Read by isDisabled and by the async result handlers to skip work once onDestroy has run;
     * volatile so a write made on the UI thread is seen by readers on other threads.
     */
    private volatile boolean destroyed = false;

    /**
     * 创建启动本页面的Intent
     */
    public static Intent createIntent(Context context, String pageFrom) {
        Intent intent = new Intent(context, MyReadingRecordActivity.class);
        intent.putExtra("page_from", pageFrom);
        return intent;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs one page-view event per creation, with the page history attached.
        AdStatHelper.addToDB(createStatEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistoryMap()));

        goBookCityTv.setOnClickListener(this);
        // The header draws the pull state as a UI handler, while this activity, as the PtrHandler,
        // decides when a pull may start and what it reloads.
        PtrRefreshHeader ptrHeader = (PtrRefreshHeader) ptrLayout.getHeaderView();
        ptrLayout.setPtrHandler(this);
        ptrLayout.addPtrUIHandler(ptrHeader);

        recordList = (WrapRecyclerView) ptrLayout.getContentView();

        // Thickness and the two side values are given in dp and converted to pixels for this
        // screen's density; the last row gets no divider.
        DividerDecoration dd = new DividerDecoration(Color.parseColor("#EAEAEA"),
                DensityUtil.dip2px(this, 1.0F), DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
        dd.setDrawLastDivider(false);

        recordList.addItemDecoration(dd);

        recordList.setOnItemClickListener(new WrapRecyclerView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                ItemHolder h = readingRecordAdapter.getItem(i);
                Object o = h.getData();
                if (o instanceof ReadingHistoryItem) {
                    ReadingHistoryItem item = (ReadingHistoryItem) o;
                    // Remembered so onResume can recheck this row when the user comes back from
                    // the detail page.
                    pendingPosition = i;
                    Intent intent = BookDetailsActivity.buildBookIntent(MyReadingRecordActivity.this, item.getBookId(), item.getBookName(), MyReadingRecordActivity.class.getSimpleName());
                    startActivity(intent);
                    AdStatHelper.addToDB(createStatEvent(StatAction.click, "书籍_item", null));
                }
            }
        });

        readingRecordAdapter = new ReadingRecordAdapter(this);

        recordList.setAdapter(readingRecordAdapter);

        // First load; later loads come only from pull-to-refresh.
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs after a row click opened the detail page; resetting to -1 makes the check
        // happen once per visit.
        if (pendingPosition != -1) {
            refreshPendingItem();
            pendingPosition = -1;
        }
    }

    /**
     * Rechecks the remembered row's book with BookCategoryCheckTask and stores "1" when the task
     * reports isValid(), else "0", as the item's primary category. The adapter is only redrawn
     * when this differs from the stored value, compared ignoring case. Rows with an empty book id
     * are skipped, and any exception, such as one from a position no longer in the adapter, is
     * printed and ignored.
     */
    private void refreshPendingItem() {
        try {

            ItemHolder h = readingRecordAdapter.getItem(pendingPosition);

            Object o = h.getData();

            if (o instanceof ReadingHistoryItem) {

                ReadingHistoryItem item = (ReadingHistoryItem) o;

                if (StringUtil.isEmpty(item.getBookId())) {
                    return;
                }

                new BookCategoryCheckTask(this, item.getBookId()) {
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        String lg = this.isValid() ? "1" : "0";
                        if (lg.equalsIgnoreCase(item.getPrimaryCategory())) {
                            return;
                        }
                        item.setPrimaryCategory(lg);
                        readingRecordAdapter.notifyDataSetChanged();
                    }
                }.execute();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        ActionBarConfig actionBarConfig = new ActionBarConfig("阅读历史");

        // One clickable text item with empty text; updateEmptyView sets its label later, so it
        // stays blank until the first load finishes.
        ActionBarConfig.ActionBarItem editItem = new ActionBarConfig.ActionBarItem(getTopTextView("", 16));
        editItem.setClickable(true);
        List<ActionBarConfig.ActionBarItem> items = new ArrayList<ActionBarConfig.ActionBarItem>();
        items.add(editItem);
        actionBarConfig.setItems(items);

        return actionBarConfig;
    }

    /**
     * Writes into the first action-bar item view when it exists and is a TextView; otherwise does
     * nothing.
     */
    private void setActionBarText(String txt) {
        ActionBarConfig actionBarConfig = getActionBarMenu();
        if (actionBarConfig != null) {
            View view = actionBarConfig.getChildItemView(0);
            if (view != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(txt);
                }
            }
        }
    }

    private void updateClearButton(boolean show) {
        setActionBarText(show ? "清除" : "");
    }

    @Override
    public void onActionBarClick(View view) {
        // With no rows the blank button does nothing, so the clear dialog only appears for a
        // non-empty list.
        if (readingRecordAdapter.getItemCount() == 0) {
            return;
        }
        showClearDialog(this);
    }

    @Override
    public void onCreated(DownloadTask task) {
        // Ids of download tasks created for this listener are collected so getTaskIdList can
        // report them back.
        if(task!=null){
            taskIds.add(task.getId());
        }
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask task, DownloadStatus newStatus, DownloadStatus oldStatus) {

    }

    @Override
    public void onProgressUpdate(String taskId, ProgressInfo progressInfo) {

    }

    @Override
    public void onCanceled(String taskId) {

    }

    @Override
    public void onError(String taskId, Throwable e) {

    }

    @Override
    public void onSuccess(String taskId, Object data) {
        // A finished download delivers the Book; markBookAdded updates the matching row on the UI
        // thread.
        markBookAdded(taskId,(Book) data);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDisabled() {
        // Reports true once onDestroy has run.
        return destroyed;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the list is at its top, that is, when it cannot scroll
        // further up.
        return !recordList.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Rows are cleared before reloading so a refresh does not duplicate them. Book positions
        // are cleared with them and rebuilt by the reload.
        readingRecordAdapter.clearItems();
        bookPositions.clear();
        loadRecords();
    }

    /**
     * 清除阅读记录提示
     */
    private void showClearDialog(Context context) {
        // Builds a confirm dialog from the share-book layout and replaces its title and button
        // texts; confirming dismisses the dialog and then deletes the selected records.
        final AlertDialog dialog = DialogFactory.create(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_share_book_to_friend, null);
        dialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_share_book_to_friend, null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView dialog_share_book_friend_title_tv = (TextView) layout.findViewById(R.id.dialog_share_book_friend_title_tv);
        String str = String.format(Locale.getDefault(), "你确定要清空记录吗？");
        dialog_share_book_friend_title_tv.setText(str);
        TextView cancelBtn = (TextView) layout.findViewById(R.id.dialog_share_book_friend_cancel);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirmBtn = (TextView) layout.findViewById(R.id.dialog_share_book_friend_ok);
        confirmBtn.setText("确定");
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteSelectedRecords();
            }
        });
    }


    private void loadRecords() {

        if (loading) {
            return;
        }

        new GetReadingRecordsTask(this) {
            @Override
            protected void onSuccess(List<ReadingHistoryItem> readingHistoryItems) throws Exception {
                super.onSuccess(readingHistoryItems);

                // A null or empty result adds nothing; onFinally still syncs the empty view.
                if (!CollectionUtils.isNotEmpty(readingHistoryItems)) {
                    return;
                }

                for (ReadingHistoryItem bh : readingHistoryItems) {
                    // The index is read before addItem, so it is the position the row lands at:
                    // with 3 rows already present, a 2-item result maps its books to 3 and 4.
                    bookPositions.put(bh.getBookId(), readingRecordAdapter.getItemCount());
                    readingRecordAdapter.addItem(bh, null, itemButtonListener);
                }

                readingRecordAdapter.notifyDataSetChanged();

                // Recomputes the range just added: with 5 rows after adding 2, start is 5 - 2 = 3
                // and end is 3 - 1 + 2 = 4, so rows 3 and 4 are marked changed.
                int start = readingRecordAdapter.getItemCount() - readingHistoryItems.size();

                int end = start - 1 + readingHistoryItems.size();

                if (end >= 0) {
                    readingRecordAdapter.notifyItemRangeChanged(start, readingHistoryItems.size());
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();

                // Clears the loading flag, hides the progress dialog, ends a pull-to-refresh in
                // progress and matches the empty view to the row count.
                loading = false;

                closeProgressDialog();

                if (ptrLayout.isRefreshing()) {
                    ptrLayout.refreshComplete();
                }

                updateEmptyView();

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
                loading = true;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == goBookCityTv) {
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "去书城_button", null));
            startActivity(MainActivity.getTabIntent(this, 1));
        }
    }

    /**
     * 根据bookId获取到图书，然后下载或者加入书架
     */
    private void fetchBookThenAct(String bookId) {
        // Loads the book's details, and a null result only shows a failure toast. With writing
        // status 0 the book goes to BookDownloadTask with this activity passed along; any other
        // status adds it straight to the shelf through addBookToShelf.
        new BookLoadTask2(this, bookId,
                "ReadingRecordAct") {
            @Override
            protected void onSuccess(Object result) throws Exception {
                BookDetailData bookDetailData = (BookDetailData) result;
                super.onSuccess(bookDetailData);

                if (bookDetailData == null) {
                    ToastUtil.show(MyReadingRecordActivity.this, "获取书籍详细信息失败，请稍后再试！");
                    return;
                }

                if (bookDetailData.getWritingStatus() == 0) {
                    BookDownloadTask.startDownload(SupperApplication.getDefaultMessageSender(), MyReadingRecordActivity.this, bookDetailData.getBook());
                } else {
                    addBookToShelf(bookDetailData.getBook());
                }

            }
        }.execute();
    }

    private void addBookToShelf(final Book b) {
        new AddToCartTask(this, b) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                String tag = b.getBookID();
                // Skips the row update when there are no rows, no remembered positions, the page
                // is destroyed, or the book has no id.
                if (readingRecordAdapter == null || readingRecordAdapter.getItemCount() == 0 || bookPositions.size() == 0 || destroyed) {
                    return;
                }
                if(StringUtil.isEmpty(tag)){
                    return;
                }
                ToastUtil.show(getContext(), "《" + b.getBookTitle() + "》已添加到书架！");
                BookShelfFragment.sendRefreshShelf();
                try {
                    // An id absent from bookPositions makes the unboxing throw; the catch turns
                    // that, or a stale index, into a printed stack trace.
                    int position = bookPositions.get(tag);
                    Object o = readingRecordAdapter.getItem(position).getData();
                    if (o instanceof ReadingHistoryItem) {
                        ReadingHistoryItem item = (ReadingHistoryItem) o;
                        // Same value refreshPendingItem stores when the check passes; only this
                        // one row is redrawn.
                        item.setPrimaryCategory("1");
                        readingRecordAdapter.notifyItemChanged(position);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Shows the empty layout and blanks the action-bar button when there are no rows; otherwise
     * hides the layout and labels the button "清除".
     */
    private void updateEmptyView() {
        boolean emptyList = readingRecordAdapter.getItemCount() == 0;
        if (emptyList) {
            emptyLayout.setVisibility(View.VISIBLE);
            updateClearButton(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            updateClearButton(true);
        }
    }

    private void deleteSelectedRecords() {
        // Collects the book ids of the adapter's selected rows; a holder whose data is not a
        // ReadingHistoryItem leaves a null entry at its index. With nothing selected no task is
        // started.
        List<ItemHolder> selectedItems = readingRecordAdapter.getSelectedItems();
        int size = selectedItems.size();
        if (size == 0) {
            return;
        }
        String[] bookIds = new String[size];
        for (int i = 0; i < size; i++) {
            ItemHolder itemHolder = selectedItems.get(i);
            Object o = itemHolder.getData();
            if (o instanceof ReadingHistoryItem) {
                ReadingHistoryItem item = (ReadingHistoryItem) o;
                bookIds[i] = item.getBookId();
            }
        }

        ReadRecordDeleteTask deleteTask = new ReadRecordDeleteTask(this, bookIds) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                Boolean aBoolean = (Boolean) result;
                super.onSuccess(aBoolean);

                // On success every row and every remembered position is dropped, and onFinally
                // then shows the empty view.
                readingRecordAdapter.clearItems();
                readingRecordAdapter.notifyDataSetChanged();
                bookPositions.clear();

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                updateEmptyView();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }
        };
        deleteTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so pending handlers that check destroyed or isDisabled stop
        // touching the adapter.
        destroyed = true;
        if (readingRecordAdapter != null) {
            readingRecordAdapter.destroy();
        }
    }

    /**
     * Runs the update through postRunOnUi with the book attached to the UITask. Unlike
     * addBookToShelf, it checks that the id is in bookPositions before the toast, so downloads of
     * books not listed here show nothing.
     */
    public void markBookAdded(String taskId,Book b) {
        postRunOnUi(new UITask(this, b) {
            @Override
            public void run() {
                if (readingRecordAdapter == null || readingRecordAdapter.getItemCount() == 0 || bookPositions.size() == 0 || destroyed) {
                    return;
                }
                if(!((getData() instanceof Book))){
                    return;
                }
                Book b=(Book)getData();
                String t= b.getBookID();
                if(StringUtil.isEmpty(t)){
                    return;
                }
                if(!bookPositions.containsKey(t)){
                    return;
                }
                ToastUtil.show(getContext(), "《" + b.getBookTitle() + "》已添加到书架！");
                BookShelfFragment.sendRefreshShelf();
                try {
                    int position = bookPositions.get(t);
                    Object o = readingRecordAdapter.getItem(position).getData();
                    if (o instanceof ReadingHistoryItem) {
                        ReadingHistoryItem item = (ReadingHistoryItem) o;
                        item.setPrimaryCategory("1");
                        readingRecordAdapter.notifyItemChanged(position);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Filled by onCreated and returned by reference from getTaskIdList.
     */
    private List<String> taskIds=new ArrayList<>();

    @Override
    public List<String> getTaskIdList() {
        return taskIds;
    }

    /**
     * Builds a stat record for this page from the action name, target label and parent page, plus
     * actionObj as Gson JSON when it is not null.
     */
    private StatRecord createStatEvent(StatAction action, String siteName, Object actionObj) {
        StatRecord record = StatRecord.getNewInstance();
        record.setAction(action.name());
        record.setTarget(siteName);
        record.setParentPage(getParentPage());
        if (actionObj != null) {
            record.setActionParams(GsonUtil.getGson().toJson(actionObj));
        }
        record.setPage(PageKey.my_book_reading_record.name());
        return record;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_reading_record;
    }

}
