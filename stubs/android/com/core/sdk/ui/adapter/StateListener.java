// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.StateListener.
package com.core.sdk.ui.adapter;

public interface StateListener<D, S> extends OnAdapterItemStateChangeListener<D, S> {
}
