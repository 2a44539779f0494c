package com.pelverix.wxapi;

import android.accounts.Account;
import android.app.Activity;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.EventTarget;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.pay.PayOrderTask;
import com.pelverix.pay.PayType;
import com.soltebex.pay.SXPay;
import com.soltebex.pay.order.WXOrderInfo;

import java.util.Map;

import app.api.ReaderApi;
import kit.ToastUtil;

/**
 * Buys a coin tier with WeChat: the server creates the order, which is kept in WXOrderInfo and
 * handed to the WeChat app. WeChat's answer reaches PayEntryActivity, which calls
 * notifyGoldRechargeByWX; only a paid order counts as a recharge.
 */
public class WXPayTask extends PayOrderTask<Object> {
    private final Activity activity;
    private final String configId;
    private final float money;
    private final int coin;
    private final String className;
    private final String pageFrom;
    private Book mBook;

    public WXPayTask(Activity activity, String configId, float money, int coin, String className, String pageFrom) {
        super(activity);
        this.activity = activity;
        this.configId = configId;
        this.money = money;
        this.coin = coin;
        this.className = className;
        this.pageFrom = pageFrom;
    }

    public WXPayTask setMBook(Book book) {
        this.mBook = book;
        return this;
    }

    @Override
    protected Object run(Account account) throws Exception {
        SXPay sxPay = wxPay(activity);
        String userId = account != null ? account.name : "";
        Map<String, String> order = new ReaderApi().createWechatOrder(coinOrderParams(userId, money, coin, mBook), configId);
        WXOrderInfo info = wxOrderInfo(order, "金币", money, 1);
        info.setGoldNumber(coin);
        info.setUid(userId);
        info.setFromUrl(className);
        info.setPageFrom(pageFrom);
        startWxPay(sxPay, order, info);
        return info.getSxOrderId();
    }

    /**
     * WeChat's answer for an order (PayEntryActivity calls it by name): a paid order is reported as
     * a recharge and announced with its order id; any other answer is announced as no change.
     */
    public static void notifyGoldRechargeByWX(WXOrderInfo info) {
        if (info != null && info.isStatus()) {
            ToastUtil.show(SupperApplication.getInstance(), "支付成功");
            R1Activity.reportRechargeSuccess(info.getProductPrice(), info.getGoldNumber(), PayType.wxpay, info.getFromUrl(), info.getPageFrom());
            MainActivity.sendOrderEvent(BaseApplication.getDefaultMessageSender(), new EventTarget(WXPayTask.class.getName()), EventTarget.any, info.getSxOrderId());
        } else {
            MainActivity.sendSimpleEvent(BaseApplication.getDefaultMessageSender(), new EventTarget(WXPayTask.class.getName()), EventTarget.any);
        }
    }
}
