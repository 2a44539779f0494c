// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.AdapterStateListener.
package com.core.sdk.ui.adapter;

public interface AdapterStateListener<D, S> extends OnAdapterItemStateChangeListener<D, S> {
}
