/*
 * Recycler adapter showing Book entries with the item_group_share_book layout. The base holder
 * callback routes to createViewHolder, which builds a ShareBookHolder and can be overridden by
 * subclasses.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.Book;

import app.ui.holder.ShareBookHolder;

/**群书架适配器*/
public class GroupBookShelfAdapter extends NewRecyclerViewAdapter {

    @Override
    protected BaseItemHolder2 onCreateViewHolder(View itemView, Context context, int viewType) {
        // viewType is passed through, but createViewHolder ignores it, so every row is a
        // ShareBookHolder.
        return createViewHolder(itemView, context, viewType);
    }

    public GroupBookShelfAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_group_share_book);
        addViewType(Book.class, R.layout.item_group_share_book);
    }

    protected ShareBookHolder createViewHolder(View itemView,Context context,int viewType) {
        return new ShareBookHolder(itemView,context);
    }

    @Override
    protected void onDestory() {

    }



}
