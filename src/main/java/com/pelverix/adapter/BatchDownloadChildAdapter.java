/*
 * Flat list adapter for batch download chapters: each ChapterInfo row uses the batch download
 * child layout and is bound by a BatchDownloadChildHolder, which gets a fixed 0 and the mode given
 * to the constructor.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.ChapterInfo;

import app.ui.holder.BatchDownloadChildHolder;
import holder.ChildState;
import viewholder.BaseViewHolder;

public class BatchDownloadChildAdapter extends MyBaseAdapter<ChapterInfo, ChildState> {

    /**
     * Fixed at construction and passed unchanged to every holder this adapter creates.
     */
    private final int mode;

    public BatchDownloadChildAdapter(Context ctx, int mode) {
        super(ctx);
        this.mode = mode;
    }

    @Override
    protected void onInitViewType() {
        addViewType(ChapterInfo.class, R.layout.item_batch_down_child);
    }


    @Override
    protected BaseViewHolder<ChapterInfo, ChildState> onCreateViewHolder(View convertView, Context ctx) {
        return new BatchDownloadChildHolder(convertView, ctx, 0, mode);
    }

    @Override
    protected void onDestory() {

    }
}
