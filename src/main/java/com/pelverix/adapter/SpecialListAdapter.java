/*
 * Lists special topics (SeriesInfo) with one layout, and every row is bound by BookSeriesHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.SeriesInfo;

import app.ui.holder.BookSeriesHolder;
import viewholder.BaseViewHolder;

/**
 * 专题列表adapter
 */
public class SpecialListAdapter extends MyBaseAdapter<SeriesInfo, Void> {

    public SpecialListAdapter(Context context) {
        super(context);
        // The view type is registered during construction, right after the base constructor runs,
        // so it is set up before any row is created.
        this.onInitViewType();
    }

    @Override
    protected void onInitViewType() {

        this.addViewType(SeriesInfo.class, R.layout.item_book_special_list);

    }

    @Override
    protected BaseViewHolder<SeriesInfo, Void> onCreateViewHolder(View itemView,
            Context mContext) {
        // There is one registered view type, so every row gets the same holder.
        return new BookSeriesHolder(itemView, mContext);
    }
    @Override
    protected void onDestory() {

    }
}
