/*
 * Lists RechargeOption entries for batch buying, binding each row in the batch-buy recharge layout
 * through a BatchBuyViewHolder that also carries BatchBuyData.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.RechargeOption;

import app.ui.holder.BatchBuyData;
import app.ui.holder.BatchBuyViewHolder;
import viewholder.BaseViewHolder;

public class BatchBuyItemAdapter extends MyBaseAdapter<RechargeOption, BatchBuyData>
{

    public BatchBuyItemAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // RechargeOption is the only registered type, so every row uses this layout and
        // onCreateViewHolder needs no branching.
        addViewType(RechargeOption.class, R.layout.item_recharge_batch_buy);
    }

    @Override
    protected BaseViewHolder<RechargeOption, BatchBuyData> onCreateViewHolder(View convertView, Context mContext)
    {
        return new BatchBuyViewHolder(convertView, mContext);
    }

    @Override
    protected void onDestory()
    {

    }

}
