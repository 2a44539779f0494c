/*
 * Shows a paged, pull-to-refresh list of book series for one SpecialBookListType (Collect by
 * default), optionally queried for the current user. loadPage runs a BookListQueryTask guarded by
 * the loading flag; its callbacks fill the adapter and track currentPage and isEnd, and onFinally
 * resets the refresh indicators and the flag. Top refresh reloads page 1, and bottom refresh asks
 * for the next page until isEnd. Tapping an item opens a details screen with request code 9. On
 * return, that item's collect count is updated in place when the page index matches.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.adapter.SpecialListAdapterNew;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.SeriesListResult;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.User;
import com.pelverix.task.BookListQueryTask;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import series.SeriesItem;

import kit.StringUtil;

import roboguice.inject.InjectView;

import scroll.ScrollListener;

import constant.SpecialBookListType;

public class SpecialBookListFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, ScrollListener {

    @InjectView(R.id.fg_book_list_special_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_bottom_suspension_button)
    View bottomButton;

    private SpecialBookListType bookType;
    private SpecialListAdapterNew adapter = null;
    private boolean isMine = false;
    /**
     * Index taken from the arguments. It is passed to the details screen and compared when that
     * screen returns, so only the matching instance applies the result.
     */
    private int pageIndex = 0;
    /**
     * Adapter index of the last tapped item. It is -1 until a tap, and onActivityResult ignores
     * results while it is -1.
     */
    private int selectedPosition = -1;
    /**
     * Last page that returned items. It starts at 1 and is not advanced by an empty page.
     */
    private int currentPage = 1;
    /**
     * Set while a query runs and cleared in onFinally. Any loadPage call made in between is
     * dropped.
     */
    private boolean loading = false;
    private boolean isMyPublish = false;
    private boolean isCollected = false;
    private boolean isEnd = false;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_special;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SpecialListAdapterNew(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        List<ScrollListener> scrollListeners = new ArrayList<>();
        scrollListeners.add(this);
        listView.setOnScrollStateChangedListenerList(scrollListeners);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        bottomButton.setOnClickListener(this);
        // "search_type" must be an enum constant name. valueOf throws IllegalArgumentException for
        // any other non-empty value.
        this.bookType = SpecialBookListType.Collect;
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isMine = getArguments().getBoolean("is_mine");
            this.pageIndex = getArguments().getInt("page_index", 0);
            String this_bookType = getArguments().getString("search_type");
            if (StringUtil.isNotEmpty(this_bookType)) {
                this.bookType = SpecialBookListType.valueOf(this_bookType);
            }
        }
        // These flags are derived once here and used to mark every loaded item.
        this.isMyPublish = this.bookType == SpecialBookListType.Create;
        this.isCollected = this.bookType == SpecialBookListType.Collect;
        loadPage(currentPage, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.selectedPosition == -1 || data == null || adapter == null) {
            return;
        }
        int child_pageIndex = data.getIntExtra("page_index", 0);
        int favouritedNum = data.getIntExtra("collect_count", 0);
        boolean needUpdate = false;
        // Request 9 comes from onItemClick. For example, if this fragment's pageIndex is 2 and the
        // details screen returns page_index 2 with collect_count 15, the tapped item's count
        // becomes 15. A missing collect_count gives 0.
        if (requestCode == 9) {
            if (child_pageIndex == this.pageIndex) {
                needUpdate = true;
            }
        }
        if (needUpdate == true) {
            Object item = adapter.getWrapper(this.selectedPosition).getData();
            if (item instanceof SeriesItem) {
                ((SeriesItem) item).setNum(String.valueOf(favouritedNum));//赋值新的收藏数量
            } else if(item instanceof SeriesInfo){
                ((SeriesInfo) item).setFavouritedNum(favouritedNum);//赋值新的收藏数量
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void onRetry() {
        // Retry reloads the current page without the progress dialog.
        loadPage(currentPage, false);
    }

    @Override
    public void onClick(View v) {
        if (v == bottomButton) {
            listView.smoothScrollToPosition(0);
            bottomButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted, so a tap on a header gives a negative index and is ignored.
        int index = position - this.listView.getHeaderViewsCount();
        if (index >= 0) {
            this.selectedPosition = index;
        } else {
            return;
        }
        Object item = adapter.getWrapper(this.selectedPosition).getData();
        if (item instanceof SeriesInfo) {
            startActivityForResult(SpecialBookDetailsActivity.createIntent(getActivity(), (SeriesInfo) item, this.pageIndex), 9);
        } else if(item instanceof SeriesItem){
            startActivityForResult(SpecialBookDetailsActivity.createIntent(getActivity(), (SeriesItem) item, this.pageIndex), 9);
        }
    }

    @Override
    public void onTopRefresh() {
        loadPage(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returning false tells the list there is nothing more to load. Otherwise the next page is
        // requested.
        if (isEnd) {
            return false;
        } else {
            loadPage(currentPage + 1, false);
            return true;
        }
    }

    private void loadPage(final int page, boolean show) {
        if (this.loading == true) {
            return;
        }
        this.loading = true;
        // The dialog appears only when requested, when the fragment is visible to the user, and
        // when no error view is attached.
        if (show && getUserVisibleHint() && isErrorViewDetached()) {
            showProgressDialog("加载中...");
        }
        BookListQueryTask task = new BookListQueryTask(getActivity(), page, this.bookType) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                SeriesListResult result = (SeriesListResult) o;
                handleResult(result);
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
                // Only a first-page failure replaces the screen with the global error. Failures on
                // later pages keep the rows already loaded.
                if (getPage() == 1) {
                    showGlobalError(ex);
                }
            }

            protected void handleResult(SeriesListResult result) throws Exception {
                // The overridden onSuccess skips the base implementation, so it is called here
                // instead.
                super.onSuccess(result);
                removeErrorView();
                if (adapter == null) {
                    return;
                }
                isEnd = result.isEnd();
                List<SeriesItem> seriess = result.getSeriess();//增加可能为空的判断
                // An empty page on page 1 shows the empty view, styled only for Create and
                // Collect; other types keep the current style. An empty later page changes
                // nothing, although isEnd was already updated above.
                if (seriess == null || seriess.size() == 0) {
                    if (getPage() == 1) {//第一次分页就为空时设置页面为空布局
                        switch (bookType) {
                            case Create://自己发布
                                styleEmptyView(R.drawable.without_book_special_issue, "暂无发布", "快去创建自己的书单吧", false);
                                break;
                            case Collect://自己收藏的书籍
                                styleEmptyView(R.drawable.without_book_special_collect, "暂无收藏", "在书单详情页可添加收藏", false);
                                break;
                        }
                        showGlobalEmptyView();
                    }
                    return;
                }
                // A page-1 result clears the old rows, so a top refresh replaces the list instead
                // of appending to it.
                if (getPage() == 1) {
                    adapter.clearItems();
                }
                currentPage = getPage();
                for (SeriesItem info : seriess) {
                    if (isMyPublish) {
                        info.setMyPublish(true);//为发布标记
                    }
                    if (isCollected) {
                        info.setCollected(true);//为收藏做标记
                    }
                    adapter.addItem(info,null);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                closeProgressDialog();
                loading = false;
            }
        };
        // When isMine is set, the query is the logged-in user's ID, taken from UserManager at load
        // time.
        if (this.isMine == true) {
            User user = UserManager.getUser();
            task.setUseQuery(isMine);
            task.setQuery(user.getUserID());
        }

        task.execute();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getApp() != null) {
            // Message -11 is handled in executeMessage, which completes both refresh indicators,
            // but only when the list already has rows.
            this.sendEmptyMessage(-11);
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == -11) {
            if (adapter != null && adapter.getCount() > 0) {
                if (listView != null) {
                    try {
                        listView.setTopRefreshComplete();
                        listView.setBottomRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(ViewGroup v, int scrollState) {

    }

    @Override
    public void onScroll(ViewGroup v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button appears once the first visible row index exceeds 5 (for example,
        // 6) and hides again at 5 or below.
        if (firstVisibleItem > 5) {
            bottomButton.setVisibility(View.VISIBLE);
        } else {
            bottomButton.setVisibility(View.GONE);
        }
    }
}
