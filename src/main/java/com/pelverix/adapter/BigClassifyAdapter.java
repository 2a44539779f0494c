/*
 * Shows BookStackCategory items, each paired with BatchBuyData, in a single row layout built by
 * BigClassifyHolder. MyBaseAdapter drives the calls: onInitViewType registers the one item type
 * and layout, and onCreateViewHolder wraps each inflated root in a holder.
 */
package com.pelverix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BookStackCategory;

import app.ui.holder.BatchBuyData;
import holder.BigClassifyHolder;
import viewholder.BaseViewHolder;

/**
 * 大类adapter
 *
 */
public class BigClassifyAdapter extends MyBaseAdapter<BookStackCategory, BatchBuyData> {

    public BigClassifyAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookStackCategory.class, R.layout.item_fg_book_library_big_classify_list);
    }

    @Override
    protected BaseViewHolder<BookStackCategory, BatchBuyData> onCreateViewHolder(View root, Context ctx) {
        return new BigClassifyHolder(root, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
