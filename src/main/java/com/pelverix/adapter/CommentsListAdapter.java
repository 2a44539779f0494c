/*
 * Lists BookComment2 items with the item_book_comments layout. Each inflated view is wrapped in a
 * CommentViewHolder. There is no state to release, so onDestory does nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BookComment2;

import app.ui.holder.CommentViewHolder;
import viewholder.BaseViewHolder;

public class CommentsListAdapter extends MyBaseAdapter<BookComment2, Void> {

    public CommentsListAdapter(Context c) {
        super(c);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookComment2.class, R.layout.item_book_comments);
    }

    @Override
    protected BaseViewHolder<BookComment2, Void> onCreateViewHolder(View v, Context context) {
        return new CommentViewHolder(v, context);
    }

    @Override
    protected void onDestory() {

    }

}
