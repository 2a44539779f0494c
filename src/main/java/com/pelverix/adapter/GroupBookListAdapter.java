/*
 * Recycler adapter showing GroupShareBookHistory entries with the item_group_book_history layout.
 * The base adapter's holder callback delegates to createViewHolder, which a subclass can override
 * to supply a different GroupShareBookHolder for the same row type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.im.domain.GroupShareBookHistory;

import app.ui.holder.GroupShareBookHolder;

/**群书单适配器*/
public class GroupBookListAdapter extends NewRecyclerViewAdapter {

    @Override
    protected BaseItemHolder2 onCreateViewHolder(View itemView, Context context, int viewType) {
        // Delegating lets createViewHolder declare the narrower GroupShareBookHolder return type
        // while this method keeps the base signature.
        return createViewHolder(itemView, context, viewType);
    }

    public GroupBookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(GroupShareBookHistory.class, R.layout.item_group_book_history);
    }

    protected GroupShareBookHolder createViewHolder(View itemView,Context context,int viewType) {
        return new GroupShareBookHolder(itemView,context);
    }

    @Override
    protected void onDestory() {

    }



}
