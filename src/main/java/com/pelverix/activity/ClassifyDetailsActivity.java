/*
 * Lists one category's books page by page with ChapterContentLoadTask, filtered by category id,
 * tag value, writing status and sort order. Page 1 replaces the list and later pages append, and
 * the shared loading flag keeps only one request running at a time. The first response that
 * carries tags adds a row of category tags above the status and sort rows built in onCreate.
 * onFinally always clears the progress UI and the loading flag, whatever the outcome.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.adapter.ClassifyListAdapter;
import com.pelverix.model.BookItem;
import com.pelverix.model.BookListWithTags;
import com.pelverix.model.ChannelItem3;
import com.pelverix.model.SpecialTag;
import com.pelverix.task.ChapterContentLoadTask;

import java.util.List;

import app.constant.BookCategoryFilter;
import app.stat.PageKey;
import types.BookSortType;

/**
 * One category's books (service/GetBooksByCategory), filtered by the category's tags, the writing
 * status and the sort order, page by page.
 */
public class ClassifyDetailsActivity extends BaseClassifyActivity<ClassifyListAdapter> {

    /**
     * Ensures the category tag row is built from the first response that has tags and is never
     * added twice.
     */
    private boolean tagsAdded = false;

    public static Intent createIntent(Context context, ChannelItem3 channelItem) {
        Intent intent = new Intent(context, ClassifyDetailsActivity.class);
        intent.putExtra("category", channelItem);
        return intent;
    }

    public static Intent buildIntent(Context context, ChannelItem3 channelItem) {
        return createIntent(context, channelItem);
    }

    public static Intent buildIntent(Context context, ChannelItem3 channelItem, String tagId) {
        Intent intent = createIntent(context, channelItem);
        intent.putExtra("tag_id", tagId);
        return intent;
    }

    @Override
    protected void initExtras() {
        // Order 1 is the default sort; a tag id passed in the Intent preselects that tag for the
        // first request.
        order = new Order(1, "按热门");
        String tagId = getIntent().getStringExtra("tag_id");
        if (tagId != null) {
            tagValue = tagId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and sort rows are added here; the category row comes later and is inserted at
        // index 0, so it ends up above them.
        tagContainer.addView(createTagLayout(getStatusTags()));
        tagContainer.addView(createTagLayout(getSortTags()));
        bindTagScroll();
    }

    @Override
    protected ClassifyListAdapter createAdapter() {
        return new ClassifyListAdapter(this);
    }

    @Override
    protected void refreshData(boolean isFreshFromRefreshLayout) {
        loadBooks(isFreshFromRefreshLayout, 1);
    }

    @Override
    protected void loadData(boolean isShowProgressDialog) {
        loadBooks(isShowProgressDialog, 1);
    }

    @Override
    public boolean onLoadMore() {
        // Returns false while a load is in flight or after the last page, so the load-more control
        // does not wait on a request that was never sent.
        if (noMoreData || loading) {
            return false;
        }
        loadBooks(false, page + 1);
        return true;
    }

    private void loadBooks(final boolean isShowProgressDialog, final int pageNo) {
        // A second request is dropped, but the click lock is still released so the UI is not left
        // locked.
        if (loading) {
            releaseClickLock();
            return;
        }
        loading = true;
        if (isShowProgressDialog) {
            showProgressDialog("");
        }
        // A missing category is sent as an empty id.
        String categoryId = category == null ? "" : category.getId();
        new ChapterContentLoadTask(this, categoryId, tagValue, new BookCategoryFilter(0), new BookSortType(bookStatus.id),
                order.getOrderId(), pageNo) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                BookListWithTags result = (BookListWithTags) o;
                // A null result leaves the list untouched; onFinally still runs and resets
                // loading.
                if (result == null) {
                    return;
                }
                addCategoryTags(result.getTags());
                List<BookItem> books = result.getBooks();
                // The list is cleared before the emptiness check, so an empty first page shows an
                // empty list with the error view.
                if (pageNo == 1) {
                    adapter.clearItems();
                }
                if (books == null || books.isEmpty()) {
                    noMoreData = true;
                    if (pageNo == 1) {
                        adapter.notifyDataSetChanged();
                        showError(null);
                    }
                    return;
                }
                // page is only advanced after a non-empty success, so a failed load-more asks
                // again for the same page + 1.
                noMoreData = result.isEnd();
                adjustHeaderHeight(false);
                page = pageNo;
                for (BookItem book : books) {
                    adapter.addItem(book.toBook(), null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                releaseClickLock();
                closeProgressDialog();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                recyclerView.refreshLoadMoreComplete();
                setLoadingVisible(false);
                loading = false;
            }
        }.execute();
    }

    /**
     * Builds one tag per server tag plus an "all" tag first, whose empty id is selected when no
     * tag is chosen; three server tags give an array of four. A server tag is selected when its id
     * equals tagValue.
     */
    private void addCategoryTags(List<SpecialTag> specialTags) {
        if (tagsAdded || specialTags == null || specialTags.isEmpty()) {
            return;
        }
        Tag[] tags = new Tag[specialTags.size() + 1];
        tags[0] = Tag.newTag("全部", "", tagValue.isEmpty());
        for (int i = 0; i < specialTags.size(); i++) {
            SpecialTag t = specialTags.get(i);
            tags[i + 1] = Tag.newTag(t.getName(), t.getId(), t.getId() != null && t.getId().equals(tagValue));
        }
        // Index 0 places this row above the status and sort rows; bindTagScroll is run again so
        // the new row is included.
        tagContainer.addView(createTagLayout(tags), 0);
        bindTagScroll();
        tagsAdded = true;
    }

    @Override
    protected void onRightIconClick() {
        startActivity(BookSearchActivity.createIntentSimple(this));
    }

    @Override
    protected String getPageName() {
        return PageKey.fen_lei.name();
    }
}
