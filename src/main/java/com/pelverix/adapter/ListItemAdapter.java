/*
 * Marker interface that extends AdapterItem and declares no members of its own.
 */
package com.pelverix.adapter;

import com.core.sdk.ui.adapter.AdapterItem;

public interface ListItemAdapter extends AdapterItem {
}
