/*
 * Recycler adapter for GroupInfo entries, built on the familiarrecyclerview RecyclerViewAdapter.
 * addItems appends entries, each wrapped in a ListItem with a fresh CycleHolderTag. Rows are
 * inflated from item_hot_cycle_list_layout into CycleHolder instances that get the listener given
 * at construction. The mode set by setMode is handed to each holder at bind time.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.iwgang.familiarrecyclerview.RecyclerViewAdapter;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import app.ui.holder.CycleHolder;
import app.ui.holder.CycleHolderTag;

public class HotCycleAdapter extends RecyclerViewAdapter<GroupInfo, CycleHolderTag> {

    int mode;
    CycleHolder.CycleJoinCallback listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CycleHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotCycleAdapter(Context context, CycleHolder.CycleJoinCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void addItems(List<GroupInfo> groupInfos) {
        if (groupInfos == null) {
            return;
        }
        // A raw list lets the ListItem wrappers go into getItems(). No notify method is called
        // after appending, so the new rows show only once the caller notifies the adapter.
        List items = new ArrayList<>();
        for (GroupInfo g : groupInfos) {
            items.add(new ListItem(g, new CycleHolderTag()));
        }
        getItems().addAll(items);
    }

    /**
     * Takes effect on rows bound afterwards. Rows already bound keep the old mode until they are
     * rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public CycleHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the XML root are not applied.
        View v = LayoutInflater.from(getCtx()).inflate(R.layout.item_hot_cycle_list_layout, null, false);
        CycleHolder vh = new CycleHolder(v, getCtx(), listener);
        // Views are set up once here, before any bindHolder call reaches setup.
        vh.initViews();
        return vh;
    }

    public void bindHolder(CycleHolder holder, int position) {
        holder.setup(getItem(position), position, mode);
    }
}
