package com.pelverix.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.ChannelItem3;

import viewholder.BaseViewHolder;
import app.ui.holder.TagCategoryInfo;
import holder.PrcTagHolder;

/**
 * 精选-自定义适配器 标签部分
 */
public class PRCTagAdapter extends MyBaseAdapter<ChannelItem3, TagCategoryInfo> {
    public PRCTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(ChannelItem3.class, R.layout.item_pr_custom_grid);
    }

    /**
     * Rows carry ChannelItem3 data with TagCategoryInfo as the holder's extra type, and are all bound
     * by PrcTagHolder.
     */
    @Override
    protected BaseViewHolder<ChannelItem3, TagCategoryInfo> onCreateViewHolder(View view, Context context) {
        return new PrcTagHolder(view, context);
    }

    /** Adds a row per tag, with the state at the same index. */
    public void addItems(List<ChannelItem3> tags, List<TagCategoryInfo> states) {
        for (int i = 0; i < tags.size(); i++) addItem(tags.get(i), states.get(i));
    }

    @Override
    protected void onDestory() {

    }
}
