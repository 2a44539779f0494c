/*
 * Wraps a row's root view and the context it was built with; findView searches that root view, and
 * the footer flag is a plain field that stays false until something sets it.
 */
package com.pelverix.ah1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.core.sdk.ui.adapter.ListItem;

/** A row holder of a BaseRecyclerViewAdapter; the footer row's holder is marked as such. */
public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    private final Context context;

    private boolean footer;

    public BaseRecyclerViewHolder(View rootView, Context context) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
    }

    /** Binds the given row. */
    public abstract void setData(ListItem item);

    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    public boolean isFooter() {
        return footer;
    }

    /**
     * Unchecked cast: V is inferred from the caller's assignment, so a view of another type fails
     * there with ClassCastException.
     */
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
}
