/*
 * Row adapter for the circle management screen that mixes dividers, a header spacer, section
 * titles, member rows and image rows in one recycler list. createViewHolder maps the numeric view
 * type to one of five holders.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.CircleManagerItem;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HandResource;
import com.pelverix.model.HeaderItem;

import app.ui.holder.CircleManagerIconHolder;
import app.ui.holder.CircleManagerMemberHolder;
import app.ui.holder.CircleManagerTitleHolder;
import app.ui.holder.CircleMemberHolder;
import app.ui.holder.DividerViewHolder;

public class BookCircleManagerAdapter extends NewRecyclerViewAdapter<BaseItemHolder2>
{
    public BookCircleManagerAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        addViewType(DividerItem.class, R.layout.layout_1dp_divider);
        addViewType(HeaderItem.class,R.layout.layout_5dp_divider);
        addViewType(CircleManagerItem.class,R.layout.item_circle_manager_title_layout);
        addViewType(IMUser.class,R.layout.item_circle_manager_member_layout);
        addViewType(HandResource.class,R.layout.item_circle_manager_img_layout);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View convertView, Context mContext, int viewType)
    {
        BaseItemHolder2 baseItemHolder = null;
        // Types 0 to 3 are checked in turn: 0 gives a divider, 1 the manager member holder, 2 the
        // title holder and 3 the plain member holder.
        if (viewType == 0) {
            baseItemHolder = new DividerViewHolder(convertView, mContext);
        }
        else if(viewType==1){
            baseItemHolder = new CircleManagerMemberHolder(convertView, mContext);
        }else if(viewType==2){
            baseItemHolder=new CircleManagerTitleHolder(convertView,mContext);
        }else if(viewType==3){
            baseItemHolder=new CircleMemberHolder(convertView,mContext);
        }
        else{
            baseItemHolder = new CircleManagerIconHolder(convertView, mContext);
        }

        return baseItemHolder;
    }

    @Override
    protected void onDestroy()
    {

    }
}
