package com.pelverix.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelverix.holder.ItemHolder;

/**
 * Holds one row view of a NewBaseViewAdapter (list) or NewRecyclerViewAdapter (recycler) and
 * binds its ItemHolder. Views are looked up once, at the first bind (onInitViews, or its other
 * names bindViews/initViews). A new row is bound with onBindItem (bindData, onDataChanged) after
 * the row it replaces is recycled (onRecycleItem, onRecycle, clearData; then onResetViews); the
 * same row again is refreshed (onRefreshView, refreshView, refresh, refreshData, onResume).
 * Each hook's default hands on to its next name, so a subclass overrides the one it uses.
 */
public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    private final Context context;

    private ItemHolder item;

    private boolean viewsReady;

    /** The row's position in its adapter at the last bind. */
    protected int position = -1;

    public BaseItemHolder(View rootView, Context context) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
    }

    /** Binds the row at the given position. */
    public void bind(ItemHolder newItem, int position) {
        this.position = position;
        if (!viewsReady) {
            viewsReady = true;
            onInitViews(rootView);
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

    /** Binds the given row once more, as a new one. */
    public void setItem(ItemHolder newItem) {
        bind(newItem, position);
    }

    /** Releases the holder when its adapter is destroyed. */
    public void destroy() {
        onDestroy();
    }

    protected void onInitViews(View view) {
        bindViews(view);
    }

    protected void bindViews(View view) {
        initViews(view);
    }

    protected void initViews(View view) {
    }

    protected void onBindItem() {
        bindData();
    }

    protected void bindData() {
        onDataChanged();
    }

    protected void onDataChanged() {
        onBind();
    }

    protected void onBind() {
    }

    protected void onRefreshView() {
        refreshView();
    }

    protected void refreshView() {
        refresh();
    }

    protected void refresh() {
        refreshData();
    }

    protected void refreshData() {
        onResume();
    }

    protected void onResume() {
    }

    protected void onRecycleItem() {
        onRecycle();
    }

    protected void onRecycle() {
        clearData();
    }

    protected void clearData() {
    }

    protected void onResetViews() {
        onUnbind();
    }

    /** The row's item is about to be replaced. */
    protected void onUnbind() {
    }

    protected void onDestroy() {
        onDetach();
    }

    protected void onDetach() {
        onRelease();
    }

    protected void onRelease() {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) rootView.findViewById(id);
    }

    public <V extends View> V find(int id) {
        return findView(id);
    }

    public <V extends View> V findItemView(int id) {
        return findView(id);
    }

    public ItemHolder getItem() {
        return item;
    }

    public ItemHolder getAdapterItem() {
        return item;
    }

    public ItemHolder getHolderItem() {
        return item;
    }

    public ItemHolder getItemHolder() {
        return item;
    }

    /** The row's position in its adapter at the last bind. */
    public int getItemPosition() {
        return position;
    }

    public int getItemIndex() {
        return position;
    }

    public View getRootView() {
        return rootView;
    }

    public View getConvertView() {
        return rootView;
    }

    public View getContentView() {
        return rootView;
    }

    public Context getMyContext() {
        return context;
    }

    public Context getContext() {
        return context;
    }

    /** The activity the holder's context is, or wraps; null when there is none. */
    public Activity getActivity() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
