/*
 * Base activity for screens built around one WrapRecyclerView. onCreate looks the view up by the
 * id a subclass supplies, gives it a vertical LinearLayoutManager and installs the adapter from
 * createAdapter. Optional helpers add a load-more footer or turn off nested scrolling.
 */
package com.pelverix.activity;

import android.os.Bundle;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelverix.ah3.RefreshFooterLayout;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;

public abstract class RecyclerActivity extends SupperActivity implements WrapRecyclerView.OnItemClickListener, WrapRecyclerView.OnLoadMoreListener {

    public WrapRecyclerView recyclerView;

    @Override
    protected int getContentView() {
        return 0;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createAdapter and getRecyclerViewId are called inside onCreate. A subclass must be able
        // to answer them before any of its own code that runs after super.onCreate.
        recyclerView = (WrapRecyclerView) findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * Needs recyclerView, so call it only after onCreate has assigned the field. It makes this
     * activity the load-more listener and adds a RefreshFooterLayout as the footer view.
     */
    public void enableLoadMore() {
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnLoadMoreView(new RefreshFooterLayout(this));
    }

    public void disableNestedScrolling() {
        recyclerView.setNestedScrollingEnabled(false);
    }

    public WrapRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Row clicks; subclasses that open rows override this. */
    @Override
    public void onItemClick(View view, int position) {
    }

    /** Subclasses that page load the next page here and tell whether a load started. */
    @Override
    public boolean onLoadMore() {
        return false;
    }

    public abstract RecyclerView.Adapter createAdapter();

    public abstract int getRecyclerViewId();

    /**
     * Paging state starts at page 1 with 20 items per page. Nothing in this class changes these
     * values, and loading is only read and written through isLoading and setLoading.
     */
    int pageIndex = 1;
    int pageSize = 20;

    boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
