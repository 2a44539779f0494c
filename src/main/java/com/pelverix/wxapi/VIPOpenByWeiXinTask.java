package com.pelverix.wxapi;

import android.accounts.Account;
import android.app.Activity;

import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PayOrderTask;
import com.soltebex.pay.BasePay;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;
import com.soltebex.pay.order.WXOrderInfo;

import java.util.Map;

import app.api.ReaderApi;
import kit.StringUtil;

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
        SXPay sxPay;
        try {
            sxPay = PayUtil.getSXPayByWx(activity);
        } catch (Exception e) {
            throw new Exception("暂未支持微信充值");
        }
        Map<String, String> order = new ReaderApi().createOpenVipOrder(BasePay.WEIXIN, item.getNewPrice());
        String orderId = order == null ? null : order.get("orderId");
        String prepayId = order == null ? null : order.get("prepayId");
        if (StringUtil.isEmpty(orderId) || StringUtil.isEmpty(prepayId)) {
            throw new Exception("微信订单创建失败");
        }
        WXOrderInfo info = new WXOrderInfo(prepayId, orderId, item.getLevelName(), item.getNewPrice(), 2);
        info.setUid(account != null ? account.name : "");
        info.setPageFrom(parentPage);
        WXOrderInfo.addOrderToMap(info);
        if (!Boolean.TRUE.equals(sxPay.startPay(order))) {
            throw new Exception("请先安装微信客户端");
        }
        return orderId;
    }
}
