/*
 * Comment list on the book detail page, showing BookComment items in the detail comment layout
 * through CommentBannerHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.BookComment;

import app.ui.holder.CommentBannerHolder;

public class BookDetailCommentAdapter extends NewBaseViewAdapter
{

    /**
     * @param context 上下文对象
     */
    public BookDetailCommentAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(BookComment.class, R.layout.item_book_detail_comment_list);
    }

    @Override
    protected BaseItemHolder createViewHolder(View convertView, Context mContext, int type, Object item)
    {

        CommentBannerHolder commentBannerHolder = new CommentBannerHolder(convertView, mContext);

        // Every holder built here is switched to expanded before it is returned, so each comment
        // row on this page starts in that state.
        commentBannerHolder.setExpanded(true);

        return commentBannerHolder;

    }

    @Override
    protected void onDestroy()
    {

    }
}
