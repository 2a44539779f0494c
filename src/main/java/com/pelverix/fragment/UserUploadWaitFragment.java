/*
 * Shows the books still waiting to be uploaded as a selectable list, lets the user select rows,
 * filter them by title and start uploads, then follows those uploads through the upload pool's
 * listener callbacks. onViewCreated registers this fragment as a pool watcher and adds rows for
 * uploads already in the pool. The first time the page becomes visible, a one-time load adds the
 * other books, skipping IDs already shown. Selection lives in each row's UploadOptions, and
 * updateTotalSize sums the selected sizes. While a search narrows the adapter, allItems keeps the
 * full list, and every callback posts to the UI thread to update the row whose id matches the task
 * id.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.adapter.UploadListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.task.LoadUserWaitUploadBookListNew;
import com.pelverix.task.BookUploadTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.StatUtil;

import download.DownloadListener2;
import download.DownloadTask;
import download.ThreadPoolConfig;
import download.TaskType;

import app.device.DeviceInfo;
import app.ui.holder.UploadOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

import exception.ContentViolationException;

/**
 * 待上传书籍界面
 */

public class UserUploadWaitFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, DownloadListener2<Object> {
    // 根布局
    @InjectView(R.id.act_user_wait_upload_root_layout)
    LinearLayout rootLayout;

    // 列表
    @InjectView(R.id.act_user_wait_upload_list_view)
    ListView listView;
    // 底部tab
    @InjectView(R.id.act_user_wait_upload_describe_up_layout)
    LinearLayout describeUpLayout;
    @InjectView(R.id.act_user_wait_upload_describe_up)
    TextView describeUpText;
    @InjectView(R.id.act_user_wait_upload_describe_up_tv)
    TextView describeUpTvText;

    @InjectView(R.id.act_user_wait_upload_top_search)
    LinearLayout topSearchLayout;
    // 搜索View
    @InjectView(R.id.act_user_wait_upload_bottom_search)
    LinearLayout bottomSearchLayout;
    @InjectView(R.id.act_user_wait_upload_search_iv)
    ImageView searchIcon;
    @InjectView(R.id.act_user_wait_upload_search_edi)
    EditText searchEdit;
    @InjectView(R.id.act_user_wait_upload_search_cancel)
    ImageView searchCancel;
    // 底部信息View
    @InjectView(R.id.tv_book_num)
    TextView bookNumText;
    /**
     * The text of this label doubles as state: onClick reads it to decide between selecting and
     * clearing, so every path that changes the selection also resets it to "全选" or "取消".
     */
    @InjectView(R.id.act_upload_all_select)
    private TextView selectAllText;

