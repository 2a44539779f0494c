// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.ItemStateListener.
package com.core.sdk.ui.adapter;

public interface ItemStateListener<D, S> extends OnAdapterItemStateChangeListener<D, S> {
}
