/*
 * Lists VIP privileges: each row holds a VipPrivilegeItem, is inflated from the privilege item
 * layout, and is bound by VipPrivilegeHolder, and the adapter has no other row types.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.VipPrivilegeItem;

import app.ui.holder.VipPrivilegeHolder;

/**
 * 开通VIP会员特权适配器
 */
public class OpenVipPrivilegeAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {
    public OpenVipPrivilegeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(VipPrivilegeItem.class, R.layout.item_open_vip_privilege_layout);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View view, Context context, int viewType) {
        return new VipPrivilegeHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
