/*
 * Lists the user's vouchers: each row holds a CouponInfo, is inflated from the my-vouchers item
 * layout, and is bound by MyVoucherHolder, with Void as the extra type, so no per-row extra data
 * is carried.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.CouponInfo;

import viewholder.BaseViewHolder;
import holder.MyVoucherHolder;

/**
 * 我的代金券顶层适配器
 */
public class MyVouchersAdapter extends MyBaseAdapter<CouponInfo, Void> {
    public MyVouchersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(CouponInfo.class, R.layout.item_my_vouchers);
    }

    @Override
    protected BaseViewHolder<CouponInfo, Void> onCreateViewHolder(View view, Context context) {
        return new MyVoucherHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
