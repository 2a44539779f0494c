/*
 * Lists welfare tasks, each a Welfare row inflated from the task item layout and bound by
 * WelfareItemHolder; rows are added with a state object and, optionally, an action listener.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.model.Welfare;

import app.ui.holder.WelfareItemHolder;

/**
 * 福利任务中心适配器
 */
public class NewWelfareCenterAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {
    public NewWelfareCenterAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(Welfare.class, R.layout.item_welfare_center_task);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View view, Context context, int viewType) {
        return new WelfareItemHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }

    /**
     * Hands the welfare and its state to the base list as one row.
     */
    public void addWelfare(Welfare welfare, Object state) {
        addItem(welfare, state);
    }

    /**
     * Same as addWelfare, but also attaches a listener that receives the row's actions.
     */
    public void addWelfareWithListener(Welfare welfare, Object state, ItemActionListener listener) {
        addItem(welfare, state, listener);
    }
}
