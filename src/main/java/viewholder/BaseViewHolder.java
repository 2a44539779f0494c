package viewholder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.ListItem;

/**
 * Holds one row view of a MyBaseAdapter or BaseExpandAdapter and binds its ListItem. The views
 * are looked up (onInitViews) at the first bind; a new item is bound with onBindItem, after
 * onRecycleItem and onResetViews for the one it replaces; the same item again is refreshed with
 * onRefreshView.
 */
public abstract class BaseViewHolder<D, S> {

    protected ListItem<D, S> item;

    private final View rootView;

    private final Context context;

    private boolean viewsReady;

    private int posGroupIndex = -1;

    protected int posIndex = -1;

    public BaseViewHolder(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
    }

    protected abstract void onInitViews(View rootView);

    protected abstract void onBindItem();

    protected void onRefreshView() {
    }

    protected abstract void onRecycleItem();

    protected abstract void onResetViews();

    protected abstract void onDestroy();

    /** Whether a new item differs enough from the bound one to be bound again. */
    protected boolean isChangedForCurrentEntity(ListItem<D, S> newEntity) {
        return true;
    }

    /** Binds the row at the given group index (-1 in a flat list) and index (-1 for a group). */
    public void bind(ListItem<D, S> newItem, int groupIndex, int index) {
        posGroupIndex = groupIndex;
        posIndex = index;
        if (!viewsReady) {
            viewsReady = true;
            onInitViews(rootView);
        }
        if (newItem == item) {
            onRefreshView();
            return;
        }
        if (item != null) {
            if (!isChangedForCurrentEntity(newItem)) {
                item = newItem;
                return;
            }
            onRecycleItem();
            onResetViews();
        }
        item = newItem;
        onBindItem();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        return (V) rootView.findViewById(id);
    }

    public ListItem<D, S> getItem() {
        return item;
    }

    public View getRootView() {
        return rootView;
    }

    public Context getMyContext() {
        return context;
    }

    public int getPosGroupIndex() {
        return posGroupIndex;
    }

    public int getPosIndex() {
        return posIndex;
    }
}
