/*
 * Mixes books and ads in one list, with Book rows using the book-list layout and AdvItem rows
 * using the classify ad layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.AdvItem;

import com.pelverix.model.Book;
import holder.BookAdvHolder;
import app.ui.holder.BookListHolder;

public class NewBookListAdapter extends NewBaseViewAdapter {
    public NewBookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(Book.class, R.layout.item_book_list);
        addViewType(AdvItem.class, R.layout.item_adv_classify_recycler);
    }

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType, Object data) {
        // The holder follows the row's data: AdvItem rows get BookAdvHolder, and every other row,
        // Book included, gets BookListHolder.
        if (data instanceof AdvItem) {
            return new BookAdvHolder(view, context);
        }
        return new BookListHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
