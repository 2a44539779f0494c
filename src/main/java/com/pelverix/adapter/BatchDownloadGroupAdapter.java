/*
 * Group rows use the group layout and a BatchDownloadGroupViewHolder that carries the download
 * key. Child rows use the same child layout as BatchDownloadChildAdapter and a
 * BatchDownloadChildHolder that carries the mode. Both constructor values are stored and read each
 * time a holder is created.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.BaseExpandAdapter;
import com.pelverix.R;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.ChapterGroup;

import app.ui.holder.BatchDownloadChildHolder;
import app.ui.holder.BatchDownloadGroupViewHolder;
import holder.ChildState;
import app.ui.holder.GroupState;
import viewholder.BaseViewHolder;

/**
 * Expandable batch download list. Groups are ChapterGroup with GroupState, and children are
 * ChapterInfo with ChildState.
 */
public class BatchDownloadGroupAdapter extends BaseExpandAdapter<ChapterGroup, GroupState, ChapterInfo, ChildState> {

    /**
     * Package-private and not final, so other classes in this package can change it; holders
     * created after a change get the new value.
     */
    String downloadKey;

    private final int mode;

    public BatchDownloadGroupAdapter(Context ctx, String downloadKey, int mode) {
        super(ctx);
        this.downloadKey = downloadKey;
        this.mode = mode;
    }

    @Override
    protected void onInitGroupViewType() {
        addGroupViewType(R.layout.item_batch_down_group);
    }

    @Override
    protected void onInitChildViewType() {
        addChildViewType(R.layout.item_batch_down_child);
    }

    @Override
    protected BaseViewHolder<ChapterGroup, GroupState> onCreateGroupViewHolder(View convertView, Context ctx) {
        return new BatchDownloadGroupViewHolder(convertView, ctx, downloadKey);
    }

    @Override
    protected BaseViewHolder<ChapterInfo, ChildState> onCreateChildViewHolder(View convertView, Context ctx) {
        // Passes 1 where the flat child adapter passes 0, so the same holder class gets a
        // different third argument inside the expandable list.
        return new BatchDownloadChildHolder(convertView, ctx, 1, mode);
    }

    @Override
    protected void onDestory() {

    }
}
