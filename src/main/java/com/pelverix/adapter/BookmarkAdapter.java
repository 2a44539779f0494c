/*
 * Shows BookmarkItem rows in one of three layouts, chosen per item by its item type. Every newly
 * inflated row has the current theme applied to it. All three layouts share BookmarkViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.BookmarkItem;

import java.util.Set;

import app.ui.holder.BookmarkViewHolder;
import com.pelverix.core.ThemeManager;

public class BookmarkAdapter extends NewBaseViewAdapter {
    public BookmarkAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookmarkItem.class, R.layout.item_book_mark);
        this.addViewType(BookmarkItem.class, R.layout.item_book_mark_b);
        this.addViewType(BookmarkItem.class, R.layout.item_book_mark_l);
    }

    @Override
    protected int getItemLayoutId(Object target, Set<Integer> viewTypeSet) {
        if (target instanceof BookmarkItem) {
            BookmarkItem bookmarkItem = (BookmarkItem) target;

            // Item type 1 picks the _b layout, 0 picks the plain layout and 2 picks the _l layout.
            // Any other value, and any item that is not a BookmarkItem, falls back to the plain
            // layout.
            if (bookmarkItem.getItemType() == 1) {
                return R.layout.item_book_mark_b;
            }
            if (bookmarkItem.getItemType() == 0) {
                return R.layout.item_book_mark;
            }
            if (bookmarkItem.getItemType() == 2) {
                return R.layout.item_book_mark_l;
            }
        }

        return R.layout.item_book_mark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This must be read before super.getView runs, because that call returns a non-null view
        // either way. Only views inflated on this call get the theme; recycled rows keep the theme
        // they were given when first inflated.
        boolean loadNew = convertView == null;
        View res = super.getView(position, convertView, parent);

        if (loadNew) {
            ThemeManager.getInstance().applyTheme(res);
        }

        return res;
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        return new BookmarkViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
