package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BookGroup;

import app.ui.holder.BatchBuyData;
import app.ui.holder.GroupTitleHolder;
import viewholder.BaseViewHolder;

/**
 * Group picker. It shows the same BookGroup rows as the plain group list, but uses a choice layout
 * and BatchBuyData as the holder data type.
 */
public class BookGroupChoiceAdapter extends MyBaseAdapter<BookGroup, BatchBuyData>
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
    protected BaseViewHolder<BookGroup, BatchBuyData> onCreateViewHolder(View convertView, Context mContext)
    {
        return new GroupTitleHolder(convertView,mContext);
    }

    @Override
    protected void onDestory()
    {

    }
}
