package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.ListItem;

/**
 * Holds one row of a RecyclerViewAdapter and binds its ListItem: initViews looks the views up
 * once; setItem binds a new item (after onRecycleItem for the one it replaces) or refreshes the
 * same item again.
 */
public abstract class RecyclerViewHolder<D, S> extends RecyclerView.ViewHolder {

    private final View rootView;

    private final Context context;

    protected ListItem<D, S> item;

    private boolean viewsReady;

    public RecyclerViewHolder(View rootView, Context context) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
    }

    protected abstract void onInitViews(View rootView);

    protected abstract void onBindItem();

    protected abstract void onRefreshView();

    protected abstract void onRecycleItem();

    protected abstract void onDestroy();

    public abstract void onScrollStateChanged(ViewGroup parent, int state);

    public abstract void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /** Looks the row's views up; later calls do nothing. */
    public void initViews() {
        if (!viewsReady) {
            viewsReady = true;
            onInitViews(rootView);
        }
    }

    public void setItem(ListItem<D, S> newItem) {
        initViews();
        if (newItem == item) {
            onRefreshView();
            return;
        }
        if (item != null) onRecycleItem();
        item = newItem;
        onBindItem();
    }

    public ListItem<D, S> getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        return (V) rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public Context getMyContext() {
        return context;
    }
}
