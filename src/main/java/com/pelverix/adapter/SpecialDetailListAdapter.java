/*
 * Lists the books of a special topic (SeriesBook) with the book list layout, and turns on the
 * category display for each row's holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;

import app.ui.holder.BookListHolder2;
import special.SeriesBook;

/**
 * 功能 专题详情列表适配器
 */
public class SpecialDetailListAdapter extends NewBaseViewAdapter {

    public SpecialDetailListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(SeriesBook.class, R.layout.item_book_list);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // Category display is switched on before the holder is returned, so every row built by
        // this adapter shows the category.
        BookListHolder2 bookHolder = new BookListHolder2(v, context);
        bookHolder.setShowCategory(true);
        return bookHolder;
    }

    @Override
    protected void onDestroy() {

    }
}
