/*
 * Category list for the book library: HobbyCategory entries are shown in the library classify
 * layout and bound by CategoryViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.HobbyCategory;

import app.ui.holder.CategoryViewHolder;

public class BookLibCategoryAdapter extends NewBaseViewAdapter
{

    public BookLibCategoryAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(HobbyCategory.class, R.layout.item_fg_book_library_classify_list);
    }

    @Override
    protected BaseItemHolder createViewHolder(View convertView, Context mContext, int type, Object item)
    {

        // The type and item arguments are not consulted because only HobbyCategory is registered,
        // so every row gets a CategoryViewHolder.
        return new CategoryViewHolder(convertView, mContext);

    }

    @Override
    protected void onDestroy()
    {

    }

}
