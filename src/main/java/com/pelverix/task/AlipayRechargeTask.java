/*
 * Creates a VIP order for the chosen recharge item and passes the order body to the SXPay instance
 * obtained from PayUtil. The pay result is returned as a string, and a result of 9000 triggers a
 * resync of the user's VIP info. Retries are off, and the required login level depends on whether
 * ActivityTracker reports active.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.VipRechargeItem;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;

import java.util.Map;

import app.api.ReaderApi;
import kit.StringUtil;
import tracker.ActivityTracker;

public class AlipayRechargeTask extends AccountAuthenticatedTask {

    private VipRechargeItem order;

    private Activity activity;

    private String payResult = null;

    public AlipayRechargeTask(Activity context, VipRechargeItem order) {
        super(context);
        this.activity = context;
        this.order = order;
    }

    /**
     * Returning 0 keeps a failed run from calling pay() again, since each call creates a new
     * order.
     */
    @Override
    protected int getRetryCount() {
        return 0;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return pay(account);
    }

    protected String pay(Account account) throws Exception {
        // An empty id is used when no account is given; the id is only passed to the VIP sync.
        String userId = account != null ? account.name : "";
        ReaderApi readerApi = new ReaderApi();
        Map<String, String> result = readerApi.createOpenVipOrder(0, this.order.getNewPrice());
        SXPay sxPay = null;
        try {
            sxPay = PayUtil.getSXPayByZFB(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a payment client the task throws before startPay is ever reached.
        if (sxPay == null)
            throw new Exception("暂未支持支付宝充值");
        Object obj = sxPay.startPay(result.get("body"));
        // A null result from startPay leaves payResult null, and the empty check below turns that
        // into an exception.
        if (obj != null)
            payResult = "" + obj;
        if (StringUtil.isEmpty(payResult))
            throw new Exception("支付失败");
        // Only the exact string 9000 triggers syncVIPInfo. Any other non-empty result is returned
        // without a sync.
        if ("9000".equals(payResult)) {
            LoginTask.syncVIPInfo(userId, true);
        }
        return payResult;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        if (ActivityTracker.isActive())
            return LoginLevel.HIGH;
        return LoginLevel.NORMAL;
    }

    public VipRechargeItem getOrder() {
        return order;
    }
}
