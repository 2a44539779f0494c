package com.pelverix.widget;

import java.util.List;

/** The lines a VerticalRollingTextView rolls through: one per item, as getDisplayText gives it. */
public abstract class RollingTextAdapter<T> {

    private final List<T> items;

    public RollingTextAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String getDisplayText(T item);

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public String getText(int position) {
        return getDisplayText(items.get(position));
    }
}
