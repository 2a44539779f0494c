/*
 * Welfare center list that mixes subtitles, tasks and two kinds of divider, with each class
 * registered to its own layout. createItemHolder maps view types 0 to 3 to holders in the same
 * order as the four registrations, so the registrations and the switch must change together.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.WelfareSubTitle;
import com.pelverix.model.WelfareTask;

import app.ui.holder.CircleManagerMemberHolder;
import app.ui.holder.DividerViewHolder;
import app.ui.holder.WelfareSubTitleHolder;
import app.ui.holder.WelfareTaskHolder;

public class WelfareCenterAdapter extends NewRecyclerViewAdapter {
    public WelfareCenterAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        registerViewType(WelfareSubTitle.class, R.layout.item_welfare_center_subtitle);
        registerViewType(WelfareTask.class, R.layout.item_welfare_center_task_item);
        registerViewType(HeaderItem.class, R.layout.layout_5dp_divider);
        registerViewType(DividerItem.class, R.layout.layout_1dp_divider);
    }

    @Override
    protected void onDestroyAdapter() {

    }

    @Override
    protected BaseItemHolder2 createItemHolder(View view, Context ctx, int viewType) {
        BaseItemHolder2 tempHolder = null;
        // The case numbers follow the registration order: 2 matches the 5dp HeaderItem divider and
        // 3 matches the 1dp DividerItem divider. Any other value leaves the holder null.
        switch (viewType) {
            case 0:
                tempHolder = new WelfareSubTitleHolder(view, ctx);
                break;
            case 1:
                tempHolder = new WelfareTaskHolder(view, ctx);
                break;
            case 2://5dp分割线
                tempHolder = new CircleManagerMemberHolder(view, ctx);
                break;
            case 3://普通分割线
                tempHolder = new DividerViewHolder(view, ctx);
                break;
        }
        return tempHolder;
    }
}
