/*
 * Comment list for the book club page: posts and book comments both use the same list layout and
 * are both bound by CommentBannerHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.BookComment;
import com.pelverix.model.Post;

import app.ui.holder.CommentBannerHolder;

public class BookClubCommentAdapter extends NewBaseViewAdapter
{
    public BookClubCommentAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(Post.class, R.layout.item_bcc_frag_list);
        addViewType(BookComment.class, R.layout.item_bcc_frag_list);
    }

    @Override
    protected BaseItemHolder createViewHolder(View convertView, Context mContext, int type, Object item)
    {

        // Each row, whether a Post or a BookComment, gets a CommentBannerHolder whatever its type.
        return new CommentBannerHolder(convertView, mContext);

    }

    @Override
    protected void onDestroy()
    {

    }

}
