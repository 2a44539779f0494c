/*
 * Lists VIP grades with dividers between them: VipProduct rows use the grade layout and
 * DividerItem rows use the divider layout, and createViewHolder maps the numeric view type to the
 * matching holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.DividerItem;
import com.pelverix.model.VipProduct;

import app.ui.holder.OpenVipDividerHolder;
import app.ui.holder.OpenVipGradeHolder;

/**
 * 开通VIP会员等级适配器
 */
public class OpenVipGradeAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {
    public OpenVipGradeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(VipProduct.class, R.layout.item_open_vip_grade_layout);
        addViewType(DividerItem.class, R.layout.item_open_vip_grade_divider_layout);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View view, Context context, int viewType) {
        // Type 0 builds the grade holder and type 1 the divider holder; any other type value
        // returns null.
        if (viewType == 0) {
            return new OpenVipGradeHolder(view, context);
        }
        if (viewType == 1) {
            return new OpenVipDividerHolder(view, context);
        }
        return null;
    }

    @Override
    protected void onDestroy() {

    }
}
