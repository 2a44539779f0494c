/*
 * List of users granted a book reward: UserInfo and GrantedBookItem entries share one granted-list
 * layout and one holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.GrantedBookItem;
import com.pelverix.model.UserInfo;

import app.ui.holder.GrantedViewHolder;

public class BookReadingRewardRecordAdapter extends NewBaseViewAdapter
{
    public BookReadingRewardRecordAdapter(Context context){
        super(context);
    }
    @Override
    protected void initViewTypes()
    {
        addViewType(UserInfo.class, R.layout.item_special_book_granted_list3);
        addViewType(GrantedBookItem.class, R.layout.item_special_book_granted_list3);
    }

    @Override
    protected BaseItemHolder createViewHolder(View convertView, Context mContext, int type, Object item)
    {
        // Both registered types arrive here, so GrantedViewHolder binds UserInfo rows and
        // GrantedBookItem rows alike.
        return new GrantedViewHolder(convertView,
                mContext);
    }

    @Override
    protected void onDestroy()
    {

    }
}
