/*
 * Runs an Alipay purchase as one run of the inherited account task, which is not retried. run
 * builds the order form, has ReaderApi create the order under configId, keeps the order id, then
 * hands the order body to the Alipay channel from PayUtil. The channel's answer is stored in
 * resultStatus and returned as the task result. setMBook must be called before the task runs for
 * the book id to go into the order; the getters expose the order id, the status and the amounts
 * given to the constructor.
 */
package com.pelverix.pay;

import android.accounts.Account;
import android.app.Activity;

import com.pelverix.model.Book;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;

import java.util.Map;

import app.api.ReaderApi;
import kit.StringUtil;

/**
 * Buys a coin tier with Alipay: the server creates the order, Alipay pays it, and the task's
 * result is Alipay's status ("9000" paid, "8000" being confirmed, any other not paid). An order
 * without a pay body cannot be paid and ends in an exception.
 */
public class AlipayTask extends PayOrderTask<Object> {
    private final Activity activity;
    private final String configId;
    private final float payMoney;
    private final int payCoin;
    private final String userID;
    private final int discount;
    private String orderId;
    private String resultStatus;
    private Book mBook;

    public AlipayTask(Activity activity, String configId, float payMoney, int payCoin, String userID, int discount) {
        super(activity);
        this.activity = activity;
        this.configId = configId;
        this.payMoney = payMoney;
        this.payCoin = payCoin;
        this.userID = userID;
        this.discount = discount;
    }

    public AlipayTask setMBook(Book book) {
        this.mBook = book;
        return this;
    }

    @Override
    protected Object run(Account account) throws Exception {
        // The user is userID when it is not empty, else the account name, else an empty string
        // when there is no account.
        Map<String, String> params = coinOrderParams(StringUtil.isNotEmpty(userID) ? userID : account != null ? account.name : "", payMoney, payCoin, mBook);
        // Only a positive discount is sent; zero or a negative value leaves the form without a
        // Discount entry.
        if (discount > 0) {
            params.put("Discount", String.valueOf(discount));
        }
        Map<String, String> order = new ReaderApi().createAlipayOrder(params, configId);
        // The order id is kept before the body is checked, so getOrderId can still return it when
        // the run then throws.
        orderId = order.get("orderId");
        String body = order.get("body");
        if (StringUtil.isEmpty(body)) {
            throw new Exception("支付宝订单创建失败");
        }
        SXPay sxPay;
        try {
            sxPay = PayUtil.getSXPayByZFB(activity);
        } catch (Exception e) {
            throw new Exception("暂未支持支付宝充值");
        }
        Object ret = sxPay.startPay(body);
        // A null answer becomes null and, like an empty string, ends in an exception; any other
        // answer is passed on as text.
        resultStatus = ret == null ? null : String.valueOf(ret);
        if (StringUtil.isEmpty(resultStatus)) {
            throw new Exception("支付失败");
        }
        return resultStatus;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public int getPayCoin() {
        return payCoin;
    }
}
