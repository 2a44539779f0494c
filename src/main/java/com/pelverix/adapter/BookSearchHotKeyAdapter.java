/*
 * Shows HotWord items with the hot-key layout. newViewHolder ignores both the view type and the
 * target item and always returns a HotKeyViewHolder, because only one item class and one layout
 * are set up here.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.HotWord;

import app.ui.holder.HotKeyViewHolder;

public class BookSearchHotKeyAdapter extends NewBaseViewAdapter {

    public BookSearchHotKeyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(HotWord.class, R.layout.item_book_search_hot_key_layout);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        return new HotKeyViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
