/*
 * Keeps the rows of a recycler list as ListItems and reports their count to RecyclerView; creating
 * and binding holders is left to subclasses. getItems hands out the list itself, so a caller that
 * changes it must then notify the adapter.
 */
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.core.sdk.ui.adapter.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of ListItems (for FamiliarRecyclerView lists); subclasses create and
 * bind their RecyclerViewHolders.
 */
public abstract class RecyclerViewAdapter<D, S> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context mContext;

    protected final LayoutInflater inflater;

    /**
     * This list backs getItemCount and getItem; getItem throws IndexOutOfBoundsException for a
     * position outside 0 to size minus 1.
     */
    private final ArrayList<ListItem<D, S>> items = new ArrayList<ListItem<D, S>>();

    public RecyclerViewAdapter(Context context) {
        this.mContext = context;
        // The inflater is built once from the constructor's context so subclasses can inflate rows
        // without fetching it again.
        this.inflater = LayoutInflater.from(context);
    }

    public Context getCtx() {
        return mContext;
    }

    public ArrayList<ListItem<D, S>> getItems() {
        return items;
    }

    /** Drops every row; the caller notifies the change. */
    public void clearItems() {
        items.clear();
    }

    public ListItem<D, S> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
