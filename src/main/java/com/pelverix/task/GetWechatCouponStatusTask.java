/*
 * Reports whether the current account has taken the WeChat public-account coupon. A positive
 * answer is cached in UserManager, keyed by account name, so later runs skip the server.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.UserManager;

/**
 * <p><b>描述: <b>获取当前用户是否领过微信公众号优惠券</p>
 */
public class GetWechatCouponStatusTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    ReaderApi couponService;

    @Override
    protected Boolean run(Account account) throws Exception {
        return loadCouponStatus(account);
    }

    public GetWechatCouponStatusTask(Context context){
        super(context);
    }

    protected Boolean loadCouponStatus(Account account) throws Exception {
        // The account name is dereferenced as the cache key, so the account must be non-null here.
        String key = account.name;
        // A saved status means true, because only true is ever saved. A false answer is fetched
        // from the server again on every run.
        if(UserManager.isCouponStatusSaved(key)){
            return true;
        }
        boolean status=couponService.isWechatPublicTaken();
        // The server result is stored under the account name only when it is true.
        if(status){
            UserManager.saveCouponStatus(key,status);
        }
        return status;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
