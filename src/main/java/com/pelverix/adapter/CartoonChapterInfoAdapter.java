/*
 * Lists comic chapters as ChapterItem rows, each built by a CartoonChapterInfoHolder that shares
 * the one Book passed to the constructor.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;

import holder.CartoonChapterInfoHolder;

public class CartoonChapterInfoAdapter extends NewBaseViewAdapter {

    final Book book;

    public CartoonChapterInfoAdapter(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(ChapterItem.class, R.layout.item_cartoon_list_chapter_info);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder onCreateHolder(View v, Context context, int type, Object item) {
        // The type and item arguments are not read, so every row gets the same holder class and
        // the same book.
        return new CartoonChapterInfoHolder(v, context, book);
    }
}
