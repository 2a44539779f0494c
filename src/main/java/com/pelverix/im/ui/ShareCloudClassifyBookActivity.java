/*
 * Lists books of one kind, chosen by the dataType extra, in a paged recycler view with
 * pull-to-refresh and load-more, and returns the tapped Book to its caller. loadData routes
 * dataType 0 to a BookShelfPageTask, 1 to a PagedFetchTask and 2 to a ReadingHistoryTask for the
 * categoryId extra. The loading flag allows one request at a time: each loader sets it, and
 * finishLoading, run from every task's onFinally, clears it. The page field holds the last page
 * that returned data, and noMoreData stops load-more until a pull-to-refresh resets it.
 */
package com.pelverix.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.GroupBookShelfAdapter;
import com.pelverix.recyclerview.DividerDecoration;
import com.pelverix.recycler.FooterViewHolder;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookListPage;
import com.pelverix.model.ReadProgress3;
import com.pelverix.task.PagedFetchTask;
import com.pelverix.task.BookShelfPageTask;
import com.pelverix.task.ReadingHistoryTask;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import kit.DensityUtil;

import com.pelverix.model.Book;

public class ShareCloudClassifyBookActivity extends SupperActivity implements  WrapRecyclerView.OnLoadMoreListener, WrapRecyclerView.ItemClickListener, PtrHandler {

    WrapRecyclerView recyclerView;
    PtrFrameLayout ptrLayout;
    GroupBookShelfAdapter adapter;

    private int dataType;
    private String categoryId;
    private String categoryName;
    /**
     * True while a request is in flight. onLoadMore, onRefreshBegin and each loader check it and
     * drop any request that would overlap.
     */
    private volatile boolean loading = false;
    /**
     * Set when a response reports its end or comes back empty; only onRefreshBegin clears it.
     */
    private boolean noMoreData = false;
    private int page = 1;//分页的页码

    /**
     * Used for dataType 0 and 1, which need no category. A dataType 2 screen started without a
     * categoryId loads nothing.
     */
    public static Intent createIntent(Context context, int dataType) {
        Intent intent = new Intent(context, ShareCloudClassifyBookActivity.class);
        intent.putExtra("dataType", dataType);
        return intent;
    }

    public static Intent createIntent(Context context, int dataType, String categoryId, String categoryName) {
        Intent intent = new Intent(context, ShareCloudClassifyBookActivity.class);
        intent.putExtra("dataType", dataType);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        String title = "";
        // Titles follow the same dataType values as loadData: 0 is all books, 1 is my uploads, and
        // anything else shows the category name, or a generic title when the name is empty.
        if (this.dataType == 0) {
            title = "所有书籍";
        } else if (this.dataType == 1) {
            title = "我的上传";
        } else {
            title = !TextUtils.isEmpty(categoryName) ? categoryName : "书籍列表";
        }

        return new ActionBarConfig(title);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_cloud_classify_book_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so dataType and categoryName are already set
        // if the base class builds the title during its own onCreate. dataType defaults to 0 when
        // it is absent.
        this.dataType = getIntent().getIntExtra("dataType", 0);
        if (this.dataType == 2) {
            this.categoryId = getIntent().getStringExtra("categoryId");
            this.categoryName = getIntent().getStringExtra("categoryName");
        }
        super.onCreate(savedInstanceState);

        this.ptrLayout = find(R.id.ptrLayout);
        PtrRefreshHeader header = (PtrRefreshHeader) ptrLayout.getHeaderView();
        this.ptrLayout.setPtrHandler(this);
        this.ptrLayout.addPtrUIHandler(header);

        // The cast relies on the layout placing a WrapRecyclerView as the content view of the
        // refresh frame.
        WrapRecyclerView recyclerView = (WrapRecyclerView) ptrLayout.getContentView();
        recyclerView.setOnItemClickListener(this);
        this.recyclerView = recyclerView;
        this.adapter = new GroupBookShelfAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        DividerDecoration divider = new DividerDecoration(ContextCompat.getColor(this, R.color.col_e5e5e5), DensityUtil.dip2px(this, 1f),
                DensityUtil.dip2px(this, 15f), DensityUtil.dip2px(this, 15f));
        divider.setShowLastDivider(false);
        this.recyclerView.addItemDecoration(divider);
        this.recyclerView.setOnLoadMoreListener(this);
        setupLoadMoreFooter();
        // page starts at 1, so the first load shows the progress dialog and replaces the list
        // contents.
        this.loadData(this.page);
    }