    // 适配器
    private UploadListAdapter adapter;
    // 判断是否load
    private boolean loaded = false;
    // 书籍数量
    private int bookCount = 0;
    // 源数据
    private ArrayList<ListItem<AdapterItem, UploadOptions>> allItems = new ArrayList<>();
    // 已添加的任务ID
    List<String> taskIdList = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.act_user_wait_upload;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEdit.setOnEditorActionListener(this);
        selectAllText.setOnClickListener(this);
        topSearchLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        describeUpLayout.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        adapter = new UploadListAdapter(getActivity(), 1);
        listView.setAdapter(adapter);
        // Pool callbacks reach this fragment from here until onDestroyView removes the watcher, so
        // the two calls must stay paired.
        ThreadPoolConfig.addWatcher(this, this);
        // Uploads already in the pool are added in the FLAG_4 state before any list is loaded.
        // loadBookList later skips any book whose ID is already present, so these rows are not
        // duplicated.
        ConcurrentHashMap<String, DownloadTask> pollTaskMap = ThreadPoolConfig.getPollTaskMap(TaskType.upload);
        if (pollTaskMap != null && pollTaskMap.size() > 0) {
            Iterator<DownloadTask> it = pollTaskMap.values().iterator();
            DownloadTask task;
            while (it.hasNext()) {
                task = it.next();
                if (task.getExtraInfo() instanceof Book) {
                    adapter.addItem((Book) task.getExtraInfo(), new UploadOptions(UploadOptions.FLAG_4, false, true));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Loads at most once. Rows seeded from running tasks also show the select-all label.
            if(adapter!=null&&adapter.getCount() > 0){
                selectAllText.setVisibility(View.VISIBLE);
            }
            if (!loaded) {
                loadBookList(true);
            }
        }else{
            // Both views are null until injection has run, and this hint can arrive before
            // onViewCreated, so the keyboard is hidden only once the views exist.
            if(selectAllText!=null&&searchEdit!=null){
                KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
            }
        }
    }

    /**
     * 加载数据
     *
     * @param loadFlag 是否显示一个loading
     */
    private void loadBookList(final boolean loadFlag) {
        // The task calls onSuccess, which hands the list to handleBooks. onFinally then runs
        // whatever the outcome, closing the dialog and refreshing the adapter.
        new LoadUserWaitUploadBookListNew(getActivity()) {
            @Override
            protected void onSuccess(Object objItems) throws Exception {
                List<Book> books = (List<Book>) objItems;
                handleBooks(books);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (loadFlag) {
                    showProgressDialog("正在加载...");
                }
            }

            protected void handleBooks(List<Book> books) throws Exception {
                // The base onSuccess is invoked from here because the overridden onSuccess above
                // only forwards to this method.
                super.onSuccess(books);
                bookNumText.setVisibility(View.VISIBLE);
                // A null or empty result shows the empty view and hides the select-all label. The
                // adapter may still hold rows seeded from running uploads.
                if (null == books || books.size() == 0) {
                    bookNumText.setText("暂无可上传书籍");
                    selectAllText.setVisibility(View.GONE);
                    styleEmptyView(R.drawable.without_icon_user_cloud_bf, "", "没有可上传的书籍哦", false);
                    showEmptyView(rootLayout);
                    return;
                }
                selectAllText.setVisibility(View.VISIBLE);
                bookCount = books.size();
                bookNumText.setText(String.format(Locale.getDefault(), "共%d本", bookCount));
                // bookCount counts every returned book, including any that are skipped below
                // because a running upload already added them.
                for(int i=0;i<books.size();i++){
                    Book book = books.get(i);
                    if (adapter.containsId(book.getBookID())) {
                        continue;
                    }
                    int bookSize = book.getBookSize();
                    // Books under 50 MB get true as the third UploadOptions argument and larger
                    // ones get false. For example, 60 MB gives false.
                    boolean isVisible = UserUploadWaitFragment.this.isSmallBook(bookSize);
                    final UploadOptions uploadOptions = new UploadOptions(UploadOptions.FLAG_2, false, isVisible);
                    // Only the last book in the returned list has auto turned off. If that book
                    // was skipped as a duplicate, no row receives this call.
                    if(i==books.size()-1){
                        uploadOptions.setAuto(false);
                    }
                    adapter.addItem(book, uploadOptions);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // loaded becomes true whether or not the load succeeded, so setUserVisibleHint
                // never starts a second load.
                loaded = true;
                if (loadFlag) {
                    closeProgressDialog();
                }
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                // The upload bar is hidden when there are no rows at all, including rows that are
                // still uploading.
                if (adapter.getCount() <= 0) {
                    describeUpLayout.setVisibility(View.GONE);
                } else {
                    describeUpLayout.setVisibility(View.VISIBLE);
                }
            }
        }.setFragment_cls_name(getClass().getName()).execute();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Releases the adapter before the watcher is removed. Callbacks already posted are
            // gated by isDisabled, which reports viewDestroyed.
            adapter.destory();
        }
        ThreadPoolConfig.removeWatcher(this);
    }

    @Override
    public void onClick(View v) {
        // 上传按钮
        if (v == describeUpLayout) {
            // An upload click with no rows does nothing at all, not even a toast.
            if (adapter == null || adapter.getCount() <= 0) {
                return;
            }
            List<Book> uploadBooks = new ArrayList<>();
            // A row is sent only when it is both selected (visible) and enabled. Disabled rows are
            // skipped even if they are marked visible.
            for (ListItem<AdapterItem, UploadOptions> item : adapter.getItems()) {
                if (item.getState().isVisible() && item.getState().isEnabled()) {
                    // Setting FLAG_4 before enqueueing matches the state onCreated applies later.
                    // It also tells searchBooks and searchCancel to leave these rows alone.
                    item.getState().setFlags(UploadOptions.FLAG_4);
                    uploadBooks.add((Book) item.getData());
                }
            }
            if(uploadBooks.size() <= 0){
                ToastUtil.show(getActivity(),"请至少选择一本上传的书籍!");
                return;
            }
            adapter.notifyDataSetChanged();
            for (int i = 0; i < uploadBooks.size(); i++) {
                // One upload task is queued per selected book, and this fragment is passed in as
                // the first argument.
                BookUploadTask.enqueueUpload(this, null, uploadBooks.get(i));
            }
            selectAllText.setText("全选");
            StatUtil.onEvent("Cloud_Uploading", "上传按钮点击");
        } else
            // 全选
            if (v == selectAllText) {
                // The current label picks the action: "全选" marks every enabled row as selected,
                // and any other text clears them.
                String state = selectAllText.getText().toString();
                ArrayList<ListItem<AdapterItem, UploadOptions>> items = adapter.getItems();
                if (items == null || items.size() == 0) {
                    return;
                }
                for (ListItem<AdapterItem, UploadOptions> item : items) {
                    // Disabled rows keep whatever selection they had.
                    if (!item.getState().isEnabled()) {
                        continue;
                    }
                    if (state.equals("全选")) {//选全选时
                        item.getState().setVisible(true);
                    } else {//选取消时
                        item.getState().setVisible(false);
                    }
                }
                adapter.notifyDataSetChanged();

                if (state.equals("全选")) {//选全选时
                    selectAllText.setText("取消");
                } else {//选取消时
                    selectAllText.setText("全选");
                }
                updateTotalSize();
            } else
                // 搜索操作
                if (v == topSearchLayout) {
                    StatUtil.onEvent("Cloud_Uploading", "待上传的搜索");
                    // Search is refused until the first load has finished, because allItems is
                    // captured from the adapter at this point.
                    if (!loaded) {
                        ToastUtil.show(getActivity(), "请稍等,正在处理数据...");
                        return;
                    }
                    if (adapter == null || adapter.getCount() <= 0) {
                        ToastUtil.show(getActivity(), "暂无上传数据");
                        return;
                    }
                    topSearchLayout.setVisibility(View.GONE);
                    bottomSearchLayout.setVisibility(View.VISIBLE);
                    searchEdit.setFocusable(true);
                    searchEdit.requestFocus();
                    KeyBoardManager.getInstance(getActivity()).showSoftInput(searchEdit);
                    if (allItems != null) {
                        allItems.clear();
                    }
                    // From here allItems refers to the list that adapter.getItems returns.
                    // searchBooks filters from it, and searchCancel rebuilds the adapter from it.
                    allItems = adapter.getItems();
                } else if (v == searchCancel) {
                    searchEdit.setText("");
                    KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
                    topSearchLayout.setVisibility(View.VISIBLE);
                    bottomSearchLayout.setVisibility(View.GONE);
                    selectAllText.setText("全选");
                    // 重置选中状态并恢复全部数据
                    describeUpText.setText("(0M)");
                    describeUpText.setTextColor(getColorCompat(R.color.col_919191));
                    describeUpTvText.setTextColor(getColorCompat(R.color.col_919191));
                    // The count shown is the size of the full saved list, not the number of rows
                    // the search displayed.
                    bookNumText.setText(String.format("共%d本", allItems == null ? 0 : allItems.size()));
                    adapter.clearItems();
                    if (allItems == null) {
                        return;
                    }
                    // Rows in FLAG_4 come back unchanged. All other rows are deselected and reset
                    // to FLAG_2, which is why the size display above is reset to "(0M)".
                    for (ListItem<AdapterItem, UploadOptions> item : allItems) {
                        if (item.getState().getFlags() == UploadOptions.FLAG_4) {
                            adapter.addItem(item);
                        } else {
                            item.getState().setVisible(false);
                            item.getState().setFlags(UploadOptions.FLAG_2);
                            adapter.addItem(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (v == searchIcon) {
                    String keyWord = searchEdit.getText().toString();
                    // An empty keyword only shows a toast. Whitespace-only text passes this check
                    // and is trimmed to empty inside searchBooks.
                    if (StringUtil.isEmpty(keyWord)) {
                        ToastUtil.show(getActivity(), "请输入搜索关键字");
                        return;
                    }
                    searchBooks(keyWord);
                }
    }

    /**
     * 获取颜色值
     *
     * @param resId
     * @return
     */
    private int getColorCompat(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * 搜索关键字
     *
     * @param keyWord 关键字
     */
    private void searchBooks(String keyWord) {
        // Searches the saved full list rather than the adapter, so each search starts from every
        // book and not from the previous result.
        if (allItems == null || allItems.size() == 0) {
            return;
        }
        //模糊查询所得的书籍列表
        ArrayList<ListItem<AdapterItem, UploadOptions>> searchBookList = new ArrayList<>();
        for (ListItem<AdapterItem, UploadOptions> item : allItems) {
            Book bookItem = (Book) item.getData();
            if (bookItem == null) {
                continue;
            }
            // Matching is a plain substring test against the trimmed keyword and is
            // case-sensitive. For example, " Java " becomes "Java" and matches "Thinking in Java"
            // but not "java basics".
            if (bookItem.getBookTitle().contains(keyWord.trim())) {
                searchBookList.add(item);
            }
        }
        // When nothing matches, only a toast is shown and the current list and selection stay as
        // they were.
        if (searchBookList.size() == 0) {
            ToastUtil.show(getActivity(), "暂无相关数据");
            return;
        }
        KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
        bookNumText.setText(String.format("共%d本", searchBookList.size()));
        selectAllText.setText("全选");
        describeUpText.setText("(0M)");
        describeUpText.setTextColor(getColorCompat(R.color.col_919191));
        describeUpTvText.setTextColor(getColorCompat(R.color.col_919191));

        // Selection is cleared across the whole saved list, not just the matches. Only rows in
        // FLAG_4 keep their state.
        for (ListItem<AdapterItem, UploadOptions> item : allItems) {
            if (item.getState().getFlags() == UploadOptions.FLAG_4) {
                continue;
            }
            item.getState().setVisible(false);
            item.getState().setFlags(UploadOptions.FLAG_2);
        }
        adapter.clearItems();
        for (ListItem<AdapterItem, UploadOptions> item : searchBookList) {
            adapter.addItem(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include list headers, so the adapter index is the position minus the header
        // count. For example, with 1 header, position 3 becomes index 2.
        int headerViewsCount = listView.getHeaderViewsCount();
        if (position < headerViewsCount) {
            return;
        }
        int index = position - headerViewsCount;
        // Disabled rows ignore taps, which keeps their selection unchanged.
        if (!adapter.getItem(index).getState().isEnabled()) {
            return;
        }
        // 切换选中状态
        if (adapter.getItem(index).getState().isVisible()) {
            adapter.getItem(index).getState().setVisible(false);
        } else {
            adapter.getItem(index).getState().setVisible(true);
        }
        adapter.notifyDataSetChanged();
        KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
        updateTotalSize();
        updateSelectAllText();
    }

    /**
     * 根据是否有选中项切换全选/取消文字
     */
    private void updateSelectAllText() {
        // Every row with visible set is counted, enabled or not. The label reads "取消" while any
        // row is selected.
        Iterator<ListItem<AdapterItem, UploadOptions>> iterator = adapter.getItems().iterator();
        int selectedCount = 0;
        while (iterator.hasNext()) {
            if (iterator.next().getState().isVisible()) {
                selectedCount++;
            }
        }
        if (selectedCount > 0) {
            selectAllText.setText("取消");
        } else {
            selectAllText.setText("全选");
        }
    }

    @Override
    public void onSuccess(String taskId, Object result) {
        // The task id is passed as the UITask's data, and the row update runs on the UI thread.
        postRunOnUi(new UITask(SupperApplication.getAppContext(), taskId) {
            @Override
            public void run() {
                String taskId = (String) getData();
                // 更新全部的数据源
                allItems = filterOutTask(taskId);
                ListItem<AdapterItem, UploadOptions> delItem = adapter.getItemById(taskId);
                if (delItem != null) {
                    Book book = (Book) delItem.getData();
                    ToastUtil.show(getActivity(), book.getBookTitle() + "上传成功");
                } else {
                    // A task with no matching row is not counted: no toast, no event and no change
                    // to bookCount.
                    return;
                }
                adapter.delItem(delItem);
                adapter.notifyDataSetChanged();
                updateTotalSize();
                int leftNum = adapter.getCount();
                // finishNum is the one row just removed from the list, and bookCount drops by it.
                int finishNum = 1;
                bookCount = bookCount - finishNum;
                // Tells UserUploadListFragment that one upload finished, with the count of 1 as
                // the event data.
                Event topEvent = new Event(BaseFragment.findLocation(UserUploadListFragment.class), DeviceInfo.EVENT_BOOK_UPLOAD_FINISHED);
                topEvent.setData(finishNum);
                sendEvent(topEvent);
                if (leftNum <= 0) {
                    // An empty adapter while allItems still has books means a search filter is
                    // showing. Cancelling the search restores the remaining books instead of
                    // showing the empty view.
                    if (allItems != null && allItems.size() > 0) {
                        searchCancel.performClick();
                        return;
                    }
                    bookNumText.setText("暂无可上传书籍");
                    selectAllText.setVisibility(View.GONE);
                    styleEmptyView(R.drawable.without_icon_user_cloud_bf, "", "没有可上传的书籍哦", false);
                    showEmptyView(rootLayout);
                    return;
                }
                // The count shown is the number of rows in the adapter, which during a search is
                // the number of matching rows.
                bookNumText.setText(String.format(Locale.getDefault(), "共%d本", leftNum));
            }
        });
    }


    /**
     * 过滤成功数据
     *
     * @param taskId
     * @return
     */
    private ArrayList<ListItem<AdapterItem, UploadOptions>> filterOutTask(String taskId) {
        // On an empty or null list this returns null, and the caller assigns that null to
        // allItems.
        if (allItems == null || allItems.size() == 0) {
            return null;
        }
        // The rebuild goes through a HashMap keyed by book ID, so duplicate IDs collapse to one
        // entry. The returned list also loses the original order, and later restores and searches
        // use the map's order.
        Map<String, ListItem<AdapterItem, UploadOptions>> resultMap = new HashMap<>();
        for (ListItem<AdapterItem, UploadOptions> item : allItems) {
            resultMap.put(((Book) item.getData()).getBookID(), item);
        }
        if (resultMap.containsKey(taskId)) {
            resultMap.remove(taskId);
        }
        return new ArrayList<>(resultMap.values());
    }

    @Override
    public void onError(String taskId, final Throwable error) {
        Bundle params = new Bundle();
        params.putString("taskId", taskId);
        postRunOnUi(new UITask(SupperApplication.getAppContext(), params) {
            @Override
            public void run() {
                String taskId = getExtra().getString("taskId");
                UploadOptions uploadOptions = adapter.getStateById(taskId);
                if (uploadOptions != null) {
                    // A failed row gets FLAG_2 combined with FLAG_8. It is deselected and its
                    // progress is reset to 0, so it no longer counts toward the total size.
                    uploadOptions.setFlags(UploadOptions.FLAG_2 | UploadOptions.FLAG_8);
                    uploadOptions.setVisible(false);
                    uploadOptions.setExtraFlags(0);
                    // The violation message is chosen only when the error text contains the
                    // ContentViolationException class name. Other errors leave any earlier message
                    // in place.
                    if(error.getMessage() != null && error.getMessage().contains(ContentViolationException.class.getName())){
                        uploadOptions.setMessage("上传失败，该书籍内容涉嫌违规！");
                    }
                    adapter.notifyDataSetChanged();
                    updateTotalSize();
                }
            }
        });
    }

    @Override
    public void onProgressUpdate(String taskId, DownloadTask.ProgressInfo progressInfo) {
        Bundle params = new Bundle();
        params.putString("taskId", taskId);
        // The scale is copied into the bundle so the UI task uses the value from this callback,
        // even if progressInfo changes before the task runs.
        params.putInt("scale", progressInfo.getScale());
        postRunOnUi(new UITask(SupperApplication.getAppContext(), params) {
            @Override
            public void run() {
                String taskId = getExtra().getString("taskId");
                int scale = getExtra().getInt("scale");
                UploadOptions uploadOptions = adapter.getStateById(taskId);
                if (uploadOptions != null) {
                    // Progress is stored in the row's extra flags. onError resets this value to 0.
                    uploadOptions.setExtraFlags(scale);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCanceled(String taskId) {
        // 任务取消逻辑
        postRunOnUi(new UITask(SupperApplication.getAppContext(), taskId) {
            @Override
            public void run() {
                String taskId = (String) getData();
                // A cancelled row is removed from the adapter only. allItems and bookCount are
                // left unchanged, so the book comes back when a search is cancelled.
                ListItem<AdapterItem, UploadOptions> delItem = adapter.getItemById(taskId);
                if (delItem != null) {
                    adapter.delItem(delItem);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onCreated(DownloadTask downloadTask) {
        // 任务创建的处理
        if (downloadTask != null) {
            // Every created task id is appended here, and getTaskIdList returns this same list to
            // the pool.
            taskIdList.add(downloadTask.getId());
        }
        postRunOnUi(new UITask(SupperApplication.getAppContext(), downloadTask.getId()) {
            @Override
            public void run() {
                String taskId = (String) getData();
                UploadOptions uploadOptions = adapter.getStateById(taskId);
                if (uploadOptions == null) {
                    return;
                }
                // Puts the row into FLAG_4 once the pool has created its task. Rows with no
                // matching id are ignored.
                uploadOptions.setFlags(UploadOptions.FLAG_4);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isDisabled() {
        // Reports this listener as disabled once the fragment's view has been destroyed.
        return viewDestroyed;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.upload;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIdList;
    }

    /**
     * 动态显示上传的总数
     */
    private void updateTotalSize() {
        if (adapter == null) {
            return;
        }
        // Any selection change forces the upload bar to show, even if onFinally hid it.
        if (describeUpLayout.getVisibility() == View.GONE) {
            describeUpLayout.setVisibility(View.VISIBLE);
        }
        int s = 0;
        // Adds up getBookSize for rows that are enabled and selected. For example, selecting books
        // of 1,048,576 and 524,288 gives 1,572,864, which displays as "(1.5MB)".
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!adapter.getItem(i).getState().isEnabled()
                    || !adapter.getItem(i).getState().isVisible()) {
                continue;
            }
            Book b = (Book) adapter.getItem(i).getData();
            s += b.getBookSize();
        }
        describeUpText.setText(String.format("(%s)", formatSize(s)));
        // A total of zero greys out both texts, and any non-zero total shows them in the highlight
        // colour.
        if (s == 0) {
            describeUpText.setTextColor(getColorCompat(R.color.col_919191));
            describeUpTvText.setTextColor(getColorCompat(R.color.col_919191));
        } else {
            describeUpText.setTextColor(getColorCompat(R.color.col_529bff));
            describeUpTvText.setTextColor(getColorCompat(R.color.col_529bff));
        }
    }

    /**
     * 格式化文件大小
     *
     * @param bytes
     * @return
     */
    private String formatSize(long bytes) {
        BigDecimal bigDecimal = new BigDecimal(bytes);
        // Megabytes are rounded up to two decimals. Only a result above 1 is shown in MB, so
        // exactly 1,048,576 gives 1.00 and falls through to "1024.0KB", and 0 gives "0.0KB".
        BigDecimal newBigDecimal = bigDecimal.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP);
        float result = newBigDecimal.floatValue();
        if (result > 1) {
            return result + "MB";
        }
        return bigDecimal.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_UP).floatValue() + "KB";
    }

    /**
     * 过滤上传的书籍大小
     *
     * @param bigSizeLong 返回书籍是否小于50M
     */
    private boolean isSmallBook(long bigSizeLong) {
        BigDecimal bigDecimal = new BigDecimal(bigSizeLong);
        // The size is rounded up to two decimal megabytes before the 50 MB test. For example,
        // 52,000,000 bytes gives 49.60 and counts as small, while 52,428,800 bytes gives 50.00 and
        // does not.
        BigDecimal newBigDecimal = bigDecimal.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP);
        float result = newBigDecimal.floatValue();
        return !(result >= 50);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 键盘搜索键
            // The keyboard's search key goes through the same empty-keyword check as the search
            // icon. Returning true consumes every editor action, not only search.
            searchIcon.performClick();// 相当于点击了搜索按钮
        }
        return true;
    }

    /**
     * 当前类型
     *
     * @return
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask task, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {
        // 状态切换
    }
}
