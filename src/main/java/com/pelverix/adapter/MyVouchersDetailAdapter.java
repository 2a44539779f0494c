/*
 * Lists voucher detail records: each row holds a CouponRecord, is inflated from the voucher-detail
 * item layout, and is bound by MyVoucherDetailHolder, with Void as the holder's extra type, so
 * rows carry no additional data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.CouponRecord;

import viewholder.BaseViewHolder;
import holder.MyVoucherDetailHolder;

/**
 * 我的代金券详情适配器
 */
public class MyVouchersDetailAdapter extends MyBaseAdapter<CouponRecord, Void> {
    public MyVouchersDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(CouponRecord.class, R.layout.item_my_vouchers_detail);
    }

    @Override
    protected BaseViewHolder<CouponRecord, Void> onCreateViewHolder(View view, Context context) {
        return new MyVoucherDetailHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
