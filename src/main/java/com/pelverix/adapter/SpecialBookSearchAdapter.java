/*
 * Builds special topic search suggestions from six model classes. Four book-like classes (Book,
 * SeriesBook, BookInfo, BookGroup) share one book row layout, CommentHeader uses an online item
 * layout, and SerializableStub uses a divider layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookInfo;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.SerializableStub;

import holder.SpecialBookSearchHolder;
import special.SeriesBook;

public class SpecialBookSearchAdapter extends NewBaseViewAdapter {

    public SpecialBookSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(Book.class, R.layout.item_special_lenovo_book_item);
        this.addViewType(SeriesBook.class, R.layout.item_special_lenovo_book_item);
        this.addViewType(BookInfo.class, R.layout.item_special_lenovo_book_item);
        this.addViewType(BookGroup.class, R.layout.item_special_lenovo_book_item);
        this.addViewType(CommentHeader.class, R.layout.item_special_lenovo_online_item);
        this.addViewType(SerializableStub.class, R.layout.layout_divider_e5e5e5_yes_padding);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // SpecialBookSearchHolder is created for every row, divider and header included, so that
        // single holder has to bind all three layouts.
        return new SpecialBookSearchHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
