/*
 * Recycler adapter for a single row kind: each BalanceRecord is shown with the
 * item_my_gold_beans_balance layout and bound by a GoldBeansHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.BalanceRecord;

import app.ui.holder.GoldBeansHolder;

public class GoldBeansBalanceAdapter extends NewRecyclerViewAdapter<BaseItemHolder2>{

    public GoldBeansBalanceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BalanceRecord.class, R.layout.item_my_gold_beans_balance);
    }

    @Override
    protected BaseItemHolder2 onCreateViewHolder(View itemView, Context context, int viewType) {
        // With only one registered type the viewType is not consulted; every row gets a
        // GoldBeansHolder.
        return new GoldBeansHolder(itemView,context);
    }


    @Override
    protected void onDestory() {

    }


}
