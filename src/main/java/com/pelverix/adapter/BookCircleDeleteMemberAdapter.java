/*
 * Recycler adapter for removing circle members: it shows IMUser rows in the delete-member layout,
 * with 1dp divider rows between them.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.DividerItem;

import app.ui.holder.DeleteMemberViewHolder;
import app.ui.holder.DividerViewHolder;

public class BookCircleDeleteMemberAdapter extends NewRecyclerViewAdapter<BaseItemHolder2>
{
    public BookCircleDeleteMemberAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(IMUser.class, R.layout.item_circle_manager_delete_member_layout);
        addViewType(DividerItem.class, R.layout.layout_1dp_divider);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View convertView, Context mContext, int viewType)
    {
        // View type 0 gets the member holder, and every other view type, including any value
        // beyond the two registered, gets a DividerViewHolder, so this method never returns null.
        if (viewType == 0) {
            return new DeleteMemberViewHolder(convertView, mContext);
        }
        else {
            return new DividerViewHolder(convertView, mContext);
        }
    }

    @Override
    protected void onDestroy()
    {

    }
}
