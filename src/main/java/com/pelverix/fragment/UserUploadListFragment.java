/*
 * Shows the user's uploaded books as a paged, pull-to-refresh list, and lets the user switch that
 * list into keyword search results and back. The initial load, top and bottom refreshes and
 * upload-finished events all go through loadBooks, which fetches by page. In search mode the same
 * adapter is filled by searchBooks instead. The current items are saved when search opens and put
 * back on cancel. Both fetch paths share the loading flag, so only one request runs at a time, and
 * each clears it along with both refresh indicators when it finishes.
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
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.ItemStateListener;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookFriendListActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.adapter.UploadListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookListPage;
import com.pelverix.task.PagedFetchTask;
import com.pelverix.task.UserInfoFetchTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.NetworkChecker;
import com.pelverix.util.StatUtil;

import com.pelverix.model.Book;

import app.device.DeviceInfo;
import app.ui.holder.UploadOptions;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 上传记录fragment
 *
 */
public class UserUploadListFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_user_upload_list_new_view)
    PullToRefreshListView listView;

    @InjectView(R.id.act_upload_root_layout)
    LinearLayout rootLayout;

    @InjectView(R.id.act_user_upload_top_search)
    LinearLayout topSearchLayout;

    @InjectView(R.id.act_upload_bottom_search)
    LinearLayout bottomSearchLayout;

    @InjectView(R.id.act_user_upload_search_iv)
    ImageView searchIcon;

    @InjectView(R.id.act_user_upload_search_edi)
    EditText searchEdit;

    @InjectView(R.id.act_user_upload_search_cancel)
    ImageView searchCancel;

    private UploadListAdapter adapter;

    /**
     * Set from the last plain-list result; once true, onBottomRefresh stops asking for further
     * pages.
     */
    private boolean listEnd;
    private String keyword;
    /**
     * Same role as listEnd, but for the current keyword search.
     */
    private boolean searchEnd;
    /**
     * Counts finished plain-list loads, whether they succeeded or failed; search stays disabled
     * while it is 0. Finished searches do not increment it.
     */
    private int finishedLoads = 0;

    @InjectView(R.id.tv_book_num)
    TextView bookCountText;

    /**
     * Total shown as "共%d本" outside search mode. It starts from the host activity's count and
     * grows with each upload-finished event.
     */
    private volatile int bookCount = 0;
    private boolean searchMode = false;
    /**
     * Shared by loadBooks and searchBooks. While it is true, any further load or search request is
     * dropped without running.
     */
    volatile boolean loading = false;
    /**
     * Last plain-list page that returned books; a bottom refresh asks for page + 1.
     */
    private int page = 1;

    /**
     * Attached only to items added by loadBooks, so only those open the friend list, and only when
     * the offline check does not report true. Search results are added without it.
     */
    ItemStateListener<AdapterItem, UploadOptions> itemStateListener = new ItemStateListener<AdapterItem, UploadOptions>() {
        @Override
        public void onStateChanged(ListItem<AdapterItem, UploadOptions> adapterItemUploadOptionsListItem, View view, int... ints) {
            if (adapterItemUploadOptionsListItem.getData() instanceof Book) {

                if(NetworkChecker.warnIfOffline(getActivity())){
                    return;
                }

                Book b = (Book) adapterItemUploadOptionsListItem.getData();
                startActivity(BookFriendListActivity.createIntent(getActivity(), b));
            }
        }
    };
    /**
     * Snapshot of the adapter's items taken when search mode opens, re-added to the adapter when
     * search is cancelled.
     */
    private ArrayList<ListItem<AdapterItem, UploadOptions>> savedItems = new ArrayList<>();
    /**
     * Page of the current keyword search. It is reset to 1 on a first-page result and otherwise
     * set to the last page that returned books.
     */
    private int searchPage = 1;

    @Override
    protected int getContentView() {
        return R.layout.act_user_upload_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the adapter exists, so the count text is filled even if the first load
        // fails.
        updateBookCount();
        topSearchLayout.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);

        adapter = new UploadListAdapter(getActivity(), 0);
        topSearchLayout.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // First load uses page 1 and shows a progress dialog; later plain-list loads do not.
        loadBooks(true, page);

    }

    private void updateBookCount() {
        // Only a UserUploadActivity host supplies the count. Under any other host, bookCount stays
        // 0 and the text is left unchanged.
        if (getActivity() instanceof UserUploadActivity) {
            this.bookCount = ((UserUploadActivity) getActivity()).getUploadCount();
            bookCountText.setText(String.format("共%d本", bookCount));
        }
    }

    private void loadBooks(boolean showDilag, int page) {
        // A request made while another is running is silently lost. The running request's
        // onFinally still completes both refresh indicators.
        if (loading) {
            return;
        }
        loading = true;

        new PagedFetchTask(getActivity(), page, "") {
            @Override
            protected void onSuccess(Object bookListPage) throws Exception {
                handleResult((BookListPage) bookListPage);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDilag) {
                    showProgressDialog("正在加载...");
                }

            }

            // getPage() is the page this task was created with. A page-1 result replaces the whole
            // list, and later pages append to it. For example, a bottom refresh with page 2 whose
            // result holds 10 books appends 10 items and sets page to 2.
            protected void handleResult(BookListPage bookListPage) throws Exception {
                super.onSuccess(bookListPage);

                if (bookListPage == null)
                    return;

                // Recorded before the emptiness check, so an empty last page still stops further
                // bottom refreshes.
                listEnd = bookListPage.isEnd();

                if (getPage() == 1) {
                    adapter.clearItems();
                    UserUploadListFragment.this.page = 1;
                }

                List<Book> bookList = bookListPage.getBooks();
                if (bookList == null || bookList.size() == 0) {
                    // The empty view is shown only when page 1 has no books. An empty later page
                    // leaves the existing list as it is.
                    if (getPage() == 1) {
                        styleEmptyView(R.drawable.without_icon_user_cloud_bf, "", "没有上传过书籍哦", false);
                        showEmptyView(rootLayout);
                    }
                    return;
                }

                removeEmptyView();
                // Past page 1, the page number advances only after a non-empty result, so an empty
                // page leaves it on the last page that had books.
                UserUploadListFragment.this.page = getPage();
                for (int i = 0; i < bookList.size(); i++) {
                    Book b = bookList.get(i);
                    UploadOptions op = new UploadOptions();
                    // Only the last book of each page gets setAuto(false); the others keep the
                    // UploadOptions default.
                    if (i == bookList.size() - 1) {
                        op.setAuto(false);
                    }
                    adapter.addItem(b, op, itemStateListener);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                finishedLoads++;
                if (showDilag) {
                    closeProgressDialog();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }

        }.execute();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page while in search mode acts like pressing cancel, so the full list is
        // back on return. The null check skips this before the views are injected.
        if (!isVisibleToUser && searchEdit != null && searchMode) {
            searchCancel.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topSearchLayout) {


            StatUtil.onEvent("Cloud_Uploading", "已上传的搜索");


            // Search needs at least one finished load and at least one item, otherwise there would
            // be nothing to snapshot and restore.
            if (finishedLoads == 0) {
                ToastUtil.show(getActivity(), "请稍等,正在处理数据...");
                return;
            }
            if (adapter == null || adapter.getCount() <= 0) {
                ToastUtil.show(getActivity(), "暂无上传书籍");
                return;
            }
            searchMode = true;
            topSearchLayout.setVisibility(View.GONE);

            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            bottomSearchLayout.setVisibility(View.VISIBLE);
            KeyBoardManager.getInstance(getActivity()).showSoftInput(searchEdit);

            // Taken just before searchBooks clears the adapter, so cancel can restore the full
            // list without refetching.
            if (savedItems != null) {
                savedItems.clear();
            }
            savedItems = adapter.getItems();


        } else if (v == searchCancel) {
            searchMode = false;
            searchEdit.setText("");
            keyword = "";
            topSearchLayout.setVisibility(View.VISIBLE);
            bottomSearchLayout.setVisibility(View.GONE);
            KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
            // Each saved ListItem is re-added as it was, including its itemStateListener, and the
            // count text goes back to the full total.
            if (savedItems == null) {
                return;
            }
            adapter.clearItems();
            for (ListItem<AdapterItem, UploadOptions> i : savedItems) {
                adapter.addItem(i);
            }
            adapter.notifyDataSetChanged();

            bookCountText.setText(String.format("共%d本", bookCount));

        } else if (v == searchIcon) {


            keyword = searchEdit.getText().toString();

            if (StringUtil.isEmpty(keyword)) {
                ToastUtil.show(getActivity(), "请输入搜索关键字!");
                return;
            }
            KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
            // Searches with the current searchPage value and shows a progress dialog.
            searchBooks(keyword, searchPage, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list's header views, so they are subtracted. With 1 header, position
        // 3 maps to adapter item 2; a tap on the header itself is ignored.
        int headSize = listView.getHeaderViewsCount();
        if (position < headSize) {
            return;
        }
        Book b = (Book) adapter.getItem(position - headSize).getData();
        if (b == null) {
            ToastUtil.show(getActivity(), "data is error");
            return;
        }

        KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);

        startActivity(BookDetailsActivity.buildBookIntent(getActivity(), b.getId(),b.getTitle(),UserUploadListFragment.class.getSimpleName()));
    }

    @Override
    public void onTopRefresh() {
        if (searchMode) {
            // Pulling down in search mode with no keyword exits search instead of fetching, and
            // clears both indicators itself because no task runs.
            if (StringUtil.isEmpty(keyword)) {
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                searchCancel.performClick();
                return;
            }
            searchBooks(keyword, 1, false);
        } else {
            loadBooks(false, 1);
        }
    }

    @Override
    public boolean onBottomRefresh() {
        // Returning false tells the list there is nothing more to load. Returning true means the
        // next page was requested, though loadBooks or searchBooks may still drop it if a request
        // is already running.
        if (adapter == null) {
            return false;
        }
        if (searchMode) {
            if (StringUtil.isEmpty(keyword)) {
                return false;
            }
            if (searchEnd) {
                return false;
            }
            searchBooks(keyword, searchPage + 1, false);
            return true;
        } else {
            if (listEnd) {
                return false;
            }
            loadBooks(false, page + 1);
            return true;
        }
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event == null)
            return;
        if (event.getWhat() == DeviceInfo.EVENT_BOOK_UPLOAD_FINISHED) {
            // The event data is the number of newly uploaded books. It is added to bookCount, and
            // page 1 is reloaded so the new uploads appear.
            int n = (Integer) event.getData();
            bookCount += n;

            loadBooks(false, 1);

            // Updates the text and writes the new total back to the host activity, posted to run
            // on the UI thread.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    bookCountText.setText(String.format("共%d本", bookCount));
                    ((UserUploadActivity) getActivity()).setUploadCount(bookCount);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter when the view goes away.
        if (adapter != null) {
            adapter.destory();
        }
    }

    private void searchBooks(String keyword, int page, boolean showDilag) {
        if (loading) {
            return;
        }
        loading = true;
        new UserInfoFetchTask(getActivity(), keyword, page) {
            @Override
            protected void onSuccess(Object bookListPage) throws Exception {
                handleResult((BookListPage) bookListPage);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDilag) {
                    showProgressDialog("正在搜索...");
                }
            }

            protected void handleResult(BookListPage bookListPage) throws Exception {
                super.onSuccess(bookListPage);

                if (bookListPage == null)
                    return;

                searchEnd = bookListPage.isEnd();

                // getCount() is this task's page argument. A value of 1 starts a new result set,
                // replacing whatever the adapter held, including the plain list.
                if (getCount() == 1) {
                    adapter.clearItems();
                    searchPage = 1;
                }

                List<Book> bookList = bookListPage.getBooks();
                // An empty first page leaves the list empty and shows the no-data message in both
                // a toast and the count text.
                if (bookList == null || bookList.size() == 0) {
                    if (getCount() == 1) {
                        ToastUtil.show(getContext(), "没有相关数据");
                        bookCountText.setText("没有相关数据");
                    }
                    return;
                }

                for (Book b : bookList) {
                    UploadOptions op = new UploadOptions();
                    // Added without itemStateListener, so search results do not react to item
                    // state changes.
                    adapter.addItem(b, op);
                }
                // In search mode the count text shows how many matches have loaded so far, not the
                // upload total.
                bookCountText.setText(String.format("共%d本", adapter.getCount()));
                searchPage = getCount();

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (showDilag) {
                    closeProgressDialog();
                }
                listView.setBottomRefreshComplete();
                listView.setTopRefreshComplete();
                loading = false;
            }

        }.setFragment_cls_name(getClass().getName()).execute();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action runs the same path as tapping the search icon. Returning
        // true consumes every editor action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchIcon.performClick();
        }
        return true;
    }
}
