package com.pelverix.pay;

import android.app.Activity;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Book;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;
import com.soltebex.pay.order.WXOrderInfo;

import java.util.HashMap;
import java.util.Map;

import kit.StringUtil;

import tracker.ActivityTracker;

/**
 * A task that creates and pays an order: it runs once (no retry, so a failed run never pays a
 * second time) and asks for a high login when the app requires one.
 */
public abstract class PayOrderTask<T> extends AccountAuthenticatedTask<T> {

    protected PayOrderTask(Context context) {
        super(context);
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return ActivityTracker.isHighLoginRequired() ? LoginLevel.HIGH : LoginLevel.NORMAL;
    }

    /** The order form of a coin tier: the user, the money, the coins and the book being read, if any. */
    protected static Map<String, String> coinOrderParams(String userId, float money, int coin, Book book) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("Money", String.valueOf(money));
        params.put("Coin", String.valueOf(coin));
        if (book != null) {
            params.put("bookId", book.getBookID());
        }
        return params;
    }

    /** The WeChat channel; an app without it cannot pay by WeChat. */
    protected static SXPay wxPay(Activity activity) throws Exception {
        try {
            return PayUtil.getSXPayByWx(activity);
        } catch (Exception e) {
            throw new Exception("暂未支持微信充值");
        }
    }

    /** The WeChat order that the server created (its orderId and prepayId), to be kept for WeChat's answer. */
    protected static WXOrderInfo wxOrderInfo(Map<String, String> order, String productName, float price, int productType) throws Exception {
        String orderId = order == null ? null : order.get("orderId");
        String prepayId = order == null ? null : order.get("prepayId");
        if (StringUtil.isEmpty(orderId) || StringUtil.isEmpty(prepayId)) {
            throw new Exception("微信订单创建失败");
        }
        return new WXOrderInfo(prepayId, orderId, productName, price, productType);
    }

    /** Keeps the order for WeChat's answer (PayEntryActivity) and hands it to the WeChat app. */
    protected static void startWxPay(SXPay sxPay, Map<String, String> order, WXOrderInfo info) throws Exception {
        WXOrderInfo.addOrderToMap(info);
        if (!Boolean.TRUE.equals(sxPay.startPay(order))) {
            throw new Exception("请先安装微信客户端");
        }
    }
}
