// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener.
package com.core.sdk.ui.adapter;

import android.view.View;

/** Told by a row's holder that the user changed the row's state through the given view. */
public interface OnAdapterItemStateChangeListener<D, S> {

    void onStateChanged(ListItem<D, S> item, View view, int... positions);
}
