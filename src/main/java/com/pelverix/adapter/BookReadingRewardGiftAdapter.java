/*
 * List of gift award records: each GiftAward is shown in the award record layout and bound by
 * AwardRecordViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.GiftAward;

import app.ui.holder.AwardRecordViewHolder;

public class BookReadingRewardGiftAdapter extends NewBaseViewAdapter
{
    public BookReadingRewardGiftAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onDestroy()
    {

    }

    @Override
    protected void initViewTypes()
    {
        addViewType(GiftAward.class, R.layout.item_award_record_layout);

    }

    @Override
    protected BaseItemHolder createViewHolder(View convertView, Context mContext, int type, Object item)
    {
        // With a single registered type, the type and item arguments are not needed to choose the
        // holder.
        return new AwardRecordViewHolder(convertView,mContext);
    }
}
