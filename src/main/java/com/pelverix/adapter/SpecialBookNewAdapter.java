/*
 * Shows new special books (Book) in a single layout, with every row bound by SpecialBookNewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.Book;

import holder.SpecialBookNewHolder;

public class SpecialBookNewAdapter extends NewBaseViewAdapter {

    public SpecialBookNewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(Book.class, R.layout.item_special_book_new_list);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // There is one view type, so the view type and item are not looked at.
        return new SpecialBookNewHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
