/*
 * Welfare center adapter with one row type, a task group, bound by WelfareCenterHolder. Each
 * holder is given the listener and the same RecycledViewPool held by this adapter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.item.ItemActionListener;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.WelfareResponse;

import app.ui.holder.WelfareCenterHolder;

public class WelfareCenterAdapterNew extends NewRecyclerViewAdapter<BaseItemHolder2>{
    /**
     * Set only by the two-argument constructor; with the one-argument constructor the pool and the
     * listener stay null, and holders receive null.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private ItemActionListener dataListener;
    public WelfareCenterAdapterNew(Context ctx) {
        super(ctx);
    }

    public WelfareCenterAdapterNew(Context ctx, ItemActionListener itemActionListener) {
        super(ctx);
        this.dataListener=itemActionListener;
        recycledViewPool=new RecyclerView.RecycledViewPool();
        // Keeps at most 5 recycled views of view type 0 in the shared pool.
        recycledViewPool.setMaxRecycledViews(0,5);
    }

    @Override
    protected void initViewTypes() {
        registerViewType(WelfareResponse.WelfareGroup.class, R.layout.item_welfare_center_task_group);
    }

    @Override
    protected void onDestroyAdapter() {
    }

    @Override
    protected BaseItemHolder2 createItemHolder(View view, Context ctx,int vt) {
        return new WelfareCenterHolder(view,ctx,this.dataListener,recycledViewPool);
    }
}
