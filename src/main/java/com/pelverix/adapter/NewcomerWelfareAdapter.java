/*
 * Extends the hot-list adapter with two extra row types placed after the parent's own types, one
 * for welfare rows and one for a "more" row. inflateView and createHolder recognise these by
 * number and defer every other type to the parent.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.model.ListItem;
import com.pelverix.model.Welfare;
import com.pelverix.model.WelfareMoreItem;

import app.ui.holder.HotItemHolder;
import holder.WelfareHolder;
import holder.WelfareMoreHolder;

/**
 * 新手福利适配器
 */
public class NewcomerWelfareAdapter extends HotAdapter {
    public NewcomerWelfareAdapter(Context context) {
        super(context);
    }

    /**
     * If the parent reports N types, welfare rows are type N and the more row is N + 1; with N = 4
     * they are 4 and 5.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    /**
     * Returns the parent's count alone, which is the welfare type number; adding one gives the
     * more row's type.
     */
    public int getBaseViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    protected View inflateView(int viewType) {
        if (viewType == super.getViewTypeCount()) {
            return inflater.inflate(R.layout.item_newcomer_welfare_layout, null);
        }
        if (viewType == super.getViewTypeCount() + 1) {
            return inflater.inflate(R.layout.item_newcomer_welfare_more_layout, null);
        }
        return super.inflateView(viewType);
    }

    @Override
    public void removeItem(int position) {
        // Removes the row only from items; nothing here refreshes the view.
        items.remove(position);
    }

    @Override
    protected HotItemHolder createHolder(int viewType, ListItem item, int position) {
        if (viewType == super.getViewTypeCount()) {
            // Each new holder is given its item and position before it is returned.
            HotItemHolder<Welfare> itemHolder = new WelfareHolder();
            itemHolder.setItem(item);
            itemHolder.setPosition(position);
            return itemHolder;
        }
        if (viewType == super.getViewTypeCount() + 1) {
            HotItemHolder<WelfareMoreItem> itemHolder = new WelfareMoreHolder();
            itemHolder.setItem(item);
            itemHolder.setPosition(position);
            return itemHolder;
        }
        return super.createHolder(viewType, item, position);
    }
}
