/*
 * Recycler adapter that shows ChapterItem rows with the item_chapter_info layout and gives every
 * ChapterInfoHolder2 the Book set at construction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;

import app.ui.holder.ChapterInfoHolder2;

public class ChapterInfoAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {

    /**
     * Book shared by all holders. No method here changes it after the constructor.
     */
    private Book book;

    public ChapterInfoAdapter(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(ChapterItem.class, R.layout.item_chapter_info);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View view, Context context, int viewType) {
        // Only one layout is registered, so viewType is not consulted.
        return new ChapterInfoHolder2(view, context, book);
    }
}
