// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.AdapterItem.
package com.core.sdk.ui.adapter;

/** Marks a model that list adapters show. */
public interface AdapterItem {
}
