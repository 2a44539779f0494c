/*
 * Expandable list of the user's book comments grouped by date. Each group row is a DateItem shown
 * by CommentGroupHolder, and each child row is a BookComment shown by MyCommentHolder. Neither
 * level carries extra state, hence the Void type arguments.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.BaseExpandAdapter;
import com.pelverix.R;
import com.pelverix.model.BookComment;
import com.pelverix.model.DateItem;

import app.ui.holder.CommentGroupHolder;
import app.ui.holder.MyCommentHolder;
import viewholder.BaseViewHolder;

public class BookCommentAdapter extends BaseExpandAdapter<DateItem, Void, BookComment, Void>
{
    public BookCommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitGroupViewType() { addGroupViewType(R.layout.item_book_comment_group); }

    @Override
    protected void onInitChildViewType() { addChildViewType(R.layout.item_book_club_my_comment_list); }

    @Override
    protected BaseViewHolder<DateItem, Void> onCreateGroupViewHolder(View convertView,
            Context mContext)
    {
        return new CommentGroupHolder(convertView, mContext);
    }

    @Override
    protected BaseViewHolder<BookComment, Void> onCreateChildViewHolder(View convertView,
            Context mContext)
    {
        return new MyCommentHolder(convertView, mContext);
    }

    @Override
    protected void onDestory()
    {
    }
}
