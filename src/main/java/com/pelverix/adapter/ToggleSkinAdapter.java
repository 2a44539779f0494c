/*
 * RecyclerView adapter for the skin switching list. onCreateViewHolder inflates the skin item
 * layout into a SkinHolder and calls initViews on it, and onBindViewHolder hands the item at that
 * position to the holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.iwgang.familiarrecyclerview.RecyclerViewAdapter;

import com.pelverix.R;

import app.ui.holder.SkinHolder;

/**
 * 切换皮肤列表适配
 */
public class ToggleSkinAdapter extends RecyclerViewAdapter {

    public ToggleSkinAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSkinHolder(parent, viewType);
    }

    public SkinHolder createSkinHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the parent's layout params
        // without adding the view, because RecyclerView attaches item views itself.
        View v = inflater.inflate(R.layout.item_toggle_skin_recycler_view, parent, false);

        SkinHolder holder = new SkinHolder(v, getCtx());

        holder.initViews();

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder here only returns SkinHolder.
        bindSkinHolder((SkinHolder) holder, position);
    }

    public void bindSkinHolder(SkinHolder holder, int position) {

        holder.setItem(getItem(position));
    }
}
