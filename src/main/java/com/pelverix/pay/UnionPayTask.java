package com.pelverix.pay;

import android.accounts.Account;
import android.app.Activity;

import com.pelverix.model.VipRechargeItem;
import com.soltebex.pay.BasePay;

import java.util.Map;

import app.api.ReaderApi;

/**
 * Creates a VIP order to pay with UnionPay; the result is the order's trade number ("tn"), which
 * the caller hands to the UnionPay channel (null when the server gave none).
 */
public class UnionPayTask extends PayOrderTask<Object> {
    private final VipRechargeItem item;

    public UnionPayTask(Activity activity, VipRechargeItem item) {
        super(activity);
        this.item = item;
    }

    @Override
    protected Object run(Account account) throws Exception {
        Map<String, String> order = new ReaderApi().createOpenVipOrder(BasePay.YUN_PAY, item.getNewPrice());
        return order == null ? null : order.get("tn");
    }
}
