// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.ItemGroup.
package com.core.sdk.ui.adapter;

import java.util.ArrayList;
import java.util.List;

/** A group row's data that holds the group's child rows. */
public class ItemGroup<C, CS> {

    private final List<ListItem<C, CS>> children = new ArrayList<ListItem<C, CS>>();

    public ListItem<C, CS> addItemChild(C data, CS state) {
        return addItemChild(data, state, null);
    }

    public ListItem<C, CS> addItemChild(C data, CS state, OnAdapterItemStateChangeListener<C, CS> listener) {
        ListItem<C, CS> item = new ListItem<C, CS>(data, state, listener);
        children.add(item);
        return item;
    }

    public ListItem<C, CS> getItemChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }
}
