/*
 * Recommended-book list for the book friends screen: BookHitItem rows, 1dp dividers and a data-end
 * row, each with its own layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.BookHitItem;
import com.pelverix.model.DataEndItem;
import com.pelverix.model.DividerItem;

import app.ui.holder.BookRecommendHolder;
import app.ui.holder.DataEndViewHolder;
import app.ui.holder.DividerViewHolder;

public class BookFriendRecommendListAdapter extends NewRecyclerViewAdapter
{
    public BookFriendRecommendListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(BookHitItem.class, R.layout.item_book_friend_list_layout);
        addViewType(DividerItem.class, R.layout.layout_1dp_divider);
        addViewType(DataEndItem.class, R.layout.layout_data_end);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View convertView, Context mContext, int viewType)
    {

        // Types 1 and 2 get the divider and data-end holders, while type 0 and any other value
        // fall back to the book recommend holder, so null is never returned.
        if (viewType == 1) {
            return new DividerViewHolder(convertView, mContext);
        } else if (viewType == 2) {
            return new DataEndViewHolder(convertView, mContext);
        } else {
            return new BookRecommendHolder(convertView, mContext);
        }


    }

    @Override
    protected void onDestroy()
    {

    }
}
