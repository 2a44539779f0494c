package com.pelverix.wxapi;

import android.accounts.Account;
import android.app.Activity;

import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PayOrderTask;
import com.soltebex.pay.BasePay;
import com.soltebex.pay.SXPay;
import com.soltebex.pay.order.WXOrderInfo;

import java.util.Map;

import app.api.ReaderApi;

/**
 * Buys a VIP period with WeChat: the server creates the VIP order, which is kept in WXOrderInfo
 * and handed to the WeChat app; WeChat's answer reaches PayEntryActivity.
 */
public class VIPOpenByWeiXinTask extends PayOrderTask<Object> {
    private final Activity activity;
    private final VipRechargeItem item;
    private final String parentPage;

    public VIPOpenByWeiXinTask(Activity activity, VipRechargeItem item, String parentPage) {
        super(activity);
        this.activity = activity;
        this.item = item;
        this.parentPage = parentPage;
    }

    @Override
    protected Object run(Account account) throws Exception {
        SXPay sxPay = wxPay(activity);
        Map<String, String> order = new ReaderApi().createOpenVipOrder(BasePay.WEIXIN, item.getNewPrice());
        WXOrderInfo info = wxOrderInfo(order, item.getLevelName(), item.getNewPrice(), 2);
        info.setUid(account != null ? account.name : "");
        info.setPageFrom(parentPage);
        startWxPay(sxPay, order, info);
        return info.getSxOrderId();
    }
}
