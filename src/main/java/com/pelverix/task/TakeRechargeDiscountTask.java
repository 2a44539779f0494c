/*
 * Runs as a background task whose result is always null, because loadRechargeDiscount makes no
 * request.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import pay.DiscountInfo;

public class TakeRechargeDiscountTask extends BaseRoboAsyncTask {

    public TakeRechargeDiscountTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return loadRechargeDiscount();
    }

    protected DiscountInfo loadRechargeDiscount() throws Exception {
        return null;
    }

}
