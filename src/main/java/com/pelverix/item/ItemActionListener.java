package com.pelverix.item;

import android.view.View;

import com.pelverix.holder.ItemHolder;

/**
 * Told by a row's holder that the user acted on the row through the given view; the ints carry
 * what the holder adds (a position, an action code).
 */
public interface ItemActionListener {

    void onItemAction(ItemHolder item, View view, int... args);

    default void onAction(ItemHolder item, View view, int... args) {
        onItemAction(item, view, args);
    }

    default void onItemClick(ItemHolder item, View view, int... args) {
        onItemAction(item, view, args);
    }

    default void onItemViewClick(ItemHolder item, View view, int... args) {
        onItemAction(item, view, args);
    }
}
