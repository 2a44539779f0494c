/*
 * Lists private-letter conversations (ChatUserEntry) with 1dp divider rows between them in a
 * RecyclerView-style adapter. Each entry model is registered with its layout, and createHolder
 * turns the numeric view type into the matching holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.model.DividerItem;

import app.ui.holder.DividerViewHolder;
import holder.PrivateLetterHolder;

/**
 * 功能 私信列表适配器
 */
public class PrivateLetterListAdapter extends NewRecyclerViewAdapter {

    public PrivateLetterListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(ChatUserEntry.class, R.layout.item_private_letter_layout);
        this.addViewType(DividerItem.class, R.layout.layout_1dp_divider);
    }

    @Override
    protected BaseItemHolder2 createHolder(View v, Context context, int viewType) {
        // View type 0 gets the conversation holder and type 1 the divider holder. Any other value
        // returns null, so no other type has a holder here.
        if (viewType == 0) {
            return new PrivateLetterHolder(v, context);
        } else if (viewType == 1) {
            return new DividerViewHolder(v, context);
        }
        return null;
    }

    @Override
    protected void onDestroy() {

    }

}
