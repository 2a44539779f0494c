/*
 * Lists granted special books, where both UserInfo and GrantedBookItem rows use the same layout
 * and are bound by GrantedViewHolder.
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

public class SpecialBookGrantedAdapter extends NewBaseViewAdapter {

    public SpecialBookGrantedAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(UserInfo.class, R.layout.item_special_book_granted_list2);
        this.addViewType(GrantedBookItem.class, R.layout.item_special_book_granted_list2);
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // The same holder class is used for both model classes, so it has to handle either kind of
        // item.
        return new GrantedViewHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
