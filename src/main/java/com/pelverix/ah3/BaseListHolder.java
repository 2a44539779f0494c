package com.pelverix.ah3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.core.sdk.ui.adapter.ListItem;

/**
 * Holds one row view of a RecyclerViewAdapter and binds its ListItem: bindViews once at the first
 * bind; bindData for a new item (after clearData for the one it replaces), refresh for the same
 * item again. handleItemChanged tells whether a new item must be bound again (default yes).
 */
public abstract class BaseListHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    private final Context context;

    private ListItem listItem;

    private boolean viewsReady;

    public BaseListHolder(View rootView, Context context) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
    }

    protected abstract void bindViews(View rootView);

    protected abstract void bindData();

    protected void refresh() {
    }

    protected void clearData() {
    }

    /** Whether the new item differs enough from the bound one to be bound again. */
    protected boolean handleItemChanged(ListItem newItem) {
        return true;
    }

    /** Binds the given item to this row. */
    public void setListItem(ListItem newItem) {
        if (!viewsReady) {
            viewsReady = true;
            bindViews(rootView);
        }
        if (newItem == listItem) {
            refresh();
            return;
        }
        if (listItem != null) {
            if (!handleItemChanged(newItem)) {
                listItem = newItem;
                return;
            }
            clearData();
        }
        listItem = newItem;
        bindData();
    }

    public ListItem getListItem() {
        return listItem;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public Context getMyContext() {
        return context;
    }
}
