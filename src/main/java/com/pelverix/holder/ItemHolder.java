package com.pelverix.holder;

import android.view.View;

import com.pelverix.item.ItemActionListener;

/**
 * One row of a NewBaseViewAdapter or NewRecyclerViewAdapter: its data, its view state (which
 * some callers name tag or holder) and the listener that hears of actions on it.
 */
public class ItemHolder {

    private Object data;

    private Object state;

    private ItemActionListener listener;

    public ItemHolder(Object data, Object state) {
        this(data, state, null);
    }

    public ItemHolder(Object data, Object state, ItemActionListener listener) {
        this.data = data;
        this.state = state;
        this.listener = listener;
    }

    public Object getData() {
        return data;
    }

    public Object getModel() {
        return data;
    }

    public Object getItem() {
        return data;
    }

    public Object getValue() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }

    /** The row's state under the name other callers use (e.g. a GradeCheckState). */
    public Object getExtra() {
        return state;
    }

    /** The row's state under the name some callers use (e.g. an ItemTag). */
    public Object getTag() {
        return state;
    }

    /** The row's state under the name some callers use (e.g. a BookListViewHolder). */
    public Object getHolder() {
        return state;
    }

    public ItemActionListener getListener() {
        return listener;
    }

    public ItemActionListener getActionListener() {
        return listener;
    }

    public ItemActionListener getStateChangeListener() {
        return listener;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /** Reports an action on this row through the given view to the row's listener, if any. */
    public void notifyAction(View view, Object... extras) {
        if (listener != null) listener.onItemAction(this, view);
    }

    /** Reports a click on the given view of the row at the given positions to its listener. */
    public void dispatchClick(View view, int... positions) {
        if (listener != null) listener.onItemAction(this, view, positions);
    }
}
