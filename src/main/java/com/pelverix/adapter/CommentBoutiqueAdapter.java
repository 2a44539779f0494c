/*
 * Shows BookComment items in the boutique comment list layout. Each inflated view gets a
 * CommentBoutiqueViewHolder, regardless of view type or target. The adapter keeps no state, so
 * onDestroy is empty.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.BookComment;

import app.ui.holder.CommentBoutiqueViewHolder;

public class CommentBoutiqueAdapter extends NewBaseViewAdapter {
    public CommentBoutiqueAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookComment.class, R.layout.item_book_comment_boutique_list);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        return new CommentBoutiqueViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }

}
