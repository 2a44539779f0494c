// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.MyBaseAdapter.
package com.core.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import viewholder.BaseViewHolder;

/**
 * A list adapter of ListItems. Subclasses map data classes to row layouts in onInitViewType
 * (addViewType) and create a holder per row view; the holder binds each row.
 */
public abstract class MyBaseAdapter<T, S> extends BaseAdapter {

    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    private final ArrayList<ListItem<T, S>> items = new ArrayList<ListItem<T, S>>();

    private final List<Class<?>> typeClasses = new ArrayList<Class<?>>();

    private final List<Integer> typeLayouts = new ArrayList<Integer>();

    private boolean typesReady;

    public MyBaseAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract void onInitViewType();

    protected abstract BaseViewHolder<T, S> onCreateViewHolder(View convertView, Context context);

    protected BaseViewHolder<T, S> onCreateViewHolder(View convertView, Context context, Type typeCls, int position) {
        return onCreateViewHolder(convertView, context);
    }

    protected abstract void onDestory();

    /** Rows whose data is an instance of cls use the given layout. */
    protected void addViewType(Class<?> cls, int layoutId) {
        typeClasses.add(cls);
        typeLayouts.add(layoutId);
    }

    private void ensureTypes() {
        if (!typesReady) {
            typesReady = true;
            onInitViewType();
        }
    }

    public ListItem<T, S> addItem(T data, S state) {
        return addItem(items.size(), data, state);
    }

    public ListItem<T, S> addItem(T data, S state, OnAdapterItemStateChangeListener<T, S> listener) {
        ListItem<T, S> item = addItem(data, state);
        item.setOnAdapterItemStateChangeListener(listener);
        return item;
    }

    public void addItem(ListItem<T, S> item) {
        items.add(item);
    }

    public ListItem<T, S> addItem(int index, T data, S state) {
        ListItem<T, S> item = new ListItem<T, S>(data, state);
        items.add(index, item);
        return item;
    }

    public ListItem<T, S> delItem(int index) {
        return items.remove(index);
    }

    public void delItem(ListItem<T, S> item) {
        items.remove(item);
    }

    public ArrayList<ListItem<T, S>> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    public void destory() {
        onDestory();
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem<T, S> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        ensureTypes();
        return Math.max(1, typeClasses.size());
    }

    @Override
    public int getItemViewType(int position) {
        ensureTypes();
        Object data = items.get(position).getData();
        for (int i = 0; i < typeClasses.size(); i++) {
            if (typeClasses.get(i).isInstance(data)) return i;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T, S> holder;
        if (convertView == null) {
            int type = getItemViewType(position);
            convertView = LayoutInflater.from(mContext).inflate(typeLayouts.get(type), parent, false);
            holder = onCreateViewHolder(convertView, mContext, typeClasses.get(type), position);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder<T, S>) convertView.getTag();
        }
        holder.bind(items.get(position), -1, position);
        return convertView;
    }
}
