/*
 * Fetches the user's VIP discount as an Integer from a freshly created ReaderApi, not an injected
 * one. run() returns the value unchanged, including null.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.pelverix.base.BaseRoboAsyncTask;

/**
 * <p><b>描述: <b>获取用户vip折扣 </p>
 */
public class GetUserVipDiscountTask extends BaseRoboAsyncTask<Integer>{


    public GetUserVipDiscountTask(Context context){
        super(context);
    }

    @Override
    protected Integer run() throws Exception {
        return loadVipDiscount();
    }

    protected Integer loadVipDiscount() throws Exception {
        return new ReaderApi().getUserVipDiscount();
    }

}
