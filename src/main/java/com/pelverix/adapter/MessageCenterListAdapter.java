/*
 * Lists message-center entries: each row holds a BannerItem, is inflated from the message-center
 * list item layout, and is bound by MessageCenterHolder, with Void as the holder's extra type, so
 * rows carry no additional data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.BannerItem;

import viewholder.BaseViewHolder;
import holder.MessageCenterHolder;

public class MessageCenterListAdapter extends MyBaseAdapter<BannerItem, Void> {
    public MessageCenterListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BannerItem.class, R.layout.item_msg_center_list);
    }

    @Override
    protected BaseViewHolder<BannerItem, Void> onCreateViewHolder(View view, Context context) {
        return new MessageCenterHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
