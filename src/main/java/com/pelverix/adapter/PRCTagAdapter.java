package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.ChannelItem3;

import viewholder.BaseViewHolder;
import holder.PrcTagExtra;
import holder.PrcTagHolder;

/**
 * 精选-自定义适配器 标签部分
 */
public class PRCTagAdapter extends MyBaseAdapter<ChannelItem3, PrcTagExtra> {
    public PRCTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(ChannelItem3.class, R.layout.item_pr_custom_grid);
    }

    /**
     * Rows carry ChannelItem3 data with PrcTagExtra as the holder's extra type, and are all bound
     * by PrcTagHolder.
     */
    @Override
    protected BaseViewHolder<ChannelItem3, PrcTagExtra> onCreateViewHolder(View view, Context context) {
        return new PrcTagHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
