/*
 * Lists TagInfo items with the item_tag_list layout. Each inflated view is wrapped in a
 * TagViewHolder. The adapter holds nothing that needs releasing, so onDestory does nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.TagInfo;

import app.ui.holder.TagViewHolder;
import viewholder.BaseViewHolder;

public class BookTagListAdapter extends MyBaseAdapter<TagInfo, Void> {

    public BookTagListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(TagInfo.class,R.layout.item_tag_list);
    }

    @Override
    protected BaseViewHolder<TagInfo, Void> onCreateViewHolder(View v, Context context) {
        return new TagViewHolder(v,context);
    }

    @Override
    protected void onDestory() {

    }
}
