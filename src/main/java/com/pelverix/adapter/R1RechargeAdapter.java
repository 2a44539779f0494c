/*
 * Lists recharge options (PayConfig2) in one of two layouts, depending on whether the option has a
 * discount. getLayoutId chooses the layout per item, and createHolder picks the matching holder
 * from the view type number.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;
import com.pelverix.ah3.RecyclerViewAdapter;

import java.util.Set;

import holder.RechargeR1Holder;
import holder.RechargeR1StyleHolder;
import recharge.PayConfig2;

public class R1RechargeAdapter extends RecyclerViewAdapter<BaseListHolder> {

    public R1RechargeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(PayConfig2.class, R.layout.item_recharge_r1);
        this.addViewType(PayConfig2.class, R.layout.item_recharge_r1_style2);
    }

    @Override
    protected BaseListHolder createHolder(View v, Context context, int viewType) {
        // View type 1 gets the holder for the styled layout. Every other value, including 0, gets
        // the plain RechargeR1Holder.
        if (viewType == 1) {
            return new RechargeR1StyleHolder(v, context);
        }
        return new RechargeR1Holder(v, context);
    }

    @Override
    protected int getLayoutId(Object itemObj, Set<Integer> types) {
        PayConfig2 payConfig2 = (PayConfig2) itemObj;
        // An option with a discount takes the style2 layout, and one without takes the plain
        // layout. The cast assumes every item is a PayConfig2.
        if (payConfig2.hasDiscount()) {
            return R.layout.item_recharge_r1_style2;
        }
        return R.layout.item_recharge_r1;
    }

    @Override
    protected void onDestroy() {

    }
}
