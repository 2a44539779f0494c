// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.ListItem.
package com.core.sdk.ui.adapter;

import android.view.View;

/** One row of an adapter: its data, its view state and who hears of state changes. */
public class ListItem<D, S> {

    private D data;

    private S state;

    private OnAdapterItemStateChangeListener<D, S> listener;

    public ListItem(D data) {
        this(data, null, null);
    }

    public ListItem(D data, S state) {
        this(data, state, null);
    }

    public ListItem(D data, S state, OnAdapterItemStateChangeListener<D, S> listener) {
        this.data = data;
        this.state = state;
        this.listener = listener;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public S getState() {
        return state;
    }

    public void setState(S state) {
        this.state = state;
    }

    public OnAdapterItemStateChangeListener<D, S> getOnAdapterItemStateChangeListener() {
        return listener;
    }

    public void setOnAdapterItemStateChangeListener(OnAdapterItemStateChangeListener<D, S> listener) {
        this.listener = listener;
    }

    public void notifyStateChanged(View view, int... positions) {
        if (listener != null) listener.onStateChanged(this, view, positions);
    }
}
