package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BookGroup;

import app.ui.holder.GroupState;
import app.ui.holder.GroupTitleHolder;
import viewholder.BaseViewHolder;

/**
 * Group picker. It shows the same BookGroup rows as the plain group list, but uses a choice layout
 * and GroupState as its state, like the plain group list.
 */
public class BookGroupChoiceAdapter extends MyBaseAdapter<BookGroup, GroupState>
{
    public BookGroupChoiceAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(BookGroup.class, R.layout.item_choice_book_group);
    }

    @Override
    protected BaseViewHolder<BookGroup, GroupState> onCreateViewHolder(View convertView, Context mContext)
    {
        return new GroupTitleHolder(convertView,mContext);
    }

    @Override
    protected void onDestory()
    {

    }
}
