/*
 * Recycler adapter for reading reward gifts: GiftModel is the only registered type, shown in the
 * award layout and bound by RewardViewHolder regardless of view type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.GiftModel;

import app.ui.holder.RewardViewHolder;

public class BookReadingRewardAdapter extends NewRecyclerViewAdapter<BaseItemHolder2>
{
    public BookReadingRewardAdapter(Context context){
        super(context);
    }

    @Override
    protected void onDestroy()
    {

    }

    @Override
    protected void initViewTypes()
    {
        addViewType(GiftModel.class,R.layout.item_br_award_layout);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View convertView, Context mContext, int viewType)
    {
        return new RewardViewHolder(convertView,mContext);
    }
}
