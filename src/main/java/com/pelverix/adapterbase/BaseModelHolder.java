package com.pelverix.adapterbase;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.ah1.BaseRecyclerViewHolder;

/**
 * A BaseRecyclerViewHolder that binds a ListItem: views looked up at the first bind; a new item
 * bound (after the old one is recycled and the views reset), the same one refreshed. A footer
 * holder binds nothing.
 */
public abstract class BaseModelHolder<D, S> extends BaseRecyclerViewHolder {

    private ListItem<D, S> item;

    private boolean viewsReady;

    public BaseModelHolder(View rootView, Context context) {
        super(rootView, context);
    }

    protected abstract void onInitViews(View view);

    protected abstract void onBindItem();

    protected abstract void onRefreshView();

    protected abstract void onRecycleItem();

    protected abstract void onResetViews();

    protected abstract void onDestroy();

    @Override
    @SuppressWarnings("unchecked")
    public void setData(ListItem newItem) {
        if (isFooter()) return;
        if (!viewsReady) {
            viewsReady = true;
            onInitViews(getRootView());
        }
        if (newItem == item) {
            onRefreshView();
            return;
        }
        if (item != null) {
            onRecycleItem();
            onResetViews();
        }
        item = newItem;
        onBindItem();
    }

    public ListItem<D, S> getItem() {
        return item;
    }
}
