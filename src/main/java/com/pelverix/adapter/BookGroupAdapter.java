/*
 * List adapter for book groups: each BookGroup row uses the group list layout and is bound by
 * GroupListHolder, with no extra state (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BookGroup;

import app.ui.holder.GroupListHolder;
import viewholder.BaseViewHolder;

public class BookGroupAdapter extends MyBaseAdapter<BookGroup, Void>
{

    public BookGroupAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // BookGroup is the only registered type, so onCreateViewHolder always returns a
        // GroupListHolder.
        addViewType(BookGroup.class, R.layout.item_group_list);
    }

    @Override
    protected BaseViewHolder<BookGroup, Void> onCreateViewHolder(View convertView,
            Context mContext)
    {
        return new GroupListHolder(convertView, mContext);
    }

    @Override
    protected void onDestory()
    {

    }
}
