/*
 * Shows CommentHeader items as search-history rows. onInitViewType pairs that class with the
 * item_book_search_history layout, and each inflated view gets a SearchHistoryViewHolder. No state
 * is kept here, so onDestory has nothing to release.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.CommentHeader;

import app.ui.holder.SearchHistoryViewHolder;
import viewholder.BaseViewHolder;

public class BookSearchHistoryListAdapter extends MyBaseAdapter<CommentHeader, Void> {

    public BookSearchHistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(CommentHeader.class, R.layout.item_book_search_history);
    }

    @Override
    protected BaseViewHolder<CommentHeader, Void> onCreateViewHolder(View v, Context context) {
        return new SearchHistoryViewHolder(v, context);
    }

    @Override
    protected void onDestory() {

    }
}
