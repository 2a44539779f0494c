/*
 * Drives the search-suggestion list, which mixes six item classes: books, Tag entries, header and
 * divider rows, CommentHeader rows and NamedItem rows. Each class gets its own layout in
 * onInitViewType. newViewHolder then picks the holder from the runtime class of the item that
 * caused the view to be created, not from the view type number.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.Book;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.NamedItem;
import com.pelverix.model.Tag;

import app.ui.holder.EmptyHolder;
import app.ui.holder.LenovoActViewHolder;
import app.ui.holder.LenovoDefaultViewHolder;
import app.ui.holder.LocalBookSearchHolder;
import app.ui.holder.LookAllHolder;
import app.ui.holder.PlaceholderHolder;

public class BookSearchLenovoListAdapter extends NewBaseViewAdapter {


    public BookSearchLenovoListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(Book.class, R.layout.item_book_search_lenovo_book);
        this.addViewType(Tag.class, R.layout.item_book_search_lenovo_act);
        this.addViewType(HeaderItem.class, R.layout.item_hot_5);
        this.addViewType(DividerItem.class, R.layout.item_hot_7);
        this.addViewType(CommentHeader.class, R.layout.item_book_search_lenovo);
        this.addViewType(NamedItem.class, R.layout.item_book_search_lenovo_look_all);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        // The instanceof checks run in a fixed order and the first match wins. A Book item
        // therefore gets LocalBookSearchHolder, and a DividerItem falls through four checks before
        // it gets EmptyHolder.
        if (target instanceof Book) {
            return new LocalBookSearchHolder(view, context);
        }
        if(target instanceof Tag){
            return new LenovoActViewHolder(view,context);
        }
        if(target instanceof NamedItem){
            return new LookAllHolder(view,context);
        }
        if(target instanceof HeaderItem){
            return new PlaceholderHolder(view,context);
        }
        if(target instanceof DividerItem){
            return new EmptyHolder(view,context);
        }
        // Reached for CommentHeader items and for any class not tested above; all of them share
        // the default suggestion holder.
        return new LenovoDefaultViewHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }

}
