/*
 * Grid adapter for book recommendations on the search screen: Book items are shown with the
 * recommend grid layout and bound by RecommendGridHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;

import com.pelverix.model.Book;
import app.ui.holder.RecommendGridHolder;

public class BooSearchRecommendAdapter extends NewBaseViewAdapter {
    public BooSearchRecommendAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(Book.class, R.layout.item_book_search_recommend_grid);
    }

    @Override
    protected BaseItemHolder createViewHolder(View convertView, Context mContext, int type, Object item)
    {
        // The type and item arguments are not consulted because Book is the only registered type.
        return new RecommendGridHolder(convertView, mContext);
    }

    @Override
    protected void onDestroy()
    {

    }
}
