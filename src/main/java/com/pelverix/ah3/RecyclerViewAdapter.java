package com.pelverix.ah3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter of ListItems shown by BaseListHolders. Subclasses register the layouts
 * per data class in initViewTypes (or onInitLayouts; addLayout/addViewType); each registration is a
 * view type, numbered from 0 in the order registered. A row's layout is the first one registered
 * for its data's class unless getLayoutId picks another, and getDefaultLayoutId for data of a
 * class without one; its view type is the registration of that layout for that class. Holders are created by createHolder (or
 * onCreateHolder, createItemHolder). Each hook's default hands on to its next name.
 */
public abstract class RecyclerViewAdapter<H extends BaseListHolder> extends RecyclerView.Adapter<H> {

    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    protected LayoutInflater inflater;

    private final List<ListItem> items = new ArrayList<ListItem>();

    private final List<Class<?>> typeClasses = new ArrayList<Class<?>>();

    private final List<Integer> typeLayouts = new ArrayList<Integer>();

    private boolean typesReady;

    public RecyclerViewAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected void initViewTypes() {
        onInitLayouts();
    }

    protected void onInitLayouts() {
    }

    protected void addLayout(Class<?> cls, int layoutId) {
        typeClasses.add(cls);
        typeLayouts.add(layoutId);
    }

    protected void addViewType(Class<?> cls, int layoutId) {
        addLayout(cls, layoutId);
    }

    protected void registerViewType(Class<?> cls, int layoutId) {
        addLayout(cls, layoutId);
    }

    protected H createHolder(View view, Context context, int viewType) {
        return onCreateHolder(view, context, viewType);
    }

    protected H onCreateHolder(View view, Context context, int viewType) {
        return createItemHolder(view, context, viewType);
    }

    protected H createItemHolder(View view, Context context, int viewType) {
        throw new IllegalStateException(TAG + " creates no holder for view type " + viewType);
    }

    /** The layout of a row with the given data; layouts holds those registered for its class. */
    protected int getLayoutId(Object data, Set<Integer> layouts) {
        return layouts.isEmpty() ? getDefaultLayoutId(data, layouts) : layouts.iterator().next();
    }

    /** The layout of a row whose data's class has none registered. */
    protected int getDefaultLayoutId(Object data, Set<Integer> layouts) {
        throw new IllegalStateException(TAG + " has no layout for " + data);
    }

    /** The layout of the given view type. */
    protected int getLayoutId(int viewType) {
        return typeLayouts.get(viewType);
    }

    /** Called after each bind of a holder. */
    protected void onHolderBound(H holder, int position) {
    }

    protected void onDestroy() {
        onDestroyAdapter();
    }

    protected void onDestroyAdapter() {
    }

    @Override
    public int getItemViewType(int position) {
        if (!typesReady) {
            typesReady = true;
            initViewTypes();
        }
        Object data = items.get(position).getData();
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (int i = 0; i < typeClasses.size(); i++) {
            if (typeClasses.get(i).isInstance(data)) set.add(typeLayouts.get(i));
        }
        int layout = getLayoutId(data, set);
        for (int i = 0; i < typeLayouts.size(); i++) {
            if (typeLayouts.get(i) == layout && typeClasses.get(i).isInstance(data)) return i;
        }
        int type = typeLayouts.indexOf(layout);
        if (type >= 0) return type;
        // A class no data is an instance of: the layout gets a view type, and getDefaultLayoutId is
        // still asked for each later row whose class has no layout.
        addLayout(Void.class, layout);
        return typeLayouts.size() - 1;
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        return createHolder(view, mContext, viewType);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        holder.setListItem(items.get(position));
        onHolderBound(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    public ListItem getListItem(int position) {
        return items.get(position);
    }

    public List<ListItem> getItems() {
        return items;
    }

    public List<ListItem> getListItems() {
        return items;
    }

    public ListItem addItem(Object data, Object state) {
        return insertItem(items.size(), data, state, null);
    }

    @SuppressWarnings("unchecked")
    public ListItem addItem(Object data, Object state, OnAdapterItemStateChangeListener listener) {
        return insertItem(items.size(), data, state, listener);
    }

    public ListItem insertItem(int index, Object data, Object state) {
        return insertItem(index, data, state, null);
    }

    @SuppressWarnings("unchecked")
    public ListItem insertItem(int index, Object data, Object state, OnAdapterItemStateChangeListener listener) {
        ListItem item = new ListItem(data, state, listener);
        items.add(index, item);
        return item;
    }

    public ListItem removeItem(int index) {
        return items.remove(index);
    }

    /** Removes the rows from the given index to the end. */
    public void removeItemsFrom(int index) {
        while (items.size() > index) {
            items.remove(items.size() - 1);
        }
    }

    public void clearItems() {
        items.clear();
    }

    public void clearData() {
        items.clear();
    }

    public void destroy() {
        onDestroy();
        items.clear();
    }

    public void release() {
        destroy();
    }
}
