/*
 * Lays out BookCategory items in the library-classify grid layout. Each inflated view gets a
 * CategoryGridViewHolder, regardless of view type or target. No state is kept, so onDestroy is
 * empty.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.BookCategory;

import app.ui.holder.CategoryGridViewHolder;

public class CategoryNewGridAdapter extends NewBaseViewAdapter {

    public CategoryNewGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookCategory.class, R.layout.item_fg_book_lib_classify_grid);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        return new CategoryGridViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
