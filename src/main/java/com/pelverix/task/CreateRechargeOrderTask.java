/*
 * Creates a web-payment recharge order for the current user and returns the order's HTML for
 * display. The amount and pay type are fixed at construction, and the book being read can be
 * attached through setMBook before the task runs. The login level is raised to HIGH when
 * ActivityTracker requires it. After the order is created, a purchase record carrying the order id
 * and amount is submitted for ad statistics.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.model.Book;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.User;
import com.pelverix.pay.PayType;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.Map;

import pay.DiscountInfo;
import analytics.AdStatHelper;
import analytics.OrderResult;
import analytics.PurchaseRecord;
import tracker.ActivityTracker;

public class CreateRechargeOrderTask extends AccountAuthenticatedTask
{
    @Inject
    ReaderApi service;
    
    private final PayType payType;
    
    private final float money;
    
    public CreateRechargeOrderTask(Context context, float money, PayType payType)
    {
        super(context);
        this.money = money;
        this.payType = payType;
    }

    @Override
    public LoginLevel getCheckLoginLevel()
    {
        // This is checked each time the level is requested, so the result follows the tracker's
        // current state.
        if(ActivityTracker.isHighLoginRequired()){
            return LoginLevel.HIGH;
        }
        return LoginLevel.NORMAL;
    }


    @Override
    protected Object run(Account account) throws Exception
    {
        return createOrder(account);
    }
    
    protected String createOrder(Account account) throws Exception
    {
        User user = UserManager.getCurrentUser();
        if(user==null)
            return null;
        // If injection did not fill the field, a fresh API instance is used instead, so the call
        // is always made.
        if(service==null)
            service=new ReaderApi();
        Map<String,Object> params=new HashMap<>();

        DiscountInfo di= UserManager.getDiscountInfo();

        // IsDiscount is sent only when discount info exists, as the string "true" or "false" from
        // isValid.
        if(di!=null){
            params.put("IsDiscount",String.valueOf(di.isValid()));
        }

        // This is "" when no book is attached.
        params.put("bookId",getBook_id());
        params.put("Money",money);
        // Only alipay maps to AlipayAppWap; every other pay type, null included, sends
        // WxPayAppWap.
        if(this.payType==PayType.alipay){
            params.put("PayMethod","AlipayAppWap");
        }
        else{
            params.put("PayMethod","WxPayAppWap");
        }
        OrderResult orderResult=service.createAppWapOrder(params);
        // A null result fails the task, so no purchase record is made for an order that does not
        // exist.
        if(orderResult==null){
            throw new Exception("订单创建失败！");
        }
        Map<String,String> ps=new HashMap<>();
        ps.put("orderId",orderResult.getOrderId());
        PurchaseRecord purchaseRecord= PurchaseRecord.createByRecharge3(this.getMBook(),ps);
        // The amount is set on the record here, and the record is submitted only when one was
        // built.
        if(purchaseRecord!=null){
            purchaseRecord.setMoney(money);
            AdStatHelper.submit(purchaseRecord);
        }
        return orderResult.getHtml();
    }

    /**
     * Optional. It is null unless setMBook was called, and both getBook_id and the purchase record
     * must cope with that.
     */
    private Book mBook;

    /**
     * The book being read while recharging, reported with the purchase.
     */
    public CreateRechargeOrderTask setMBook(Book book) {
        this.mBook = book;
        return this;
    }

    public Book getMBook() {
        return mBook;
    }

    /**
     * The id of that book, or "" without one.
     */
    public String getBook_id() {
        return mBook == null || mBook.getBookID() == null ? "" : mBook.getBookID();
    }
}
