/*
 * Shows Book items in the bookshelf recommendation-add list. Each inflated item_bfr_add_layout
 * view gets a BookShelfRecommendViewHolder, whatever its view type or target. No state is kept, so
 * onDestroy is empty.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.Book;

import app.ui.holder.BookShelfRecommendViewHolder;

public class BookShelfRecommendAddAdapter extends NewBaseViewAdapter {
    public BookShelfRecommendAddAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(Book.class, R.layout.item_bfr_add_layout);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        return new BookShelfRecommendViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
