/*
 * Counts the rows as getHeaderCount() header rows, then the items, then one footer row when a
 * footer view is set. Holder creation and binding go straight to the subclass with the raw adapter
 * position. The adapter keeps no views of its own, so the subclass maps positions to headers,
 * items and footer itself.
 */
package com.pelverix.ah1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of ListItems with header rows before them and a footer view after them
 * (when set). Subclasses create the holders; onBindItemHolder binds data rows.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context mContext;

    protected final LayoutInflater inflater;

    private final List<ListItem> items = new ArrayList<ListItem>();

    private int headerCount;

    private View footerView;

    public BaseRecyclerViewAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Called for every view type, headers and footer included; the adapter builds no holder
     * itself, not even around the footer view.
     */
    protected abstract BaseRecyclerViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    /** Binds the data row at the given adapter position (headers counted). */
    public void onBindItemHolder(BaseRecyclerViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what onCreateItemHolder made;
        // header and footer positions arrive here too.
        onBindItemHolder((BaseRecyclerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items and a footer give 8 rows, with the footer at position 7;
        // without a footer, 7 rows.
        return headerCount + items.size() + (footerView == null ? 0 : 1);
    }

    public boolean isFooter(int position) {
        // With no footer view set this is false for every position.
        return footerView != null && position == getItemCount() - 1;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        // Setting or clearing the view changes getItemCount by one.
        this.footerView = footerView;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int headerCount) {
        // Only the number of header rows is kept; their views come from the subclass's holders
        // like any other row.
        this.headerCount = headerCount;
    }

    /**
     * The index is into the items, not an adapter position: subtract getHeaderCount() first.
     */
    public ListItem getItem(int index) {
        return items.get(index);
    }

    public List<ListItem> getItems() {
        // The live list: adding to or removing from it changes getItemCount.
        return items;
    }

    public Context getContext() {
        return mContext;
    }
}
