/*
 * Shows payment options (PayItem) in a single layout, with every row bound by PayTypeHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.PayItem;

import app.ui.holder.BatchBuyData;
import app.ui.holder.PayTypeHolder;
import viewholder.BaseViewHolder;

/**
 * The second type argument, BatchBuyData, is the extra data type that PayTypeHolder is declared
 * with.
 */
public class R1PayTypeAdapter extends MyBaseAdapter<PayItem, BatchBuyData> {

    public R1PayTypeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(PayItem.class, R.layout.item_pay_type_r1);
    }

    @Override
    protected BaseViewHolder<PayItem, BatchBuyData> onCreateViewHolder(View itemView, Context mContext) {
        // Every row, whatever its view type, gets the same holder.
        return new PayTypeHolder(itemView, mContext);
    }

    @Override
    protected void onDestory() {

    }
}
