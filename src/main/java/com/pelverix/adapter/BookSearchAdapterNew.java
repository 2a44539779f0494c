/*
 * Shows CommentHeader items as search-result rows. onInitViewType pairs that class with the
 * item_book_search_new layout, and each inflated view gets a SearchItemViewHolder. The adapter
 * holds no state of its own, so onDestory has nothing to release.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.CommentHeader;

import app.ui.holder.SearchItemViewHolder;
import viewholder.BaseViewHolder;

public class BookSearchAdapterNew extends MyBaseAdapter<CommentHeader, Void> {

    public BookSearchAdapterNew(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(CommentHeader.class, R.layout.item_book_search_new);
    }

    @Override
    protected BaseViewHolder<CommentHeader, Void> onCreateViewHolder(View v, Context context) {
        return new SearchItemViewHolder(v, context);
    }

    @Override
    protected void onDestory() {

    }
}
