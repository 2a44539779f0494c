/*
 * Adapts an expandable list whose group rows are DateItem values and whose child rows are
 * BookComment values. The two init hooks give each level one layout, and the two create hooks
 * build the matching holder for every inflated view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.BaseExpandAdapter;
import com.pelverix.R;
import com.pelverix.model.DateItem;
import com.pelverix.model.BookComment;

import app.ui.holder.CommentGroupHolder;
import app.ui.holder.CommentReplyViewHolder;
import viewholder.BaseViewHolder;

public class BookReplayAdapter extends BaseExpandAdapter<DateItem, Void, BookComment, Void> {

    public BookReplayAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitGroupViewType() {
        addGroupViewType(R.layout.item_book_comment_group);
    }

    @Override
    protected void onInitChildViewType() {
        addChildViewType(R.layout.item_my_replay_group_list);
    }

    @Override
    protected BaseViewHolder<DateItem, Void> onCreateGroupViewHolder(View v, Context context) {
        CommentGroupHolder holder = new CommentGroupHolder(v, context);
        // Each group holder is put into hidden mode the moment it is built, so every group row
        // starts with that setting.
        holder.setHidden(true);
        return holder;
    }

    @Override
    protected BaseViewHolder<BookComment, Void> onCreateChildViewHolder(View v, Context context) {
        return new CommentReplyViewHolder(v, context);
    }

    @Override
    protected void onDestory() {

    }
}