    private void setupLoadMoreFooter() {
        this.loadInflater();
        // Passing the list as parent with attach set to false gives the view layout params without
        // adding it; the footer is handed to the list separately below.
        View frameFooter = this.inflater.inflate(R.layout.refresh_footer_2, this.recyclerView, false);
        ViewGroup.LayoutParams frameLayParam = frameFooter.getLayoutParams();
        int height = DensityUtil.dip2px(this, 45f);
        // Whatever the XML sets, the footer ends up full width and 45 dp high. New params are
        // created when none exist; otherwise the existing ones are edited in place.
        if (frameLayParam == null) {
            frameLayParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            frameFooter.setLayoutParams(frameLayParam);
        } else {
            frameLayParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayParam.height = DensityUtil.dip2px(this, 45f);
        }
        FooterViewHolder footerViewHolder = new FooterViewHolder(frameFooter);
        this.recyclerView.setOnLoadMoreView(footerViewHolder);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only Book rows close the screen. The Book goes back under "book" with RESULT_OK, which
        // ShareCloudBookShelfFragment reads for request 1810.
        Object data = adapter.getItem(position).getData();
        if (data instanceof Book) {
            Book book = (Book) data;
            Intent intent = new Intent();
            intent.putExtra("book", book);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onLoadMore() {
        // The page only advances once the next page has loaded.
        if (loading || noMoreData) {
            // Starts nothing while a request is running or after the last page. For example, when
            // page is 2 the next call requests page 3, and page becomes 3 only if that response
            // has data.
            return false;
        }
        loadData(this.page + 1);
        return true;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is allowed only when the list cannot scroll further up, that is, when it
        // is at the top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (loading) {
            return;
        }
        // Refresh reloads from page 1. The loaders clear the list only when the page-1 response is
        // handled, so the old rows stay visible until then.
        this.noMoreData = false;
        this.loadData(1);
    }

    private void loadData(int page) {
        // Only the first page shows a blocking progress dialog; later pages rely on the load-more
        // footer.
        boolean showProgress = page == 1;
        if (this.dataType == 0) {
            loadUploadedBooks(page, showProgress);
        } else if (this.dataType == 1) {
            loadBooks(page, showProgress);
        } else if (this.dataType == 2) {
            // With no categoryId nothing is started, so loading stays false and finishLoading does
            // not run for this call.
            if (this.categoryId != null) {
                loadCategoryBooks(page, this.categoryId, showProgress);
            }
        }
    }

    private void finishLoading() {
        this.loading = false;
        // One method ends both kinds of load, so refreshComplete is called only while a
        // pull-to-refresh is active, and the load-more footer is always reset.
        if (this.ptrLayout.isRefreshing()) {
            this.ptrLayout.refreshComplete();
        }
        recyclerView.refreshLoadMoreComplete();
        // Checked after every load, so an empty first response or a failed first request leaves
        // the empty view showing.
        if (adapter.getItemCount() == 0) {
            this.setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "", "没有相关书籍哦", false);//设置空视图
            addEmptyView(getGlobalView());
        }
    }

    private void loadBooks(int page, boolean showProgress) {
        if (this.loading) {
            return;
        }
        // Set before the task is built, so a second call that arrives before onFinally runs is
        // dropped by the check above.
        this.loading = true;
        new PagedFetchTask(this, page, "") {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleBooks((BookListPage) o);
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
                if (showProgress) {
                    closeProgressDialog();
                }
                finishLoading();

            }

            protected void handleBooks(BookListPage resData) throws Exception {
                super.onSuccess(resData);
                if (resData == null) {
                    return;
                }
                // getPage is the page this task asked for; storing it lets the next load-more
                // request the page after it.
                ShareCloudClassifyBookActivity.this.page = getPage();

                // This loader takes the end from the response's flag, while the other two loaders
                // treat an empty list as the end.
                noMoreData = resData.isEnd();
                if (this.getPage() == 1) {
                    adapter.clearItems();
                }
                List<Book> books = resData.getBooks();
                // Rows are appended; on page 1 the clear above turns this into a full replacement.
                for (int i = 0; i < books.size(); i++) {
                    Book book = books.get(i);
                    adapter.addItem(book, null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadCategoryBooks(int page, String categoryId, boolean showProgress) {
        if (loading) {
            return;
        }
        this.loading = true;
        new ReadingHistoryTask(this, page, categoryId) {
            @Override
            protected void onSuccess(List<ReadProgress3> data) throws Exception {
                handleReviews(data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("正在加载分类书籍...");
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    closeProgressDialog();
                }
                finishLoading();

            }

            protected void handleReviews(List<ReadProgress3> list) throws Exception {
                super.onSuccess(list);
                // An empty list means the last page was passed, so load-more stops and page keeps
                // its previous value.
                if (list == null || list.size() == 0) {
                    noMoreData = true;
                    return;
                }
                ShareCloudClassifyBookActivity.this.page = getPage();
                if (this.getPage() == 1) {
                    adapter.clearItems();
                }
                for (ReadProgress3 rp : list) {
                    // Each ReadProgress3 becomes a list row through its book's toBookItem.
                    adapter.addItem(rp.getBook().toBookItem(), null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadUploadedBooks(int page, boolean showProgress) {
        if (loading) {
            return;
        }
        this.loading = true;
        // Serves dataType 0 through loadData; its response handling follows the same rules as
        // loadCategoryBooks.
        new BookShelfPageTask(this, page, false) {
            @Override
            protected void onSuccess(List<ReadProgress3> o) throws Exception {
                handleReviews(o);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    closeProgressDialog();
                }
                finishLoading();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("正在加载数据...");
                }
            }

            protected void handleReviews(List<ReadProgress3> list) throws Exception {

                super.onSuccess(list);
                // As in loadCategoryBooks, an empty page ends paging without changing page, and a
                // page-1 response replaces the list.
                if (list == null || list.size() == 0) {
                    noMoreData = true;
                    return;
                }
                ShareCloudClassifyBookActivity.this.page = getPage();
                if (this.getPage() == 1) {
                    adapter.clearItems();
                }
                for (ReadProgress3 rp : list) {
                    adapter.addItem(rp.getBook().toBookItem(), null);
                }
                // The adapter is refreshed here only on success; finishLoading then checks whether
                // the list is still empty.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

}
