package com.pelverix.wxapi;

import android.accounts.Account;
import android.app.Activity;

import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PayOrderTask;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;
import com.soltebex.pay.order.WXConstants;
import com.soltebex.pay.order.WXOrderInfo;

import java.util.Map;

import app.api.ServerApi;
import kit.StringUtil;
import tracker.ActivityTracker;

/**
 * Subscribes to VIP auto-renewal with WeChat. The server creates the subscription; paid now, its
 * answer holds the pay page (loadNowPayRedirectUrl) that the caller opens; otherwise its
 * contract id (preEntrustWebId) is handed to the WeChat app to sign the contract.
 */
public class AutoRenewalByWeiXinTask extends PayOrderTask<Map<String, String>> {
    private final Activity activity;
    private final VipRechargeItem item;
    private final String parentPage;

    public AutoRenewalByWeiXinTask(Activity activity, VipRechargeItem item, String parentPage) {
        super(activity);
        this.activity = activity;
        this.item = item;
        this.parentPage = parentPage;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return ActivityTracker.isStrictLoginRequired() ? LoginLevel.HIGH : LoginLevel.NORMAL;
    }

    @Override
    protected Map<String, String> run(Account account) throws Exception {
        return ServerApi.getInstance().newSubscribe(item.getProductId(), item.getOrderType(), item.isNowPAY());
    }

    /** The pay page of a subscription paid now; null when the answer has none. */
    protected String loadNowPayRedirectUrl(Map<String, String> params) {
        return params == null ? null : params.get("redirectUrl");
    }

    @Override
    protected void onSuccess(Map<String, String> params) throws Exception {
        super.onSuccess(params);
        if (item.isNowPAY() || params == null) {
            return;
        }
        String orderId = params.get("orderId");
        String contractId = params.get("preEntrustWebId");
        if (StringUtil.isEmpty(contractId)) {
            throw new Exception("微信签约失败, 请重试！");
        }
        SXPay sxPay = PayUtil.getSXPayByWx(activity);
        WXOrderInfo info = new WXOrderInfo(contractId, orderId, item.getLevelName(), item.getNewPrice(), 2);
        info.setPageFrom(parentPage);
        WXOrderInfo.addOrderToMap(info);
        params.put(WXConstants.AUTO_RENEWAL, "1");
        sxPay.startPay(params);
    }
}
